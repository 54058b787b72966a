/*
 * Exercises the csj ad tools from the app's own entry points: the SDK start after consent, the
 * splash, reward videos, feed and banner slots, interstitials and the draw video.
 * TTRewardVideoAd.nextEnding chooses how the next reward video ends. Results are read from three
 * places: SPUtils' callback_status, log lines under the tag 12345, and the ad slots. A slot counts
 * as filled when it holds a TextView reading 广告.
 */
package cn.calnolor.walkday.tool.csj

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.JsInteration
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.view.ProductUtils
import cn.calnolor.walkday.view.CHBStepActivity
import cn.calnolor.walkday.view.DrawVideoActivity
import cn.calnolor.walkday.view.MainActivity
import cn.calnolor.walkday.view.QDStepActivity
import cn.calnolor.walkday.view.StartActivity
import cn.calnolor.walkday.view.WebActivity
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The ad tools of tool/csj joined from the app's start, on the ad stand-in. */
class AdToolsTest : AppTest() {

    // --- job 1: the SDK starts once, after the agreement, with the ads switch on

    @Test
    fun theSdkStartsOnlyAfterConsentWithAdsOnOncePerLaunch() {
        // The ads switch is off for the first consent.
        sdkNotStarted()
        SPUtils.putData("csj_switch", 0, "key")
        acceptAgreement()
        // Neither consent nor a fresh onCreate starts the SDK while the switch is 0.
        MyApp.instance.onCreate()
        assertEquals(0, sdkStarts())

        SPUtils.putData("csj_switch", 1, "key")
        // Setting first to 0 brings the agreement back, so it can be accepted again with the
        // switch on.
        SPUtils.putData("first", 0, "key")
        acceptAgreement()
        assertEquals(1, sdkStarts())
        assertEquals(1, SPUtils.getData<Int>("csj_switch2", 0, "key"))
        MyApp.instance.initAdSdk()
        // A second initAdSdk in the same process does not start the SDK again, because the
        // holder's flag is still set.
        assertEquals(1, sdkStarts())
        sdkNotStarted() // a later launch
        MyApp.instance.onCreate()
        // With the flag cleared, onCreate starts the SDK with no agreement dialog, which makes 2
        // starts in the log.
        assertEquals(2, sdkStarts())
    }

    // --- job 2: the splash of a later launch

    @Test
    fun laterLaunchShowsTheSplashAndSkipOpensHome() {
        // first 2 marks a later launch: the half-size splash shows and rl_start is hidden.
        SPUtils.putData("first", 2, "key")
        val start = splash(Intent())
        val half = start.findViewById<FrameLayout>(R.id.splash_container_half_size)
        assertEquals(View.VISIBLE, half.visibility)
        assertEquals(View.GONE, start.findViewById<View>(R.id.rl_start).visibility)
        assertEquals("广告", (half.getChildAt(0) as TextView).text.toString())
        // the full-screen video is only preloaded (AdFullScreenTool): the splash shows alone
        assertEquals(0, shows())
        skipButton(half).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(start.isFinishing)
    }

    @Test
    fun splashHandsOverWhenItsTimeIsUpAndOnlyFinishesWhenStartedFromTheApp() {
        SPUtils.putData("first", 2, "key")
        val start = splash(Intent())
        // After 5.5 s without a tap, the splash hands over on its own.
        idleFor(5500)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(start.isFinishing)

        // With startExtraKey true, skipping only finishes the splash and asks for no screen.
        val again = splash(Intent().putExtra(StartActivity.startExtraKey, true))
        skipButton(again.findViewById(R.id.splash_container_half_size)).performClick()
        assertTrue(again.isFinishing)
        assertNull(nextStarted())
    }

    // --- job 3: reward videos

    @Test
    fun aPageRewardVideoLeavesItsResultForThePage() {
        val web = webPageFromHome()
        val webView = web.get().findViewById<WebView>(R.id.webView)
        (shadowOf(webView).getJavascriptInterface("android") as JsInteration).startReward()
        // The result is on the page right after resume, with no further idle.
        web.pause()
        idle()
        web.resume()
        assertEquals("javascript:getStatus('1')", shadowOf(webView).lastLoadedUrl)
        assertEquals(0, callbackStatus())
    }

