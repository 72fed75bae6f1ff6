/*
 * Reactive map step that turns a read characteristic into a BandLocation through
 * EcgPacketCodec.parseLocation, so an unknown index fails the stream; getInstance hands out one
 * shared instance.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class BandLocationMapper implements Function {

    private static final BandLocationMapper INSTANCE = new BandLocationMapper();

    private BandLocationMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object characteristic) {
        return EcgPacketCodec.parseLocation((BluetoothGattCharacteristic) characteristic);
    }
}
