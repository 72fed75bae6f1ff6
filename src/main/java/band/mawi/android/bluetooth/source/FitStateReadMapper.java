package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

/**
 * Stateless singleton used for reads of the state characteristic. A wrong emission type throws
 * ClassCastException.
 */
final class FitStateReadMapper implements Function {
    private static final FitStateReadMapper INSTANCE = new FitStateReadMapper();

    private FitStateReadMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return FitParser.parseState((BluetoothGattCharacteristic) o);
    }
}
