package com.drabetix.steps

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanResult
import band.mawi.android.bluetooth.source.BandPlayer
import com.drabetix.steps.byteUtils.MiBand2AuthHelper
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.Auth
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.Steps
import com.drabetix.steps.rxbus.ReadLogAction
import com.drabetix.steps.rxbus.RxBleBus
import com.facebook.react.bridge.WritableNativeArray
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

const val MI = "C0:FF:EE:00:00:02"
const val WATCH = "C0:FF:EE:00:00:03"
fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
val FFF0 = uuid("fff0")
val TX = uuid("fff2")
val RX = uuid("fff1")

/** The device list getDevices answers, as (mac, name). */
fun devices(host: AppHarness) = (host.answer { getDevices(it) }!![0] as WritableNativeArray)
    .let { a -> (0 until a.size()).map { a.getMap(it).getString("mac") to a.getMap(it).getString("name") } }

/** Sets the default time zone so that the local time is now [hour]:[minute] (the watch logs run from midnight until now). */
fun localTimeIs(hour: Int, minute: Int) {
    val utc = (Calendar.getInstance().timeInMillis / 60000 % 1440).toInt()
    val offset = Math.floorMod(hour * 60 + minute - utc, 1440)
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)))
}

/** Gives [band] the watch's battery, tx and rx characteristics; returns rx. */
fun watch(band: BandPlayer): BluetoothGattCharacteristic {
    band.characteristic(uuid("180f"), uuid("2a19"), byteArrayOf(80))
    band.characteristic(FFF0, TX)
    return band.characteristic(FFF0, RX)
}

/** At local time [hour]:[minute], connects a watch through the module as JS would; returns the host, the band and its rx. */
fun connectedWatch(hour: Int, minute: Int): Triple<AppHarness, BandPlayer, BluetoothGattCharacteristic> {
    localTimeIs(hour, minute)
    val host = AppHarness()
    val band = BandPlayer(WATCH, connectOnGatt = false)
    val rx = watch(band)
    host.module.connect("drabetix", WATCH)
    band.connect()
    return Triple(host, band, rx)
}

/** Frames [data] as the watch does: response code, length (two bytes when [wide]), data, xor checksum. */
fun frame(code: Int, data: ByteArray, wide: Boolean = false) =
    (if (wide) byteArrayOf(code.toByte(), (data.size shr 8).toByte(), data.size.toByte()) else byteArrayOf(code.toByte(), data.size.toByte())) +
        data + data.fold(0) { x, b -> x xor b.toInt() }.toByte()

/**
 * Plays the watch: answers each framed write with the framed response the code waits for, until it
 * writes no more. A step log holds 16 records of the 10-minute slots from the requested hour, each
 * [record] (state in the two high bits, value below); a heart log holds [heart] of its slot.
 * Returns the frames written.
 */
