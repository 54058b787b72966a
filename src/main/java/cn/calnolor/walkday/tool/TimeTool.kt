package cn.calnolor.walkday.tool

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TimeTool {
    /** A millisecond timestamp as text in pattern, e.g. "HH". */
    fun timestampToTime(millis: String, pattern: String): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis.toLong()))

    /** A timestamp in seconds as text in pattern. */
    fun secondsTimestampToTime(seconds: String, pattern: String): String? = timestampToTime((seconds.toLong() * 1000).toString(), pattern)
}
