/*
 * Drives one watch over Bluetooth LE. After connecting, it sends the clock and fixed preference
 * bytes, then pulls step, sleep and wear logs in two independent request chains, each walking
 * forward in 10-minute slots from its own start calendar until it passes the current time. Each
 * reply queues the next request with the same mutated calendar, so stepsStartCalendar and
 * heartRateStartCalendar hold the positions of the chains. The chains share currProgress:
 * chainReachedPresent sets it to 99 for the first chain to finish and to 0x64 for the second. Only
 * 0x64 sums the worn steps, reports them to syncListener and rewinds both calendars to midnight.
 * Every ReadLogAction on RxBleBus resends a request for both chains from wherever their calendars
 * stand.
 */
package com.drabetix.steps.bluetooth

import android.content.Context

import com.drabetix.steps.byteUtils.ByteArrayUtils
import com.drabetix.steps.byteUtils.DayOfMonth
import com.drabetix.steps.byteUtils.DayOfWeek
import com.drabetix.steps.byteUtils.Hour
import com.drabetix.steps.byteUtils.Minute
import com.drabetix.steps.byteUtils.Month
import com.drabetix.steps.byteUtils.Second
import com.drabetix.steps.byteUtils.Year
import com.drabetix.steps.byteUtils.logD
import com.drabetix.steps.rxbus.ReadLogAction
import com.drabetix.steps.rxbus.RxBleBus
import com.drabetix.steps.service.DeviceData

import io.reactivex.disposables.CompositeDisposable

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.UUID

class EmWatchDevice(val address: String, private val context: Context) : DeviceData {
    var syncListener: DeviceSynchronizationListener? = null
    private var bleConnection: RxTxBleConnection? = null
    private var connected = false

    private var currProgress = 0
    private var synchronizedWithDevice = false
    private var selfDisconnect = true

    private val compositeDisposable = CompositeDisposable()

    /**
     * Starts as today's local midnight. The init block below runs before the two start calendars
     * are initialized, so both copy midnight rather than the current time.
     */
    private var cal = GregorianCalendar.getInstance()

    /**
     * Step and sleep samples that parseDataLog collects over all requests of one sync; emptied
     * after processing at 0x64.
     */
    private val activities = ArrayList<ActivitySample>()

    /**
     * Wear samples from receiveHeartRate, one per 10-minute slot, paired by index with activities
     * in processReceivedData.
     */
    private val heart = ArrayList<HeartRateSample>()

    init {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }

    /**
     * Separate instances, so moving one start calendar leaves cal and the other calendar
     * unchanged.
     */
    private val stepsStartCalendar = Calendar.getInstance().apply { timeInMillis = cal.timeInMillis }
    private val heartRateStartCalendar = Calendar.getInstance().apply { timeInMillis = cal.timeInMillis }

    fun connectToEmWatch() {
        connectToDevice(address)
    }

    /**
     * Moves only the step and sleep start; the heart rate chain always starts from heartRateStartCalendar.
     */
    fun startReadTimeInMillis(timeInMillis: Long) {
        // getSyncData later truncates this to the whole hour, so a start of 08:47 is requested as
        // 08:00.
        stepsStartCalendar.timeInMillis = timeInMillis
    }

    /**
     * Disconnects the device from the bluetooth device
     */
    override fun disconnectFromDevice() {
        selfDisconnect = false
        connected = false
        // The next connection subscribes to the bus again (receiveStepsAndSleepData).
        compositeDisposable.clear()
        bleConnection?.disconnect()
    }

    /**
     * Connects to the device. Once connected, onConnect() reads the battery level,
     * writes the time and the preferences and then starts the step, sleep and heart rate sync.
     */
    override fun connectToDevice(address: String) {
        // A new connection object is made on every call; the callback acts only on
        // STATE_CONNECTED, and the other states do nothing.
        bleConnection = RxTxBleConnection(context)
        bleConnection?.connect(address) { connectionState ->
            when (connectionState) {
                BleConnection.ConnectionState.STATE_CONNECTING -> {

                }
                BleConnection.ConnectionState.STATE_CONNECTED -> {
                    onConnect()
                }
                BleConnection.ConnectionState.STATE_DISCONNECTING -> {
                }
                BleConnection.ConnectionState.STATE_DISCONNECTED -> {
                    if (selfDisconnect) {
                    } else {
                    }
                }
            }
        }
    }