fun playWatch(band: BandPlayer, rx: BluetoothGattCharacteristic, record: (Int) -> Int, heart: (Int) -> ByteArray): List<ByteArray> {
    val written = ArrayList<ByteArray>()
    var midnight = -1
    while (true) {
        val w = shadowOf(band.gatt).latestWrittenBytes
        if (written.isNotEmpty() && w === written.last()) return written
        written += w
        band.notify(rx, when (w[0].toInt() and 0xFF) {
            0xC4 -> frame(0x24, ByteArray(98).also { log ->
                for (r in 0 until 16) ByteBuffer.wrap(log, 4 + 6 * r, 2).putShort(record(w[3] * 6 + r).toShort())
            })
            0xB1 -> ByteBuffer.wrap(w, 2, 4).int.let { t ->
                if (midnight < 0) midnight = t
                frame(0xB1, heart((t - midnight) / 600), wide = true)
            }
            else -> frame(mapOf(0xC2 to 0x22, 0x9B to 0x2B, 0xFF to 0xFF)[w[0].toInt() and 0xFF]!!, byteArrayOf(0))
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class ModuleJobsTest {
    @After
    fun restoreTimeZone() = TimeZone.setDefault(null)

    /** A Mi Band holding [steps]; one not [readable] leaves reads of them to the test to answer. */
    private fun miBand(steps: ByteArray?, readable: Boolean = true) = BandPlayer(MI, connectOnGatt = false).apply {
        characteristic(Steps.service, Steps.stepsCharacteristic, steps,
            if (readable) BluetoothGattCharacteristic.PROPERTY_READ else BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        characteristic(Auth.service, Auth.authCharacteristic)
    }

    @Test
    fun scanListsSupportedBandsUntilStopScan() {
        val host = AppHarness()
        shadowOf(host.adapter).setEnabled(true)
        // Before any scan has found a device, JS still gets its answer: none.
        assertEquals(listOf<Pair<String, String>>(), devices(host))
        host.module.startScan()
        val scanner = shadowOf(host.adapter.bluetoothLeScanner)
        fun found(mac: String, name: String) = host.adapter.getRemoteDevice(mac).let { d ->
            shadowOf(d).setName(name)
            scanner.scanCallbacks.toList().forEach { it.onScanResult(1, ScanResult(d, null, -50, 0)) }
        }
        found(MI, "Mi Band 2")
        found("C0:FF:EE:00:00:09", "Pixel 7")
        assertEquals(listOf(MI to "Mi Band 2"), devices(host))
        host.module.stopScan()
        found(WATCH, "drabetix")
        assertEquals(listOf(MI to "Mi Band 2"), devices(host))
    }

    @Test
    fun miBandStepsAreRead() {
        val host = AppHarness()
        val band = miBand(byteArrayOf(0x0C, 0x39, 0x30, 0, 0))
        host.module.connect("Mi Band 2", MI)
        band.connect()
        assertEquals(listOf(12345), host.answer { getSteps(it) })
        // The count read, the band is asked to notify its changes: the steps' CCC descriptor is written.
        val ccc = band.services[Steps.service]!!.getCharacteristic(Steps.stepsCharacteristic).getDescriptor(BandPlayer.CCC)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.value)
        assertArrayEquals(ccc.value, shadowOf(band.gatt).latestWrittenBytes)
    }

    @Test
    fun miBandRefusingTheReadIsAuthenticatedFirst() {
        val host = AppHarness()
        val band = miBand(null, readable = false)
        host.module.connect("Mi Band 2", MI)
        band.connect()
        val gatt = band.gatt!!
        val refused = gatt.getService(Steps.service).getCharacteristic(Steps.stepsCharacteristic)
        val auth = gatt.getService(Auth.service).getCharacteristic(Auth.authCharacteristic)
        // The band answers the notification descriptor's write later: the first auth write waits for it.
        val callback = shadowOf(gatt).gattCallback
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {})
        callback.onCharacteristicRead(gatt, refused, BluetoothGatt.GATT_READ_NOT_PERMITTED)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)
        shadowOf(gatt).setGattCallback(callback)
        callback.onDescriptorWrite(gatt, auth.getDescriptor(BandPlayer.CCC), BluetoothGatt.GATT_SUCCESS)
        assertArrayEquals(byteArrayOf(2, 8), shadowOf(gatt).latestWrittenBytes)

        band.notify(auth, byteArrayOf(0x10, 1, 1))
        val random = ByteArray(16) { (it * 37 + 5).toByte() }
        band.notify(auth, byteArrayOf(0x10, 2, 1) + random)
        val answer = shadowOf(gatt).latestWrittenBytes
        assertArrayEquals(byteArrayOf(3, 8), answer.copyOf(2))
        val aes = Cipher.getInstance("AES/ECB/NoPadding")
        aes.init(Cipher.DECRYPT_MODE, SecretKeySpec(MiBand2AuthHelper.SECRET_KEY, "AES"))
        assertArrayEquals(random, aes.doFinal(answer, 2, 16))
        assertEquals(listOf(-1), host.answer { getSteps(it) })

        // Authenticated, the band lets its steps be read.
        gatt.getService(Steps.service).characteristics.remove(refused)
        band.characteristic(Steps.service, Steps.stepsCharacteristic, byteArrayOf(0, 0x10, 0x27, 0, 0))
        band.notify(auth, byteArrayOf(0x10, 3, 1))
        assertEquals(listOf(10000), host.answer { getSteps(it) })
    }

    @Test
    fun watchLogsGiveTheStepsOfWornSlots() {
        val (host, band, rx) = connectedWatch(3, 5)
        val record = { slot: Int -> slot + 1 }
        val heart = { slot: Int -> if (slot % 2 == 0) byteArrayOf(0, 0, 0, 1, 1) else byteArrayOf(1, 1, 1, -1) }
        val written = playWatch(band, rx, record, heart)

        val now = Calendar.getInstance()
        assertArrayEquals(byteArrayOf(0xC2.toByte(), 7, (now[Calendar.YEAR] % 100).toByte(), (now[Calendar.MONTH] + 1).toByte(),
            now[Calendar.DAY_OF_MONTH].toByte(), 3), written[0].copyOf(6))
        assertEquals(listOf(0xC2, 0x9B, 0xFF, 0xC4, 0xB1), written.take(5).map { it[0].toInt() and 0xFF })
        assertEquals(listOf(0, 2), written.filter { it[0] == 0xC4.toByte() }.map { it[3].toInt() })
        assertEquals(19, written.count { it[0] == 0xB1.toByte() })
        // Slots 0, 2 .. 18 worn, slot s holding s + 1 steps.
        assertEquals(listOf(100), host.answer { getSteps(it) })
        // Disconnected and connected again, the watch counts the same slots anew; a sync asked for on
        // the bus then runs once (the band reports the disconnection later).
        shadowOf(band.gatt).setGattCallback(object : BluetoothGattCallback() {})
        host.module.disconnect()
        host.service.emWatch.connectToEmWatch()
        band.connect()
        playWatch(band, rx, record, heart)
        assertEquals(listOf(100), host.answer { getSteps(it) })
        RxBleBus.publish(ReadLogAction())
        assertEquals(2, playWatch(band, rx, record, heart).count { it[0] == 0xC4.toByte() })
        assertEquals(listOf(100), host.answer { getSteps(it) })
    }

    @Test
    fun disconnectEndsTheBandAndTheTelemetry() {
        val host = AppHarness()
        val band = miBand(byteArrayOf(0, 0x39, 0x30, 0, 0))
        host.module.connect("Mi Band 2", MI)
        band.connect()
        val broker = telemetryBroker()
        try {
            host.module.connectTelemetry("token", "Mi Band 2", MI, "7")
            host.module.setStep(12345)
            assertEquals(1, broker.listConnectedClients().size)
            // The shadow would report the disconnection inside gatt.disconnect(); a band reports it later.
            shadowOf(band.gatt).setGattCallback(object : BluetoothGattCallback() {})
            host.module.disconnect()
            assertFalse(shadowOf(band.gatt).isConnected)
            assertEquals(listOf(0), host.answer { getSteps(it) })
            for (i in 0 until 50) if (broker.listConnectedClients().isNotEmpty()) Thread.sleep(100)
            assertEquals(0, broker.listConnectedClients().size)
        } finally {
            broker.stopServer()
        }
    }
}
