/*
 * Mutable holder for one activity reading; every field has a default.
 */
package com.drabetix.steps.bluetooth

data class ActivitySample(
    var time: String = "", //时间戳
    var type: Int = 0,
    var intensity: Int = 0,
    var steps: Int = 0,
    var heartRate: Int = 0,
)
