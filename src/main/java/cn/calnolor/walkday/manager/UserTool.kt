package cn.calnolor.walkday.manager

import cn.calnolor.walkday.bean.JBBean
import cn.calnolor.walkday.tool.ListDataStep
import cn.calnolor.walkday.tool.TimeTool2

object UserTool {
    /** Keeps a step record for the phone; on a new day its steps and coins start again from 0. */
    fun addNewUser(phone: String) {
        var bean = ListDataStep.getBean(phone)
        if (TimeTool2().getTime() > 0) {
            bean = JBBean().apply {
                this.phone = phone
                last_time = bean.last_time
                last_system_step = bean.last_system_step
                data = ArrayList()
            }
        }
        ListDataStep.setBean(bean)
    }
}
