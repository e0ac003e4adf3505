package com.jallanex.common.kt

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The date pattern of the server's dates. */
val timePattern = "yyyy-MM-dd"

/** This time in milliseconds as "yyyy-MM-dd HH:mm". */
fun Long.timeMillisFormat(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(this))

/** Yesterday's, today's and tomorrow's date in a SimpleDateFormat pattern. */
fun titleYesterday(pattern: String): String = dayText(-1, pattern)

fun titleToday(pattern: String): String = dayText(0, pattern)

fun titleTomorrow(pattern: String): String = dayText(1, pattern)

/** Milliseconds from now until the next midnight. */
fun timeToZero(): Long {
    val midnight = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, 1)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    return midnight.timeInMillis - System.currentTimeMillis()
}

private fun dayText(offsetDays: Int, pattern: String): String {
    val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, offsetDays) }
    return SimpleDateFormat(pattern, Locale.CHINA).format(day.time)
}
