/*
 * Stores callback_status as 0 whenever a half-screen ad video ends, whatever its status.
 */
package cn.calnolor.walkday.tool.view

import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.csj.AdHalfScreenTool4

object ResetCallbackStatusListener : AdHalfScreenTool4.OnListener {
    override fun onVideoEnd(status: Int) {
        SPUtils.putData("callback_status", 0)
    }
}
