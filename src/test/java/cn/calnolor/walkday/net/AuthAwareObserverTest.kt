/*
 * Opens home with a stored token that the server does not know. The app clears the token and asks
 * to relaunch MainActivity with loginKey, and that relaunch then opens the phone login.
 */
package cn.calnolor.walkday.net

import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.view.LoginPhoneActivity
import cn.calnolor.walkday.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthAwareObserverTest : AppTest() {

    @Test
    fun aSessionTheServerNoLongerKnowsLogsOutToThePhoneLogin() {
        SPUtils.putData("phone", "13900000001")
        SPUtils.putData("token", "gone")
        home()

        assertEquals("", SPUtils.getData("token", ""))
        // The relaunch is the last MainActivity request that home recorded.
        val relaunch = opened.last { it.component!!.className == MainActivity::class.java.name }
        assertTrue(relaunch.getBooleanExtra(MainActivity.loginKey, false))
        open<MainActivity>(relaunch)
        startedOf(LoginPhoneActivity::class.java)
    }
}
