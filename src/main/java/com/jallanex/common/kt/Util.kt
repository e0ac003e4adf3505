package com.jallanex.common.kt

import android.os.SystemClock
import android.util.Log
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import java.util.Locale
import kotlin.random.Random

private var continuousClickCount = 0
private var lastContinuousClickTime = 0L

/** Call on each tap: block runs on the fifth tap in a row with at most half a second between taps. */
fun continuousClick(block: () -> Unit) {
    val now = SystemClock.uptimeMillis()
    continuousClickCount = if (now - lastContinuousClickTime <= 500) continuousClickCount + 1 else 1
    lastContinuousClickTime = now
    if (continuousClickCount >= 5) {
        continuousClickCount = 0
        block()
    }
}

/** A random amount from 0.01 to 0.30, e.g. "0.17". */
fun generateJkbMoney(): String = String.format(Locale.US, "%.2f", Random.nextInt(1, 31) / 100.0)

private val pinyinFormat = HanyuPinyinOutputFormat().apply {
    caseType = HanyuPinyinCaseType.LOWERCASE
    toneType = HanyuPinyinToneType.WITHOUT_TONE
}

/**
 * The first letter of each character in lower case, of its pinyin for a Chinese one ("张三" -> "zs",
 * "Tom" -> "tom"); spaces are dropped.
 */
fun getAllFirstLetter(text: String): String = text.filterNot { it.isWhitespace() }.map { c ->
    PinyinHelper.toHanyuPinyinStringArray(c, pinyinFormat)?.firstOrNull()?.firstOrNull() ?: c.lowercaseChar()
}.joinToString("")

/** Runs block; an exception it throws is logged and dropped. */
fun doWithTry(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.e("doWithTry", e.toString(), e)
    }
}
