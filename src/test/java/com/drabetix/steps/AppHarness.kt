package com.drabetix.steps

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.InterceptHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Properties

/**
 * Plays the hosts around the app's start: Android creates BandCollectorService and delivers its
 * binder to the bind that MainApplication made; React Native makes the modules of the
 * application's packages and calls them as JS would.
 */
class AppHarness {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val adapter: BluetoothAdapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val controller = Robolectric.buildService(BandCollectorService::class.java)
    val service: BandCollectorService = controller.get()
    val reactContext = ReactApplicationContext(app)
    val module: BluetoothModule

    init {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BandCollectorService::class.java), service.onBind(Intent()))
        controller.create()
        module = app.getPackages()[0].createNativeModules(reactContext)[0] as BluetoothModule
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Calls a JS method that answers through a callback, and returns the arguments it got (null: no answer). */
    fun answer(call: BluetoothModule.(Callback) -> Unit): List<Any?>? {
        var got: List<Any?>? = null
        module.call(Callback { args -> got = args.toList() })
        return got
    }
}

/** Starts an MQTT broker at the app's telemetry address (localhost:1883), with [handlers] hearing what it gets. */
fun telemetryBroker(vararg handlers: InterceptHandler): Server = Server().apply {
    startServer(MemoryConfig(Properties().apply {
        putAll(mapOf("host" to "localhost", "port" to "1883", "persistence_enabled" to "false",
            "telemetry_enabled" to "false", "allow_anonymous" to "true"))
    }), handlers.toList())
}
