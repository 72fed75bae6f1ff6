/*
 * Exposes band-service operations to JavaScript as React Native methods by forwarding each call to
 * a BandCollectorService held in a nullable field. The service is attached after construction
 * through setBandService. Until then, calls are dropped, and getDevices returns an empty array.
 * Results go back through callbacks: Bluetooth state, step count, and a filtered list of nearby
 * devices as maps with mac and name keys.
 */
package com.drabetix.steps

import android.util.Log

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

/**
 * React Native bridge to the band service. Every method but getDevices does nothing while no
 * service is attached, and exceptions are caught, so JS callbacks can go uncalled.
 */
class BluetoothModule(private val mReactContext: ReactApplicationContext) : ReactContextBaseJavaModule(mReactContext) {

    /**
     * This is replaced from outside via setBandService and may be set back to null, after which
     * calls are ignored again.
     */
    private var service: BandCollectorService? = null

    internal fun setBandService(value: BandCollectorService?) {
        service = value
    }

    /**
     * JS looks this module up in NativeModules by this string, so renaming it breaks JS callers.
     */
    public override fun getName(): String {
        return "BluetoothModule"
    }

    @ReactMethod
    fun getBluetooth(cb: Callback) {
        if (service != null) {
            try {
                cb.invoke(service!!.isBluetoothEnabled())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun startScan() {
        if (service != null) {
            try {
                service!!.startScan()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun stopScan() {
        if (service != null) {
            try {
                service!!.stopScan()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun getDevices(cb: Callback) {
        try {
            val results = WritableNativeArray()
            // With no service attached, the callback still fires with an empty array, so JS
            // waiting on it gets an answer.
            if (service == null) {
                cb.invoke(results)
                return
            }

            val devices = service?.getDevices()
            if (devices != null) {
                for (dev in devices) {
                    // Devices without a name are skipped because matching uses only the name. For
                    // example, "Mi Band 4" becomes "miband4", which contains "mi", so it is
                    // listed; "Smith Phone" becomes "smithphone", which also contains "mi".
                    if (dev.name != null) {
                        // Only devices whose name (case and spaces ignored) matches a supported band brand are listed
                        val isMi = dev.name.toLowerCase().replace(" ", "").contains("mi")
                        val isDrabetix = dev.name.toLowerCase().replace(" ", "").contains("drabetix")
                        val isGear = dev.name.toLowerCase().replace(" ", "").contains("gear")
                        val isGalaxy = dev.name.toLowerCase().replace(" ", "").contains("galaxy")
                        val isMawi = dev.name.toLowerCase().replace(" ", "").contains("mawi")

                        if (isMi || isDrabetix || isGear || isGalaxy || isMawi) {
                            // Each entry carries the address under "mac" and the original,
                            // unnormalised name under "name".
                            val entry = WritableNativeMap()
                            entry.putString("mac", dev.address)
                            entry.putString("name", dev.name)
                            results.pushMap(entry)
                        }
                    }
                }
            }

            cb.invoke(results)
        } catch (e: Exception) {
            // If an exception is thrown here, the callback is not invoked and the error is only
            // logged at debug level.
            Log.d("BluetoothModule", "BluetoothModule$e")
        }
    }

    @ReactMethod
    fun connectTelemetry(device_token: String, device_name: String, device_mac: String, device_id: String) {
        if (service != null) {
            try {
                // Token, name, mac and id pass through unchanged, in this order.
                service!!.connectTelemetry(device_token, device_name, device_mac, device_id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun disconnectTelemetry() {
        if (service != null) {
            try {
                service!!.disconnectTelemetry()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun connect(device_name: String, device_mac: String) {
        if (service != null) {
            try {
                service!!.connect(device_name, device_mac, mReactContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun disconnect() {
        if (service != null) {
            try {
                service!!.disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun getSteps(cb: Callback) {
        if (service != null) {
            try {
                // Any negative count reaches JS as -1 (for example, -5 becomes -1), while 0 and
                // above pass unchanged. getCurrentSteps is called twice, so the value sent comes
                // from the second call.
                cb.invoke(if (service!!.getCurrentSteps() >= 0) service!!.getCurrentSteps() else -1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @ReactMethod
    fun setStep(steps: Int) {
        if (service != null) {
            try {
                // The number from JS is handed to sendStep as is.
                service!!.sendStep(steps)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
