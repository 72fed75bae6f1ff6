/*
 * Stateless RxJava Function that EcgServiceImpl maps over ECG session notifications, handing each
 * characteristic to EcgPacketCodec.parseEcgSession through one shared instance.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class EcgSessionMapper implements Function {
    private static final EcgSessionMapper INSTANCE = new EcgSessionMapper();

    private EcgSessionMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // The raw cast throws ClassCastException for any emitted item that is not a
        // characteristic.
        return EcgPacketCodec.parseEcgSession((BluetoothGattCharacteristic) o);
    }
}
