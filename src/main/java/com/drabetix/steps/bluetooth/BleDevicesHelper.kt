/*
 * Collects Bluetooth devices into one shared list and reports that list to an optional listener.
 * startScan clears the list and fills it with bonded devices. It then starts a BLE scan whose
 * callback appends each device with a new address and a non-null name, passing the whole list to
 * the listener after each addition. stopScan ends the scan started by startScan, and getDevices
 * exposes the same live list.
 */
package com.drabetix.steps.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BleDevicesHelper(val context: Context) {
    /**
     * This single instance is what the listener and getDevices receive, so later additions appear
     * in lists that callers already hold.
     */
    var devicesList: ArrayList<BluetoothDevice> = ArrayList()
    var mBluetoothAdapter: BluetoothAdapter
    /**
     * Stays null until startScan obtains a scanner, and is reset by stopScan.
     */
    var mBluetoothLeScanner: BluetoothLeScanner? = null
    var deviceFoundListener: BleDevicesReceiver? = null

    interface BleDevicesReceiver {
        fun onDevicesFound(devicesList: ArrayList<BluetoothDevice>)
    }

    /**
     * Construction throws if the Bluetooth system service is unavailable, because the manager is
     * force-unwrapped.
     */
    init {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        mBluetoothAdapter = bluetoothManager!!.adapter
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (BluetoothDevice.ACTION_FOUND == intent.action) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                val device: BluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)!!
                // Deduplicates by address with a linear search. For example, a bonded device added
                // by startScan and later seen again is not added a second time.
                var hasAdded = false
                for (dev in devicesList) {
                    if (device.address == dev.address)
                        hasAdded = true
                }
                if (!hasAdded) {
                    if (device.name != null) {
                        devicesList.add(device)

                        if (deviceFoundListener != null) {
                            // The listener gets the full accumulated list, not just the new
                            // device.
                            deviceFoundListener!!.onDevicesFound(devicesList)
                        }
                    }
                }
            }
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            val device : BluetoothDevice? = result?.device
            if (device != null) {
                // Same address check as the broadcast receiver, so bonded devices found by the
                // scan are skipped.
                var hasAdded = false
                for (dev in devicesList) {
                    if (device.address == dev.address)
                        hasAdded = true
                }
                if (!hasAdded) {
                    if (device.name != null) {
                        devicesList.add(device)

                        if (deviceFoundListener != null) {
                            deviceFoundListener!!.onDevicesFound(devicesList)
                        }
                    }
                }
            }
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
        }
    }

    fun isBluetoothEnabled(): Boolean {
        return mBluetoothAdapter.isEnabled
    }

    fun startScan() {
        // Clearing the list lets each scan start fresh; the listener is not told about the clear.
        devicesList.clear()

        val pairedDevices = mBluetoothAdapter.bondedDevices
        for (device in pairedDevices) {
            devicesList.add(device)
        }
        // The scanner can be null, for example while Bluetooth is off; then only bonded devices
        // are reported.
        this.mBluetoothLeScanner = mBluetoothAdapter.bluetoothLeScanner
        if (this.mBluetoothLeScanner != null) {
            this.mBluetoothLeScanner!!.startScan(scanCallback)
        }

        // Bonded devices are reported once here, and only when at least one exists.
        if (devicesList.isNotEmpty()) {
            if (deviceFoundListener != null) {
                deviceFoundListener!!.onDevicesFound(devicesList)
            }
        }
    }

    fun stopScan() {
        try {
            if (this.mBluetoothLeScanner != null) {
                this.mBluetoothLeScanner!!.stopScan(scanCallback)

                // Clearing the scanner makes a repeated stopScan call do nothing.
                this.mBluetoothLeScanner = null
            }
        }catch (e : Exception){

        }
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getDevices() : ArrayList<BluetoothDevice> {
        return devicesList
    }
}
