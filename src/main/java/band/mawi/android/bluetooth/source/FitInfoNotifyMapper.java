/*
 * Stateless RxJava Function used for fit info notifications; it decodes exactly like
 * FitInfoReadMapper, since both call FitParser.parseInfo.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class FitInfoNotifyMapper implements Function {
    private static final FitInfoNotifyMapper INSTANCE = new FitInfoNotifyMapper();

    private FitInfoNotifyMapper() {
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
