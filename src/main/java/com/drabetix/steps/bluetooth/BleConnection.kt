/*
 * Drives one Android BLE GATT connection and serialises reads, writes, notification setup and
 * disconnects so that only one runs at a time. Public calls push a BleAction onto the head of
 * actionQueue and start it if the queue was empty, so the tail is the action being run. Each GATT
 * completion callback (read, write, descriptor write, disconnection) checks the tail, pops it and
 * calls nextAction to dispatch the next oldest. The queue and the notification map are guarded by
 * synchronized(this). connect() must run first, since every operation looks up characteristics
 * through the GATT it creates.
 */
package com.drabetix.steps.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build

import com.drabetix.steps.byteUtils.ByteArrayUtils
import com.drabetix.steps.byteUtils.logD

import java.util.ArrayDeque
import java.util.Deque
import java.util.HashMap
import java.util.UUID

/**
 * Permission lint checks are suppressed for the whole class, so the Bluetooth permissions that the
 * GATT calls need must be granted before any method here is called.
 */
@SuppressLint("MissingPermission")
open class BleConnection(private val context: Context) : BluetoothGattCallback() {
    /**
     * Reported to the connect() callback. STATE_CONNECTED is sent only once services are
     * available, not when the link itself comes up.
     */
    enum class ConnectionState {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED,
        STATE_DISCONNECTING,
    }

    private var address: String? = null
    private var device: BluetoothDevice? = null
    /**
     * Starts as a no-op, so state changes before connect() are ignored; each connect() replaces
     * it.
     */
    private var connectionStateCallback: (ConnectionState) -> Unit = {}

    private val bluetoothManager: BluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    private val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
    /**
     * Set by connect() and nulled on disconnection. Every GATT call goes through it with ?., so
     * the call is skipped while it is null.
     */
    private var bluetoothGatt: BluetoothGatt? = null

    // A queued GATT operation: its type, target characteristic, payload and completion callback.
    private data class BleAction(
        val type: ActionType,
        val characteristic: UUID? = null,
        val value: ByteArray? = null,
        val callback: ((ByteArray) -> Unit)? = null
    ) {
        /**
         * DISCONNECT carries no characteristic, so only the disconnection event can complete it,
         * never a characteristic callback.
         */
        enum class ActionType {
            WRITE_CHARACTERISTIC, READ_CHARACTERISTIC, ENABLE_NOTIFICATION, DISCONNECT
        }
    }

    /**
     * push adds at the head, while last() and removeLast() work on the tail, so the deque is FIFO
     * with the oldest action at the tail. Example: writing A and then reading B gives [B, A]; A
     * runs, its write callback pops it, and B starts.
     */
    private val actionQueue: Deque<BleAction> = ArrayDeque()

    /**
     * Maps a characteristic UUID to the handler for its notifications. Entries are added and
     * removed only in onDescriptorWrite, once the device confirms the descriptor change.
     */
    private val onCharacteristicChangedCallbacks: HashMap<UUID, ((ByteArray) -> Unit)?> =
        hashMapOf()

