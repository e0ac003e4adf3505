/*
 * Single-method callback interface that delivers a step count as an Int.
 */
package com.jallanex.pedometer.app.step.accelerometer

interface StepValuePassListener {
    /*** 用此回调函数将走的步数即时传送出去  */
    fun stepChanged(steps: Int)
}