    @Test
    fun theCallersListenerHearsHowTheVideoEnded() {
        val screen = webPageFromHome().get()
        val heard = mutableListOf<String>()
        fun play(name: String, ending: Int) {
            // The listener is set after startReward, and the idle then plays the video to its end.
            TTRewardVideoAd.nextEnding = ending
            RewardTool.startReward(screen)
            RewardTool.setOnListener { heard += "$name $it" }
            idle()
        }
        play("earlier", 0)
        // Traced endings: 0 gives the listener 1 and callback_status 1, and 3 gives 10 with status
        // 0. Ending 2 gives 2, and ending 4 gives 4 with the load-failure toast.
        assertEquals(1, callbackStatus())
        // a video closed with no result after a completed one: its listener is not told it completed
        play("closed", 3)
        assertEquals(0, callbackStatus())
        play("skipped", 2)
        assertEquals(2, callbackStatus())
        play("failed", 4)
        assertEquals(4, callbackStatus())
        assertEquals("当前广告加载失败，请重试！", ShadowToast.getTextOfLatestToast())
        // a video the page starts sets no listener: the earlier screen's listener hears nothing of it
        (shadowOf(screen.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android") as JsInteration).startReward()
        idle()
        // a video started as soon as the last one closed, before the next one has loaded: the 4 is this caller's
        RewardTool.startReward(screen)
        RewardTool.setOnListener { heard += "last $it" }
        // runOneTask lets only the first queued step run, so the next startReward comes before
        // that video is over. The final list shows the first caller hearing 1 and the second
        // hearing 4.
        shadowOf(Looper.getMainLooper()).runOneTask()
        RewardTool.startReward(screen)
        RewardTool.setOnListener { heard += "no ad $it" }
        idle()
        assertEquals(listOf("earlier 1", "closed 10", "skipped 2", "failed 4", "last 1", "no ad 4"), heard)
    }

    // --- job 4: feed and banner slots

    /** The home tab's feed and its rules dialog's banner and feed are filled with the ads switch on only; the dialog closes. */
    @Test
    fun theHomeTabAndItsRuleDialogFillTheirSlotsOnlyWithAdsOn() {
        for (ads in listOf(0, 1)) {
            val main = home(ads = ads).get()
            assertEquals(ads == 1, hasAd(main.findViewById<FeedFrameLayout>(R.id.ffl_ad2mm).frameLayout))
            tap(main.findViewById(R.id.tv_rule))
            val dialog = dialogWith(R.id.tv_go_now)
            assertEquals(ads == 1, hasAd(dialog.findViewById<FrameLayout>(R.id.fl_csj)))
            assertEquals(ads == 1, hasAd(dialog.findViewById<FeedFrameLayout>(R.id.ffl_csj).frameLayout))
            tap(dialog.findViewById(R.id.tv_go_now))
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun theStepScreensFillTheirSlotsAndAnUnsizedBannerFitsTheScreen() {
        SPUtils.putData("csj_switch", 1, "key")
        // The stored width of 1080 px sets the banner's size.
        SPUtils.putData("screen_width", 1080, "key")
        val chb = Robolectric.buildActivity(CHBStepActivity::class.java).setup().get()
        val qd = Robolectric.buildActivity(QDStepActivity::class.java).setup().get()
        idle()
        val banner = chb.findViewById<FrameLayout>(R.id.fl_chb_1s)
        assertTrue(hasAd(banner))
        val density = chb.resources.displayMetrics.density
        // The banner width is the screen width in dp less 30, turned back into px. At density 2,
        // round(540) − 30 = 510 dp, which gives 1020.5 and then 1020 px.
        assertEquals(((Math.round(1080 / density) - 30) * density + 0.5f).toInt(), banner.getChildAt(0).layoutParams.width)
        assertTrue(hasAd(chb.findViewById<FeedFrameLayout>(R.id.ffl_chb_1s).frameLayout))
        assertTrue(hasAd(qd.findViewById<FeedFrameLayout>(R.id.ffl_qd_1s).frameLayout))
    }

    // --- job 5: interstitial and full-screen videos

    @Test
    fun homeOnlyPreloadsTheInterstitialAndTheProductDialogsCloseShowsOneThatReports() {
        val main = home(ads = 1).get()
        assertEquals(0, shows())
        // Set to 1, so the 0 read after the close shows that the interstitial cleared it.
        SPUtils.putData("callback_status", 1)
        ProductUtils.setView(main)
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogNetAd_close).performClick()
        idle()
        assertEquals(1, shows())
        assertEquals(0, callbackStatus())
    }

    @Test
    fun anInterstitialReportsItsEndOrA4WhenTheScreenIsGone() {
        val screen = webPageFromHome().get()
        val heard = mutableListOf<Int>()
        val before = shows()
        AdHalfScreenTool4.startHalfScreen(screen)
        // The first start reports 1. The second start's screen finishes before the idle, so it
        // reports 4 and never shows, leaving only one new show.
        AdHalfScreenTool4.setOnListener { heard += it }
        idle()
        AdHalfScreenTool4.startHalfScreen(screen)
        screen.finish()
        idle()
        assertEquals(listOf(1, 4), heard)
        assertEquals(before + 1, shows())
    }

    // --- job 6: draw video

    @Test
    fun aPageOpensTheDrawVideoWhichPlaysItsAd() {
        // Set to 2, so the 0 below shows that startDraw cleared it.
        SPUtils.putData("callback_status", 2)
        val webView = webPageFromHome().get().findViewById<WebView>(R.id.webView)
        (shadowOf(webView).getJavascriptInterface("android") as JsInteration).startDraw()
        idle()
        assertEquals(0, callbackStatus())
        val draw = open<DrawVideoActivity>(nextStarted()!!)
        idle()
        assertTrue(hasAd(draw.findViewById(R.id.fl_draw)))
        draw.findViewById<View>(R.id.tv_draw_close).performClick()
        assertTrue(draw.isFinishing)
    }

    // --- helpers

    /** The holder's flag lasts the JVM: each test starts from a process that has not started the SDK. */
    private fun sdkNotStarted() =
        TTAdManagerHolder::class.java.getDeclaredField("sInit").run { isAccessible = true; setBoolean(null, false) }

    /**
     * Returns -1 when the key is absent, so a missing status never passes for 0.
     */
    private fun callbackStatus(): Int = SPUtils.getData("callback_status", -1)

    /**
     * Counts SDK starts as log lines under 12345 that begin with success.
     */
    private fun sdkStarts() = ShadowLog.getLogsForTag("12345").count { it.msg.startsWith("success") }

    /** Interstitials shown (AdHalfScreenTool4 logs each); the preloads show none. */
    private fun shows() = ShadowLog.getLogsForTag("12345").count { it.msg == "插屏 show" }

    private fun acceptAgreement() {
        // MainActivity shows the agreement dialog on setup, and tv_permission is the view tapped
        // to accept it.
        idle()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        tapIn(R.id.tv_permission)
    }

    private fun splash(intent: Intent): StartActivity {
        val start = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
        // 200 ms of clock and an idle let the splash run its first steps before its views are
        // read.
        idleFor(200)
        idle()
        return start
    }

    private fun skipButton(container: FrameLayout) =
        (0 until container.childCount).map { container.getChildAt(it) }
            .first { it is TextView && it.text.startsWith("跳过") }

    /** The drink-water page MainActivity opens on its first resume of the day. */
    private fun webPageFromHome(): ActivityController<WebActivity> {
        home(ads = 1)
        // home records the intents MainActivity asked for. first throws if none of them is a
        // WebActivity.
        val intent = opened.first { it.component?.className == WebActivity::class.java.name }
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        idle()
        return web
    }

    /**
     * Only direct children are checked, so a label nested deeper does not count.
     */
    private fun hasAd(slot: FrameLayout) =
        (0 until slot.childCount).any { (slot.getChildAt(it) as? TextView)?.text?.toString() == "广告" }
}