    private fun onConnect() {
        connected = true

        // Standard Bluetooth Battery Level characteristic; the first byte of the reply is taken as
        // the level.
        bleConnection?.readCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"), {
            val battery = it[0]

        })

        // The time, preference and device preference writes are added in this order before the
        // sync starts; only the device preference reply tells syncListener that the device is
        // connected.
        bleConnection?.addAction(
            RxTxBleConnection.Action(
                getTime(),
                TxAction.DEVICE_TIME,
                { data ->
                },
                {
                })
        )
        bleConnection?.addAction(
            RxTxBleConnection.Action(
                getPreference(),
                TxAction.PREFERENCE,
                { data ->
                },
                {
                })
        )
        bleConnection?.addAction(
            RxTxBleConnection.Action(
                getDevicePreference(),
                TxAction.DEVICE_PREFERENCE,
                { data ->
                    syncListener?.onDeviceConnected()
                },
                {
                })
        )
        // Starts from stepsStartCalendar, which startReadTimeInMillis may have moved; the heart
        // rate chain uses its own calendar.
        receiveStepsAndSleepData(stepsStartCalendar)
    }

    private fun getDevicePreference(): ByteArray {
        return byteArrayOf(
            // device preference
            0, 0, 0, 0, 0, 0, 60, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0
        )
    }

    private fun getTime(): ByteArray {
        val c = Calendar.getInstance()
        c.setFirstDayOfWeek(Calendar.MONDAY) // 星期一
        // A DayOfWeek of 1 becomes 7 and every other value drops by one, giving a number from 1 to
        // 7. With Year 2024 the first byte is 24.
        var dayNumber = c.DayOfWeek - 1
        if (dayNumber == 0) {
            dayNumber = 7
        }
        return byteArrayOf(
            (c.Year % 100).toByte(),
            (c.Month + 1).toByte(),
            c.DayOfMonth.toByte(),
            c.Hour.toByte(),
            c.Minute.toByte(),
            c.Second.toByte(),
            dayNumber.toByte()
        )
    }

    /**
     * Returns the start time in whole seconds since the epoch as four big-endian bytes. Example:
     * 1700000000 s gives 65 53 F1 00.
     */
    private fun getHeartRateSyncData(c: Calendar): ByteArray {
        println(c.time.time.toString())
        val epochSeconds = c.timeInMillis / 1000
        val epochSecondsHex = String.format("%08X", epochSeconds)
        println(epochSecondsHex)

        return ByteArrayUtils.hexStringToByteArray(epochSecondsHex)
    }


    private fun getPreference(): ByteArray {
        return byteArrayOf(0x01, 0x00, 0x1E, 0x01, 0x01, 0x01, 0x01, 0x01, 0x00, 0x16, 0x00, 0x08, 0x00)
    }

    /**
     * Mutates the calendar it is given, so the shared start calendar of the chain is moved back to
     * the whole hour. Example: Friday 10:40 becomes 10:00, and the request is 5, 10, 3.
     */
    private fun getSyncData(calendar: Calendar): ByteArray {
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        calendar.setFirstDayOfWeek(Calendar.MONDAY)
        var dayNumber = mondayBasedDayOfWeek(calendar.time)
        if (dayNumber == 0) {
            dayNumber = 7
        }
        return byteArrayOf(
            dayNumber.toByte(),
            calendar.Hour.toByte(),
            3
        )
    }

    /**
     * Returns 1 for Monday through 6 for Saturday and 7 for Sunday, because a Sunday result of 0
     * is mapped to 7.
     */
    fun mondayBasedDayOfWeek(theDay: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = theDay
        val year = calendar[Calendar.YEAR]
        var month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        // 如果是1月或2月，则换算成上一年的13月或14月
        // 　例：2012年1月2日换算成2011年13月2日
        val y: Int
        val c: Int
        if (month == 1 || month == 2) {
            month += 12
            val y1 = year - 1
            y = y1 % 100
            c = y1 / 100
        } else {
            y = year % 100
            c = year / 100
        }
        // Example for 15 March 2024: y=24, c=20, 24+6+5-40+10+15-1 = 19, and 19 % 7 = 5, which is
        // Friday.
        val week = (y + y / 4 + c / 4 - 2 * c + 26 * (month + 1) / 10 + day - 1 and 0xff) % 7
        return if (week == 0) 7 else week
    }

    /**
     * dataSync acts only when progress changes, so the second 0x42 call does nothing unless
     * progress moved between the two calls.
     */
    private fun receiveStepsAndSleepData(startTimestamp: Calendar) {
        val activities = ArrayList<ActivitySample>()
        syncData(startTimestamp, activities)
        dataSync(0x42)

        // Each ReadLogAction resends a step and sleep request from where this chain's calendar
        // currently stands, which is midnight again after a completed sync.
        compositeDisposable.add(RxBleBus.listen(ReadLogAction::class.java).subscribe({
            syncData(startTimestamp, activities)
        }, {}))

        val heart = ArrayList<Boolean>()
        syncHeartRate(heartRateStartCalendar, heart)
        dataSync(0x42)

        compositeDisposable.add(RxBleBus.listen(ReadLogAction::class.java).subscribe({
            syncHeartRate(heartRateStartCalendar, heart)
        }, {}))
    }

    private fun parseDataLog(log: ByteArray, startTimestamp: Calendar, activity: ArrayList<ActivitySample>) {
        // Reads at most 98 bytes. Records start at offset 4 and are 6 bytes apart, and only their
        // first two bytes are used, so a full log gives 16 slots (offsets 4 to 94) of 10 minutes
        // each.
        val logLength = if (log.size >= 98) 98 else log.size
        val buffer = ByteBuffer.allocate(6)
        for (i in 4 until logLength step 6) {
            val dataArray = byteArrayOf(log[i], log[i + 1])
            val mode = ByteArrayUtils.getMode(dataArray[0])
            val steps = ByteArrayUtils.getSteps(dataArray[0], dataArray[1])

            buffer.clear()
            buffer.put(dataArray)
            buffer.flip()

            buffer.order(ByteOrder.BIG_ENDIAN)
            // getShort is signed and toInt extends the sign, so when the top bit is set, state
            // comes out as -2 or -1 rather than 2 or 3, and both fall into the other-state
            // branches. Example: 0xC0 0x00 gives -16384, state -1 and value 0.
            val data = buffer.getShort().toInt()
            buffer.flip()

            // the two high bits hold the state, the low 14 bits the value
            val state = data.shr(14)
            val stepsInInt = data.and(0x3fff)

            // Above 5000, ByteArrayUtils decides the sample. Mode 0 builds one with 1, 4 and the
            // steps from getSteps; any other mode builds 9, 0, 0, 0.
            if (stepsInInt > 5000) {
                if (mode == 0) {
                    activities.add(
                        ActivitySample(
                            "${startTimestamp.get(Calendar.DAY_OF_MONTH)}/${startTimestamp.get(Calendar.MONTH) + 1}/${startTimestamp.get(
                                Calendar.YEAR
                            )} ${startTimestamp.get(Calendar.HOUR_OF_DAY)}:${startTimestamp.get(Calendar.MINUTE)}",
                            1,
                            4,
                            steps,
                            0
                        )
                    )
                } else {
                    activities.add(
                        ActivitySample(
                            "${startTimestamp.get(Calendar.DAY_OF_MONTH)}/${startTimestamp.get(Calendar.MONTH) + 1}/${startTimestamp.get(
                                Calendar.YEAR
                            )} ${startTimestamp.get(Calendar.HOUR_OF_DAY)}:${startTimestamp.get(Calendar.MINUTE)}",
                            9,
                            0,
                            0,
                            0
                        )
                    )
                }
                startTimestamp.add(Calendar.MINUTE, 10)
            } else {
                // Up to 5000, state 0 gives type 1 with the raw value as steps. State 1 gives type
                // 9 and keeps the value only if it is 0, 20 or 100 (otherwise 4 and 0). Any other
                // state gives 4, 4, 0. Example: 0x00 0x64 gives type 1 with 100 steps, and 0x40
                // 0x14 gives type 9 with 20.
                val type =
                    if (state == 0x01) 9 else if (state == 0x00) 1 else 4
                val onWrist = if (state == 0x01) {
                    if (stepsInInt == 100 || stepsInInt == 20 || stepsInInt == 0) stepsInInt else 4
                } else {
                    if (state == 0x00) 0 else 4
                }
                val step = if (state == 0x01) {
                    if (stepsInInt == 100 || stepsInInt == 20 || stepsInInt == 0) stepsInInt else 0
                } else {
                    if (state == 0x00) stepsInInt else 0
                }
                activities.add(
                    ActivitySample(
                        "${startTimestamp.get(Calendar.DAY_OF_MONTH)}/${startTimestamp.get(Calendar.MONTH) + 1}/${startTimestamp.get(
                            Calendar.YEAR
                        )} ${startTimestamp.get(Calendar.HOUR_OF_DAY)}:${startTimestamp.get(Calendar.MINUTE)}",
                        type,
                        onWrist,
                        step,
                        0
                    )
                )
                startTimestamp.add(Calendar.MINUTE, 10)
            }
        }
        // start timestamp is 10 min ahead of the last reading point
        if (startTimestamp.timeInMillis > Calendar.getInstance().timeInMillis) {
            chainReachedPresent()
        } else {
            syncData(startTimestamp, activity)
        }
    }

    private fun receiveHeartRate(log: ByteArray, startTimestamp: Calendar, activity: ArrayList<Boolean>) {
        // Bytes from index 3 onward vote: 0x01 counts as worn, 0xff as not worn, and anything else
        // is ignored. A tie, or no votes at all, gives not worn. Example: 5 worn against 3 not
        // worn gives true.
        var notWornCount = 0
        var wornCount = 0

        for (i in log.indices) {
            if (i > 2) {
                if (log[i] == 0x01.toByte()) {
                    wornCount++
                } else if (log[i] == 0xff.toByte()) {
                    notWornCount++
                }
            }
        }

        val wearFlag = wornCount > notWornCount

        heart.add(
            HeartRateSample(
                "${startTimestamp.get(Calendar.DAY_OF_MONTH)}/${startTimestamp.get(Calendar.MONTH) + 1}/${startTimestamp.get(
                    Calendar.YEAR
                )} ${startTimestamp.get(Calendar.HOUR_OF_DAY)}:${startTimestamp.get(Calendar.MINUTE)}", wearFlag
            )
        )
        // Each reply covers one 10-minute slot, so starting from midnight at 14:00 the chain makes
        // about 84 requests.
        startTimestamp.add(Calendar.MINUTE, 10)
        if (startTimestamp.timeInMillis > Calendar.getInstance().timeInMillis) {
            logD("has benn reached the end")
            chainReachedPresent()
        } else {
            logD("next action")
            syncHeartRate(startTimestamp, activity)
        }
    }

    /**
     * The first chain to reach the present moves progress from 0x42 to 99, and the second moves it
     * from 99 to 0x64, which triggers processing. If progress is already 0x64, a further finish
     * sets it back to 99.
     */
    private fun chainReachedPresent() {
        if (currProgress == 99) {
            dataSync(0x64)
        } else {
            dataSync(99)
        }
    }

    /**
     * Only a change of progress acts. At 0x64 the samples are deduplicated and processed, then
     * cleared, and both start calendars are reset to today's local midnight for the next sync.
     */
    private fun dataSync(progress: Int) {
        if (currProgress != progress) {
            currProgress = progress
            if (progress == 0x64) {
                val distinctActivities = activities.distinct()

                synchronizedWithDevice = true
                activities.clear()
                activities.addAll(distinctActivities)
                processReceivedData()
                activities.clear()
                heart.clear()
                cal = GregorianCalendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, 0)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                // The calendars are set in place rather than replaced, because the bus
                // subscriptions hold these same objects.
                stepsStartCalendar.timeInMillis = cal.timeInMillis
                heartRateStartCalendar.timeInMillis = cal.timeInMillis
            }
        }
    }

    /**
     * Passes 0 to the listener when either list is empty.
     */
    private fun processReceivedData() {
        var steps = 0

        for (i in 0 until minOf(heart.size, activities.size)) {
            // Steps count only where the heart rate sample at the same position marks the watch as
            // worn; the two lists are paired by index, as far as both reach.
            if (activities[i].type == 1 && heart[i].onHand) {
                steps += activities[i].steps
            }
        }

        syncListener?.onStepsRead(steps)
    }

    private fun syncData(startTimestamp: Calendar, activity: ArrayList<ActivitySample>) {
        // On success the reply is parsed into the activities field, and the chain continues with
        // the same calendar object.
        bleConnection?.addAction(
            RxTxBleConnection.Action(
                getSyncData(startTimestamp),
                TxAction.STEP_SLEEP_SYNC,
                { bytes ->
                    parseDataLog(bytes, startTimestamp, activity)
                },
                {
                    // On failure, if the start plus three hours is still more than 20 minutes in
                    // the past, retry from three hours later. Example: start 08:00, now 12:00,
                    // retry from 11:00. Otherwise this chain has reached the present.
                    val currTimestamp = GregorianCalendar()
                    val compareTime = startTimestamp.timeInMillis + 3 * 60 * 60 * 1000L
                    if (currTimestamp.timeInMillis - compareTime > 20 * 60 * 1000) {
                        currTimestamp.timeInMillis = compareTime
                        // The retry uses a new calendar, so stepsStartCalendar itself stays where
                        // it was.
                        syncData(currTimestamp, activity)
                    } else {
                        chainReachedPresent()
                    }
                }
            )
        )
    }

    private fun syncHeartRate(startTimestamp: Calendar, activity: ArrayList<Boolean>) {
        // Sends the start as epoch seconds; unlike syncData, only a success callback is given
        // here.
        bleConnection?.addAction(
            RxTxBleConnection.Action(
                getHeartRateSyncData(startTimestamp),
                TxAction.HEART_RATE,
                { bytes ->
                    receiveHeartRate(bytes, startTimestamp, activity)
                }
            )
        )
    }

    override fun update(otaFile: ByteArray) {

    }

    override fun startMeasureHeartRate() {

    }

    override fun stopMeasureHeartRate() {

    }

    /**
     * onDeviceConnected fires on the device preference reply, and onStepsRead fires once per
     * completed sync with the summed steps.
     */
    interface DeviceSynchronizationListener {
        fun onDeviceDisconnected()
        fun onDeviceConnected()
        fun onStepsRead(steps: Int)
    }
}
