/*
 * Drives a MawiBluetoothClient under Robolectric against a BandPlayer band. Tests that need the
 * band register their characteristics through c before connect, then check the bytes the client
 * wrote and the values it parsed from characteristic values set directly or notified. Recorder
 * proxies log listener calls as strings in calls, and the latch lets connect return once
 * onConnected arrives. The blocking helpers are bounded: first, done and connect at 5 seconds,
 * waitFor and notified at roughly 5 seconds of polling. A broken path therefore fails instead of
 * hanging. JUnit builds a fresh instance per test, so band, calls and the latch start empty.
 */
package band.mawi.android.bluetooth.source

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Activity
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import band.mawi.android.bluetooth.exceptions.BluetoothException
import band.mawi.android.bluetooth.model.BandLocation
import band.mawi.android.bluetooth.model.ConnectionState
import band.mawi.android.bluetooth.model.State
import band.mawi.android.bluetooth.model.fit.FitBodyMetrics
import band.mawi.android.bluetooth.model.fit.FitGoals
import band.mawi.android.bluetooth.model.fit.FitProgress
import band.mawi.android.bluetooth.model.fit.FitRecordHeader
import band.mawi.android.bluetooth.model.fit.FitResult
import band.mawi.android.bluetooth.model.fit.Sex
import band.mawi.android.bluetooth.model.motion.AxelFullscale
import band.mawi.android.bluetooth.model.motion.GyroFullscale
import band.mawi.android.bluetooth.model.motion.MotionConfig
import band.mawi.android.bluetooth.model.motion.MotionSamplingMode
import band.mawi.android.bluetooth.repository.ConnectivityListener
import band.mawi.android.bluetooth.repository.TimeServiceActionListener
import band.mawi.android.bluetooth.repository.UpdateFirmwareProgressListener
import band.mawi.android.bluetooth.service.BaseFirmwareUpdateService
import band.mawi.android.bluetooth.source.BluetoothUuids.MawiUuids
import io.reactivex.Completable
import io.reactivex.Observable
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import java.util.Calendar
import java.util.Collections
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.SECONDS

