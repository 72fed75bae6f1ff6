/*
 * Checks, under Robolectric, that getBluetooth called through the AppHarness host gives the shadow
 * adapter's enabled state.
 */
package com.drabetix.steps

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun getBluetoothReachesTheServiceThroughTheStart() {
        val host = AppHarness()
        shadowOf(host.adapter).setEnabled(true)
        assertEquals(listOf(true), host.answer { getBluetooth(it) })
        // Each call reads the adapter again, so flipping it flips the answer.
        shadowOf(host.adapter).setEnabled(false)
        assertEquals(listOf(false), host.answer { getBluetooth(it) })
    }
}
