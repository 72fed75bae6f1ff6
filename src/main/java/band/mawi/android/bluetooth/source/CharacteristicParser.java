package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.model.Device;

/**
 * Parse GATT characteristics.
 */
class CharacteristicParser {
    /**
     * Decodes the raw value with the platform default charset. A null value makes the String
     * constructor throw.
     */
    static String readString(final BluetoothGattCharacteristic characteristic) {
        return new String(characteristic.getValue());
    }

    /**
     * Argument order matters: the MAC goes second, between the id and the software version.
     */
    static Device createDevice(String id, String macAddress, String swVer, String hwVer, String fwVer, String model) {
        return new Device(id,
                macAddress,
                swVer, hwVer, fwVer, model);
    }
}
