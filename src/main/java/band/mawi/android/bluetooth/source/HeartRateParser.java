package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.model.heart.HeartRate;

/**
 * Parser for GATT HeartRate monitor profile
 */
class HeartRateParser {
    static HeartRate parse(BluetoothGattCharacteristic characteristic) {
        int format;
        // bit 0 of the flags byte (the value's first byte) selects a 16-bit value
        if ((characteristic.getValue()[0] & 0x01) != 0) {
            format = BluetoothGattCharacteristic.FORMAT_UINT16;
        } else {
            format = BluetoothGattCharacteristic.FORMAT_UINT8;
        }

        // Offset 1 skips the leading byte. A UINT16 value is read little-endian, so the bytes 0x50
        // 0x00 give 80.
        int bpm = characteristic.getIntValue(format, 1);
        return new HeartRate(bpm);
    }
}
