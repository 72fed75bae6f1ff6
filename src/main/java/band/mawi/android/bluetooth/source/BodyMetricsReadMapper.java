/*
 * Stateless RxJava Function that turns a read characteristic into a FitBodyMetrics through
 * FitParser.parseBodyMetrics; getInstance always hands out the one shared instance.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class BodyMetricsReadMapper implements Function {
    private static final BodyMetricsReadMapper INSTANCE = new BodyMetricsReadMapper();

    private BodyMetricsReadMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        // The raw cast throws ClassCastException if the upstream emits anything other than a
        // BluetoothGattCharacteristic.
        return FitParser.parseBodyMetrics((BluetoothGattCharacteristic) o);
    }
}
