/*
 * Runs a request/response protocol over a BLE GATT connection. Each queued Action is framed as
 * code, length, data and XOR checksum, then written to one characteristic, and replies arrive as
 * notifications on another. New actions go in at the head of a deque, while sending and completing
 * always use the tail, so actions run one at a time in the order they were added. The notification
 * handler matches a reply's first byte to the current action's reply or failure code and reads a
 * one- or two-byte length. It then either delivers the payload at once or assembles it from later
 * packets in a buffer, and each completion removes the action and sends the next.
 */
package com.drabetix.steps.bluetooth

import android.bluetooth.BluetoothGatt
import android.content.Context
import android.util.SparseArray
import com.drabetix.steps.byteUtils.ByteArrayUtils.formatBytes
import com.drabetix.steps.byteUtils.ByteArrayUtils.unsignedByteToInt
import com.drabetix.steps.byteUtils.ByteArrayUtils.unsignedBytesToInt
import com.drabetix.steps.byteUtils.logD
import java.util.ArrayDeque
import java.util.UUID

class RxTxBleConnection(context: Context) : BleConnection(context) {
    /**
     * Payload of a multi-packet reply being assembled, sized to the length read from its first
     * packet; while null, the next packet goes to header parsing instead.
     */
    private var rxBuffer: ByteArray? = null
    /**
     * addAction pushes at the head, while sending, matching and removal all use the tail, so
     * actions.last is the action in flight.
     */
    private val actions = ArrayDeque<Action>()
    /**
     * Bytes stored so far in rxBuffer or heartBuffer; both paths share it, and it is reset to 0
     * when an assembled reply is delivered.
     */
    private var receivedDataSize = 0
    /**
     * Assembly buffer used instead of rxBuffer while a HEART_RATE action is in flight.
     */
    private var heartBuffer: ByteArray? = null
    /**
     * Handlers keyed by a packet's first byte as a signed Int, for packets matching neither code
     * of the action in flight; both maps are consulted for such a packet.
     */
    private val rxMap = SparseArray<(ByteArray) -> Unit>()
    private val rxFailMap = SparseArray<(ByteArray) -> Unit>()

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // Registers the reply handler on the rx characteristic before the base class handles
        // discovery; empty notifications are dropped.
        enableNotification(rxUUID) {
            if (it.isEmpty()) {
                return@enableNotification
            }
            // While a heart-rate action is in flight, every packet goes to processHeartRateData,
            // even mid-assembly.
            if (actions.isNotEmpty() && actions.last.txAction == TxAction.HEART_RATE) {
                processHeartRateData(it)
                return@enableNotification
            }

            rxBuffer?.apply {
                // An overflowing packet is written one byte back, over the last stored byte, and
                // without its own final byte, so the count grows by its size minus 1. If nothing
                // is stored yet, or even that would not fit, the packet is dropped.
                if (receivedDataSize + it.size > this.size) {
                    if (receivedDataSize < 1 || receivedDataSize + it.size - 2 > this.size) {
                        return@enableNotification
                    }
                    System.arraycopy(it, 0, this, receivedDataSize - 1, it.size - 1)
                    receivedDataSize += it.size - 1
                } else {
                    System.arraycopy(it, 0, this, receivedDataSize, it.size)
                    receivedDataSize += it.size
                }

                // Only an exactly full buffer completes the reply; the action gets the whole
                // buffer and the next queued action is sent.
                if (receivedDataSize == this.size) {
                    actions.last.response(this)
                    rxBuffer = null
                    receivedDataSize = 0
                    actions.removeLast()
                    nextTxAction()
                }
            } ?: kotlin.run {
                if (actions.size > 0) {
                    when (it[0]) {
                        actions.last.txAction.rxCode.toByte() -> {
                            val temAction = actions.last
                            // The packet must reach past the length field, which is rxSize bytes
                            // starting at index 1.
                            if (it.size <= temAction.txAction.rxSize) {
                                return@enableNotification
                            }
                            val expectedSize = it.run {
                                if (temAction.txAction.rxSize == 2) {
                                    unsignedBytesToInt(this[2], this[1])
                                } else {
                                    unsignedByteToInt(this[1])
                                }
                            }
                            //1+1+expectedSize+1
                            if (it.size - 1 - 1 - temAction.txAction.rxSize >= expectedSize) {
                                val tmpBuffer = ByteArray(expectedSize)
                                System.arraycopy(it, temAction.txAction.rxSize + 1, tmpBuffer, 0, tmpBuffer.size)
                                actions.last.response(tmpBuffer)
                                actions.removeLast()
                                nextTxAction()
                            } else {
                                //从第三个开始
                                rxBuffer = ByteArray(expectedSize)
                                // The reply spans packets: everything after the header is stored
                                // here, and later packets finish it in the buffered branch above.
                                // The else condition keeps this copy within expectedSize.
                                System.arraycopy(it, temAction.txAction.rxSize + 1, rxBuffer!!, 0, it.size - 1 - temAction.txAction.rxSize)
                                receivedDataSize += it.size - 1 - temAction.txAction.rxSize
                            }

                        }
                        // Hands the raw packet to the fail callback and moves on; if both codes
                        // are equal, the reply branch wins.
                        actions.last.txAction.failRxCode.toByte() -> {
                            actions.last.fail(it)
                            actions.removeLast()
                            nextTxAction()
                        }
                        else -> {
                            // These packets leave the action in flight untouched.
                            rxMap.get(it[0].toInt())?.invoke(it)
                            rxFailMap.get(it[0].toInt())?.invoke(it)
                        }
                    }
                }
            }
        }

