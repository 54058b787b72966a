/*
 * Identical reset to ResetCallbackStatusListener; showView2 installs this one, and status goes
 * unused.
 */
package cn.calnolor.walkday.tool.view

import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.csj.AdHalfScreenTool4

object ResetCallbackStatusListener2 : AdHalfScreenTool4.OnListener {
    override fun onVideoEnd(status: Int) {
        SPUtils.putData("callback_status", 0)
    }
}
