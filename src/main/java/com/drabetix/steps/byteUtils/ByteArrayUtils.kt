package com.drabetix.steps.byteUtils

object ByteArrayUtils {
    /**
     * Hex bytes separated by spaces, for logs; "null" for null.
     */
    fun formatBytes(bytes: ByteArray?): String {
        return bytes?.joinToString(" ") { String.format("%02X", it) } ?: "null"
    }

    /**
     * Two hex digits per byte: "6553F100" gives 0x65 0x53 0xF1 0x00.
     */
    fun hexStringToByteArray(s: String): ByteArray {
        return ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    fun unsignedByteToInt(b: Byte): Int {
        return b.toInt() and 0xFF
    }

    fun unsignedBytesToInt(low: Byte, high: Byte): Int {
        return unsignedByteToInt(low) + (unsignedByteToInt(high) shl 8)
    }

    /**
     * Little-endian, up to four bytes from offset (fewer when the array ends first).
     */
    fun bytesToInt(bytes: ByteArray?, offset: Int): Int {
        var result = 0
        for (i in offset until minOf(offset + 4, bytes!!.size)) {
            result = result or (unsignedByteToInt(bytes[i]) shl (8 * (i - offset)))
        }
        return result
    }

    /**
     * The two high bits of a log record's first byte.
     */
    fun getMode(b: Byte): Int {
        return unsignedByteToInt(b) shr 6
    }

    /**
     * The low 14 bits of a big-endian log record.
     */
    fun getSteps(high: Byte, low: Byte): Int {
        return ((unsignedByteToInt(high) and 0x3F) shl 8) or unsignedByteToInt(low)
    }
}
