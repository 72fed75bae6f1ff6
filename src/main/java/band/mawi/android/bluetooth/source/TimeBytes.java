/*
 * Encodes a Calendar into the byte layouts of the Bluetooth Current Time and Local Time
 * Information characteristics, both little-endian, for the read responses of CurrentTimeService.
 */
package band.mawi.android.bluetooth.source;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

class TimeBytes {

    /**
     * Bit flags for the adjust reason, the last byte of the current time value; CurrentTimeService
     * passes ADJUST_NONE.
     */
    static byte ADJUST_NONE = (byte) 0x00;
    static byte ADJUST_MANUAL = (byte) 0x01;
    static byte ADJUST_EXTERNAL_REFERENCE = (byte) 0x02;
    static byte ADJUST_TIMEZONE = (byte) 0x04;
    static byte ADJUST_DST = (byte) 0x08;

    // Convert Calendar object to the two bytes of BLE Local Time Information: time zone, then DST offset
    static byte[] encodeLocalTimeInfo(Calendar calendar) {
        // Calculate timezone offset in number of 15 minute intervals
        int standardOffset = calendar.get(Calendar.ZONE_OFFSET) / 1000 / 60 / 15; // 15 minutes
        // Both values divide milliseconds down to 15-minute units: a +5:30 zone gives 19800000 /
        // 1000 / 60 / 15 = 22, and one hour of DST gives 4.
        int dstOffset = calendar.get(Calendar.DST_OFFSET) / 1000 / 60 / 15; // 15 minutes

        ByteBuffer multiByteBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        multiByteBuffer.put((byte) standardOffset).put((byte) dstOffset);
        return multiByteBuffer.array();
    }

    static byte[] encodeCurrentTime(Calendar calendar, byte adjustReason) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1, but the encoding wants Monday as 1 through Sunday as 7, so
        // Sunday becomes 7 and the other days shift down by one.
        dayOfWeek = dayOfWeek != 1 ? dayOfWeek - 1 : 7;
        // Scales milliseconds to 256ths of a second: 500 ms gives 127 and 999 ms gives 254.
        int fractional = (int) (calendar.get(Calendar.MILLISECOND) * 0.255F);
        ByteBuffer multiByteBuffer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        // Ten bytes in all: a two-byte little-endian year followed by eight single bytes.
        multiByteBuffer.putShort((short) calendar.get(Calendar.YEAR))
                .put((byte) month)
                .put((byte) calendar.get(Calendar.DAY_OF_MONTH))
                .put((byte) calendar.get(Calendar.HOUR_OF_DAY))
                .put((byte) calendar.get(Calendar.MINUTE))
                .put((byte) calendar.get(Calendar.SECOND))
                .put((byte) dayOfWeek)
                .put((byte) fractional)
                .put(adjustReason);
        return multiByteBuffer.array();
    }
}
