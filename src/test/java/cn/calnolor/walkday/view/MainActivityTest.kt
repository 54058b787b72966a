/*
 * Checks MainActivity's shell around its fragments. It covers the five bottom tabs, each showing
 * one fragment and reusing it on later visits. It also covers tab labels that hide when their
 * stored URL is empty, the switch to EmptyActivity without a network, the double back press and
 * the large toast. The last two tests run the first-start agreement dialog: accepting it stores
 * first=2 and csj_switch2=1 and opens the drink page once, while declining or cancelling it stores
 * first=1. Settings are read and written through SPUtils, mostly in its "key" store.
 */
package cn.calnolor.walkday.view

import android.content.Context
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    /**
     * Reads an int from the "key" store, or 0 when it is absent.
     */
    private fun key(name: String): Int = SPUtils.getData(name, 0, "key")

    private fun MainActivity.label(id: Int) = findViewById<TextView>(id)

    @Test
    fun tabsSwitchOneFragmentEachAndNeedLoginBeyondHome() {
        val main = home().get()
        val home = main.mainFragment!!
        assertTrue(home.isVisible)
        assertEquals(View.VISIBLE, main.label(R.id.tv_mid).visibility)
        assertEquals(View.VISIBLE, main.label(R.id.tv_dbs).visibility)
        // The cash tab label stays hidden by default.
        assertEquals(View.GONE, main.label(R.id.tv_jxj).visibility)

        main.label(R.id.tv_me).performClick()
        assertEquals(LoginPhoneActivity::class.java.name, nextStarted()!!.component!!.className)
        // A guest tapping the me tab is sent to login, and meFragment is never created.
        assertNull(main.meFragment)

        login("13950001001")
        val tabs = listOf(R.id.tv_main, R.id.tv_mid, R.id.tv_dbs, R.id.tv_jxj, R.id.tv_me)
        val shown = mutableListOf<Fragment>()
        // Visits mid, dbs, jxj, me, main, then mid, dbs, jxj, me again: nine taps, with exactly
        // one visible fragment after each.
        for (tab in tabs.drop(1) + tabs) {
            main.label(tab).performClick()
            idle()
            val visible = main.supportFragmentManager.fragments.filter { it.isVisible }
            assertEquals(1, visible.size)
            shown += visible[0]
            // Only the tapped tab's label is selected.
            assertTrue(tabs.all { main.label(it).isSelected == (it == tab) })
        }
        assertEquals(listOf(main.midFragment, main.dbsFragment, main.jxjFragment, main.meFragment, home), shown.take(5))
        // Pairs the second visit of each of the four tabs with its first visit and requires the
        // same fragment instance.
        shown.drop(5).zip(shown.take(4)).forEach { (again, first) -> assertSame(first, again) }
        // Five fragments in all, so revisits created no extra ones.
        assertEquals(5, main.supportFragmentManager.fragments.size)
    }

    @Test
    fun tabLabelsShowOnlyWithTheirStoredUrl() {
        idle()
        // An empty main_flzx hides the mid tab label.
        SPUtils.putData("main_flzx", "", "key")
        SPUtils.putData("jzk588", 1)
        val controller = home()
        val main = controller.get()
        assertEquals(View.GONE, main.label(R.id.tv_mid).visibility)
        assertEquals(View.VISIBLE, main.label(R.id.tv_dbs).visibility)
        // the new-user packet was claimed: the cash tab shows once, with its hint, which opens it
        assertEquals(View.VISIBLE, main.label(R.id.tv_jxj).visibility)
        // A jzk588 value of 1 shows the cash tab once and moves the value to 2.
        assertEquals(2, SPUtils.getData("jzk588", 0) as Int)
        login("13950001002")
        tapIn(R.id.tv_dialog_launch)
        assertTrue(main.jxjFragment!!.isVisible)

        // Emptying jixianjin hides the cash tab label on the next resume.
        SPUtils.putData("jixianjin", "", "key")
        controller.pause().resume()
        assertEquals(View.GONE, main.label(R.id.tv_jxj).visibility)
    }

    @Test
    fun withoutNetworkEmptyActivityOpens() {
        val main = home().get()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Removes the active network before the home tab is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.label(R.id.tv_main).performClick()
        assertTrue(main.isFinishing)
        assertEquals(EmptyActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun twoBackPressesWithinASecondCloseTheApp() {
        val main = home().get()
        main.onBackPressed()
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theEnlargedToastShowsItsLatestTextAlone() {
        ToastUtils.showLargeTextToast(RuntimeEnvironment.getApplication(), "一")
        ToastUtils.showLargeTextToast(RuntimeEnvironment.getApplication(), "二")
        // After two calls, the latest toast's view holds a single TextView with only the second
        // text.
        assertEquals(listOf("二"), views(ShadowToast.getLatestToast().view).filterIsInstance<TextView>().map { it.text.toString() })
    }

    @Test
    fun firstRunAgreementAcceptedStartsAdsAndTheDrinkPageWaitsForIt() {
        SPUtils.putData("csj_switch", 1, "key")
        idle()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        idle()
        val dialog = dialogWith(R.id.tv_permission)
        // No home fragment exists while the agreement is unanswered.
        assertNull(main.mainFragment)
        // the daily drink-water page does not open over the unanswered agreement
        assertTrue(started().isEmpty())

        val tips = dialog.findViewById<TextView>(R.id.tv_c)
        val links = (tips.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // Each ClickableSpan in tv_c, in order, must start one activity whose Web2Activity URL
        // equals the stored user_agreement and then the privacy_agreement value.
        assertEquals(listOf("user_agreement", "privacy_agreement").map { SPUtils.getData(it, "", "key") },
            links.map { it.onClick(tips); started().single().getStringExtra(Web2Activity.urlKey) })

        tap(dialog.findViewById(R.id.tv_permission))
        assertFalse(dialog.isShowing)
        // Accepting stores first=2 and csj_switch2=1.
        assertEquals(2, key("first"))
        assertEquals(1, key("csj_switch2"))
        assertTrue(main.mainFragment!!.isVisible)

        started()
        controller.pause().resume()
        // On the resume after accepting, a WebActivity opens with the main_hsdk URL followed by
        // "?phone=".
        val drink = started().single { it.component!!.className == WebActivity::class.java.name }
        assertTrue(drink.getStringExtra(WebActivity.urlKey)!!.startsWith(SPUtils.getData("main_hsdk", "", "key") + "?phone="))
        controller.pause().resume()
        // A second resume does not open the drink page again.
        assertTrue(started().none { it.component!!.className == WebActivity::class.java.name })
    }

    @Test
    fun agreementDeclinedOrClosedStoresOne() {
        SPUtils.putData("csj_switch", 1, "key")
        idle()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tapIn(R.id.tv_no_agree)
        assertEquals(1, key("first"))
        assertTrue(main.mainFragment!!.isVisible)

        // Resets first to 0 so that the next MainActivity shows the agreement dialog again.
        SPUtils.putData("first", 0, "key")
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        dialogWith(R.id.tv_no_agree).cancel()
        idle()
        assertEquals(1, key("first"))
        assertTrue(again.mainFragment!!.isVisible)
        // Neither declining nor cancelling sets csj_switch2.
        assertEquals(0, key("csj_switch2"))
    }
}
