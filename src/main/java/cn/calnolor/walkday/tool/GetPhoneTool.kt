/*
 * Holds no state; each initPhonePager call starts a new LoginPhoneActivity from the given
 * activity.
 */
package cn.calnolor.walkday.tool

import android.app.Activity
import android.content.Intent
import cn.calnolor.walkday.view.LoginPhoneActivity

class GetPhoneTool {
    /** Opens the phone login. */
    fun initPhonePager(activity: Activity) {
        activity.startActivity(Intent(activity, LoginPhoneActivity::class.java))
    }
}
