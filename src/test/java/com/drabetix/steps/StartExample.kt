package com.drabetix.steps

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start with the hosts played (Android by Robolectric, React Native by AppHarness), and
 * the module called as JS would, each answer printed. Not in the default test run; run it with
 * `mvn -B -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        val host = AppHarness()
        shadowOf(host.adapter).setEnabled(true)
        val band = host.adapter.getRemoteDevice("C0:FF:EE:00:00:02").also { shadowOf(it).setName("Mi Band 2") }
        val phone = host.adapter.getRemoteDevice("C0:FF:EE:00:00:03").also { shadowOf(it).setName("Pixel 8") }
        shadowOf(host.adapter).setBondedDevices(setOf(band, phone))

        println("getBluetooth -> ${host.answer { getBluetooth(it) }!![0]}")
        host.module.startScan()
        println("startScan")
        println("getDevices -> ${host.answer { getDevices(it) }!![0]}")
        println("getSteps -> ${host.answer { getSteps(it) }!![0]}")
        host.module.stopScan()
        println("stopScan")
    }
}
