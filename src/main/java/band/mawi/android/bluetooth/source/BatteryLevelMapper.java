/*
 * Map step that BluetoothDeviceManager.observeBatteryLevel applies to each battery notification,
 * turning the characteristic into a Battery.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

/**
 * Stateless shared instance. It applies the same BatteryParser.parse as
 * BatteryReadMapper.
 */
final class BatteryLevelMapper implements Function {

    private static final BatteryLevelMapper INSTANCE = new BatteryLevelMapper();

    private BatteryLevelMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    /**
     * Any element that is not a characteristic fails the cast, and the stream ends with that
     * error.
     */
    public Object apply(Object characteristic) {
        return BatteryParser.parse((BluetoothGattCharacteristic) characteristic);
    }
}
