package band.mawi.android.bluetooth.source

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Plays a band through Robolectric's Bluetooth shadows: Bluetooth on, a device at [mac] that
 * answers connectGatt with its services and connects.
 */
class BandPlayer(val mac: String = "C0:FF:EE:00:00:01") {
    val services = HashMap<UUID, BluetoothGattService>()
    val device: BluetoothDevice
    var gatt: BluetoothGatt? = null

    init {
        val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(mac)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            this.gatt = gatt
            services.values.forEach { s ->
                shadowOf(gatt).addDiscoverableService(s)
                s.characteristics.forEach { shadowOf(gatt).allowCharacteristicNotification(it) }
            }
            shadowOf(gatt).notifyConnection(mac)
        }
    }

    /** Adds a readable, writable, notifying characteristic holding [value], with its CCC descriptor. */
    fun characteristic(service: UUID, uuid: UUID, value: ByteArray? = null): BluetoothGattCharacteristic {
        val c = BluetoothGattCharacteristic(uuid,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
        c.addDescriptor(BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE))
        c.value = value
        services.getOrPut(service) { BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY) }
            .addCharacteristic(c)
        return c
    }

    /** Sends a notification of [value] on [c] to the connected GATT client. */
    fun notify(c: BluetoothGattCharacteristic, value: ByteArray) {
        c.value = value
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt!!, c, value)
    }

    companion object {
        val CCC: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
