/*
 * Drives the home tab's reward tasks end to end: daily sign-in, floating gold bubbles, the cooling
 * red-packet list, the gate challenge, the new-user packets, the red bell and the H5 icon. Each
 * test opens MainActivity through the base class's home helper with its own phone number. It then
 * taps through dialogs and step screens, and checks both the on-screen text and the wallet read
 * back from the test server through RetrofitUtil. Child screens do not refresh the home screen
 * themselves, so any assertion on tv_jb or the bubbles comes after back().
 * signInCashDayThenRefused swaps a server setting and puts the original back in its finally block.
 */
package cn.calnolor.walkday.tool.view

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.view.AllStepActivity
import cn.calnolor.walkday.view.CGActivity
import cn.calnolor.walkday.view.CHBActivity
import cn.calnolor.walkday.view.CHBStepActivity
import cn.calnolor.walkday.view.LoginPhoneActivity
import cn.calnolor.walkday.view.MainActivity
import cn.calnolor.walkday.view.QDStepActivity
import cn.calnolor.walkday.view.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Reads a TextView inside the dialog as a String. If the id is not in the dialog, findViewById
 * yields null and reading its text throws, which fails the test.
 */
private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The home tab's task jobs, run from MainActivity by a user who accepted the agreement, with the ads switch on. */
class TasksTest : AppTest() {

    // Pausing and resuming the controller runs MainActivity's resume path again, as returning from
    // a child screen would. idle() then drains the main looper so that anything the resume posted
    // has run before the caller asserts.
    private fun back(home: ActivityController<MainActivity>) {
        home.pause().resume()
        idle()
    }

    // The type is picked at the call site and not checked, so asking for the wrong view class ends
    // in a ClassCastException at the use.
    private fun <T : View> ActivityController<MainActivity>.view(id: Int): T = get().findViewById(id)

    // blockingFirst waits for the server's first answer, so wallet assertions compare against the
    // server-side balance and not against what the UI last showed.
    private fun wallet() = RetrofitUtil.getRetrofitService().getWallet().blockingFirst().data

    // Lists every child of rl_con1 in layout order, both TextView bubbles and ImageView icons;
    // callers filter by type.
    private fun floating(home: ActivityController<MainActivity>) =
        home.view<RelativeLayout>(R.id.rl_con1).let { box -> (0 until box.childCount).map { box.getChildAt(it) } }

    private fun tap(dialog: Dialog, id: Int) = tap(dialog.findViewById<View>(id))

