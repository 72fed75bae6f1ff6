/*
 * Shared stateless RxJava Function that holds no state, so every stream can use the one instance.
 * apply casts each item to BluetoothGattCharacteristic and returns FitParser.parseState of it, so
 * any other item type fails the cast.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class FitStateNotifyMapper implements Function {
    private static final FitStateNotifyMapper INSTANCE = new FitStateNotifyMapper();

    private FitStateNotifyMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return FitParser.parseState((BluetoothGattCharacteristic) o);
    }
}
