/*
 * Adds read-only shorthand properties to Calendar, each returning one date or time field of the
 * instance.
 */
package com.drabetix.steps.byteUtils

import java.util.Calendar

val Calendar.Year get() = this[Calendar.YEAR]
/**
 * Zero-based, as in Calendar, so January is 0.
 */
val Calendar.Month get() = this[Calendar.MONTH]
val Calendar.DayOfMonth get() = this[Calendar.DAY_OF_MONTH]
val Calendar.Hour get() = this[Calendar.HOUR_OF_DAY]
val Calendar.Minute get() = this[Calendar.MINUTE]
val Calendar.Second get() = this[Calendar.SECOND]
val Calendar.DayOfWeek get() = this[Calendar.DAY_OF_WEEK]
