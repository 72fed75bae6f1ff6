/*
 * Connects to a band over Bluetooth GATT, runs an authentication handshake when the band refuses a
 * steps read, and reports step counts to a listener. The flow is event driven. connectToMiBand
 * opens the connection, and the callback discovers services and tells the listener. The caller
 * then calls readSteps. A refused read leads through enableNotifications, onDescriptorWrite and
 * startAuthentication to a chain of replies in onCharacteristicChanged, which ends by calling
 * readSteps again. Every method shares the bluetoothGatt set in connectToMiBand, so that call must
 * come first.
 */
package com.drabetix.steps.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log

import com.drabetix.steps.byteUtils.ByteArrayUtils
import com.drabetix.steps.byteUtils.MiBand2AuthHelper
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.AUTH_REQUEST_RANDOM_AUTH_NUMBER
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.AUTH_RESPONSE
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.AUTH_SEND_ENCRYPTED_AUTH_NUMBER
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.AUTH_SEND_KEY
import com.drabetix.steps.byteUtils.MiBand2BluetoothProfile.AUTH_SUCCESS

import java.util.UUID

/**
 * needsAuth picks how the handshake opens: by sending the key, or by going straight to the
 * random-number request.
 */
class MiBand2Device(
    private val address: String,
    private val needsAuth: Boolean,
    private val context: Context
) {
    private lateinit var bluetoothDevice: BluetoothDevice
    /**
     * Assigned only in connectToMiBand; any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bluetoothGatt: BluetoothGatt
    private val authService: UUID = MiBand2BluetoothProfile.Auth.service
    private val authCharacteristic: UUID = MiBand2BluetoothProfile.Auth.authCharacteristic
    private val authDescriptor: UUID = MiBand2BluetoothProfile.Auth.authDescriptor
    private val stepsService: UUID = MiBand2BluetoothProfile.Steps.service
    private val stepsCharacteristic: UUID = MiBand2BluetoothProfile.Steps.stepsCharacteristic
    private var bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Every callback calls it with ?., so with no listener set the events are simply dropped.
     */
    var syncListener: MiBandSynchronizationListener? = null
    /**
     * Holds the last decoded count and starts at 0; it keeps its old value when a read comes back
     * null.
     */
    var steps = 0

    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        // Only CONNECTED and DISCONNECTED lead to action; the in-between states are only logged.
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                stateConnected()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stateDisconnected()
            }
            Log.i(TAG, "onConnectionStateChange: $newState")
        }

        // The listener learns of the connection only here, after discovery, so the getService
        // calls in readSteps and the auth methods can find their services.
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            Log.i(TAG, "onServicesDiscovered")
            syncListener?.onDeviceConnected()
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            // A read refused with GATT_READ_NOT_PERMITTED starts authentication instead of
            // reporting steps: notifications first, then (onDescriptorWrite) startAuthentication.
            // The last handshake reply then calls readSteps, which reads the steps
            // characteristic again.
            if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
                Log.i(TAG, "Authentication required for ${gatt?.device?.name}")
                enableNotifications()
                return
            }
            if (characteristic?.uuid == MiBand2BluetoothProfile.Steps.stepsCharacteristic) {
                if (characteristic.value == null) {
                    Log.i(TAG, "Steps value is null")
                }
                updateSteps(characteristic.value)
                // The count is read: now the band is asked to notify its changes, through the
                // steps characteristic's CCC descriptor (the same UUID as authDescriptor).
                characteristic.getDescriptor(authDescriptor)?.let {
                    it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    bluetoothGatt.writeDescriptor(it)
                }
            } else {
                Log.i(TAG, "Value: ${characteristic?.value}")
            }
            Log.i(TAG, "onCharacteristicRead: ${characteristic?.uuid}")
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // The band takes one request at a time: the first auth write waits for this answer.
            if (descriptor?.characteristic?.uuid == authCharacteristic) startAuthentication()
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            if (MiBand2BluetoothProfile.Auth.authCharacteristic == characteristic?.uuid) {
                try {
                    val value = characteristic.value
                    // Each reply is matched on its first three bytes. For example, AUTH_RESPONSE,
                    // AUTH_SEND_KEY, AUTH_SUCCESS means the key was accepted, so step 1 asks for a
                    // random number. A reply that matches no branch is ignored.
                    if (value[0] == AUTH_RESPONSE && value[1] == AUTH_SEND_KEY && value[2] == AUTH_SUCCESS) {
                        Log.i(TAG, "Auth step 1")
                        sendAuthBytes(byteArrayOf(AUTH_REQUEST_RANDOM_AUTH_NUMBER, 0x08))
                    } else if (value[0] == AUTH_RESPONSE && value[1] == AUTH_REQUEST_RANDOM_AUTH_NUMBER && value[2] == AUTH_SUCCESS) {
                        Log.i(TAG, "Auth step 2")
                        // The characteristic, still holding this reply, is handed to the helper
                        // together with the GATT connection, which carries out the next write.
                        MiBand2AuthHelper.sendAuthBytes(characteristic, bluetoothGatt)
                    } else if (value[0] == AUTH_RESPONSE && value[1] == AUTH_SEND_ENCRYPTED_AUTH_NUMBER && value[2] == AUTH_SUCCESS) {
                        Log.i(TAG, "Authenticated!")
                        // The third success closes the handshake, and readSteps repeats the read
                        // that was refused before.
                        readSteps()
                    }
                } catch (e: Exception) {
                    Log.i(TAG, "Exception : ${e.message}")
                }

            } else if (characteristic?.uuid == MiBand2BluetoothProfile.Steps.stepsCharacteristic) {
                if (characteristic.value == null) {
                    Log.i(TAG, "Steps value is null")
                }
                // Notified counts are decoded the same way as a read, so the listener sees reads
                // and updates alike.
                updateSteps(characteristic.value)
            } else {
                Log.i(TAG, "Value: ${characteristic?.value}")
            }
            Log.i(TAG, "onCharacteristicChanged: ${characteristic?.uuid}")
        }
    }

    fun connectToMiBand() {
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address)
        Log.i(TAG, "Connecting to $address")
        // With autoConnect set to true, the system connects whenever the band becomes available
        // instead of making one direct attempt.
        bluetoothGatt = bluetoothDevice.connectGatt(context, true, bluetoothGattCallback)
    }

    fun stateConnected() {
        bluetoothGatt.discoverServices()
        Log.i(TAG, "Connected")
    }

    /**
     * close releases the client, so after a disconnect no automatic reconnect happens; a fresh
     * connectToMiBand is needed.
     */
    fun stateDisconnected() {
        bluetoothGatt.disconnect()
        bluetoothGatt.close()
        Log.i(TAG, "Disconnected")
        syncListener?.onDeviceDisconnected()
    }

    /**
     * Must run after onServicesDiscovered. Before that, getService returns null and the chained
     * call throws.
     */
    fun readSteps() {
        val characteristic =
            bluetoothGatt.getService(stepsService).getCharacteristic(stepsCharacteristic)
        bluetoothGatt.readCharacteristic(characteristic)
        // Reads the current count once, then enables notifications locally so later updates arrive
        // through onCharacteristicChanged; the band is asked for them once the read is answered.
        bluetoothGatt.setCharacteristicNotification(characteristic, true)
    }

    private fun updateSteps(value: ByteArray?) {
        // A null value reaches the listener as null, and steps is left unchanged.
        if (value == null && syncListener != null) {
            syncListener?.onStepsRead(null)
            return
        }
        // The count is stored before the listener is told, so steps matches the last value passed
        // to onStepsRead.
        steps = ByteArrayUtils.bytesToInt(value, 1)
        syncListener?.onStepsRead(steps)
    }

    fun startAuthentication() {
        Log.i(TAG, "Starting authentication...")
        // Notifications are set up before (enableNotifications, then onDescriptorWrite calls this)
        // so that the band's reply to the first auth write reaches onCharacteristicChanged.
        // needsAuth selects the longer command that carries a key. Otherwise the handshake starts
        // with the same two-byte request that step 1 sends.
        if (needsAuth)
            // Command prefix followed by the 16-byte auth key
            sendAuthBytes(
                byteArrayOf(
                    AUTH_SEND_KEY,
                    0x08
                ) + MiBand2AuthHelper.SECRET_KEY, true
            )
        else
            sendAuthBytes(
                byteArrayOf(
                    AUTH_REQUEST_RANDOM_AUTH_NUMBER, 0x08
                ), true
            )
    }

    /**
     * This only starts one asynchronous write. The band's answer comes back as a notification, and
     * onCharacteristicChanged chooses the next step from it.
     */
    private fun sendAuthBytes(value: ByteArray, needSubscribe: Boolean = false) {
        // Write the bytes to the band's auth characteristic
        Log.d(TAG, needSubscribe.toString())
        val characteristic =
            bluetoothGatt.getService(this.authService).getCharacteristic(authCharacteristic)
        characteristic.value = value
        bluetoothGatt.writeCharacteristic(characteristic)
    }

    /**
     * setCharacteristicNotification only turns on local delivery. Writing
     * ENABLE_NOTIFICATION_VALUE to the descriptor asks the band to send notifications, and when
     * that write completes, onDescriptorWrite starts authentication.
     */
    private fun enableNotifications() {
        val characteristic = bluetoothGatt.getService(authService).getCharacteristic(authCharacteristic)
        bluetoothGatt.setCharacteristicNotification(characteristic, true)
        val descriptor = characteristic.getDescriptor(this.authDescriptor)
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        bluetoothGatt.writeDescriptor(descriptor)
    }

    /**
     * onStepsRead receives null when the band sent no value, onDeviceConnected fires after service
     * discovery, and onDeviceDisconnected fires after the connection is closed.
     */
    interface MiBandSynchronizationListener {
        fun onStepsRead(steps: Int?)
        fun onDeviceConnected()
        fun onDeviceDisconnected()
    }

    companion object {
        private const val TAG = "MiBand2Device"
    }
}
