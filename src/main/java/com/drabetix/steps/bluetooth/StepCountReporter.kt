/*
 * Sums the COUNT of every step record whose local start time falls on today's date and passes the
 * total to one callback. start fixes the order of steps: store the callback, read once, then
 * register mObserver. After that, mObserver's onChange only reruns the same read.
 */
package com.drabetix.steps.bluetooth

import com.samsung.android.sdk.healthdata.HealthConstants
import com.samsung.android.sdk.healthdata.HealthDataObserver
import com.samsung.android.sdk.healthdata.HealthDataResolver
import com.samsung.android.sdk.healthdata.HealthDataStore

import java.util.Calendar
import java.util.TimeZone

/**
 * Reports today's total step count from Samsung Health, again on every change to step data.
 */
class StepCountReporter(private val mStore: HealthDataStore?) {
    private var mStepCountObserver: (Int) -> Unit = {}

    private val mObserver = object : HealthDataObserver(null) {
        override fun onChange(dataTypeName: String) {
            readTodayStepCount()
        }
    }

    fun start(observer: (Int) -> Unit) {
        // Set before the first read and before the observer is added, so every result has a
        // receiver.
        mStepCountObserver = observer
        readTodayStepCount()
        HealthDataObserver.addObserver(mStore, HealthConstants.StepCount.HEALTH_DATA_TYPE, mObserver)
    }

    private fun readTodayStepCount() {
        val resolver = HealthDataResolver(mStore, null)
        val startTime = getStartTimeOfToday()
        // The window runs from startTime to 24 h later and is compared with each record's
        // START_TIME shifted by its TIME_OFFSET.
        val request = HealthDataResolver.ReadRequest.Builder()
            .setDataType(HealthConstants.StepCount.HEALTH_DATA_TYPE)
            .setProperties(arrayOf(HealthConstants.StepCount.COUNT))
            .setLocalTimeRange(HealthConstants.StepCount.START_TIME, HealthConstants.StepCount.TIME_OFFSET,
                startTime, startTime + ONE_DAY_IN_MILLIS)
            .build()
        resolver.read(request).setResultListener { result ->
            var count = 0
            // Adds up each record's COUNT. With no records, a total of 0 is still reported.
            result.forEach { count += it.getInt(HealthConstants.StepCount.COUNT) }
            result.close()
            mStepCountObserver(count)
        }
    }

    /**
     * Today's local date at 00:00, as UTC millis (local time is start time plus time offset).
     */
    private fun getStartTimeOfToday(): Long {
        val today = Calendar.getInstance()
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear resets the time-of-day fields so only the date set next counts. Without it, the
        // current UTC hour and minute would remain.
        utc.clear()
        // Takes the date from the local zone but stamps it in UTC. At 01:30 on 10 March in UTC+3,
        // when UTC is still 9 March, this gives 10 March 00:00 UTC.
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        return utc.timeInMillis
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, kept as a Long to match startTime.
         */
        private const val ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000L
    }
}
