/*
 * Decodes the band's fitness characteristic values into model objects and encodes fitness settings
 * and requests into byte arrays for writing. Decoders read fixed offsets with getIntValue, which
 * Android reads little-endian for multi-byte formats. They share small helpers: parseDateTime for
 * an 8-byte date-time, parseProgress for four uint32 counters, and parseRecordHeader and
 * parseRecord for activity history. FitServiceImpl calls the decoders through singleton mappers
 * and sends the encoders' output with its writes. Every method is static and the class keeps no
 * state.
 */
package band.mawi.android.bluetooth.source;

import android.bluetooth.BluetoothGattCharacteristic;

import band.mawi.android.bluetooth.model.BleDateTime;
import band.mawi.android.bluetooth.model.fit.FitBodyMetrics;
import band.mawi.android.bluetooth.model.fit.FitGoals;
import band.mawi.android.bluetooth.model.fit.FitInfo;
import band.mawi.android.bluetooth.model.fit.FitProgress;
import band.mawi.android.bluetooth.model.fit.FitRecord;
import band.mawi.android.bluetooth.model.fit.FitRecordHeader;
import band.mawi.android.bluetooth.model.fit.FitResponse;
import band.mawi.android.bluetooth.model.fit.FitResult;
import band.mawi.android.bluetooth.model.fit.FitState;
import band.mawi.android.bluetooth.model.fit.Sex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

class FitParser {

    /**
     * Layout: byte 0 is the result and byte 1 is not read. The record header starts at byte 2
     * (a count byte, then the uint32 start id), and records start at byte 7. Only RESULT_OK carries a
     * header and records; any other result gives null for both.
     */
    static FitResponse parseResponse(BluetoothGattCharacteristic characteristic) {
        // parseResult maps any first byte missing from its table, zero included, to RESULT_OK.
        FitResult result = parseResult(characteristic);

        if (result == FitResult.RESULT_OK) {
            // Reads the count as uint8 at byte 2 and the start id as uint32 at bytes 3 to 6.
            FitRecordHeader fitRecordHeader = parseRecordHeader(characteristic, 2);
            List<FitRecord> fitRecords = new ArrayList<>();

            // For example, a count of 2 reads records at bytes 7 and 20, so the value needs at
            // least 33 bytes; a shorter value fails with an exception instead of yielding fewer
            // records.
            int position = 7;
            // The count is one unsigned byte, so a response holds at most 255 records.
            for (int i = 0; i < fitRecordHeader.getCountOfRecords(); i++) {
                fitRecords.add(parseRecord(characteristic, position));
                position += 13;
            }

            return new FitResponse(result, fitRecordHeader, fitRecords);

        } else {
            // Callers must check the result before touching the header or the records, because
            // both are null here.
            return new FitResponse(result, null, null);
        }
    }

    static FitInfo parseInfo(BluetoothGattCharacteristic characteristic) {
        // The whole value is one uint32 at offset 0, read little-endian.
        int countOfRecords = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);

