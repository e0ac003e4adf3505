package com.jallanex.common.kt

import android.os.SystemClock
import android.util.Log
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.util.Locale
import kotlin.random.Random

/** Taps needed by continuousClick. */
private const val CONTINUOUS_CLICK_COUNT = 5

/** The longest pause, in milliseconds, between two taps that still count as continuous. */
private const val CONTINUOUS_CLICK_INTERVAL = 500L

private var continuousClickCount = 0
private var lastContinuousClickTime = 0L

/**
 * Call on each tap: block runs on the fifth tap in a row when no two taps are more than half a
 * second apart; the count then starts again.
 */
fun continuousClick(block: () -> Unit) {
    val now = SystemClock.uptimeMillis()
    val gap = now - lastContinuousClickTime
    continuousClickCount = if (gap in 0..CONTINUOUS_CLICK_INTERVAL) continuousClickCount + 1 else 1
    lastContinuousClickTime = now
    if (continuousClickCount >= CONTINUOUS_CLICK_COUNT) {
        continuousClickCount = 0
        block()
    }
}

/**
 * A random amount between 0.01 and 0.30 with two decimals, e.g. "0.17".
 */
fun generateJkbMoney(): String = String.format(Locale.US, "%.2f", Random.nextInt(1, 31) / 100.0)

private val pinyinFormat = HanyuPinyinOutputFormat().apply {
    caseType = HanyuPinyinCaseType.LOWERCASE
    toneType = HanyuPinyinToneType.WITHOUT_TONE
}

/**
 * The first letter of each character in lower case: a Chinese character gives the initial of its
 * pinyin ("张三" -> "zs"), other characters are kept ("Tom" -> "tom"); spaces are dropped.
 */
fun getAllFirstLetter(text: String): String {
    val builder = StringBuilder()
    text.forEach { c ->
        if (c.isWhitespace()) return@forEach
        val pinyin = try {
            PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat)
        } catch (e: Exception) {
            null
        }
        val first = pinyin?.firstOrNull { it.isNotEmpty() }?.first()
        builder.append(first ?: c.lowercaseChar())
    }
    return builder.toString()
}

/**
 * Runs block; an exception it throws is logged and dropped.
 */
fun doWithTry(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.e("doWithTry", e.toString(), e)
    }
}
