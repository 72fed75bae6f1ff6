/*
 * Android bound service that connects to a step-counting wearable chosen by its name, keeps the
 * latest step count, and passes readings and connection events to a single StepsListener. A client
 * binds, reaches the instance through LocalBinder, may call startScan to list nearby Bluetooth
 * devices, then calls connect with a name and MAC. Each band gets its own callback object that
 * writes currentSteps, and most of them also notify the listener. sendStep throttles counts sent
 * to a TelemetryNotifier, which exists only while a non-empty token is set through
 * connectTelemetry. disconnect clears the telemetry token and ends the Mi Band, EmWatch and Mawi
 * connections that were made.
 */
package com.drabetix.steps

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.drabetix.steps.bluetooth.BleDevicesHelper
import com.drabetix.steps.bluetooth.EmWatchDevice
import com.drabetix.steps.bluetooth.MawiDevice
import com.drabetix.steps.bluetooth.MiBand2Device
import com.drabetix.steps.bluetooth.SamsungDevice
import com.drabetix.steps.byteUtils.logD
import java.util.ArrayList
import java.util.logging.Logger

class BandCollectorService(): Service() {

    /**
     * Starts at -1 and stays there until a band reports. disconnect sets it to 0, and the EmWatch
     * callback stores -1 for counts of 0x400000 or more.
     */
    private var currentSteps: Int = -1
    /**
     * Replaced on every scan report and returned as is by getDevices.
     */
    private var foundDevicesList: ArrayList<BluetoothDevice>? = null
    private var notifier: TelemetryNotifier? = null
    private var deviceToken: String = ""
    private var deviceMac: String = ""
    private var deviceName: String = ""
    private var deviceID: String = ""
    /**
     * -1 means nothing has been sent yet, so sendStep sends the next non-negative count
     * unconditionally.
     */
    private var lastSentSteps: Int = -1
    /**
     * Set by the client. Every call goes through a safe call, so events are dropped while it is
     * null.
     */
    var listener: StepsListener? = null


    companion object {
        private const val STEP_NOTIFY_DELTA = 10
        private const val LOG_TAG = "BTB"
    }

    private val mBinder = LocalBinder()

    // The helper of the latest startScan, whose scan stopScan stops
    private var bleDevicesHelper: BleDevicesHelper? = null

    lateinit var emWatch: EmWatchDevice

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onCreate() {

    }

    /**
     * Clients cast the IBinder from onBind to this class to call the service's methods directly.
     */
    inner class LocalBinder : Binder() {
        val service: BandCollectorService?
            get() = this@BandCollectorService
    }

    private fun setDevice(token: String, name: String, mac: String, id: String)
    {
        deviceToken = token
        deviceName = name
        deviceID = id
        deviceMac = mac

    }

    /**
     * Creates the notifier lazily, and only when a token is present. After disconnectTelemetry has
     * emptied the token, this returns false.
     */
    private fun ensureNotifier(): Boolean {
        if (notifier == null) {
            if (!deviceToken.isEmpty()) {
                notifier = TelemetryNotifier(deviceToken, deviceName, deviceMac, deviceID)
            }
        }
        if (notifier != null)
            return true;
        return false
    }

    /**
     * If the token matches the live notifier's token, the connection is kept and only the stored
     * name, MAC and ID change. Any other token closes the old notifier and opens a new one. For
     * example, going from "A" to "B" reconnects, while an empty token only disconnects.
     */
    fun connectTelemetry(deviceToken: String, deviceName: String, deviceMac: String, deviceID: String) {
        setDevice(deviceToken, deviceName, deviceMac, deviceID)
        if (notifier != null) {
            if (deviceToken.equals(notifier!!.getToken())) {
                return
            }
        }
        // disconnectTelemetry empties deviceToken, so the next line must restore the token before
        // a new notifier can be built.
        disconnectTelemetry()
        this.deviceToken = deviceToken
        if (notifier == null) {
            if (!this.deviceToken.isEmpty()) {
                notifier = TelemetryNotifier(this.deviceToken, this.deviceName, this.deviceMac, this.deviceID)
            }
        }
    }

    fun disconnectTelemetry() {
        // Clearing the token first stops ensureNotifier from recreating a notifier until
        // connectTelemetry runs again.
        deviceToken = ""
        if (notifier == null)
            return
        notifier?.disconnect()
        notifier = null
    }

    /**
     * Ignores negative counts, then sends only on the first report, a rise of more than
     * STEP_NOTIFY_DELTA, or any drop such as a counter reset. With lastSentSteps 100, 110 is held
     * back and 111 is sent. lastSentSteps moves only when a send happens, so small rises add up
     * until they pass the delta.
     */
    fun sendStep(steps: Int) {
        if (steps < 0) {
            return;
        }
        if ((lastSentSteps < 0)
                || (steps - lastSentSteps > STEP_NOTIFY_DELTA)
                || (steps < lastSentSteps)) {
            // Without a token the count is dropped and lastSentSteps stays as it was, so the next
            // call is checked against the old value.
            if (ensureNotifier())
                if (notifier!=null) {
                    notifier!!.sendSteps(this, steps)
                    lastSentSteps = steps
                }
                else throw NullPointerException()
        }
    }

    fun isBluetoothEnabled(): Boolean {
        // A short-lived helper that is used only for this check and not kept.
        val bleDevicesHelper = BleDevicesHelper(this)
        return bleDevicesHelper.isBluetoothEnabled()
    }


