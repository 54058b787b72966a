package cn.calnolor.walkday.tool

import cn.calnolor.walkday.bean.JBBean
import com.google.gson.Gson

/** The step and coin records, one JBBean per phone, kept as JSON in the "key" store. */
object ListDataStep {
    private const val KEY = "step_beans"

    /**
     * With nothing stored, "[]" parses to an empty list of records.
     */
    private fun beans(): List<JBBean> =
        Gson().fromJson(SPUtils.getData(KEY, "[]", "key"), Array<JBBean>::class.java).toList()

    /**
     * The phone's record, or a new empty one. A record last read before today starts today from
     * zero: its steps, coins and bubbles are cleared, its phone, last_time and last_system_step kept.
     */
    @JvmStatic
    fun getBean(phone: String): JBBean =
        beans().firstOrNull { it.phone == phone }?.apply {
            // Days are compared in the local time zone, so the reset falls at local midnight.
            if (TimeTool2.localDay(last_time) < TimeTool2.localDay(System.currentTimeMillis())) {
                today_step = 0
                today_display_money = 0
                today_reduce_step = 0
                today_reduce_money = 0
                data = ArrayList()
            }
        } ?: JBBean().apply {
            this.phone = phone
            data = ArrayList()
        }

    @JvmStatic
    fun setBean(bean: JBBean) {
        // Replaces any record with the same phone; the new record goes last in the list.
        SPUtils.putData(KEY, Gson().toJson(beans().filter { it.phone != bean.phone } + bean), "key")
    }
}
