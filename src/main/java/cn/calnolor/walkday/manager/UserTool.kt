package cn.calnolor.walkday.manager

import cn.calnolor.walkday.tool.ListDataStep

object UserTool {
    /** Keeps a step record for the phone; ListDataStep starts a new day's from 0. */
    fun addNewUser(phone: String) {
        // The read comes first so that setBean stores the record getBean returns for this phone.
        ListDataStep.setBean(ListDataStep.getBean(phone))
    }
}
