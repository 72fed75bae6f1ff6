/*
 * Decodes motion packets from the band and encodes the motion configuration written back to it. A
 * packet starts with the two config bytes that parseConfig reads and encodeConfig writes. A
 * little-endian uint32 time follows, then one axel sample and one gyro sample, each three
 * little-endian shorts, for 18 bytes in all. Unknown config codes raise BluetoothException, which
 * parse passes on to its caller.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.exceptions.BluetoothException;
import band.mawi.android.bluetooth.model.motion.AxelFullscale;
import band.mawi.android.bluetooth.model.motion.GyroFullscale;
import band.mawi.android.bluetooth.model.motion.MotionConfig;
import band.mawi.android.bluetooth.model.motion.MotionPacket;
import band.mawi.android.bluetooth.model.motion.MotionSample;
import band.mawi.android.bluetooth.model.motion.MotionSamplingMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class MotionParser {
    private static MotionConfig parseConfig(byte[] data) throws BluetoothException {
        int[] u = ByteUtils.toUnsignedArray(data);
        // Byte 0 is the sampling mode code; a null from getByCode is turned into an exception
        // below.
        MotionSamplingMode motionSamplingMode = MotionSamplingMode.getByCode(u[0]);
        // Byte 1 packs four fields: bit 0 enables axel, bits 1 to 2 give the axel fullscale, bit 4
        // enables gyro, and bits 5 to 7 give the gyro fullscale. For example, 0x53 gives axel on
        // with code 1, and gyro on with code 2.
        boolean isAxelEnabled = (u[1] & 0x01) == 0x01;
        boolean isGyroEnabled = ((u[1] >> 4) & 0x01) == 0x01;
        AxelFullscale axelFullScale = AxelFullscale.getByCode((u[1] >> 1) & 0x03);
        GyroFullscale gyroFullscale = GyroFullscale.getByCode((u[1] >> 5) & 0x07);

        // All fields are decoded before any check runs, and the mode is checked first, so when
        // several codes are bad only the mode is reported.
        if (motionSamplingMode == null)
            throw new BluetoothException("Invalid sampling value: " + u[0]);

        if (axelFullScale == null)
            throw new BluetoothException("Invalid AXEL fullscale value: " + ((u[1] >> 1) & 0x03));

        if (gyroFullscale == null)
            throw new BluetoothException("Invalid GYRO fullscale value: " + ((u[1] >> 5) & 0x07));

        return new MotionConfig(motionSamplingMode, isAxelEnabled, axelFullScale,
                isGyroEnabled, gyroFullscale);
    }

    static MotionPacket parse(BluetoothGattCharacteristic characteristic) throws BluetoothException {
        // A value shorter than 18 bytes fails with an index exception, not a BluetoothException.
        return parsePacket(characteristic.getValue());
    }

    static byte[] encodeConfig(MotionConfig config) {
        byte[] data = new byte[2];
        // Mirrors parseConfig's layout: the axel code must fit 2 bits and the gyro code 3 bits,
        // since parseConfig masks them to those widths when reading back.
        data[0] = (byte) config.getMotionSamplingMode().getCode();
        data[1] = (byte) ((config.isAxelEnabled() ? 1 : 0)
                | ((config.isGyroEnabled() ? 1 : 0) << 4)
                | (config.getAxelFullscale().getCode() << 1)
                | (config.getGyroFullscale().getCode() << 5));

        return data;
    }

    private static MotionPacket parsePacket(byte[] data) throws BluetoothException {
        MotionConfig motionConfig = parseConfig(data);
        // The time is read from bytes 2 to 5 as little-endian; a top byte of 0x80 or more gives a
        // negative int.
        int currentTime = readInt32(data, 2);
        // Each list gets exactly one sample per packet, so a capacity of 1 is enough.
        List<MotionSample> axelSamples = new ArrayList<>(1);
        List<MotionSample> gyroSamples = new ArrayList<>(1);

        // The axel sample takes bytes 6 to 11 and the gyro sample bytes 12 to 17.
        axelSamples.add(parseSample(data, 6));
        gyroSamples.add(parseSample(data, 12));
        return new MotionPacket(motionConfig, currentTime, axelSamples, gyroSamples);
    }

    private static MotionSample parseSample(byte[] data, int offset) {
        // wrap with an offset starts reading at that offset; the order is set before the reads
        // because ByteBuffer defaults to big-endian.
        ByteBuffer bb = ByteBuffer.wrap(data, offset, 6);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // Each axis is a signed 16-bit value, from -32768 to 32767.
        short x = bb.getShort();
        short y = bb.getShort();
        short z = bb.getShort();

        return new MotionSample(x, y, z);
    }

    private static int readInt32(byte[] data, int offset) {
        // Assembles four unsigned bytes, least significant first, e.g. 0x01 0x02 0x00 0x00 gives
        // 513.
        return (ByteUtils.toUnsigned(data[offset]))
                | (ByteUtils.toUnsigned(data[offset + 1]) << 8)
                | (ByteUtils.toUnsigned(data[offset + 2]) << 16)
                | (ByteUtils.toUnsigned(data[offset + 3]) << 24);
    }
}
