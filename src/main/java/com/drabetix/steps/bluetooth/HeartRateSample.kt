/*
 * Mutable holder for one timed heart value with an onHand flag.
 */
package com.drabetix.steps.bluetooth

data class HeartRateSample(
    var time: String = "", //时间戳
    var onHand: Boolean = false,
    var heart: Int = 0
)
