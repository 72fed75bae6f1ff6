/*
 * Checks, under Robolectric, that the module reads steps from a Samsung Health watch and a Mawi
 * Band, and that it publishes counts as telemetry. Each test drives the module through an
 * AppHarness host and reads steps back through getSteps. SamsungHealthApp keeps static state, so
 * each Samsung test resets it before adding records and setting how the user answers. The Mawi
 * test plays the band with BandPlayer and polls with await. The telemetry test captures each
 * publish at a broker.
 */
package com.drabetix.steps

import android.app.Activity
import android.os.Looper
import band.mawi.android.bluetooth.source.BandPlayer
import com.drabetix.steps.bluetooth.MawiDevice
import com.samsung.android.sdk.healthdata.HealthConstants.StepCount
import com.samsung.android.sdk.healthdata.HealthData
import com.samsung.android.sdk.healthdata.SamsungHealthApp
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptPublishMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {
    private val host = AppHarness()

    /**
     * Takes the first element of what host.answer gives for getSteps; the !! fails the test at
     * once if that is null.
     */
    private fun steps() = host.answer { getSteps(it) }!![0]

    /** Polls [done] for up to 5 s: RxAndroidBle answers on its own threads. */
    private fun await(done: () -> Boolean) {
        // Idling the main looper runs the work posted there, so done() sees results delivered to
        // the main thread; done is checked before each 50 ms sleep.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(50) }
        fail("timed out")
    }

    /** A step record at noon of today (+[days]), local time kept as Samsung Health keeps it. */
    private fun record(days: Int, count: Int) {
        // Noon keeps the record inside its local day, so days = -1 lands at yesterday's noon,
        // outside a count for today.
        val t = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); add(Calendar.DATE, days) }.timeInMillis
        SamsungHealthApp.insert(StepCount.HEALTH_DATA_TYPE, HealthData().apply {
            putLong(StepCount.START_TIME, t)
            // The zone's offset at t in milliseconds, e.g. 3,600,000 at UTC+1; the resolver stub
            // adds it to START_TIME when matching a local time range.
            putLong(StepCount.TIME_OFFSET, TimeZone.getDefault().getOffset(t).toLong())
            putInt(StepCount.COUNT, count)
        })
    }

    /** Samsung Health as new, and an activity in front for the dialogs. */
    private fun resetWithActivity() {
        SamsungHealthApp.reset()
        host.reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    private fun latestDialogMessage() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun galaxyWatchReportsTodaysStepsWithPermissionHeld() {
        SamsungHealthApp.reset()
        // Read permission is granted up front, so no permission dialog is needed.
        SamsungHealthApp.allowedReadTypes.add(StepCount.HEALTH_DATA_TYPE)
        // Today's 300 + 200 give the expected 500; yesterday's 5000 must not count.
        record(0, 300); record(0, 200); record(-1, 5000)
        host.module.connect("Galaxy Watch", "AA:BB:CC:00:00:05")
        assertEquals(500, steps())
        // Asked for its constants as a React Native module, it has none.
        assertNull(host.service.samsung.constants)
        // A record added after connecting shows in the next read: 500 + 40 = 540.
        record(0, 40)
        assertEquals(540, steps())
    }

    @Test
    fun galaxyWatchRefusedOrUnreachableShowsItsDialog() {
        resetWithActivity()
        record(0, 300)
        host.module.connect("Galaxy Watch", "AA:BB:CC:00:00:05")
        // With no permission held and userAllows false, the 300 stays unread and the permission
        // message is the latest dialog.
        assertEquals(0, steps())
        assertEquals(host.app.getString(R.string.msg_perm_acquired), latestDialogMessage())
        // Now the stub's request grants READ, so connecting again reads the 300.
        SamsungHealthApp.userAllows = true
        host.module.connect("Galaxy Watch", "AA:BB:CC:00:00:05")
        assertEquals(300, steps())

        resetWithActivity()
        // Any non-zero code fails connectService, with errorHasResolution true after the reset;
        // here the module shows the install message, and "Gear S3" takes the same Samsung path.
        SamsungHealthApp.connectionErrorCode = 2
        host.module.connect("Gear S3", "AA:BB:CC:00:00:05")
        assertEquals(host.app.getString(R.string.msg_req_install), latestDialogMessage())
    }

    /**
     * The count is the little-endian int at byte 8, so 1234 is stored as D2 04 00 00; the other
     * bytes that are set stay fixed, and the rest stay zero.
     */
    private fun fitState(steps: Int) =
        ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putShort(0, 2024).put(2, 5).put(3, 17).putInt(8, steps).array()

    @Test
    fun mawiBandReportsStepsAndHeartRate() {
        val band = BandPlayer("C0:FF:EE:00:00:06")
        // The state characteristic starts at 1234, which steps() must reach once the band is
        // connected.
        val state = band.characteristic(UUID.fromString("f7530001-b114-11e8-96f8-529269fb1459"),
            UUID.fromString("f7530033-b114-11e8-96f8-529269fb1459"), fitState(1234))
        val heart = band.characteristic(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"))
        host.module.connect("Mawi Band", band.mac)
        await { steps() == 1234 }

        val bpm = LinkedBlockingQueue<Int>()
        // Read after connecting; the !! throws if no observer is set.
        val observer = host.service.mawiBand.mMawiDeviceObserver!!
        // Delegation passes every other callback through unchanged; a heart rate is queued in bpm
        // and then still handed on.
        host.service.mawiBand.mMawiDeviceObserver = object : MawiDevice.MawiDeviceObserver by observer {
            override fun onHeartRateReceived(heartRate: Int) { bpm.put(heartRate); observer.onHeartRateReceived(heartRate) }
        }
        // The notify sits inside the poll, so it is sent again on each try until steps() shows
        // 1300.
        await { band.notify(state, fitState(1300)); steps() == 1300 }
        // In the Bluetooth Heart Rate Measurement format a flags byte of 0 means an 8-bit value
        // follows, so 72 is the bpm.
        await { band.notify(heart, byteArrayOf(0, 72)); bpm.peek() == 72 }
    }

    @Test
    fun telemetrySendsTheCountsTheRuleLetsThrough() {
        assertEquals("tcp://localhost:1883", host.app.getString(R.string.telemetry_server_uri))
        val got = LinkedBlockingQueue<String>()
        // Records each publish as username, topic and payload joined by spaces.
        val broker = telemetryBroker(object : AbstractInterceptHandler() {
            override fun getID() = "telemetry"
            override fun onSessionLoopError(error: Throwable) {}
            override fun onPublish(msg: InterceptPublishMessage) {
                got.put("${msg.username} ${msg.topicName} ${msg.payload.toString(Charsets.UTF_8)}")
                super.onPublish(msg)
            }
        })
        try {
            host.module.connectTelemetry("token-7", "Mi Band 2", "C0:FF:EE:00:00:07", "7")
            // Of these five counts only 100, 111 and 50 must be published, in that order; 110 and
            // -5 must not.
            listOf(100, 110, 111, -5, 50).forEach { host.module.setStep(it) }
            for (sent in listOf(100, 111, 50)) {
                // The limit of 3 keeps any spaces inside the JSON in one part; poll waits up to 5
                // s, and the !! fails on a timeout.
                val (user, topic, json) = got.poll(5, TimeUnit.SECONDS)!!.split(" ", limit = 3)
                assertEquals("token-7 v1/devices/me/telemetry", "$user $topic")
                val m = JSONObject(json)
                assertEquals(listOf(sent, "Mi Band 2", "C0:FF:EE:00:00:07", "7"),
                    listOf(m.getInt("steps"), m.getString("name"), m.getString("mac"), m.getString("id")))
            }
            host.module.disconnectTelemetry()
            // After disconnecting, neither count may be published within a second.
            host.module.setStep(10)
            host.module.setStep(500)
            assertNull(got.poll(1, TimeUnit.SECONDS))
        } finally {
            // In finally, so the broker stops even when an assertion fails.
            broker.stopServer()
        }
    }
}
