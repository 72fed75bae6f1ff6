/*
 * Stateless RxJava Function that turns each activity-history response notification into a
 * FitResponse through FitParser.parseResponse, using one shared instance.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class FitResponseMapper implements Function {
    private static final FitResponseMapper INSTANCE = new FitResponseMapper();

    private FitResponseMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // The raw cast throws ClassCastException for any emitted item that is not a
        // characteristic.
        return FitParser.parseResponse((BluetoothGattCharacteristic) o);
    }
}
