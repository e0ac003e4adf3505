/*
 * A callback for one counted step, with the milliseconds measured since the previous counted step.
 */
package com.jallanex.pedometer.app.step.accelerometer

interface StepCountListener {
    fun countStep(timeInterval: Long)
}
