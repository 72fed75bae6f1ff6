package band.mawi.android.bluetooth.source

import band.mawi.android.bluetooth.repository.ConnectivityListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BatteryTest {
    @Test
    fun readsTheBatteryLevelOfAConnectedBand() {
        val band = BandPlayer()
        band.characteristic(BluetoothUuids.BatteryUuids.batteryService, BluetoothUuids.BatteryUuids.batteryLevelCharacteristic, byteArrayOf(87))
        val client = MawiBluetoothClient.initialize(RuntimeEnvironment.getApplication())
        val connected = CountDownLatch(1)
        client.setConnectivityListener(object : ConnectivityListener {
            override fun onConnected() = connected.countDown()
            override fun onConnectionError(throwable: Throwable?) {}
        })
        client.connect(band.mac)
        connected.await(5, TimeUnit.SECONDS)

        assertEquals(87, client.deviceManager()!!.readBatteryLevel()!!.blockingFirst().level)
    }
}
