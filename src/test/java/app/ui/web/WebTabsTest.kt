/*
 * Drives MainActivity's web tabs under Robolectric against the backend server started by AppTest.
 * It checks each tab through the shadow WebView's last URL, clients and history. The helpers run
 * in a fixed order: webHome first sets up the activity, then tab opens a tab and returns its
 * WebView, and watchVideo fires the page's reward call. watchVideo also pauses and resumes the
 * activity so the result reaches the page.
 */
package app.ui.web

import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.tool.JsInteration
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.view.MainActivity
import cn.calnolor.walkday.view.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The three web tabs of MainActivity (main_flzx, inbiaosai, jixianjin) for a logged-in user who accepted the agreement. */
class WebTabsTest : AppTest() {
    /**
     * Each tab's view id is paired with its page's path key. The order must match the dialog list
     * in the first test, which uses the same index.
     */
    private val tabs = listOf(R.id.tv_mid to "main_flzx", R.id.tv_dbs to "inbiaosai", R.id.tv_jxj to "jixianjin")

    /** The home of a user who took the 5.88 packet, so that the jixianjin tab shows. */
    private fun webHome(phone: String): ActivityController<MainActivity> {
        // Written before home() builds MainActivity. tab() then asserts the jixianjin tab is
        // visible.
        SPUtils.putData("jzk588", 2)
        return home(phone)
    }

    private fun tab(main: MainActivity, id: Int): WebView {
        assertEquals(View.VISIBLE, main.findViewById<View>(id).visibility)
        main.findViewById<View>(id).performClick()
        idle()
        // single fails unless exactly one fragment is visible, so a switch that leaves the
        // previous tab showing breaks here.
        return main.supportFragmentManager.fragments.single { it.isVisible }.requireView().findViewById(R.id.webView)
    }

    /** The page's android.startReward(); the video's screen covers MainActivity until it closes. */
    private fun watchVideo(web: WebView, controller: ActivityController<MainActivity>) {
        (shadowOf(web).getJavascriptInterface("android") as JsInteration).startReward()
        idle()
        // The second idle runs anything the resume posted, before the test reads the page's last
        // URL.
        controller.pause().resume()
        idle()
    }

    @Test
    fun eachWebTabShowsItsPageWithTheLoadingDialogUntil100AndHandsItTheVideoResult() {
        val controller = webHome("13960000101")
        val main = controller.get()
        // These are lambdas, so each fragment is read only after its tab was clicked and the
        // fragment exists.
        val dialogs = listOf({ main.midFragment!!.progressDialog }, { main.dbsFragment!!.progressDialog }, { main.jxjFragment!!.progressDialog })
        for ((i, t) in tabs.withIndex()) {
            val (id, key) = t
            val web = tab(main, id)
            // The expected URL carries the phone and the token that login stored, for example
            // h5/main_flzx?phone=13960000101&token=<stored token>.
            val page = "${server.baseUrl()}h5/$key?phone=13960000101&token=${SPUtils.getData("token", "")}"
            assertEquals(page, shadowOf(web).lastLoadedUrl)
            val dialog = dialogs[i]()!!
            assertTrue(dialog.isShowing)
            assertEquals("file:///android_asset/demo/data.html", shadowOf(dialog.findViewById<WebView>(R.id.wv_loading)).lastLoadedUrl)
            val root = web.parent as View
            // At 99 the bar shows 99 and the dialog stays open. Only 100 closes the dialog and
            // hides the bar.
            shadowOf(web).webChromeClient.onProgressChanged(web, 99)
            assertEquals(99, root.findViewById<ProgressBar>(R.id.pb_p2).progress)
            assertTrue(dialog.isShowing)
            shadowOf(web).webChromeClient.onProgressChanged(web, 100)
            assertFalse(dialog.isShowing)
            assertEquals(View.GONE, root.findViewById<View>(R.id.pb_p2).visibility)
            // the header fades in with the scroll and is hidden again at the top
            web.scrollTo(0, 100)
            // A 100 px scroll gives alpha 0.5; back at 0 it is 0.
            assertEquals(0.5f, root.findViewById<View>(R.id.rl_top).alpha)
            web.scrollTo(0, 0)
            assertEquals(0f, root.findViewById<View>(R.id.rl_top).alpha)

            val client = shadowOf(web).webViewClient
            // A tel: link starts an intent with that URI and returns true. The tab's own page
            // returns false, so the WebView loads it. Another h5 page returns true and opens
            // WebActivity with the URL under urlKey.
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"))
            assertEquals(Uri.parse("tel:10086"), nextStarted()!!.data)
            assertFalse(client.shouldOverrideUrlLoading(web, page))
            assertTrue(client.shouldOverrideUrlLoading(web, "${server.baseUrl()}h5/dzp"))
            val away = nextStarted()!!
            assertEquals(WebActivity::class.java.name, away.component!!.className)
            assertEquals("${server.baseUrl()}h5/dzp", away.getStringExtra(WebActivity.urlKey))

            // Two history entries let the page go back, so Back calls goBack once instead of
            // reaching the activity.
            shadowOf(web).pushEntryToHistory(page)
            shadowOf(web).pushEntryToHistory("${server.baseUrl()}h5/dzp")
            main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertEquals(1, shadowOf(web).goBackInvocations)

            watchVideo(web, controller)
            // The page gets the result, and callback_status is 0 again afterwards.
            assertEquals("javascript:getStatus('1')", shadowOf(web).lastLoadedUrl)
            assertEquals(0, SPUtils.getData("callback_status", 0) as Int)
        }
        assertFalse(main.isFinishing)
    }

    @Test
    fun onlyBackReachesTheTabAndOnlyTheShownTabTakesTheVideoResult() {
        val controller = webHome("13960000103")
        val main = controller.get()
        val first = tab(main, R.id.tv_mid)
        // a volume key is no Back: nothing goes back and the exit hint stays away
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        assertNull(ShadowToast.getTextOfLatestToast())
        // Back on the page's first entry falls through to the activity's twice-to-exit
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再次点击关闭应用", ShadowToast.getTextOfLatestToast())

        // a listener another screen's video left behind, and a hidden tab, don't take the shown page's result
        var homeListener = 0
        // Counts any call to a listener registered before the dbs tab's video.
        RewardTool.setOnListener { homeListener++ }
        val shown = tab(main, R.id.tv_dbs)
        watchVideo(shown, controller)
        assertEquals("javascript:getStatus('1')", shadowOf(shown).lastLoadedUrl)
        // The hidden main_flzx page still shows its own page URL, so no getStatus call was sent to
        // it.
        assertTrue(shadowOf(first).lastLoadedUrl.startsWith("${server.baseUrl()}h5/main_flzx?"))
        assertEquals(0, homeListener)
    }
}
