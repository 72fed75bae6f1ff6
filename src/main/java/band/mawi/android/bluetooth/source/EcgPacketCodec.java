/*
 * Converts raw characteristic bytes to ECG packets, ECG session status and band location, and
 * converts a location back to bytes. Each parser first passes the value through requireLength, so
 * a null or too-short value throws IllegalArgumentException before any byte is read.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.model.BandLocation;
import band.mawi.android.bluetooth.model.heart.ECGPacket;
import band.mawi.android.bluetooth.model.heart.ECGSession;

import java.nio.ByteBuffer;

class EcgPacketCodec {

    private static final int TIMESTAMP_LENGTH = 4;

    static ECGPacket parseEcgPacket(BluetoothGattCharacteristic characteristic) {
        byte[] data = requireLength(characteristic.getValue(), TIMESTAMP_LENGTH);
        // Bytes 0 to 3 form an unsigned little-endian time, and the (long) cast makes the top
        // shift happen in 64 bits so it cannot go negative. For example, bytes 01 00 00 80 give
        // 0x80000001 = 2147483649.
        long time = ByteUtils.toUnsigned(data[0]) |
                ByteUtils.toUnsigned(data[1]) << 8 |
                ByteUtils.toUnsigned(data[2]) << 16 |
                (long) ByteUtils.toUnsigned(data[3]) << 24;

        // samples are 16-bit values stored low byte first after the header
        int[] values = new int[(data.length - TIMESTAMP_LENGTH) / 2];
        ByteBuffer bb = ByteBuffer.allocate(2);
        for (int i = 0; i < values.length; i++) {
            // Each sample's high byte goes first into the big-endian buffer, so getShort returns
            // it signed: 0x34 0x12 gives 4660 and 0x00 0x80 gives -32768. A trailing odd byte is
            // dropped by the division above.
            bb.put(0, data[TIMESTAMP_LENGTH + (i * 2) + 1]);
            bb.put(1, data[TIMESTAMP_LENGTH + (i * 2)]);
            values[i] = bb.getShort(0);
        }

        return new ECGPacket(time, values);
    }

    static ECGSession parseEcgSession(BluetoothGattCharacteristic characteristic) {
        // The flag byte comes first, then the four-byte little-endian time.
        byte[] data = requireLength(characteristic.getValue(), TIMESTAMP_LENGTH + 1);
        boolean attached = data[0] != 0;
        // This time is built in int, so a top byte of 0x80 or higher makes it negative.
        int time = ByteUtils.toUnsigned(data[1]) |
                ByteUtils.toUnsigned(data[2]) << 8 |
                ByteUtils.toUnsigned(data[3]) << 16 |
                ByteUtils.toUnsigned(data[4]) << 24;

        return new ECGSession(attached, time);
    }

    static byte[] toBytes(BandLocation location) {
        return new byte[]{(byte) location.ordinal()};
    }

    static BandLocation parseLocation(BluetoothGattCharacteristic characteristic) {
        byte[] data = requireLength(characteristic.getValue(), 1);
        BandLocation[] locations = BandLocation.values();
        int index = data[0];
        if (index < 0 || index >= locations.length) {
            throw new IllegalArgumentException("Unknown band location: " + index);
        }
        return locations[index];
    }

    private static byte[] requireLength(byte[] data, int minLength) {
        if (data == null || data.length < minLength) {
            throw new IllegalArgumentException("Characteristic value shorter than " + minLength + " bytes");
        }
        return data;
    }
}
