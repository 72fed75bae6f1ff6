package com.drabetix.steps.rxbus

/**
 * Published to ask EmWatchDevice to request the next step and heart rate logs.
 */
class ReadLogAction
