package unnamed

import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.view.LoginPhoneActivity
import cn.calnolor.walkday.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AuthAwareObserverTest : AppTest() {

    @Test
    fun aSessionTheServerNoLongerKnowsLogsOutToThePhoneLogin() {
        SPUtils.putData("first", 2, "key")
        SPUtils.putData("phone", "13900000001")
        SPUtils.putData("token", "gone")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()

        assertEquals("", SPUtils.getData("token", ""))
        val relaunch = generateSequence { nextStarted() }.last { it.component!!.className == MainActivity::class.java.name }
        assertTrue(relaunch.getBooleanExtra(MainActivity.loginKey, false))
        open<MainActivity>(relaunch)
        assertTrue(generateSequence { nextStarted() }.any { it.component!!.className == LoginPhoneActivity::class.java.name })
    }
}
