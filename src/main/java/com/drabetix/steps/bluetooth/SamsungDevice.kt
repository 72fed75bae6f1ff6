package com.drabetix.steps.bluetooth

import android.app.AlertDialog
import android.util.Log
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.drabetix.steps.R
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult
import com.samsung.android.sdk.healthdata.HealthConstants
import com.samsung.android.sdk.healthdata.HealthDataService
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.HealthPermissionManager
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType

/**
 * React Native module named "RNSamsungHealth" that connects to Samsung Health and forwards step
 * counts and connection events to syncListener.
 */
class SamsungDevice(private val context: Context, reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext){
    var mStore: HealthDataStore? = null
    var mReporter: StepCountReporter? = null


    fun connect() {
        // Bind your application to Samsung Health
        val healthDataService = HealthDataService()
        // A failed initialize is only logged; the store is still created and connected, so any
        // failure then arrives through onConnectionFailed.
        try {
            healthDataService.initialize(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Create a HealthDataStore instance and set its listener
        mStore = HealthDataStore(context, mConnectionListener)
        // Request the connection to the health data store
        mStore?.connectService()
    }




    /**
     * Listener for HealthDataStore.
     * It tells the connection status.
     */
    private val mConnectionListener: HealthDataStore.ConnectionListener = object :
        HealthDataStore.ConnectionListener {
        override fun onConnected() {
            Log.i(TAG, "Health data service is connected.")
            // The reporter needs a connected store, so it is rebuilt here on every connection
            // rather than in connect().
            mReporter = StepCountReporter(mStore)

            // Permission can only be checked once the store is connected; if it is missing, the
            // reporter starts later from the permission callback.
            if (isPermissionAcquired) {
                mReporter?.start(mStepCountObserver);
            } else {
                requestPermission();
            }

            // Fires whether or not permission is held, before any permission answer arrives.
            syncListener?.onDeviceConnected()
        }

        override fun onConnectionFailed(error: HealthConnectionErrorResult) {
            Log.i(TAG, "Health data service is not available.")
            showConnectionFailureDialog(error)
        }

        override fun onDisconnected() {
            Log.i(TAG, "Health data service is disconnected.")
            // Reconnects at once with the same store and listener, so every disconnect is followed
            // by another onConnected or onConnectionFailed.
            mStore?.connectService()

            syncListener?.onDeviceDisconnected()
        }
    }


    /**
     * Listener for receiving step count changes.
     */
    private val mStepCountObserver: (Int) -> Unit = {
        Log.d(TAG, "Step reported : $it")
        reportStepCount(it);
    }

    override fun canOverrideExistingModule(): Boolean {
        return super.canOverrideExistingModule()
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
    }

    override fun getConstants(): MutableMap<String, Any>? {
        // The superclass's constants, null when it has none.
        return super.getConstants()
    }

    override fun initialize() {
        super.initialize()
    }

    private fun showPermissionAlarmDialog() {
        // The builder uses currentActivity, which is null when no activity is attached.
        val alert = AlertDialog.Builder(currentActivity)
        alert.setTitle(R.string.notice)
            .setMessage(R.string.msg_perm_acquired)
            .setPositiveButton("OK", null)
            .show()
    }

    private fun showConnectionFailureDialog(error: HealthConnectionErrorResult) {
        val alert = AlertDialog.Builder(currentActivity)

        // Only resolvable errors get a code-specific message; any other code falls back to
        // msg_req_available.
        if (error.hasResolution()) {
            // Pick the message matching the connection error code
            when (error.errorCode) {
                2 -> alert.setMessage(R.string.msg_req_install)
                4 -> alert.setMessage(R.string.msg_req_upgrade)
                6 -> alert.setMessage(R.string.msg_req_enable)
                9 -> alert.setMessage(R.string.msg_req_agree)
                else -> alert.setMessage(R.string.msg_req_available)
            }
        } else {
            alert.setMessage(R.string.msg_conn_not_available)
        }

        alert.show()
    }

    /**
     * Queried again on every read. Any failure, including a key missing from the result map,
     * counts as not acquired.
     */
    private val isPermissionAcquired: Boolean
        /*
         * Check whether required permissions are acquired
         */
        get() {
            // Define the permission key.
            val key = PermissionKey(HealthConstants.StepCount.HEALTH_DATA_TYPE, PermissionType.READ)
            val keySet = setOf(key)
            val pmsManager = HealthPermissionManager(mStore)
            try {
                val resultMap = pmsManager.isPermissionAcquired(keySet)

                // Check whether permissions that user allowed are acquired
                return resultMap[key]!!
            } catch (e: Exception) {
                Log.e(TAG, "Permission request fails.", e)
            }
            return false
        }

    /*
     * Request permissions necessary to read step count data
     */
    private fun requestPermission() {
        // Define the permission key.
        val keySet = setOf(
            PermissionKey(HealthConstants.StepCount.HEALTH_DATA_TYPE, PermissionType.READ)
        )
        val pmsManager = HealthPermissionManager(mStore)
        try {
            // Show user permission UI for allowing user to change options
            pmsManager.requestPermissions(keySet, currentActivity).setResultListener { result: HealthPermissionManager.PermissionResult ->
                Log.d(TAG, "Permission callback is received.")
                val resultMap = result.resultMap

                // Show a permission alarm and clear step count if permissions are not acquired
                if (resultMap.containsValue(java.lang.Boolean.FALSE)) {
                    reportStepCount(0)
                    showPermissionAlarmDialog()
                } else {
                    // Get the current step count and report it
                    mReporter?.start(mStepCountObserver);
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Permission setting fails.", e)
        }
    }

    /**
     * Forwards the step count to the sync listener.
     */
    private fun reportStepCount(count: Int) {
        // Nothing happens while syncListener is null.
        syncListener?.onStepsRead(count)
    }

    override fun getName(): String {
        // The name JavaScript uses to find this module.
        return "RNSamsungHealth"
    }

    interface SamsungSynchronizationListener {
        fun onDeviceConnected()
        fun onDeviceDisconnected()
        fun onStepsRead(steps: Int)
    }
    /**
     * Assigned by the owner; while it is null, every connection and step event is dropped.
     */
    var syncListener: SamsungSynchronizationListener? = null

    companion object {
        val TAG: String = "SamsungDevice";
    }
}