    @Test
    fun dailySignIn() {
        val home = home("13958000001", ads = 1)
        tap(home.view<View>(R.id.qd_new_go))
        val week = dialogWith(R.id.img_get_dia_show_big3)
        assertEquals("100金币", week.text(R.id.tv_sign_award_select_item_sign_qd_big1))
        tap(week, R.id.img_get_dia_show_big3)
        // Tapping the week dialog's button must have started QDStepActivity; if nothing was
        // started, the !! fails here.
        val screen = open<QDStepActivity>(nextStarted()!!)
        // Before any stage is watched, the hint asks for two more videos to exchange the 100-coin
        // prize.
        assertEquals("再观看 2 个视频可兑换100金币", screen.findViewById<TextView>(R.id.tv_qd_new_2).text.toString())
        stages(screen, R.id.tv_qd_new_next)
        val reward = dialogWith(R.id.tv_sure_view_qd_big3_dia)
        assertEquals("+100金币", reward.text(R.id.tv_money_view_qd_big3_dia))
        tap(reward, R.id.tv_sure_view_qd_big3_dia)
        assertTrue(screen.isFinishing)
        back(home)
        // The home coin count reads 100 only because back() re-ran the resume path after the step
        // screen finished.
        assertEquals("100", home.view<TextView>(R.id.tv_jb).text.toString())

        // a four-digit prize: the third stage keeps the hint whole and shows the reward once
        val big = open<QDStepActivity>(Intent(home.get(), QDStepActivity::class.java).putExtra(QDStepActivity.coinKey, 1000))
        stages(big, R.id.tv_qd_new_next)
        assertEquals("可兑换1000金币", big.findViewById<TextView>(R.id.tv_qd_new_2).text.toString())
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it.findViewById<View>(R.id.tv_sure_view_qd_big3_dia) != null })
    }

    /** A red-envelope day goes to the step screen in 元 and pays cash; a second sign-in that day is refused. */
    @Test
    fun signInCashDayThenRefused() {
        val prizes = server.settings.signPrizes
        // copyOf keeps the server's original array untouched while the first day's prize is
        // changed to a cash value.
        server.settings.signPrizes = prizes.copyOf().also { it[0] = "0.3元" }
        try {
            val home = home("13958000002", ads = 1)
            tap(home.view<View>(R.id.qd_new_go))
            val week = dialogWith(R.id.img_get_dia_show_big3)
            assertEquals("+0.3元", week.text(R.id.tv_sign_award_select_item_sign_qd_big1))
            tap(week, R.id.img_get_dia_show_big3)
            val screen = open<QDStepActivity>(nextStarted()!!)
            stages(screen, R.id.tv_qd_new_next)
            val reward = dialogWith(R.id.tv_sure_view_qd_big3_dia)
            assertEquals("+0.3元", reward.text(R.id.tv_money_view_qd_big3_dia))
            tap(reward, R.id.tv_sure_view_qd_big3_dia)
            // Cash goes to the withdraw field, not to the coin balance; as it is a double, it is
            // compared within 1e-9.
            assertEquals(0.3, wallet().withdraw, 1e-9)

            tap(home.view<View>(R.id.qd_new_go))
            val again = dialogWith(R.id.img_get_dia_show_big3)
            // The second tap shows the same week dialog, now reporting one day signed in a row.
            assertEquals("已经连续签到 1 天", again.text(R.id.tv_days_dia_sign_big3))
            tap(again, R.id.img_get_dia_show_big3)
            assertEquals("今日已签到", ShadowToast.getTextOfLatestToast())
            // On a refused sign-in no step screen is started.
            assertNull(nextStarted())
        } finally {
            // Puts back the original array, so later tests see the default prizes even if an
            // assertion above failed.
            server.settings.signPrizes = prizes
        }
    }

    @Test
    fun floatingGold() {
        val home = home("13958000003", ads = 1)
        val bubbles = floating(home).filterIsInstance<TextView>()
        // Two bubbles of 50 coins each start on the home screen.
        assertEquals(listOf("50", "50"), bubbles.map { it.text.toString() })
        tap(bubbles[0])
        val offer = dialogWith(R.id.tv_sub)
        assertEquals("观看完整视频额外获得50金币", offer.text(R.id.tv_money))
        tap(offer, R.id.tv_sub) // the reward video plays, then the claim
        val got = dialogWith(R.id.tv_sub)
        assertEquals("+50金币", got.text(R.id.tv_money))
        // The first claim credits 50 before any doubling is offered.
        assertEquals(50, wallet().balance)
        tap(got, R.id.tv_sub) // a second video doubles it
        val doubled = dialogWith(R.id.tv_sub)
        assertEquals("+100金币", doubled.text(R.id.tv_money))
        assertEquals("收入囊中", doubled.text(R.id.tv_sub))
        // After doubling the wallet holds 100, so doubling added a second 50 rather than another
        // 100.
        assertEquals(100, wallet().balance)
        back(home)
        assertEquals("100", home.view<TextView>(R.id.tv_jb).text.toString())
        // the claimed slot cools down; the other bubble stays
        assertEquals(1, floating(home).filterIsInstance<TextView>().size)
    }

    /** On channel "ohuawei" the step screen CHBStepActivity stands in for each reward video. */
    @Test
    fun floatingGoldOnHuawei() {
        val app = RuntimeEnvironment.getApplication()
        // The channel is written into the shadow package's metadata before home(), so the activity
        // has it from its first start.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("CHANNEL", "ohuawei")
        val home = home("13958000004", ads = 1)
        tap(floating(home).filterIsInstance<TextView>()[0])
        tapIn(R.id.tv_sub)
        val first = open<CHBStepActivity>(nextStarted()!!)
        stages(first, R.id.tv_chbs)
        // The first step screen's stages alone credit the first 50 coins.
        assertEquals(50, wallet().balance)
        tapIn(R.id.tv_sub)
        // Tapping the claim dialog's button finishes the first step screen and starts a second one
        // for the doubling.
        assertTrue(first.isFinishing)
        val second = open<CHBStepActivity>(nextStarted()!!)
        stages(second, R.id.tv_chbs)
        assertEquals("+100金币", dialogWith(R.id.tv_sub).text(R.id.tv_money))
        assertEquals(100, wallet().balance)
    }

    /** With the ads switch off a bubble pays at once, and the ad-gated rows and the red bell stay away. */
    @Test
    fun adsOff() {
        val home = home("13958000010", ads = 0)
        assertEquals(View.GONE, home.view<View>(R.id.ll_cg).visibility)
        assertEquals(View.GONE, home.view<View>(R.id.ll_chb).visibility)
        // No dialog holding the bell's open button was ever shown.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.open) != null })
        tap(floating(home).filterIsInstance<TextView>()[0])
        // With ads off, the claim dialog is found by textView48 instead of tv_sub.
        assertEquals("+50金币", dialogWith(R.id.textView48).text(R.id.tv_money))
        assertEquals(50, wallet().balance)
        assertEquals(1, floating(home).filterIsInstance<TextView>().size)
    }

    @Test
    fun coolingRedPacket() {
        val home = home("13958000005", ads = 1)
        // Taps the first row of the red-packet list rv_hb.
        tap(row(home.view(R.id.rv_hb), 0))
        val gift = dialogWith(R.id.tvCG)
        assertEquals("10", gift.text(R.id.tvNum))
        tap(gift, R.id.tvCG) // the reward video plays, then the claim
        // The claim after the first video credits 10 coins; the next dialog offers 20 in total.
        assertEquals(10, wallet().balance)
        val got = dialogWith(R.id.tvCG)
        assertEquals("20", got.text(R.id.tvNum))
        tap(got, R.id.tvCG) // doubling goes through the red-packet step screen
        val screen = open<CHBActivity>(nextStarted()!!)
        stages(screen, R.id.tv_chb)
        assertTrue(screen.isFinishing)
        assertEquals("收入囊中", dialogWith(R.id.tvCG).text(R.id.tvCG))
        // After the red-packet step screen the wallet holds 20, so the double added 10 more.
        assertEquals(20, wallet().balance)
        back(home)
        assertEquals("20", home.view<TextView>(R.id.tv_jb).text.toString())
        // the claimed packet is done for the day, the others cool down with a countdown
        val claimed = row(home.view(R.id.rv_hb), 0)
        assertEquals("已领取", claimed.findViewById<TextView>(R.id.tv).text.toString())
        // The next packet shows its countdown view tvTime while it cools down.
        assertEquals(View.VISIBLE, row(home.view(R.id.rv_hb), 1).findViewById<View>(R.id.tvTime).visibility)
        tap(claimed)
        assertEquals("今日领取完毕，请明日再来", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gateChallenge() {
        val home = home("13958000006", ads = 1)
        tap(row(home.view(R.id.rv_cg), 0))
        val start = dialogWith(R.id.tv_sub)
        assertEquals("第一关", start.text(R.id.tv_title))
        assertEquals("+50金币", start.text(R.id.tv_jb))
        assertEquals("开始闯关", start.text(R.id.tv_sub))
        tap(start, R.id.tv_sub)
        val gate = open<CGActivity>(nextStarted()!!)
        stages(gate, R.id.tv_cg)
        // Passing the first gate credits 50 before the double is offered.
        assertEquals(50, wallet().balance)
        val passed = dialogWith(R.id.tv_sub)
        assertEquals("双倍奖励", passed.text(R.id.tv_sub))
        tap(passed, R.id.tv_sub)
        assertTrue(gate.isFinishing)
        // The double runs through a second CGActivity that the passed dialog's button starts.
        val again = open<CGActivity>(nextStarted()!!)
        stages(again, R.id.tv_cg)
        assertEquals("开心收下", dialogWith(R.id.tv_sub).text(R.id.tv_sub))
        assertEquals(100, wallet().balance)
        // Waits 3.1 s of looper time, after which the second gate screen is expected to have
        // finished on its own.
        idleFor(3100)
        assertTrue(again.isFinishing)
        back(home)
        assertEquals("100", home.view<TextView>(R.id.tv_jb).text.toString())
        // Row 0 is now marked passed and row 1 becomes the current gate.
        assertEquals("已通关", row(home.view(R.id.rv_cg), 0).findViewById<TextView>(R.id.problem).text.toString())
        assertEquals("当前关卡", row(home.view(R.id.rv_cg), 1).findViewById<TextView>(R.id.problem).text.toString())
    }

    @Test
    fun newUserPackets() {
        // These static flags outlive a single test in the same JVM, so they are cleared before
        // home() lets both packet dialogs show.
        HB588Utils.isDisplay = false // as in a new process
        Xrl288Utils.isDisplay = false
        val home = home("13958000007", ads = 1)
        tapIn(R.id.confirm)
        val screen = open<AllStepActivity>(nextStarted()!!)
        stages(screen, R.id.tv_qd_new_next)
        tapIn(R.id.tv_confirm)
        assertTrue(screen.isFinishing)
        back(home)
        // The first packet shows 5.88 on the home tab.
        assertEquals("5.88", home.view<TextView>(R.id.tv_money).text.toString())
        dialogWith(R.id.tv_dialog_launch) // the cash tab's invitation, once

        // the next start offers the 2.88 packet
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        tapIn(R.id.tv_get)
        val second = open<AllStepActivity>(nextStarted()!!)
        stages(second, R.id.tv_qd_new_next)
        val packet = dialogWith(R.id.money)
        assertEquals("2.88", packet.text(R.id.money))
        tap(packet, R.id.tv_get)
        assertTrue(second.isFinishing)
        // Both packets go to withdraw: 5.88 + 2.88 = 8.76, compared within 1e-9.
        assertEquals(8.76, wallet().withdraw, 1e-9)
    }

    @Test
    fun redBell() {
        val home = home("13958000008", ads = 1)
        tapIn(R.id.open)
        // The bell dialog holds the countdown view time_daojishi; its open button starts the step
        // screen.
        tap(dialogWith(R.id.time_daojishi), R.id.open)
        val screen = open<AllStepActivity>(nextStarted()!!)
        stages(screen, R.id.tv_qd_new_next) // the bell's 5 s countdown ends meanwhile and opens nothing more
        assertNull(nextStarted())
        val prize = dialogWith(R.id.num_hb)
        // The prize text is parsed as a Long, so any text that is not a whole number fails here.
        val coins = prize.text(R.id.num_hb).toLong()
        assertEquals(coins, wallet().balance)
        tap(prize, R.id.open)
        val double = open<AllStepActivity>(nextStarted()!!)
        stages(double, R.id.tv_qd_new_next)
        assertNull(nextStarted())
        val doubled = dialogWith(R.id.num_hb)
        // The doubled dialog formats its number with ".0"; for example 30 coins shows "60.0".
        assertEquals("${coins * 2}.0", doubled.text(R.id.num_hb))
        tap(doubled, R.id.open)
        assertTrue(double.isFinishing)
        // The doubled balance is checked only after 3.1 s of looper time.
        idleFor(3100)
        assertEquals(coins * 2, wallet().balance)
    }

    @Test
    fun h5Icon() {
        val home = home("13958000009", ads = 1)
        // single() demands exactly one ImageView whose drawable was made from ic_main_four_1.
        val icon = floating(home).filterIsInstance<ImageView>()
            .single { shadowOf(it.drawable).createdFromResId == R.mipmap.ic_main_four_1 }
        // Visit reports are counted on the server under the key used/censusuv#1.
        val seen = server.reportCount("used/censusuv#1")
        tap(icon)
        val token = SPUtils.getData("token", "")
        // The web screen gets the server base URL plus h5/dzp, with the user's phone and stored
        // token as query parameters.
        assertEquals("${server.baseUrl()}h5/dzp?phone=13958000009&token=$token", nextStarted()!!.getStringExtra(WebActivity.urlKey))
        assertEquals(seen + 1, server.reportCount("used/censusuv#1"))
        // the next resume's icon, tapped before its activity arrives, opens nothing
        home.pause().resume()
        // After the new resume, the icon has no drawable yet; it is clicked directly, and no
        // screen may open.
        floating(home).filterIsInstance<ImageView>().single { it.drawable == null }.performClick()
        assertNull(nextStarted())
    }

    /** Without a token each task opens the phone login instead. */
    @Test
    fun guestsLogInFirst() {
        // With no phone given, no token is stored.
        val home = home(ads = 1)
        // Collects the sign-in button, the first row of each task list and every floating child,
        // icons included.
        val taps = listOf(home.view<View>(R.id.qd_new_go), row(home.view(R.id.rv_hb), 0), row(home.view(R.id.rv_cg), 0)) +
            floating(home)
        for (view in taps) {
            tap(view)
            assertEquals(LoginPhoneActivity::class.java.name, nextStarted()!!.component!!.className)
        }
    }
}
