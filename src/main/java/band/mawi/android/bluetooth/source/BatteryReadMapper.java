/*
 * Map step that BluetoothDeviceManager.readBatteryLevel applies to the one-off battery read,
 * parsing it with BatteryParser.parse exactly as BatteryLevelMapper does for notifications.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import io.reactivex.functions.Function;

final class BatteryReadMapper implements Function {

    private static final BatteryReadMapper INSTANCE = new BatteryReadMapper();

    private BatteryReadMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    public Object apply(Object characteristic) {
        return BatteryParser.parse((BluetoothGattCharacteristic) characteristic);
    }
}