        return new FitInfo(countOfRecords);
    }

    static FitState parseState(BluetoothGattCharacteristic characteristic) {
        // Date-time takes bytes 0 to 7 and progress bytes 8 to 23, so the state needs 24 bytes.
        BleDateTime dateTime = parseDateTime(characteristic, 0);
        FitProgress progress = parseProgress(characteristic, 8);

        return new FitState(dateTime, progress);
    }

    static FitBodyMetrics parseBodyMetrics(BluetoothGattCharacteristic characteristic) {
        // Five unsigned bytes in the same order that encodeBodyMetrics writes them.
        int[] val = new int[5];

        for (int i = 0; i < val.length; i++) {
            val[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);
        }

        // The first byte indexes Sex.values() by ordinal, so a byte past the last constant throws
        // ArrayIndexOutOfBoundsException.
        return new FitBodyMetrics(Sex.values()[val[0]], val[1], val[2], val[3], val[4]);
    }

    static FitGoals parseGoals(BluetoothGattCharacteristic characteristic) {
        // Goals are read as one 16-byte progress block starting at offset 0.
        return new FitGoals(parseProgress(characteristic, 0));
    }

    private static FitRecordHeader parseRecordHeader(BluetoothGattCharacteristic characteristic, int bufferOffset) {
        int countOfRecords = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, bufferOffset);
        // The start id sits right after the one-byte count, e.g. offset 2 gives the count at 2 and
        // the id at 3 to 6.
        int startId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, bufferOffset + 1);

        return new FitRecordHeader(countOfRecords, startId);
    }

    private static FitResult parseResult(BluetoothGattCharacteristic characteristic) {
        // Only the first byte is read; Java bytes are signed, so each case casts its constant to
        // byte to match.
        byte result = characteristic.getValue()[0];
        // RESULT_OK is the default, so the switch only has to name the error codes.
        FitResult res = FitResult.RESULT_OK;

        switch (result) {
            case (byte)0xFF:
                res = FitResult.RESULT_NOT_SUPPORTED;
                break;

            case (byte)0xF1:
                res = FitResult.RESULT_INVALID_PARAM;
                break;

            case (byte)0xF0:
                res = FitResult.RESULT_ERROR_INVALID_LENGTH;
                break;

            case (byte)0xF2:
                res = FitResult.RESULT_ERROR_BUSY;
                break;

            case (byte)0xF3:
                res = FitResult.RESULT_ERROR_NOT_FOUND;
                break;
        }

        return res;
    }

    /**
     * A record is 13 bytes from the offset: date-time in 0..7, the steps as an unsigned byte
     * at 8, and the activity deviation as a little-endian float in 9..12.
     */
    private static FitRecord parseRecord(BluetoothGattCharacteristic characteristic, int bufferOffset) {
        BleDateTime dateTime = parseDateTime(characteristic, bufferOffset);
        // Steps fit in one unsigned byte, 0 to 255 per record.
        int steps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, bufferOffset + 8);

        byte[] bytesFloat = new byte[4];
        bytesFloat[0] = characteristic.getValue()[bufferOffset + 9];
        bytesFloat[1] = characteristic.getValue()[bufferOffset + 10];
        bytesFloat[2] = characteristic.getValue()[bufferOffset + 11];
        bytesFloat[3] = characteristic.getValue()[bufferOffset + 12];

        // ByteBuffer defaults to big-endian, so the order is set to little-endian before the four
        // copied bytes are read as a float.
        float activityStd = ByteBuffer.wrap(bytesFloat).order(ByteOrder.LITTLE_ENDIAN).getFloat();

        return new FitRecord(dateTime, steps, activityStd);
    }

    private static BleDateTime parseDateTime(BluetoothGattCharacteristic characteristic, int bufferOffset) {
        // The year is a little-endian uint16 at bytes 0 and 1; the six uint8 values at bytes 2 to
        // 7 go to the BleDateTime constructor in that order.
        int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, bufferOffset);
        int[] arrayDate = new int[6];

        for (int i = 0; i < arrayDate.length; i++) {
            arrayDate[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, bufferOffset + i + 2);
        }

        return new BleDateTime(year, arrayDate[0], arrayDate[1], arrayDate[2], arrayDate[3], arrayDate[4], arrayDate[5]);
    }

    private static FitProgress parseProgress(BluetoothGattCharacteristic characteristic, int bufferOffset) {
        // Four consecutive little-endian uint32 values at +0, +4, +8 and +12, so the block takes
        // 16 bytes.
        int steps = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, bufferOffset);
        int distance = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, bufferOffset + 4);
        int calories = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, bufferOffset + 8);
        int activeTime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, bufferOffset + 12);

        return new FitProgress(steps, distance, calories, activeTime);
    }

    static byte[] encodeRecordHeader(FitRecordHeader header) {
        byte[] bytes = new byte[4];
        // ByteBuffer writes the id big-endian into the array; the bytes then go through
        // ByteUtils.reverse before being copied after the two leading bytes.
        ByteBuffer.wrap(bytes).putInt(header.getStartId());
        bytes = ByteUtils.reverse(bytes);
        byte[] newBytes = new byte[bytes.length + 2];
        // The result is six bytes: the fixed 0x34, the count, then the four start-id bytes.
        newBytes[0] = 0x34;
        // Only the low 8 bits of the count survive, e.g. 300 becomes 44.
        newBytes[1] = (byte) header.getCountOfRecords();

        for (int i = 2; i < newBytes.length; i++) {
            newBytes[i] = bytes[i-2];
        }

        return newBytes;
    }

    static byte[] encodeBodyMetrics(FitBodyMetrics metrics) {
        byte[] bytes = new byte[5];
        // Each field keeps only its low 8 bits; height 180 is stored as 0xB4, which
        // parseBodyMetrics reads back as 180 because it reads unsigned.
        bytes[0] = (byte) metrics.getSex().ordinal();
        bytes[1] = (byte) metrics.getAge();
        bytes[2] = (byte) metrics.getHeight();
        bytes[3] = (byte) metrics.getWeight();
        bytes[4] = (byte) metrics.getAvgStep();

        return bytes;
    }

    static byte[] encodeGoals(FitGoals goals) {
        byte[] bytes = new byte[8];
        // Bytes 0 to 3 are always zero; only bytes 4 to 7 carry goal values.
        bytes[0] = bytes[1] = bytes[2] = bytes[3] = 0x00;
        // Each daily value is cut to its low byte, e.g. 10000 steps (0x2710) is sent as 0x10.
        bytes[4] = (byte) goals.getDaily().getSteps();
        bytes[5] = (byte) goals.getDaily().getDistance();
        bytes[6] = (byte) goals.getDaily().getCalories();
        bytes[7] = (byte) goals.getDaily().getActiveTime();

        return bytes;
    }
}