/** Every job of MawiBluetoothClient, from initialize(context), against a band played by BandPlayer. */
@RunWith(RobolectricTestRunner::class)
class MawiClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * Declared before client, and property initializers run in declaration order. The shadow
     * adapter is therefore enabled and connectGatt for band.mac is hooked before initialize(app)
     * runs.
     */
    private val band = BandPlayer()
    private val client = MawiBluetoothClient.initialize(app)
    /**
     * Recorder proxies add to it from callback threads while waitFor reads it on the test thread,
     * hence the synchronized list.
     */
    private val calls: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Counts down on the first onConnected only. A second connect in the same test has to wait
     * with waitFor instead.
     */
    private val connected = CountDownLatch(1)

    /**
     * Runs after the property initializers above, so initialize(app) comes before this grant. The
     * permissions are still in place before any test body calls the client.
     */
    init {
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
    }

    /** A listener of interface [T] that records each call as "name" or "name:args". */
    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
        if (m.name == "onConnected") connected.countDown()
        // A call such as onConnectionError(e) is stored as "onConnectionError:" plus e's text,
        // which is why the lost-link test checks only that prefix. Calls without arguments store
        // the bare name.
        calls += if (a.isNullOrEmpty()) m.name else m.name + ":" + a.joinToString(",")
        // Every proxied method returns null. That suits listener methods returning nothing, but a
        // method returning a primitive would throw on unboxing.
        null
    } as T

    /**
     * Puts a 16-bit id into the Bluetooth base UUID: sig(0x2a00) gives
     * 00002a00-0000-1000-8000-00805f9b34fb.
     */
    private fun sig(n: Int) = UUID.fromString("0000%04x-0000-1000-8000-00805f9b34fb".format(n))
    /**
     * Keeps each Int's low byte, so 0xFF and 200 become the Bytes -1 and -56 with the same bits.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    /**
     * Must run before connect. BandPlayer hands its services to the GATT only inside the
     * connectGatt interceptor, so characteristics added later are never discovered.
     */
    private fun c(service: UUID, uuid: UUID, value: ByteArray? = null) = band.characteristic(service, uuid, value)

    private fun connect() {
        // The listener is set before connect so the onConnected that releases the latch cannot be
        // missed.
        client.setConnectivityListener(recorder<ConnectivityListener>())
        client.connect(band.mac)
        assertTrue(connected.await(5, SECONDS))
    }

    private fun waitFor(done: () -> Boolean) {
        // done() is called in every one of the 250 rounds, and only the 20 ms sleep is skipped
        // once it holds. The wait therefore lasts at most about 5 s and never fails by itself,
        // leaving the check to the caller.
        for (i in 0 until 250) if (!done()) Thread.sleep(20)
    }
    /**
     * blockingFirst rethrows a stream error, so a parse failure fails the test here. A stream with
     * no value within 5 s fails with a timeout.
     */
    private fun <T> Observable<T>.first(): T = timeout(5, SECONDS).blockingFirst()
    /**
     * blockingAwait returns false on timeout and rethrows an error, so either case fails the test.
     */
    private fun Completable.done() = assertTrue(blockingAwait(5, SECONDS))
    /**
     * Compares only the latest write the shadow GATT recorded. Earlier writes are not checked.
     */
    private fun assertWritten(vararg b: Int) = assertArrayEquals(bytes(*b), shadowOf(band.gatt).latestWrittenBytes)

    /** Subscribes, and the band notifies [value] on [c] until the stream has taken it in. */
    private fun <T> Observable<T>.notified(c: BluetoothGattCharacteristic, value: ByteArray): T {
        // Subscribed before the first notify so no value is sent ahead of the subscription.
        val seen = test()
        // Notifies again every 50 ms, up to 100 times, because a notification sent before the
        // client has set up its stream is not delivered. The loop stops at the first value or
        // error.
        for (i in 0 until 100) {
            if (seen.valueCount() > 0 || seen.errorCount() > 0) break
            band.notify(c, value)
            seen.awaitCount(1, {}, 50)
        }
        // Fails on a stream error. values()[0] throws if all rounds passed with no value.
        return seen.assertNoErrors().values()[0]
    }

    /**
     * The two adverts in the scan test differ only in first, so this one byte decides whether the
     * client reports the device.
     */
    private fun advert(mac: String, first: Int) = ScanResult(adapter.getRemoteDevice(mac),
        ScanRecord.parseFromBytes(bytes(2, 1, 6, 5, 0xFF, 0xFF, 0xFF, first, 1)), -60, 1L)

    @Test
    fun scanFindsOnlyAdvertisementsWithTheBandsManufacturerData() {
        val bandAd = advert("C0:FF:EE:00:00:10", 0x77)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(bandAd)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advert("C0:FF:EE:00:00:11", 0x78))
        val found = client.scanDevices()!!.test()
        found.awaitCount(1)
        // Gives the other advert time to surface before dispose stops the scan. The one-element
        // list below then shows the 0x78 advert was filtered out.
        Thread.sleep(100)
        found.dispose()
        assertEquals(listOf(bandAd.device), found.values().map { it.bluetoothDevice })
    }

    @Test
    fun connectsReportsStatesDisconnectsAndReportsALostLink() {
        c(BluetoothUuids.BatteryUuids.batteryService, BluetoothUuids.BatteryUuids.batteryLevelCharacteristic)
        // READY is emitted before any connection, once the adapter is on and permissions are
        // granted.
        assertEquals(State.READY, client.observeStateChanges()!!.first())
        connect()
        // Subscribed after connect, yet the first value is CONNECTED, so this stream gives a new
        // subscriber the current state.
        val states = client.observeConnectionChanges()!!.test()
        states.awaitCount(1)
        client.disconnect()
        states.awaitCount(3)
        assertEquals(listOf(ConnectionState.CONNECTED, ConnectionState.DISCONNECTING, ConnectionState.DISCONNECTED), states.values())
        // A requested disconnect reports no error: calls holds only the single onConnected.
        assertEquals(listOf("onConnected"), calls)

        // The latch is already spent, so this reconnect waits for the second call through waitFor
        // rather than through connect().
        client.connect(band.mac)
        waitFor { calls.size == 2 }
        // The band drops the link itself. The client must then report DISCONNECTED and call
        // onConnectionError.
        shadowOf(band.gatt).notifyDisconnection(band.mac)
        waitFor { calls.size == 3 && states.values().last() == ConnectionState.DISCONNECTED }
        assertEquals(ConnectionState.DISCONNECTED, states.values().last())
        assertTrue(calls.toString(), calls[1] == "onConnected" && calls[2].startsWith("onConnectionError:"))
    }

    @Test
    fun readsDeviceInformation() {
        val info = BluetoothUuids.DeviceInfoUuids.deviceInfoService
        c(info, sig(0x2a00), "Mawi band".toByteArray())
        c(info, sig(0x2a26), "1.4.2".toByteArray())
        c(info, sig(0x2a27), "rev C".toByteArray())
        c(info, sig(0x2a24), "MW-1".toByteArray())
        c(info, sig(0x2a29), "Mawi".toByteArray())
        // Before connect there is no device: the stream fails.
        client.deviceManager()!!.readDeviceInformation()!!.test().awaitDone(5, SECONDS).assertError(BluetoothException::class.java)
        connect()
        val d = client.deviceManager()!!.readDeviceInformation()!!.first()
        // The MAC is not read from a characteristic but from the connected device, so it must
        // equal band.mac.
        assertEquals(listOf("Mawi band", band.mac, "1.4.2", "rev C", "MW-1", "Mawi"),
            listOf(d.name, d.macAddress, d.fwRevision, d.hwRevision, d.modelNumber, d.manufacturer))
    }

    @Test
    fun setsAndReadsTheBandLocation() {
        val location = c(BluetoothUuids.CustomConfigUuids.service, BluetoothUuids.CustomConfigUuids.bandLocationCharacteristic)
        connect()
        val manager = client.deviceManager()!!
        manager.setBandLocation(BandLocation.LEFT_HAND)!!.done()
        // LEFT_HAND is written as the single byte 1.
        assertWritten(1)
        // Copying the written bytes into the characteristic makes the next read return what the
        // client itself wrote.
        location.value = shadowOf(band.gatt).latestWrittenBytes
        assertEquals(BandLocation.LEFT_HAND, manager.readBandLocation()!!.first())
        location.value = bytes(2)
        // The value 2 is not accepted. The read fails with IllegalArgumentException rather than
        // emitting.
        manager.readBandLocation()!!.test().awaitDone(5, SECONDS).assertError(IllegalArgumentException::class.java)
    }

    @Test
    fun readsAndObservesTheBatteryLevel() {
        val level = c(BluetoothUuids.BatteryUuids.batteryService, BluetoothUuids.BatteryUuids.batteryLevelCharacteristic, bytes(87))
        connect()
        assertEquals(87, client.deviceManager()!!.readBatteryLevel()!!.first().level)
        // Observing hears each notification of the level, not one more read.
        val levels = client.deviceManager()!!.observeBatteryLevel()!!.test()
        // Each polling round notifies l again until the last parsed level equals it. Both 200 and
        // 150 are negative as Bytes, so this shows the level is read unsigned.
        for (l in listOf(200, 150)) waitFor { band.notify(level, bytes(l)); levels.values().lastOrNull()?.level == l }
        assertEquals(150, levels.values().last().level)
    }

    @Test
    fun timeServiceAnswersTimeReadsAndRefusesOthers() {
        val time = client.timeService()!!
        time.setOnTimeServiceActionListener(recorder<TimeServiceActionListener>())
        time.startService()
        // Reads CurrentTimeService's static field gattServer by reflection, so renaming that field
        // breaks this test.
        val server = ReflectionHelpers.getStaticField<BluetoothGattServer>(CurrentTimeService::class.java, "gattServer")
        val cts = server.getService(BluetoothUuids.CurrentTimeUuids.currentTimeService)
        // Plays a read request from the band with request id 1 and offset 0. Each answer is
        // appended to the shadow's responses in call order.
        val ask = { c: BluetoothGattCharacteristic -> shadowOf(server).gattServerCallback.onCharacteristicReadRequest(band.device, 1, 0, c) }
        ask(cts.getCharacteristic(BluetoothUuids.CurrentTimeUuids.currentTimeCharacteristic))
        ask(cts.getCharacteristic(BluetoothUuids.CurrentTimeUuids.localTimeInfoCharacteristic))
        ask(BluetoothGattCharacteristic(sig(0x2a19), 0, 0))
        val now = shadowOf(server).responses[0]
        assertEquals(10, now.size)
        val t = Calendar.getInstance()
        // The year is little-endian in bytes 0 and 1, so 2024 = 0x07E8 arrives as E8 07. Then come
        // the month counted from 1 (hence the - 1 for Calendar), the day, hours, minutes and
        // seconds.
        t.set((now[0].toInt() and 0xFF) or (now[1].toInt() shl 8), now[2] - 1, now[3].toInt(), now[4].toInt(), now[5].toInt(), now[6].toInt())
        assertTrue(Math.abs(t.timeInMillis - System.currentTimeMillis()) < 3000)
        val zone = TimeZone.getDefault()
        // Both offsets are in 15-minute units of 900,000 ms. UTC+2 without daylight saving gives
        // 8, 0.
        assertArrayEquals(bytes(zone.rawOffset / 900000, (if (zone.inDaylightTime(t.time)) zone.dstSavings else 0) / 900000),
            shadowOf(server).responses[1])
        // A refused request is answered with a null value.
        assertEquals(null, shadowOf(server).responses[2])

        // Starting again while running yields onGattServerStart and then
        // onGattServerAlreadyStarted, as the expected list shows. stopService then closes the
        // server.
        time.startService()
        time.stopService()
        assertTrue(shadowOf(server).isClosed)
        assertEquals(listOf("onGattServerStart", "onCurrentTimeRequest", "onLocalTimeInfoRequest", "onInvalidRequest",
            "onGattServerStart", "onGattServerAlreadyStarted", "onGattServerStop"), calls)
    }

    /**
     * Concrete subclass to hand to startService. The base class requires getNotificationTarget.
     */
    class TestDfuService : BaseFirmwareUpdateService() {
        override fun getNotificationTarget(): Class<out Activity> = Activity::class.java
    }

    @Test
    fun firmwareUpdateStartsDfuAndPassesProgressUntilUnregistered() {
        val dfu = client.updateFirmwareService()!!
        val zip = Uri.parse("content://firmware/band.zip")
        dfu.startService(TestDfuService::class.java, band.mac, zip, "/data/band.zip")
        // Robolectric only records the started service, so its intent is read back to check the
        // component, address, file URI and path.
        val started = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, TestDfuService::class.java), started.component)
        assertEquals(band.mac, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        assertEquals(zip, started.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI))
        assertEquals("/data/band.zip", started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH))

        val progress = Intent(DfuBaseService.BROADCAST_PROGRESS)
            .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, band.mac).putExtra(DfuBaseService.EXTRA_DATA, 42)
            .putExtra(DfuBaseService.EXTRA_SPEED_B_PER_MS, 1.5f).putExtra(DfuBaseService.EXTRA_AVG_SPEED_B_PER_MS, 1.25f)
            .putExtra(DfuBaseService.EXTRA_PART_CURRENT, 1).putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 2)
        dfu.registerProgressListener(recorder<UpdateFirmwareProgressListener>())
        LocalBroadcastManager.getInstance(app).sendBroadcast(progress)
        // LocalBroadcastManager delivers on the main looper, so the looper must be idled before
        // calls can hold the callback.
        shadowOf(Looper.getMainLooper()).idle()
        dfu.unregisterProgressListener()
        LocalBroadcastManager.getInstance(app).sendBroadcast(progress)
        shadowOf(Looper.getMainLooper()).idle()
        // The second broadcast, sent after unregistering, adds nothing. The single entry lists
        // address, 42, speed, average speed, current part and total parts in that order.
        assertEquals(listOf("onProgressChanged:${band.mac},42,1.5,1.25,1,2"), calls)
    }

    @Test
    fun motionServiceWritesTheModeAndReadsAndObservesPackets() {
        val motion = c(BluetoothUuids.SyncUuids.service, BluetoothUuids.SyncUuids.motionCharacteristic)
        connect()
        val service = client.motionService()!!
        service.setSamplingMode(MotionConfig(MotionSamplingMode.SAMPLING_52Hz, true, AxelFullscale.AXEL_FS_8G, true, GyroFullscale.GYRO_FS_1000DPS))
        waitFor { shadowOf(band.gatt).latestWrittenBytes != null }
        assertWritten(3, 0x75)
        // After the two config bytes, 0x10, 0, 0, 0 gives index 16. Then come one accel sample 1,
        // 2, FF FF (-1) and one gyro sample 4, 5, 6, each axis a 16-bit little-endian value.
        motion.value = bytes(3, 0x75, 0x10, 0, 0, 0, 1, 0, 2, 0, 0xFF, 0xFF, 4, 0, 5, 0, 6, 0)

        val read = service.readMotionData()!!.first()
        assertEquals(listOf(MotionSamplingMode.SAMPLING_52Hz, true, AxelFullscale.AXEL_FS_8G, true, GyroFullscale.GYRO_FS_1000DPS),
            read.config.run { listOf(motionSamplingMode, isAxelEnabled, axelFullscale, isGyroEnabled, gyroFullscale) })
        assertEquals(16, read.index)
        assertEquals(listOf(1, 1), listOf(read.axelSamples.size, read.gyroSamples.size))
        assertEquals(listOf(1, 2, -1), read.axelSamples[0].run { listOf(x, y, z).map { it.toInt() } })
        assertEquals(listOf(4, 5, 6), read.gyroSamples[0].run { listOf(x, y, z).map { it.toInt() } })
        // The config bytes 1, 0x01 give 13 Hz with accel on and gyro off. The bytes 0x11, 0, 0, 0
        // give index 17, and the first accel x is 7.
        val seen = service.observeMotionData()!!.notified(motion, bytes(1, 0x01, 0x11, 0, 0, 0, 7, 0, 8, 0, 9, 0, 0, 0, 0, 0, 0, 0))
        assertEquals(listOf(MotionSamplingMode.SAMPLING_13Hz, true, false, 17, 7), listOf(seen.config.motionSamplingMode,
            seen.config.isAxelEnabled, seen.config.isGyroEnabled, seen.index, seen.axelSamples[0].x.toInt()))
    }

    @Test
    fun ecgServiceGivesSessionHeartRateAndStream() {
        val custom = BluetoothUuids.CustomConfigUuids.service
        val session = c(custom, BluetoothUuids.CustomConfigUuids.ecgSessionCharacteristic)
        val stream = c(custom, BluetoothUuids.CustomConfigUuids.ecgStreamCharacteristic)
        val heart = c(BluetoothUuids.HeartRateUuids.heartRateService, BluetoothUuids.HeartRateUuids.heartRateMeasurementCharacteristic)
        connect()
        val ecg = client.ecgService()!!
        // The bytes after the first, 5, 1, 0, 0, read little-endian give session 261 = 5 + 1 ×
        // 256.
        val s = ecg.observeSession()!!.notified(session, bytes(1, 5, 1, 0, 0))
        assertEquals(listOf(true, 261), listOf(s.isAttached, s.session))
        assertEquals(72, ecg.observeHeartRate()!!.notified(heart, bytes(0, 72)).bpm)
        val p = ecg.observeECGStream()!!.notified(stream, bytes(1, 2, 0, 0, 0x34, 0x12, 0xFF, 0xFF))
        // Index 513 = 0x0201 comes from 1, 2, 0, 0 little-endian. Points are signed 16-bit: 0x34,
        // 0x12 gives 4660 (0x1234) and FF FF gives -1.
        assertEquals(513L, p.index)
        assertEquals(listOf(4660, -1), p.points.toList())
    }

    /**
     * Flattens a FitProgress as steps, distance, calories, active time for one-line comparisons.
     */
    private fun progress(p: FitProgress) = listOf(p.steps, p.distance, p.calories, p.activeTime)

    @Test
    fun fitServiceWritesAndReadsBodyMetricsAndGoals() {
        val metrics = c(MawiUuids.service, MawiUuids.statusCharacteristic)
        val goals = c(MawiUuids.service, MawiUuids.transferCharacteristic)
        connect()
        val fit = client.fitService()!!
        fit.writeBodyMetrics(FitBodyMetrics(Sex.FEMALE, 31, 172, 64, 70))!!.done()
        // FEMALE goes out as 2 and each metric as one byte. 172 passes although it is above 127.
        assertWritten(2, 31, 172, 64, 70)
        metrics.value = shadowOf(band.gatt).latestWrittenBytes
        val m = fit.readBodyMetrics()!!.first()
        assertEquals(listOf(Sex.FEMALE, 31, 172, 64, 70), listOf(m.sex, m.age, m.height, m.weight, m.avgStep))

        fit.writeGoals(FitGoals(FitProgress(100, 50, 20, 30)))!!.done()
        // Goals go out as four zero bytes followed by 100, 50, 20, 30, one byte each.
        assertWritten(0, 0, 0, 0, 100, 50, 20, 30)
        goals.value = bytes(0x10, 0x27, 0, 0, 0x40, 0x1F, 0, 0, 0xF4, 1, 0, 0, 60, 0, 0, 0)
        // Read goals are four 32-bit little-endian values: 0x2710 = 10000, 0x1F40 = 8000, 0x01F4 =
        // 500, and 60.
        assertEquals(listOf(10000, 8000, 500, 60), progress(fit.readGoals()!!.first().daily))
    }

    @Test
    fun fitServiceReadsAndObservesFitInfoAndState() {
        val info = c(MawiUuids.service, MawiUuids.progressCharacteristic, bytes(5, 1, 0, 0))
        // Year E8 07 (2024), month 3, day 10, 13:45:30 and day of week 7, then four 32-bit
        // little-endian progress values: 10000, 2, 3, 4.
        val stateBytes = bytes(0xE8, 7, 3, 10, 13, 45, 30, 7, 0x10, 0x27, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0)
        val state = c(MawiUuids.service, MawiUuids.ackCharacteristic, stateBytes)
        connect()
        val fit = client.fitService()!!
        assertEquals(261, fit.readFitInfo()!!.first().countOfRecords)
        assertEquals(6, fit.observeFitInfo()!!.notified(info, bytes(6, 0, 0, 0)).countOfRecords)
        val read = fit.readFitState()!!.first()
        assertEquals(listOf(2024, 3, 10, 13, 45, 30, 7), read.sysTime.run { listOf(year, month, day, hours, minutes, seconds, dayOfWeek) })
        assertEquals(listOf(10000, 2, 3, 4), progress(read.fitProgress))
        // Zeroing byte 9 turns steps from 0x2710 into 0x10 = 16, so the notified state can be told
        // apart from the read one.
        stateBytes[9] = 0
        assertEquals(16, fit.observeFitState()!!.notified(state, stateBytes).fitProgress.steps)
    }

    @Test
    fun fitServiceRequestsActivityHistoryAndParsesTheResponse() {
        val response = c(MawiUuids.service, MawiUuids.responseCharacteristic)
        c(MawiUuids.service, MawiUuids.commandCharacteristic)
        connect()
        val fit = client.fitService()!!
        val history = fit.observeActivityHistory()!!
        fit.requestActivityHistory(FitRecordHeader(1, 0x01020304))!!.done()
        // FitRecordHeader(1, 0x01020304) is written as 0x34, then count 1, then the start id
        // little-endian as 4, 3, 2, 1.
        assertWritten(0x34, 1, 4, 3, 2, 1)
        // After a leading 0 the response repeats the written request, and it parses as RESULT_OK
        // with that header. One record follows, whose date bytes match the state test and whose
        // remaining bytes give steps 200 and activityStd 1.5.
        val r = history.notified(response, bytes(0, 0x34, 1, 4, 3, 2, 1, 0xE8, 7, 3, 10, 13, 45, 30, 7, 200, 0, 0, 0xC0, 0x3F))
        assertEquals(FitResult.RESULT_OK, r.fitResult)
        assertEquals(listOf(1, 0x01020304), listOf(r.header.countOfRecords, r.header.startId))
        // single() fails unless exactly one record was parsed.
        val record = r.records.single()
        assertEquals(listOf(2024, 45, 200, 1.5f), listOf(record.dateTime.year, record.dateTime.minutes, record.steps, record.activityStd))
    }
}
