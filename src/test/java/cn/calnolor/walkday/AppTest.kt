package cn.calnolor.walkday

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import cn.calnolor.walkday.net.Constant
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.SPUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ApiService
import java.time.Duration

/**
 * The app as its host runs it: the backend stand-in on a free loopback port, which the setting walkday.base_url
 * points at, and requests run in turn so that each answer is on the main looper when the test idles it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            if (!::server.isInitialized) server = BackendServer.start(0)
            // a test class with its own sandbox has its own stand-in: the setting names this one
            System.setProperty("walkday.base_url", server.baseUrl())
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        }
    }

    @After
    fun closeScreens() {
        ActiivtyStack.getScreenManager().clearAllActivity()
        idle()
        RetrofitUtil.setRetrofitService(RetrofitUtil.getService(Constant.base_url, ApiService::class.java))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The screen the app asked to open last, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Opens the screen an intent names, as the system would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A user logged in with a code from the stand-in, stored as the login screen stores it. */
    fun login(phone: String): String {
        val api = RetrofitUtil.getRetrofitService()
        val key = api.sendPhoneCode(phone, "").blockingFirst().data.verification_key
        val token = api.verifyPhoneCode(key, server.lastCode(phone), phone, "cn.calnolor.walkday", "official").blockingFirst().token
        SPUtils.putData("phone", phone)
        SPUtils.putData("token", token)
        return token
    }
}
