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
     * Argument order matters: the MAC goes second, between the name and the firmware revision.
     */
    static Device createDevice(String name, String macAddress, String fwRevision, String hwRevision, String modelNumber, String manufacturer) {
        return new Device(name,
                macAddress,
                fwRevision, hwRevision, modelNumber, manufacturer);
    }
}
