package com.drabetix.steps

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.facebook.react.ReactPackage

/**
 * The app's start: binds BandCollectorService and hands it to the package whose module JS calls.
 */
class MainApplication : Application() {
    val bluetoothPackage = BluetoothPackage()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            bluetoothPackage.setBandService((binder as BandCollectorService.LocalBinder).service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * The packages offered to the React Native host when it starts; the service is bound then and
     * reaches the package once it connects.
     */
    fun getPackages(): List<ReactPackage> {
        bindService(Intent(this, BandCollectorService::class.java), connection, Context.BIND_AUTO_CREATE)
        return listOf(bluetoothPackage)
    }
}
