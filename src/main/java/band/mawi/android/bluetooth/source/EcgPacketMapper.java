/*
 * Stateless RxJava Function that EcgServiceImpl maps over ECG stream notifications, handing each
 * characteristic to EcgPacketCodec.parseEcgPacket through one shared instance.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class EcgPacketMapper implements Function {
    private static final EcgPacketMapper INSTANCE = new EcgPacketMapper();

    private EcgPacketMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // The raw cast throws ClassCastException for any emitted item that is not a
        // characteristic.
        return EcgPacketCodec.parseEcgPacket((BluetoothGattCharacteristic) o);
    }
}
