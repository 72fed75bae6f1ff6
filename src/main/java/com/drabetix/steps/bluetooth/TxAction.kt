package com.drabetix.steps.bluetooth

/**
 * Tx actions (write commands) with their response and failure message IDs and response sizes.
 */
enum class TxAction(val code: Int, val rxCode: Int, val failRxCode: Int, val rxSize: Int) {
    PREFERENCE(0x9B, 0x2B, 0x1B, 1),
    DEVICE_PREFERENCE(0xFF, 0xFF, 0x00, 1),
    DEVICE_TIME(0xC2, 0x22, 0x02, 1),
    /**
     * Same four values as HEART_RATE, so comparing codes cannot tell the two apart.
     */
    SENSOR_SYNC(0xB1, 0xB1, 0x61, 2),
    STEP_SLEEP_SYNC(0xC4, 0x24, 0x04, 1),
    REMINDER(0xF1, 0xF1, 0x00, 1),
    APP_NOTIFICATION(0xA4, 0xA4, 0x00, 1),
    HEART_RATE(0xB1, 0xB1, 0x61, 2)
}