        super.onServicesDiscovered(gatt, status)
    }

    /**
     * Heart-rate counterpart of the main handler, using heartBuffer. A self-contained packet is
     * delivered raw and an assembly in progress is extended; otherwise the packet falls through to
     * header parsing as on the main path.
     */
    private fun processHeartRateData(packet: ByteArray) {
        try {
            // Byte 2 counting the bytes after it marks a whole packet, e.g. size 7 with packet[2]
            // == 4; response then gets the entire packet, header included.
            if (packet.size > 2 && packet[2] == (packet.size - 3).toByte()) {
                actions.last.response(packet)
                heartBuffer = null
                receivedDataSize = 0
                actions.removeLast()
                nextTxAction()
                return
            } else {
                heartBuffer?.apply {
                    logD(this@RxTxBleConnection, "rxBuffer?.size ${heartBuffer?.size}")
                    logD(this@RxTxBleConnection, "receivedDataSize $receivedDataSize")
                    logD(this@RxTxBleConnection, "it size ${packet.size}")
                    logD(this@RxTxBleConnection, "rxBuffer ${formatBytes(heartBuffer)}")
                    // Same overlap-by-one append as the main path, but with no fit check; an
                    // out-of-range copy throws into the catch below.
                    if (receivedDataSize + packet.size > this.size) {
                        System.arraycopy(packet, 0, this, receivedDataSize - 1, packet.size - 1)
                        receivedDataSize += packet.size - 1
                    } else {
                        System.arraycopy(packet, 0, this, receivedDataSize, packet.size)
                        receivedDataSize += packet.size
                    }
                    if (receivedDataSize == this.size) {
                        actions.last.response(this)
                        heartBuffer = null
                        receivedDataSize = 0
                        actions.removeLast()
                        nextTxAction()
                    }
                    // An assembly in progress consumes the packet even when still incomplete, so
                    // the parsing below runs only when heartBuffer is null.
                    return
                }
            }

        } catch (e: Exception) {
            // Any exception during delivery or append completes the action with the raw packet and
            // sends the next one.
            actions.last.response(packet)
            heartBuffer = null
            receivedDataSize = 0
            actions.removeLast()
            nextTxAction()
        }
        if (actions.size > 0) {
            when (packet[0]) {
                actions.last.txAction.rxCode.toByte() -> {
                    val temAction = actions.last
                    if (packet.size <= temAction.txAction.rxSize) {
                        return
                    }
                    val expectedSize = packet.run {
                        if (temAction.txAction.rxSize == 2) {
                            unsignedBytesToInt(this[2], this[1])
                        } else {
                            unsignedByteToInt(this[1])
                        }
                    }
                    // Repeats the whole-packet test together with the length check; the payload
                    // starts after the rxSize length bytes.
                    if (packet.size > 2 && packet[2] == (packet.size - 3).toByte() && packet.size - 1 - temAction.txAction.rxSize >= expectedSize) {
                        val tmpBuffer = ByteArray(expectedSize)
                        System.arraycopy(packet, temAction.txAction.rxSize + 1, tmpBuffer, 0, tmpBuffer.size)
                        heartBuffer = null
                        receivedDataSize = 0
                        actions.last.response(tmpBuffer)
                        actions.removeLast()
                        nextTxAction()
                    } else if (packet.size - 1 - 1 - temAction.txAction.rxSize >= expectedSize) {
                        logD(temAction, "here?")
                        val tmpBuffer = ByteArray(expectedSize)
                        System.arraycopy(packet, temAction.txAction.rxSize + 1, tmpBuffer, 0, tmpBuffer.size)
                        heartBuffer = null
                        receivedDataSize = 0
                        actions.last.response(tmpBuffer)
                        actions.removeLast()
                        nextTxAction()
                    } else {
                        logD(temAction, "rxBuffer ${formatBytes(heartBuffer)}")
                        logD(temAction, "it size ${packet.size}, txAction.size ${temAction.txAction.rxSize}")
                        heartBuffer = ByteArray(expectedSize)
                        System.arraycopy(packet, temAction.txAction.rxSize + 1, heartBuffer!!, 0, packet.size - 1 - temAction.txAction.rxSize)
                        receivedDataSize += packet.size - 1 - temAction.txAction.rxSize
                        logD(temAction, "rxBuffer ${formatBytes(heartBuffer)}")
                    }

                }
                actions.last.txAction.failRxCode.toByte() -> {
                    actions.last.fail(packet)
                    actions.removeLast()
                    nextTxAction()
                }
                else -> {
                    rxMap.get(packet[0].toInt())?.invoke(packet)
                    rxFailMap.get(packet[0].toInt())?.invoke(packet)
                }

            }
        }
    }

    /**
     * Finds in one pass the indices of two elements summing to target. Each complement is looked
     * up among earlier values before the current value is stored, so no element pairs with itself.
     * For example, [2, 7, 11] with target 9 stores 2→0, then finds 2 for 7 and returns [0, 1]. A
     * repeated value keeps its latest index.
     */
    fun twoSum(nums: IntArray, target: Int): IntArray {
        val map = mutableMapOf<Int, Int>()
        for (i in nums.indices) {
            val subtraction = target - nums[i]
            if (map.containsKey(subtraction)) {
                return intArrayOf(map[subtraction]!!, i)
            }
            map[nums[i]] = i
        }
        throw IllegalArgumentException("No two sum solution")
    }

    fun addAction(action: Action) {
        // Only the first action into an empty queue is sent here; later ones wait until a reply or
        // failure removes the action ahead of them.
        synchronized(this) {
            actions.push(action)
            if (actions.size == 1) nextTxAction()
        }
    }

    /**
     * Sends the tail action without removing it, so it stays actions.last for reply matching.
     */
    private fun nextTxAction() {
        if (actions.isNotEmpty()) {
            val txAction = actions.last
            writeCharacteristic(txUUID, createRequest(txAction.txAction, txAction.data))
        }
    }

    /**
     * Frame is code, data length as one byte (low 8 bits only), data, then the checksum of data
     * alone. For example, data [0x01, 0x02] gives [code, 0x02, 0x01, 0x02, 0x03].
     */
    private fun createRequest(txAction: TxAction, data: ByteArray) =
        joinByteArray(byteArrayOf(txAction.code.toByte(), data.size.toByte()), data, byteArrayOf(data.getCheckSum().toByte()))

    /**
     * Seven-byte frame with four fixed bytes between length and checksum; the data bytes
     * themselves are not sent, only their count and checksum.
     */
    private fun createHeartRateRequest(txAction: TxAction, data: ByteArray) =
        byteArrayOf(txAction.code.toByte(), data.size.toByte(), 0x5C.toByte(), 0x6D.toByte(), 0x71, 0x8D.toByte(), data.getCheckSum().toByte())

    fun joinByteArray(vararg arrays: ByteArray): ByteArray {
        val size = arrays.sumBy {
            it.size
        }
        val array = ByteArray(size)
        var index = 0
        arrays.forEach {
            System.arraycopy(it, 0, array, index, it.size)
            index += it.size
        }
        return array
    }

    /**
     * XOR of all bytes, each sign-extended to Int; callers keep only the low byte, and empty data
     * gives 0.
     */
    private fun ByteArray.getCheckSum(): Int {
        var checksum = 0
        this.forEach { byte ->
            checksum = checksum xor byte.toInt()
        }
        return checksum
    }

    /**
     * One queued request. response gets the payload, or the raw packet on the heart-rate paths,
     * and fail gets the raw failure packet; both default to doing nothing.
     */
    data class Action(
        val data: ByteArray, val txAction: TxAction,
        val response: (rxData: ByteArray) -> Unit = {},
        val fail: (rxFailData: ByteArray) -> Unit = {}
    ) {
        // Compares data by content rather than array identity; the callbacks are compared with
        // their own equals.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Action

            if (!data.contentEquals(other.data)) return false
            if (txAction != other.txAction) return false
            if (response != other.response) return false
            if (fail != other.fail) return false

            return true
        }

        // Hashes data by content so that hashing agrees with equals.
        override fun hashCode(): Int {
            var result = data.contentHashCode()
            result = 31 * result + txAction.hashCode()
            result = 31 * result + response.hashCode()
            result = 31 * result + fail.hashCode()
            return result
        }
    }

    companion object {
        /**
         * Bluetooth base-UUID form: txUUID receives written requests, and rxUUID delivers the
         * notifications handled above.
         */
        private val txUUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        private val rxUUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
    }
}
