package com.drabetix.steps.byteUtils

import android.util.Log

/**
 * Logs at error level, like logE. The tag is the receiver's runtime simple class name.
 */
fun Any.logD(message: String) {
    Log.e(this::class.java.simpleName, message)
}

/**
 * Like Any.logD, with obj giving the tag. Renamed on the JVM, where it would clash with Any.logD.
 */
@JvmName("logDWithTag")
fun logD(obj: Any, message: String) {
    obj.logD(message)
}

fun Any.logE(message: String) {
    Log.e(this::class.java.simpleName, message)
}

fun Any.logV(message: String) {
    Log.v(this::class.java.simpleName, message)
}

fun Any.logI(message: String) {
    Log.i(this::class.java.simpleName, message)
}

fun Any.logW(message: String) {
    Log.w(this::class.java.simpleName, message)
}

fun Any.logWtf(message: String) {
    Log.wtf(this::class.java.simpleName, message)
}

// Does nothing.
fun Any.logD(message: () -> Any) {
}

// Does nothing.
fun Any.logE(message: () -> Any) {
}

// Does nothing.
fun logd(message: () -> Any) {
}
