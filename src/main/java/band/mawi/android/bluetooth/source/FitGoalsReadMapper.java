/*
 * Shared stateless RxJava Function. apply casts each item to BluetoothGattCharacteristic and
 * returns FitParser.parseGoals of it, so any other item type fails with ClassCastException.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class FitGoalsReadMapper implements Function {
    private static final FitGoalsReadMapper INSTANCE = new FitGoalsReadMapper();

    private FitGoalsReadMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return FitParser.parseGoals((BluetoothGattCharacteristic) o);
    }
}
