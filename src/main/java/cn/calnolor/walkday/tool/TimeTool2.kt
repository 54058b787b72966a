package cn.calnolor.walkday.tool

import java.util.TimeZone

class TimeTool2 {
    /** Days from the stored phone's last step reading to today: 0 on the same day. */
    fun getTime(): Int {
        val last = ListDataStep.getBean(SPUtils.getData("phone", "123")).last_time
        return (localDay(System.currentTimeMillis()) - localDay(last)).toInt()
    }

    companion object {
        /** Days since the epoch in the local time zone. */
        fun localDay(millis: Long): Long = (millis + TimeZone.getDefault().getOffset(millis)) / (24 * 3600 * 1000L)
    }
}
