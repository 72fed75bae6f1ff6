package com.drabetix.steps.bluetooth

import android.content.Context

import band.mawi.android.bluetooth.repository.ConnectivityListener
import band.mawi.android.bluetooth.source.MawiBluetoothClient

import io.reactivex.disposables.CompositeDisposable

/**
 * Connects through MawiBluetoothClient and reports the band's steps and heart rate to
 * mMawiDeviceObserver.
 */
class MawiDevice(context: Context) {
    var mMawiDeviceObserver: MawiDeviceObserver? = null

    private val client: MawiBluetoothClient = MawiBluetoothClient.initialize(context)

    private val compositeDisposable = CompositeDisposable()

    /**
     * Once connected, reads the fit state and then follows its notifications, and follows the
     * heart rate notifications.
     */
    fun connectToMawiDevice(mac: String) {
        client.setConnectivityListener(object : ConnectivityListener {
            override fun onConnected() {
                mMawiDeviceObserver?.onConnected()
                compositeDisposable.add(client.fitService()!!.readFitState()!!.subscribe({
                    mMawiDeviceObserver?.onStepsReceived(it.fitProgress.steps)
                }, {}))
                compositeDisposable.add(client.fitService()!!.observeFitState()!!.subscribe({
                    mMawiDeviceObserver?.onStepsReceived(it.fitProgress.steps)
                }, {}))
                compositeDisposable.add(client.ecgService()!!.observeHeartRate()!!.subscribe({
                    mMawiDeviceObserver?.onHeartRateReceived(it.bpm)
                }, {}))
            }

            override fun onConnectionError(throwable: Throwable?) {
            }
        })
        client.connect(mac)
    }

    /**
     * Ends the subscriptions and the band's connection.
     */
    fun disconnect() {
        compositeDisposable.clear()
        client.disconnect()
    }

    interface MawiDeviceObserver {
        fun onConnected()
        fun onStepsReceived(steps: Int)
        fun onHeartRateReceived(heartRate: Int)
    }
}
