package cn.calnolor.walkday

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import cn.calnolor.walkday.net.Constant
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.view.MainActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import cn.calnolor.walkday.net.ApiService
import java.time.Duration

/**
 * The app as its host runs it: the backend stand-in on a free loopback port, which the setting walkday.base_url
 * points at, and requests run in turn so that each answer is on the main looper when the test idles it. The main
 * looper is paused: idle() runs what is due, idleFor(ms) moves Robolectric's clock (SystemClock) and runs what
 * falls due meanwhile.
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
            // IO work runs inline on the calling thread, so a request completes at once, and its
            // observeOn step waits on the paused main looper until idle().
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        }
    }

    @After
    fun closeScreens() {
        // Every screen a test left open is closed, and idle() runs their teardown, so the next
        // test starts with none.
        ActiivtyStack.getScreenManager().clearAllActivity()
        idle()
        // This restores the service built on Constant.base_url, so a service a test set with
        // setRetrofitService doesn't reach the next test.
        RetrofitUtil.setRetrofitService(RetrofitUtil.getService(Constant.base_url, ApiService::class.java))
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The screen the app asked to open last, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The screens the app asked to open since the last look, consumed. */
    fun started(): List<Intent> = generateSequence { nextStarted() }.toList()

    /** The first screen of that class the app asked to open; the others before it are passed over. */
    fun startedOf(cls: Class<*>): Intent =
        generateSequence { nextStarted() }.firstOrNull { it.component?.className == cls.name }
            ?: throw AssertionError("${cls.simpleName} not started")

    /** Opens the screen an intent names, as the system would. */
    fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        // setup() takes the screen through create, start, resume and visible, with the intent's
        // extras in place.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A user logged in with a code from the stand-in, stored as the login screen stores it. */
    fun login(phone: String): String {
        val api = RetrofitUtil.getRetrofitService()
        // Blocking is fine on the test thread, because the trampoline scheduler runs the call
        // inline.
        val key = api.sendPhoneCode(phone, "").blockingFirst().data.verification_key
        val token = api.verifyPhoneCode(key, server.lastCode(phone), phone, "cn.calnolor.walkday", "official").blockingFirst().token
        // These are the keys the app reads: MeFragment reads phone, and ProductMeRowClick and the
        // tabs read token.
        SPUtils.putData("phone", phone)
        SPUtils.putData("token", token)
        return token
    }

    /** The screens MainActivity asked to open as [home] opened it, such as the day's drink-water page. */
    var opened = listOf<Intent>()

    /**
     * MainActivity as the start opens it for a user who accepted the agreement, logged in with [phone] unless it is
     * null, with the ads switch stored as [ads] unless it is null; the screens it asked to open are in [opened].
     */
    fun home(phone: String? = null, ads: Int? = null): ActivityController<MainActivity> {
        if (ads != null) SPUtils.putData("csj_switch", ads, "key")
        if (phone != null) login(phone)
        // This value under "key" is what makes the user one who accepted the agreement.
        SPUtils.putData("first", 2, "key")
        // Runs what login left on the main looper before the screen is built.
        idle()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // The screens started during setup are drained here, so a test's nextStarted() sees only
        // later ones.
        opened = started()
        return home
    }

    /**
     * A user's tap and the app's answer. clickWithTrigger ignores a second tap on a view within 600 ms; it times taps
     * with SystemClock.elapsedRealtime(), Robolectric's clock, so 700 ms are let pass first.
     */
    fun tap(view: View) {
        idleFor(700)
        view.performClick()
        idle()
    }

    /** The newest open dialog holding the view id. */
    fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /** A tap on the view [id] of the newest open dialog that holds it. */
    fun tapIn(id: Int) = tap(dialogWith(id).findViewById(id))

    /** A view and all views within it. */
    fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /** The texts shown within a view. */
    fun texts(view: View): List<String> = views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** The row at [position] of a list, scrolled into view and laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // scrollToPosition only asks for a layout; 20 ms of clock let it run. The !! fails if the
        // row is still not bound.
        idleFor(20)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A step screen's three stages, each pressed as soon as its 5 s lock is over (so 600 ms have passed too). */
    fun stages(screen: Activity, button: Int) {
        repeat(3) {
            // Each stage waits 5100 ms, the 5 s lock plus 100 ms, so the three stages take 15300
            // ms in all.
            idleFor(5100)
            val next = screen.findViewById<View>(button)
            // This fails the test if the stage is still locked after the wait.
            assertTrue(next.isEnabled)
            next.performClick()
            idle()
        }
    }
}
