/*
 * Operations a band backend offers: connect, disconnect, firmware update and heart rate
 * measurement.
 */
package com.drabetix.steps.service

interface DeviceData {
    fun connectToDevice(address: String)
    fun disconnectFromDevice()
    fun update(otaFile: ByteArray)
    fun startMeasureHeartRate()
    fun stopMeasureHeartRate()
}
