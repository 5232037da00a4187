package com.belvibex.runtimelibrary.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 聊天消息时间显示：今天的显示 "HH:mm"，其他日期显示 "MM-dd HH:mm"。
 */
object TimeUtil {

    /** Formatted times the chat data may carry; tried in this order. */
    private val PARSE_PATTERNS = arrayOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy/MM/dd HH:mm:ss",
        "yyyy/MM/dd HH:mm"
    )

    /**
     * Accepts a Unix time in seconds (10 digits or fewer) or milliseconds, or a full date-time
     * string. Anything else, such as a bare "HH:mm" the server already formatted, is returned
     * trimmed but unchanged; null or blank gives "".
     */
    fun displayTime(time: String?): String {
        if (time == null || time.isBlank()) return ""
        val value = time.trim()
        val date = toDate(value) ?: return value

        val now = Calendar.getInstance()
        val then = Calendar.getInstance()
        then.time = date
        val isToday = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) &&
                now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)
        val pattern = if (isToday) "HH:mm" else "MM-dd HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    private fun toDate(value: String): Date? {
        if (value.all { it.isDigit() }) {
            val number = value.toLongOrNull() ?: return null
            return Date(if (value.length <= 10) number * 1000 else number)
        }
        for (pattern in PARSE_PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.getDefault())
            format.isLenient = false
            try {
                return format.parse(value) ?: continue
            } catch (e: ParseException) {
            }
        }
        return null
    }
}
