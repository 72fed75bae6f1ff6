/*
 * Turns a battery characteristic into a Battery model by reading its first byte as an unsigned
 * level from 0 to 255.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.model.Battery;

/**
 * Parser for getting battery level
 */
class BatteryParser {
    static Battery parse(BluetoothGattCharacteristic characteristic) {
        int level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        return new Battery(level);
    }
}
