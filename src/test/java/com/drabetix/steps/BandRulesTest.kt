package com.drabetix.steps

import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import band.mawi.android.bluetooth.source.BandPlayer
import com.drabetix.steps.bluetooth.BleConnection
import com.drabetix.steps.bluetooth.RxTxBleConnection
import com.drabetix.steps.bluetooth.TxAction
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BandRulesTest {
    @After
    fun restoreTimeZone() = TimeZone.setDefault(null)

    @Test
    fun getDevicesListsNamesHoldingABrandWhateverTheirCaseAndSpaces() {
        val host = AppHarness()
        shadowOf(host.adapter).setEnabled(true)
        val names = listOf("Smile 2", "DRA BETIX", "Gear S3", "GALAXY Watch", "Ma Wi", "Pixel 7", null)
        shadowOf(host.adapter).setBondedDevices(names.mapIndexed { i, name ->
            host.adapter.getRemoteDevice("C0:FF:EE:00:01:0$i").also { shadowOf(it).setName(name) }
        }.toSet())
        host.module.startScan()
        assertEquals(names.take(5).toSet(), devices(host).map { it.second }.toSet())
    }

    @Test
    fun bleConnectionRunsEachActionAfterTheOneBeforeCompletes() {
        val band = BandPlayer(WATCH, connectOnGatt = false)
        // The shadow never completes a write to a characteristic that is not writable: the test does.
        val slow = band.characteristic(FFF0, uuid("aaa1"), properties = BluetoothGattCharacteristic.PROPERTY_READ)
        val second = band.characteristic(FFF0, uuid("aaa2"), byteArrayOf(2))
        band.characteristic(FFF0, uuid("aaa3"), byteArrayOf(3))
        val connection = BleConnection(RuntimeEnvironment.getApplication())
        connection.connect(WATCH) {}
        band.connect()
        val done = ArrayList<Int>()
        connection.writeCharacteristic(slow.uuid, byteArrayOf(1)) { done += it[0].toInt() }
        connection.readCharacteristic(second.uuid, { done += it[0].toInt() })
        connection.readCharacteristic(uuid("aaa3"), { done += it[0].toInt() })
        val callback = shadowOf(band.gatt).gattCallback
        callback.onCharacteristicWrite(band.gatt, second, 0)
        assertEquals(listOf<Int>(), done)
        callback.onCharacteristicWrite(band.gatt, slow, 0)
        assertEquals(listOf(1, 2, 3), done)
        // An action on a characteristic the band lacks is dropped, and the next one runs.
        connection.readCharacteristic(uuid("dead"), { done += 0 })
        connection.readCharacteristic(uuid("aaa3"), { done += it[0].toInt() })
        assertEquals(listOf(1, 2, 3, 3), done)
        // After a disconnect (the band reports it later), the connection made again runs what is queued.
        shadowOf(band.gatt).setGattCallback(object : BluetoothGattCallback() {})
        connection.disconnect()
        callback.onConnectionStateChange(band.gatt, 0, BluetoothProfile.STATE_DISCONNECTED)
        connection.connect(WATCH) {}
        band.connect()
        connection.readCharacteristic(second.uuid, { done += it[0].toInt() })
        assertEquals(listOf(1, 2, 3, 3, 2), done)
    }

    @Test
    fun rxTxFramesRequestsAndReassemblesResponses() {
        val band = BandPlayer(WATCH, connectOnGatt = false)
        val rx = watch(band)
        val connection = RxTxBleConnection(RuntimeEnvironment.getApplication())
        connection.connect(WATCH) {}
        band.connect()
        val got = ArrayList<List<Byte>>()
        connection.addAction(RxTxBleConnection.Action(byteArrayOf(0x10, 0x22, 0x05), TxAction.STEP_SLEEP_SYNC, { got += it.toList() }))
        connection.addAction(RxTxBleConnection.Action(byteArrayOf(9), TxAction.DEVICE_TIME, { got += listOf<Byte>() }, { got += it.toList() }))
        assertArrayEquals(byteArrayOf(0xC4.toByte(), 3, 0x10, 0x22, 0x05, 0x37), shadowOf(band.gatt).latestWrittenBytes)
        // In 20-byte notifications, as a 98-byte step log comes: the checksum comes alone.
        val log = ByteArray(38) { it.toByte() }
        frame(0x24, log).toList().chunked(20).forEach { band.notify(rx, it.toByteArray()) }
        assertEquals(listOf(log.toList()), got)
        assertEquals(0xC2.toByte(), shadowOf(band.gatt).latestWrittenBytes[0])
        band.notify(rx, byteArrayOf(0x55, 1, 0, 0))
        band.notify(rx, byteArrayOf(0x02, 1, 7, 7))
        assertEquals(listOf(log.toList(), listOf<Byte>(2, 1, 7, 7)), got)
        // A heart-rate packet whole in itself (byte 2 counts the rest) answers its own request only.
        connection.addAction(RxTxBleConnection.Action(byteArrayOf(1), TxAction.HEART_RATE, { got += it.toList() }))
        connection.addAction(RxTxBleConnection.Action(byteArrayOf(2), TxAction.HEART_RATE, { got += listOf<Byte>() }))
        band.notify(rx, byteArrayOf(0xB1.toByte(), 0, 2, 5, 6))
        assertEquals(listOf(0xB1.toByte(), 0, 2, 5, 6), got.last())
        assertEquals(3, got.size)
    }

    @Test
    fun watchStepsCountWalkingRecordsOfSlotsWhereTheHeartLogSaysWorn() {
        val (host, band, rx) = connectedWatch(1, 5)
        // Slots 0..6 until now: walking 7; state 1 value 20; state 2; walking 6000; walking 50 in a slot
        // whose heart log ties (its first three bytes not counted); state 1 value 6000; walking 1000.
        val records = listOf(7, 0x4014, 0x801E, 6000, 50, 0x4000 or 6000, 1000)
        playWatch(band, rx, { records.getOrElse(it) { 1 } },
            { if (it == 4) byteArrayOf(1, 1, 1, 1, 0x48, -1) else byteArrayOf(0, 0, 0, 1) })
        assertEquals(listOf(7007), host.answer { getSteps(it) })
    }

    @Test
    fun watchSyncEndsWhenAStepLogRequestFailsNearThePresent() {
        val (host, band, rx) = connectedWatch(3, 5)
        listOf(0x22, 0x2B, 0xFF).forEach { band.notify(rx, frame(it, byteArrayOf(0))) }
        // The log request from midnight fails, its three hours reaching within 20 minutes of now:
        // the step chain is at its end, and the heart chain ends the sync with no walking slot.
        band.notify(rx, frame(0x04, byteArrayOf(0)))
        playWatch(band, rx, { 0 }, { byteArrayOf(1, 1, 1, 1) })
        assertEquals(listOf(0), host.answer { getSteps(it) })
    }
}
