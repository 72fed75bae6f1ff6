package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

/**
 * Stateless singleton. The cast fails with ClassCastException on anything but a
 * BluetoothGattCharacteristic.
 */
final class HeartRateMapper implements Function {
    private static final HeartRateMapper INSTANCE = new HeartRateMapper();

    private HeartRateMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return HeartRateParser.parse((BluetoothGattCharacteristic) o);
    }
}
