/*
 * Checks the phone login screen. One test reaches it from MainActivity's me tab, asks the test
 * server for an SMS code, logs in with server.lastCode and checks what gets stored. The other test
 * works through each refusal, the 60 s code countdown, a wrong code, and a screen destroyed in
 * mid-countdown. Views are reached through the synthetic properties of activity_login_phone.
 */
package cn.calnolor.walkday.view

import android.view.View
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.SPUtils
import kotlinx.android.synthetic.main.activity_login_phone.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginPhoneActivityTest : AppTest() {

    @Test
    fun theMeTabsGateLogsInWithTheSmsCodeAndReopensTheHome() {
        val main = home().get()
        main.findViewById<View>(R.id.tv_me).performClick()
        val login: LoginPhoneActivity = open(startedOf(LoginPhoneActivity::class.java))
        val phone = "13970000001"
        login.ed_phone.setText(phone)
        // The agreement checkbox is ticked before asking for a code; the other test shows that
        // both the code and the login buttons refuse without it.
        login.iv_check.performClick()
        login.tv_code.performClick()
        idle()
        // While the countdown runs, the code button is disabled and its text ends with the
        // seconds-left suffix.
        assertFalse(login.tv_code.isEnabled)
        assertTrue(login.tv_code.text.endsWith("s后重新获取"))

        val service = RetrofitUtil.getRetrofitService()
        SPUtils.putData("user_agreement", "", "key")
        login.ed_code.setText(server.lastCode(phone))
        login.tv_login.performClick()
        idleFor(300)
        assertEquals(phone, SPUtils.getData("phone", ""))
        assertTrue(SPUtils.getData("token", "").isNotEmpty())
        assertNotSame(service, RetrofitUtil.getRetrofitService())
        assertTrue(SPUtils.getData("user_agreement", "", "key").isNotEmpty())
        startedOf(MainActivity::class.java)
        // Both the login screen and the original home finish once a new MainActivity is started.
        assertTrue(login.isFinishing && main.isFinishing)
    }

    @Test
    fun eachRefusalHasItsMessageTheCodeButtonWaits60sAndAWrongCodeIsRefusedAndLeavingEndsTheCountdown() {
        val screen = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup()
        val login = screen.get()
        // Types the phone, waits 700 ms of looper time, taps the code button and returns the
        // newest toast text.
        fun getCode(phone: String): CharSequence? {
            login.ed_phone.setText(phone)
            idleFor(700)
            login.tv_code.performClick()
            idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // Ten digits are refused, and so are eleven digits starting with 2.
        assertEquals("请输入正确的手机号", getCode("1397000000"))
        assertEquals("请输入正确的手机号", getCode("23970000002"))
        val phone = "13970000002"
        assertEquals("请先阅读并同意相关协议", getCode(phone))
        login.tv_login.performClick()
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast())

        login.iv_check.performClick()
        getCode(phone)
        assertFalse(login.tv_code.isEnabled)
        // After 60 s of looper time the button is enabled again.
        idleFor(60_000)
        assertTrue(login.tv_code.isEnabled)
        assertEquals("重新获取", login.tv_code.text.toString())

        // Adds one modulo 1,000,000 and pads to six digits, so the code keeps its length but never
        // matches; for example "999999" becomes "000000".
        val wrong = ((server.lastCode(phone).toInt() + 1) % 1000000).toString().padStart(6, '0')
        login.ed_code.setText(wrong)
        idleFor(700)
        login.tv_login.performClick()
        idle()
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        // A refused code stores no token.
        assertEquals("", SPUtils.getData("token", ""))

        // a screen left during a countdown is no longer counted down
        getCode(phone)
        // Destroys the screen mid-countdown; a full minute later the button is still disabled.
        screen.pause().stop().destroy()
        idleFor(60_000)
        assertFalse(login.tv_code.isEnabled)
    }
}
