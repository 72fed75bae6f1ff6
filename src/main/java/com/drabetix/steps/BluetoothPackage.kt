/*
 * Registers BluetoothModule with React Native and keeps it linked to the band service, whichever
 * of the two becomes available first. createNativeModules builds a new module and gives it the
 * service stored so far. setBandService stores the service and pushes it into the module if one
 * exists.
 */
package com.drabetix.steps

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

import java.util.ArrayList
import java.util.Collections

class BluetoothPackage : ReactPackage {
    /**
     * Each createNativeModules call replaces this, so only the latest module receives later
     * services.
     */
    private var btModule: BluetoothModule? = null
    private var service: BandCollectorService? = null

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return Collections.emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = ArrayList<NativeModule>()
        btModule = BluetoothModule(reactContext)
        btModule!!.setBandService(service)
        modules.add(btModule!!)
        return modules
    }

    fun setBandService(value: BandCollectorService?) {
        // A null argument throws here, before anything is stored or forwarded.
        service = value!!
        if (btModule != null) {
            btModule!!.setBandService(service)
        }
    }
}
