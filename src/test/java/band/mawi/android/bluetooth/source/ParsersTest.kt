/*
 * Feeds raw characteristic values, built from unsigned ints by bytes and value, straight into the
 * FIT, motion, ECG, time and heart-rate parsers and encoders. Each test checks decoded fields or
 * encoded bytes on hand-built layouts, and the exception type or message each parser gives on
 * short or out-of-range input. The tests share no state.
 */
package band.mawi.android.bluetooth.source

import band.mawi.android.bluetooth.exceptions.BluetoothException
import band.mawi.android.bluetooth.model.fit.FitResult
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.UUID

/** The byte rules under the client's jobs: layouts, bounds and error paths not already taken by MawiClientTest. */
@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    /**
     * Each Int is cut to its low eight bits, so 0xE8 becomes -24 and 0xFF becomes -1; callers can
     * therefore write unsigned byte values.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    /** A value as the client hands it to the parsers. */
    private fun value(vararg b: Int) = RxBleWrapper.createCharacteristic(UUID.randomUUID(), bytes(*b))

    @Test
    fun fitResponseRecordsFollowEachOtherAndErrorResultsCarryNoRecords() {
        // A 7-byte header (result 0, 0x34, count 2, start id 9, three more bytes) is followed by
        // two 13-byte records: a little-endian year, month, day, hour, minute, second and weekday,
        // one step byte, then a little-endian float.
        val r = FitParser.parseResponse(value(0, 0x34, 2, 9, 0, 0, 0,
            0xE8, 7, 3, 10, 13, 45, 30, 7, 12, 0, 0, 0, 0x3F,
            0xE9, 7, 12, 31, 23, 59, 58, 2, 0xFF, 0, 0, 0, 0xC0))
        val second = r.records[1]
        assertEquals(listOf(2, 9, 2), listOf(r.header.countOfRecords, r.header.startId, r.records.size))
        assertEquals(listOf(2025, 12, 31, 23, 59, 58, 2), second.dateTime.run { listOf(year, month, day, hours, minutes, seconds, dayOfWeek) })
        // The step byte 0xFF reads as 255, so it is unsigned; the float bytes 0, 0, 0, 0xC0 give
        // -2.0f.
        assertEquals(listOf(255, -2.0f), listOf(second.steps, second.activityStd))
        // A lone result byte with any of these codes yields that result and no header or records.
        for ((code, result) in listOf(0xFF to FitResult.RESULT_NOT_SUPPORTED, 0xF1 to FitResult.RESULT_INVALID_PARAM,
                0xF0 to FitResult.RESULT_ERROR_INVALID_LENGTH, 0xF2 to FitResult.RESULT_ERROR_BUSY, 0xF3 to FitResult.RESULT_ERROR_NOT_FOUND)) {
            val e = FitParser.parseResponse(value(code))
            assertEquals(listOf(result, null, null), listOf(e.fitResult, e.header, e.records))
        }
    }

    @Test
    fun fitParserFailsOnShortValuesAndUnknownSex() {
        // The header promises one record but only two of its 13 bytes follow.
        assertThrows(NullPointerException::class.java) { FitParser.parseResponse(value(0, 0x34, 1, 0, 0, 0, 0, 0xE8, 7)) }
        assertThrows(NullPointerException::class.java) { FitParser.parseInfo(value(1, 0, 0)) }
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { FitParser.parseBodyMetrics(value(3, 30, 170, 60, 70)) }
    }

    @Test
    fun motionParserRejectsUnknownCodesAndShortPackets() {
        val packet = IntArray(18)
        packet[0] = 4
        // Byte 0 is the sampling code, and 4 is outside the accepted ones.
        assertEquals("Invalid sampling value: 4", assertThrows(BluetoothException::class.java) { MotionParser.parse(value(*packet)) }.message)
        // The top three bits of byte 1 (0xE0 shr 5 = 7) are the gyro fullscale code.
        packet[0] = 1; packet[1] = 0xE0
        assertEquals("Invalid GYRO fullscale value: 7", assertThrows(BluetoothException::class.java) { MotionParser.parse(value(*packet)) }.message)
        packet[1] = 0
        // One byte short of the 18-byte packet fails with an index error.
        assertThrows(IndexOutOfBoundsException::class.java) { MotionParser.parse(value(*packet.copyOf(17))) }
    }

    @Test
    fun ecgPacketTimestampIsUnsignedAndAnOddTrailingByteIsDropped() {
        // A four-byte index, then signed 16-bit little-endian samples: 0x00, 0x80 gives -32768,
        // and the lone 0x07 is ignored.
        val p = EcgPacketCodec.parseEcgPacket(value(0xFF, 0xFF, 0xFF, 0xFF, 0x00, 0x80, 0x07))
        assertEquals(4294967295L, p.index)
        assertEquals(listOf(-32768), p.points.toList())
        // Four bytes are the smallest valid packet and carry no samples.
        assertEquals(0, EcgPacketCodec.parseEcgPacket(value(1, 0, 0, 0)).points.size)
    }

    @Test
    fun ecgCodecRejectsShortValuesAndLocationsOutOfRange() {
        assertThrows(IllegalArgumentException::class.java) { EcgPacketCodec.parseEcgPacket(value(1, 2, 3)) }
        assertThrows(IllegalArgumentException::class.java) { EcgPacketCodec.parseEcgSession(value()) }
        assertThrows(IllegalArgumentException::class.java) { EcgPacketCodec.parseLocation(value(0x80)) }
        assertThrows(IllegalArgumentException::class.java) { EcgPacketCodec.parseLocation(value()) }
    }

    @Test
    fun currentTimeCountsWeekdaysFromMondayAndFractionsIn256ths() {
        // March 10, 2024 is a Sunday; 999 ms is encoded as 254 in byte 8, and the last byte is the
        // OR of the two adjust flags, 5.
        val sunday = GregorianCalendar(2024, Calendar.MARCH, 10, 13, 45, 30).apply { set(Calendar.MILLISECOND, 999) }
        assertArrayEquals(bytes(0xE8, 7, 3, 10, 13, 45, 30, 7, 254, 5),
            TimeBytes.encodeCurrentTime(sunday, (TimeBytes.ADJUST_MANUAL.toInt() or TimeBytes.ADJUST_TIMEZONE.toInt()).toByte()))
        sunday.add(Calendar.DAY_OF_MONTH, 1)
        // Monday is encoded as 1, and Sunday as 7.
        assertEquals(1, TimeBytes.encodeCurrentTime(sunday, TimeBytes.ADJUST_NONE)[7].toInt())
    }

    @Test
    fun localTimeInfoCountsQuarterHoursOfZoneAndDaylightSaving() {
        val india = GregorianCalendar(TimeZone.getTimeZone("Asia/Kolkata"))
        // Kolkata is UTC+5:30, which is 330 minutes or 22 quarter hours, with no daylight saving.
        assertArrayEquals(bytes(22, 0), TimeBytes.encodeLocalTimeInfo(india))
        val newYorkSummer = GregorianCalendar(TimeZone.getTimeZone("America/New_York")).apply { set(2024, Calendar.JULY, 1) }
        // New York in July is UTC-5, which is -20 quarter hours, plus one daylight-saving hour,
        // which is 4 quarter hours.
        assertArrayEquals(bytes(-20, 4), TimeBytes.encodeLocalTimeInfo(newYorkSummer))
    }

    @Test
    fun heartRateIsSixteenBitsWhenTheFlagsSaySo() {
        // Flag bit 0 selects a 16-bit little-endian rate: 0x012C is 300.
        assertEquals(300, HeartRateParser.parse(value(0x01, 0x2C, 0x01)).bpm)
    }
}
