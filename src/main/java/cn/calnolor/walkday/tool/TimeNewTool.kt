package cn.calnolor.walkday.tool

import java.text.SimpleDateFormat
import java.util.Locale

object TimeNewTool {
    /** Text in pattern as a millisecond timestamp, or null when it does not parse. */
    fun timeToTimestamp(time: String?, pattern: String): String? =
        time?.let { SimpleDateFormat(pattern, Locale.CHINA).parse(it)?.time?.toString() }
}
