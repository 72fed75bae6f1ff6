/*
 * Stateless RxJava Function used for fit info reads; it calls the same FitParser.parseInfo as the
 * notify mapper.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class FitInfoReadMapper implements Function {
    private static final FitInfoReadMapper INSTANCE = new FitInfoReadMapper();

    private FitInfoReadMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // The raw cast throws ClassCastException for any emitted item that is not a
        // characteristic.
        return FitParser.parseInfo((BluetoothGattCharacteristic) o);
    }
}
