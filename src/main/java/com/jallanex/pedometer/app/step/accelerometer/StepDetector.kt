/*
 * Turns accelerometer events into step callbacks. onSensorChanged copies the three axes, takes the
 * magnitude of the vector and passes it to detectorNewStep. detectorNewStep uses detectorWaveCrest
 * to spot a crest at the end of a run of rises, and detectorWaveCrest also records the latest
 * trough. A crest counts as a step only when at least 250 ms have passed since the last counted
 * step and its height above the trough reaches the threshold. Each counted height goes into a
 * window of four, and that window moves the threshold between fixed levels. All of this state is
 * kept in mutable fields, so events must arrive one at a time and in order.
 */
package com.jallanex.pedometer.app.step.accelerometer

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import java.util.LinkedList
import kotlin.math.sqrt

class StepDetector : SensorEventListener {
    /**
     * Receives each counted step. While this is null, steps are still detected and the threshold
     * still adapts, but nothing is reported.
     */
    private var mStepListener: StepCountListener? = null

    // 存放三轴数据
    private val ORI_VALUES = FloatArray(3)

    companion object {
        // Number of accepted crest heights kept in tempLink before the threshold is worked out
        // again from their average.
        const val VALUE_NUM = 4

        // 动态阈值需要动态的数据，这个值用于这些动态数据的阈值
        const val INITIAL_VALUE = 1.3f
    }

    private val tempValue = FloatArray(VALUE_NUM)

    /**
     * timeOfThisCrest holds the time of the last counted step, and is 0 until the first one.
     * timeOfLastCrest is copied from it at every crest, so each interval is measured from that
     * step.
     */
    private var timeOfLastCrest = 0L
    private var timeOfThisCrest = 0L
    override fun onSensorChanged(event: SensorEvent) {
        // 拿到三轴数据
        val its = ORI_VALUES.iterator()
        var index = 0
        while (its.hasNext()) {
            its.next()
            ORI_VALUES[index] = event.values[index]
            ++index
        }

        // 根号a^2 + b^2 + c^2
        val squareNew = sqrt(squareSum()).toFloat()
        detectorNewStep(squareNew)
    }

    /**
     * Previous magnitude. A value of 0 also marks that no sample has been seen yet.
     */
    private var squareLast = 0f

    /**
     * 计算加速度矢量和，利用勾股定理求即可
     *
     * @return a^2 + b^2 + c^2
     */
    private fun squareSum(): Double {
        var squareSum = 0.0
        for (value in ORI_VALUES) {
            squareSum += (value * value).toDouble()
        }
        return squareSum
    }

    private var timeOfNow: Long = 0

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun initListener(listener: StepCountListener) {
        mStepListener = listener
    }

    // 两次波峰之间的最小时间间隔，单位ms
    private var timeDifference = 250L

    // 检测步子，并开始计步
    // 1.传入sersor中的数据
    // 2.如果检测到了波峰，并且符合时间差以及阈值的条件，则判定为1步
    // 3.符合时间差条件，波峰波谷差值大于等于阈值，则将该差值纳入阈值的计算中
    private fun detectorNewStep(squareNew: Float) {
        // The first sample only seeds squareLast, since a crest needs an earlier value to compare
        // against. A magnitude of exactly 0 puts the detector back in this state, so the next
        // sample is treated as the first again.
        if (squareLast == 0f) {
            squareLast = squareNew
        } else {
            if (detectorWaveCrest(squareNew, squareLast)) {
                //波峰成立
                //更新时间
                timeOfLastCrest = timeOfThisCrest
                timeOfNow = System.currentTimeMillis()
                //波峰波谷差值
                val deltaCrest = valueOfCrest - valueOfTrough
                // Before any step, timeOfThisCrest is 0, so the first crest that is high enough
                // passes the time check and reports the full clock value as its interval.
                val deltaTime = timeOfNow - timeOfLastCrest
                if (deltaTime < timeDifference || deltaCrest < threshold) {
                    //如果波峰时间小于0.25s或者如果波峰和波谷差值小于阈值
                } else {
                    //计数
                    //更新时间
                    timeOfThisCrest = timeOfNow
                    mStepListener?.countStep(deltaTime)

                    //更新阈值
                    threshold = calculateThreshold2(deltaCrest)
                }
            }
        }
        // Stored on every path, so the next sample is compared with this one.
        squareLast = squareNew
    }

    /**
     * Rise-run state for detectorWaveCrest. countContinuousRiseLast keeps the length of the run
     * that just ended, and valueOfCrest and valueOfTrough keep the latest turning points, which
     * detectorNewStep reads.
     */
    private var countContinuousRise = 0
    private var countContinuousRiseLast = 0
    private var isRise = false
    private var isRiseLast = false
    private var valueOfCrest = 0f
    private var valueOfTrough = 0f

    /**
     * 波峰检测
     */
    private fun detectorWaveCrest(
        squareNew: Float,
        squareOld: Float
    ): Boolean {
        //根据平方根值，判断此时的状态，即平引或者波峰
        isRiseLast = isRise
        // Equal readings count as rising, so a flat stretch lengthens the run instead of ending
        // it.
        if (squareNew >= squareOld) {
            isRise = true
            countContinuousRise++
        } else {
            countContinuousRiseLast = countContinuousRise
            countContinuousRise = 0
            isRise = false
        }
        //是否波峰成立
        var isWaveCrestFounded = false
        //波峰结束
        if (!isRise && isRiseLast) {
            //连续上升次数>=2或者平方根值>=20
            if (countContinuousRiseLast >= 2 || squareOld >= 20) {
                valueOfCrest = squareOld
                isWaveCrestFounded = true
            }

            //波峰成立
        } else if (!isRiseLast && isRise) {
            //波谷
            valueOfTrough = squareOld
            //波谷成立
        }

        //返回波峰检测的结果
        return isWaveCrestFounded
    }

    /**
     * 先判断是不是满了，如果满了，先求平均，然后删除前面的，否则直接放进去
     */
    private fun calculateThreshold2(value: Float): Float {
        // Until four heights are stored, the current threshold is returned unchanged.
        var n = threshold
        // Once the window is full, the new threshold comes from the four older heights before the
        // current one is added. For example, heights of 5, 6, 4 and 5 average 5 and give 2.3.
        if (tempLink.size == VALUE_NUM) {
            n = averageValue2(tempLink)
            tempLink.removeFirst()
        }
        // Appends at the tail, so removeFirst drops the oldest height.
        tempLink.add(tempLink.size, value)
        return n
    }

    /**
     * Starting threshold, in magnitude units, used until the window first fills.
     */
    private var threshold = 2.0f
    private val tempLink = LinkedList<Float>()

    private fun averageValue2(value: LinkedList<Float>): Float {
        var valueSum = 0.0
        for (valueType in value) {
            valueSum += valueType
        }
        // The only caller passes a full list of four, so the size is never zero here.
        val tempValue = valueSum / value.size
        // Truncation picks the band. For example, an average of 7.9 becomes 7 and maps to 3.3.
        val n = tempValue.toInt()
        return (if (n in 8 until Int.MAX_VALUE) { // n>=8
            4.3
        } else if (n in 7 until 8) { // 7<=n<8
            3.3
        } else if (n in 4 until 7) { // 4<=n<7
            2.3
        } else if (n in 3 until 4) { // 3<=n<4
            2.0
        } else {
            // n<3
            1.3
        }).toFloat()
    }



}