    /**
     * Opens the GATT with autoConnect false and this object as the callback, so results arrive in
     * onConnectionStateChange. From API 23 (M) the LE transport is requested explicitly.
     * getRemoteDevice throws IllegalArgumentException for a malformed address.
     */
    fun connect(macAddress: String, connectionStateCallback: (ConnectionState) -> Unit) {
        address = macAddress
        this.connectionStateCallback = connectionStateCallback
        device = bluetoothAdapter.getRemoteDevice(macAddress)
        bluetoothGatt =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device!!.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
            } else {
                device!!.connectGatt(context, false, this)
            }
    }

    /**
     * Both status and newState are logged, but only newState selects the branch.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        logD(this, "onConnectionStateChange ${status}")
        logD(this, "onConnectionStateChange ${newState}")
        when (newState) {
            BluetoothProfile.STATE_CONNECTING -> {
                logD(this, "STATE_CONNECTING" )
                connectionStateCallback(ConnectionState.STATE_CONNECTING)
            }

            BluetoothProfile.STATE_CONNECTED -> {
                logD(this, "STATE_CONNECTED")
                // Check if we already have services cached
                val cachedServices: MutableList<BluetoothGattService>? = gatt.services

                // Use cached services if present, otherwise discover them
                if (cachedServices?.isNotEmpty() == true) {

                    logD(this, "Using cached services, skipping discovery")
                    // Passing GATT_SUCCESS reports STATE_CONNECTED without a second discovery.
                    onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS)
                } else {
                  // With no cached services, it waits one second on the callback thread before
                  // starting discovery. The result arrives in onServicesDiscovered, which reports
                  // STATE_CONNECTED.
                  Thread.sleep(1000)
                    logD(this, "Attempting to start service discovery:" +
                            "${gatt.discoverServices()}")

                }

            }

            // Forwarded as is; the queue is left alone until the link is fully down.
            BluetoothProfile.STATE_DISCONNECTING -> {
                connectionStateCallback(ConnectionState.STATE_DISCONNECTING)
            }

            // Closing and nulling the GATT turns later queued operations into no-ops until
            // connect() is called again. A DISCONNECT action is done, so it leaves the queue.
            BluetoothProfile.STATE_DISCONNECTED -> {
                logD(this, "STATE_DISCONNECTED")
                bluetoothGatt?.disconnect()
                bluetoothGatt?.close()
                bluetoothGatt = null
                device = null
                // Only a DISCONNECT at the tail is popped here; any other action at the tail stays
                // in place.
                synchronized(this) {
                    if (actionQueue.size != 0 && actionQueue.last().type == BleAction.ActionType.DISCONNECT) {
                        logD(this, "STATE_DISCONNECTED1")
                        bluetoothGatt?.disconnect()
                        bluetoothGatt?.close()
                        bluetoothGatt = null
                        device = null
                        actionQueue.removeLast()
                        nextAction()
                    }
                }
                // Reported after the queue is handled, so the listener hears of the disconnection
                // only once the GATT is already closed.
                connectionStateCallback(ConnectionState.STATE_DISCONNECTED)
            }
        }
    }

    /**
     * The only place STATE_CONNECTED is reported. A failed discovery is only logged, so in that
     * case the listener gets no state change.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS){
            connectionStateCallback(ConnectionState.STATE_CONNECTED)
        }else{
            logD(this, "onServicesDiscovered received: ${status}")
        }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int,
    ) {
        logD(
            this,
            "onCharacteristicRead UUID: ${characteristic.uuid}, value: ${ByteArrayUtils.formatBytes(characteristic.value)}"
        )
        // Only a read of the tail's characteristic completes it; the callback receives the value
        // only when the read succeeded.
        synchronized(this) {
            if (actionQueue.size != 0) {
                if (actionQueue.last().characteristic == characteristic.uuid) {
                    if (status == BluetoothGatt.GATT_SUCCESS) actionQueue.last().callback?.invoke(characteristic.value)
                    actionQueue.removeLast()
                    nextAction()
                }
            }
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int,
    ) {
        logD(
            this,
            "onCharacteristicWrite UUID: ${characteristic.uuid}, value: ${ByteArrayUtils.formatBytes(characteristic.value)}"
        )
        // A matching write pops the tail and starts the next action whatever the status.
        synchronized(this) {
            if (actionQueue.size != 0) {
                if (actionQueue.last().characteristic == characteristic.uuid) {
                    // Unlike a read, the callback runs with characteristic.value whatever the
                    // status.
                    actionQueue.last().callback?.invoke(characteristic.value)
                    actionQueue.removeLast()
                    nextAction()
                }
            }
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
    ) {
        logD(
            this,
            "onCharacteristicChanged UUID: ${characteristic.uuid}, value: ${ByteArrayUtils.formatBytes(characteristic.value)}"
        )
        // A notification whose first byte is 0x93 is discarded before any handler sees it.
        if(characteristic.value[0] == 0x93.toByte())return
        // Under the lock that guards the queues, as a callback may complete queued actions.
        synchronized(this) {
            onCharacteristicChangedCallbacks[characteristic.uuid]?.invoke(
                characteristic.value
            )
        }
    }

    /**
     * Completes the tail when the tail's characteristic owns the written descriptor, for any
     * status and any action type. For ENABLE_NOTIFICATION, the descriptor value decides the map
     * change: the enable value registers the tail's callback and the disable value removes the
     * entry. Both happen only if the tail has a callback, so disabling with a null callback leaves
     * an earlier handler registered.
     */
    override fun onDescriptorWrite(
        gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int,
    ) {
        synchronized(this) {
            if (actionQueue.size != 0) {
                if (actionQueue.last().characteristic == descriptor.characteristic.uuid) {
                    if (actionQueue.last().type == BleAction.ActionType.ENABLE_NOTIFICATION) {
                        actionQueue.last().callback?.let {
                            // save callback to onCharacteristicChangedCallback
                            if (descriptor.value!!.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                                onCharacteristicChangedCallbacks.set(
                                    actionQueue.last().characteristic!!,
                                    actionQueue.last().callback
                                )
                            } else if (descriptor.value!!.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                                onCharacteristicChangedCallbacks.remove(actionQueue.last().characteristic!!)
                            }
                        }
                    }
                    actionQueue.removeLast()
                    nextAction()
                }
            }
        }
    }

    /**
     * Queues a write. A size of 1 after the push means nothing was in flight, so the write starts
     * now; otherwise it waits for the current action to complete. The callback is invoked from
     * onCharacteristicWrite while the queue lock is held.
     */
    fun writeCharacteristic(
        characteristic: UUID, value: ByteArray, callback: (ByteArray) -> Unit = {},
    ) {
        synchronized(this) {
            actionQueue.push(
                BleAction(
                    BleAction.ActionType.WRITE_CHARACTERISTIC,
                    characteristic,
                    value,
                    callback
                )
            )
            if (actionQueue.size == 1) {
                nextAction()
            }
        }
    }

    /**
     * When value is given, it is set on the characteristic locally before the read is issued. The
     * callback receives the read value only if the read succeeded.
     */
    fun readCharacteristic(characteristic: UUID, callback: (ByteArray) -> Unit, value: ByteArray? = null) {
        synchronized(this) {
            actionQueue.push(
                BleAction(
                    BleAction.ActionType.READ_CHARACTERISTIC,
                    characteristic,
                    value,
                    callback
                )
            )
            if (actionQueue.size == 1) {
                nextAction()
            }
        }
    }

    /**
     * The enable flag travels as one byte, 0x01 or 0x00, in the action's value and is decoded
     * again when the action runs. The callback becomes the notification handler once the device
     * confirms.
     */
    fun enableNotification(
        characteristic: UUID, enable: Boolean = true, callback: ((ByteArray) -> Unit)? = null,
    ) {
        synchronized(this) {
            actionQueue.push(
                BleAction(
                    BleAction.ActionType.ENABLE_NOTIFICATION,
                    characteristic,
                    byteArrayOf( if (enable) 0x01.toByte() else 0x00.toByte()),
                    callback
                )
            )
            if (actionQueue.size == 1) {
                nextAction()
            }
        }
    }

    /**
     * Queued like any other action, so the disconnect runs only after earlier operations complete;
     * the disconnection pops it.
     */
    fun disconnect() {
        synchronized(this) {
            actionQueue.push(BleAction(BleAction.ActionType.DISCONNECT))
            if (actionQueue.size == 1) {
                nextAction()
            }
        }
    }

    /**
     * Dispatches the tail. Every caller holds the lock on this, and the helpers may pop the tail
     * and recurse, so a run of actions whose characteristic is not found is drained in one call.
     */
    private fun nextAction() {
        if (actionQueue.isNotEmpty())
            when (actionQueue.last().type) {
                BleAction.ActionType.WRITE_CHARACTERISTIC -> {
                    writeCharacteristic()
                }

                BleAction.ActionType.READ_CHARACTERISTIC -> {
                    readCharacteristic()
                }

                BleAction.ActionType.ENABLE_NOTIFICATION -> {
                    enableNotification()
                }

                BleAction.ActionType.DISCONNECT -> {
                    disconnectFromDevice()
                }
            }
    }

    /**
     * Searches every discovered service in turn, and the first characteristic with the UUID wins.
     * Returns null when there is no GATT or no services have been discovered.
     */
    private fun getCharacteristic(characteristic: UUID): BluetoothGattCharacteristic? {
        bluetoothGatt?.services?.forEach { gattService ->
            gattService.characteristics.forEach { gattCharacteristic ->
                if (characteristic == gattCharacteristic.uuid) {
                    return gattCharacteristic
                }
            }
        }
        return null
    }

    private fun writeCharacteristic() {
        val characteristic = actionQueue.last().characteristic

        val gattCharacteristic = getCharacteristic(characteristic!!)
        // When the characteristic is not found, no write is issued and no completion will arrive,
        // so the action is dropped and the next one starts.
        if (gattCharacteristic != null) {
            gattCharacteristic.value = actionQueue.last().value
            bluetoothGatt?.writeCharacteristic(gattCharacteristic)
        } else {
            actionQueue.removeLast()
            nextAction()
        }
    }

    private fun readCharacteristic() {
        // As with the write, a characteristic that is not found drops the action and moves on to
        // the next one.
        val characteristic = actionQueue.last().characteristic
        val gattCharacteristic = getCharacteristic(characteristic!!)
        if (gattCharacteristic != null) {
            if (actionQueue.last().value != null) {
                gattCharacteristic.value = actionQueue.last().value
            }
            bluetoothGatt?.readCharacteristic(gattCharacteristic)
        } else {
            actionQueue.removeLast()
            nextAction()
        }
    }

    private fun enableNotification() {
        // Decodes the byte set by the public enableNotification: 0x01 means enable, and any other
        // value means disable.
        val enableNotification = actionQueue.last().value!![0].toInt() == 0x01
        // Check if characteristic is valid
        val characteristic = actionQueue.last().characteristic
        val gattCharacteristic = getCharacteristic(characteristic!!)
        if (gattCharacteristic != null) {
            // Enable notification locally
            bluetoothGatt?.setCharacteristicNotification(gattCharacteristic, enableNotification)
            // Enabled remotely
            val descriptor =
                gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
            // The value goes to the Client Characteristic Configuration descriptor (0x2902).
            // Completion comes through onDescriptorWrite, which pops the action.
            if (enableNotification) {
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            } else {
                descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            }
            bluetoothGatt?.writeDescriptor(descriptor)
            // onDescriptorWrite should be called now.
        } else {
            actionQueue.removeLast()
            nextAction()
        }
    }

    /**
     * Issues the request only; completion arrives later as STATE_DISCONNECTED in
     * onConnectionStateChange, not here.
     */
    private fun disconnectFromDevice() {
        bluetoothGatt?.disconnect()
    }
}