    fun startScan() {
        val bleDevicesHelper = BleDevicesHelper(this)
        // Stored even when Bluetooth is off. In that case no scan starts and the listener hears
        // nothing.
        this.bleDevicesHelper = bleDevicesHelper
        if(!bleDevicesHelper.isBluetoothEnabled()){
            return
        }
        bleDevicesHelper.deviceFoundListener = object :
                BleDevicesHelper.BleDevicesReceiver {
            override fun onDevicesFound(devicesList: ArrayList<BluetoothDevice>) {
                foundDevicesList = devicesList
                listener?.onBluetoothDeviceFound(devicesList)
            }
        }
        bleDevicesHelper.startScan()
    }

    fun stopScan() {
        bleDevicesHelper?.stopScan()
    }


    /**
     * Null until a scan has reported devices.
     */
    fun getDevices(): ArrayList<BluetoothDevice>? {
        return foundDevicesList
    }

    lateinit var miBand: MiBand2Device

    /**
     * The name is lowercased with spaces removed. The checks are independent, so a
     * name containing several keywords starts several connections.
     */
    fun connect(name: String, mac: String, reactContext: ReactApplicationContext?) {
        if (name.toLowerCase().replace(" ", "").contains("mi")) {
            connectToMiBand(mac)
        }
        if (name.toLowerCase().replace(" ", "").contains("drabetix")) {
            connectToEmWatch(mac)
        }
        // "Galaxy Watch" becomes "galaxywatch" and takes this branch, which needs a non-null
        // reactContext and throws otherwise.
        if (name.toLowerCase().replace(" ", "").contains("gear") || name.toLowerCase().replace(" ", "").contains("galaxy")) {
            if(reactContext != null)  connectToGear(reactContext)
			else throw NullPointerException()
        }
        if (name.toLowerCase().replace(" ", "").contains("mawi")) {
            connectToMawi(mac)
        }
    }

    /**
     * Ends the connection of each Bluetooth band that connect() started.
     */
    fun disconnect() {
        // Resets to 0, not -1, so getCurrentSteps reports 0 after a disconnect.
        currentSteps = 0
        disconnectTelemetry()
        if (this::miBand.isInitialized) miBand.stateDisconnected()
        if (this::emWatch.isInitialized) emWatch.disconnectFromDevice()
        if (this::mawiBand.isInitialized) mawiBand.disconnect()
    }

    lateinit var mawiBand: MawiDevice

    /**
     * Each call replaces any earlier MawiDevice. Only step counts reach currentSteps and the
     * listener, while connect and heart-rate events are just logged.
     */
    private fun connectToMawi(mac: String){
        mawiBand = MawiDevice(this)
        mawiBand.mMawiDeviceObserver = object : MawiDevice.MawiDeviceObserver {
            override fun onConnected() {
                val logger: Logger = Logger.getLogger(BandCollectorService::class.java.getName());
                logger.warning("connectToMawi")
            }

            override fun onStepsReceived(steps: Int) {
                val logger: Logger = Logger.getLogger(BandCollectorService::class.java.getName());
                currentSteps = steps
                listener?.onStepsReceived(currentSteps);
                logger.warning("onStepsReceived "+steps.toString())
            }

            override fun onHeartRateReceived(heartRate: Int) {
                val logger: Logger = Logger.getLogger(BandCollectorService::class.java.getName());
                logger.warning("onHeartRateReceived "+heartRate.toString())
            }
        }
        mawiBand.connectToMawiDevice(mac)
    }

    private fun connectToMiBand(mac: String) {

        miBand= MiBand2Device(mac, false, this);
        miBand.syncListener = object : MiBand2Device.MiBandSynchronizationListener {
            override fun onDeviceConnected() {
                // Steps are requested as soon as the link is up, before the listener hears of the
                // connection.
                miBand.readSteps()
                listener?.onDeviceConnected()
            }

            override fun onStepsRead(steps: Int?) {
                // A null count leaves currentSteps unchanged and calls no listener.
                if (steps == null) {
                    logD(this, "Please sync data in MiFit app")
                } else {
                    logD(this, "Current steps count: $steps")
                    currentSteps = steps
                    listener?.onStepsReceived(currentSteps)
                }
            }

            override fun onDeviceDisconnected() {
                logD(this, "Device disconnected")
                listener?.onDeviceDisconnected()
            }
        }
        miBand.connectToMiBand()
    }

    private fun connectToEmWatch(mac: String){
        emWatch = EmWatchDevice(mac, this)
        emWatch.syncListener = object : EmWatchDevice.DeviceSynchronizationListener {
            override fun onDeviceConnected() {
                logD(this, "EmWatchConnected")
                listener?.onDeviceConnected()
            }

            override fun onDeviceDisconnected() {
                logD(this, "EmWatchDisconnected")
                listener?.onDeviceDisconnected()
            }

            override fun onStepsRead(steps: Int) {
                logD(this, "Current steps count: $steps")
                // Only the stored value is clamped. A count of 4194304 is kept as -1 but still
                // passed to the listener unchanged.
                currentSteps = if(steps >= 0x400000) -1 else steps
                listener?.onStepsReceived(steps)
            }
        }
        emWatch.connectToEmWatch()
    }

    lateinit var samsung: SamsungDevice
    /**
     * This path only updates currentSteps and never calls the listener, so clients see Gear counts
     * only through getCurrentSteps.
     */
    private fun connectToGear(context: ReactApplicationContext) {
        samsung = SamsungDevice(this, context)
        samsung.syncListener = object:SamsungDevice.SamsungSynchronizationListener{
            override fun onDeviceConnected() {

            }

            override fun onDeviceDisconnected() {

            }

            override fun onStepsRead(steps: Int) {
                currentSteps = steps
            }

        }
        samsung.connect()
    }
    
    fun getCurrentSteps(): Int{
        return currentSteps
    }

    interface StepsListener{
        fun onStepsReceived(steps: Int)
        fun onDeviceConnected()
        fun onDeviceDisconnected()
        fun onBluetoothDeviceFound(devicesList: ArrayList<BluetoothDevice>)
    }

}
