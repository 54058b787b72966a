/*
 * Covers the own-product list, the partner product list with its unlock by reward video, and the
 * red-packet group chats, all against the test server held by AppTest. Each test starts from the
 * home screen, reaches its screen by tapping or by starting the activity the way the home screen
 * does, and checks the next started intent together with the server's visit counters read through
 * reportCount. Unlocks are kept in SPUtils per phone, so every test uses its own phone number.
 * Group chats refresh on a 1600 ms timer, so the tests advance the looper in multiples of that
 * period.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.ItemAdapter
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.GroupBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.SPUtils
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import org.jetbrains.anko.internals.AnkoInternals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToneGenerator

class ProductsTest : AppTest() {

    private fun products2(main: MainActivity): Products2Activity {
        // as MainFragment's ll_product_me row opens it (ProductMeRowClick)
        AnkoInternals.internalStartActivity(main, Products2Activity::class.java, arrayOf())
        // Opens the started intent as a running Products2Activity; the idle lets its product
        // request finish before the list is read.
        val screen = open<Products2Activity>(nextStarted()!!)
        idle()
        return screen
    }

    @Test
    fun ownProducts() {
        val main = home("13990000001").get()
        // Tapping this home row shows a reward dialog, and its reward view starts Web3Activity and
        // then ProductsActivity.
        main.findViewById<View>(R.id.ll_5349534).performClick()
        idle()
        tapIn(R.id.dialog_tv_reward)
        assertEquals(Web3Activity::class.java.name, nextStarted()!!.component!!.className)
        val products = open<ProductsActivity>(nextStarted()!!)
        idle()
        // the first product is the header card, the others the rows
        assertEquals("今日特卖1", products.findViewById<TextView>(R.id.tv_p1).text.toString())
        val rv = products.findViewById<RecyclerView>(R.id.rv_pro)
        // The list holds 5 rows besides the header card.
        assertEquals(5, rv.adapter!!.itemCount)
        // Reads the own-product visit counter for product 2 before the tap, so the check after it
        // is relative and does not depend on earlier tests.
        val uv = server.reportCount("own/ownuv#2")
        row(rv, 0).performClick()
        idle()
        assertEquals(uv + 1, server.reportCount("own/ownuv#2"))
        // Row 0 is product 2 because product 1 is the header card above the list.
        assertEquals(server.baseUrl() + "h5/product2", nextStarted()!!.getStringExtra(Web3Activity.urlKey))
        // the first Back shows the retention popup, the next closes
        products.onBackPressed()
        idle()
        dialogWith(R.id.dialog_tv_reward)
        assertFalse(products.isFinishing)
        products.onBackPressed()
        assertTrue(products.isFinishing)
    }

    @Test
    fun partnerProducts() {
        val phone = "13990000002"
        val main = home(phone).get()
        val screen = products2(main)
        val rv = screen.findViewById<RecyclerView>(R.id.rv_product_all)
        // The partner list holds 6 rows, and row 0 is laid out with its name, two tags, amount,
        // rate, term and unlock button.
        assertEquals(6, rv.adapter!!.itemCount)
        val first = row(rv, 0)
        assertEquals(listOf("合作产品1", "额度高", "放款快", "5000", "0.03%", "12期", "立即解锁"),
            listOf(R.id.tv_product_name, R.id.tv_product_type1, R.id.tv_product_type2, R.id.tv_product_amount,
                R.id.tv_product_rate, R.id.tv_product_time, R.id.tv_btn_unlock).map { first.findViewById<TextView>(it).text.toString() })
        // an open row goes straight to the partner's page
        val uv = server.reportCount("member/addpubuv#102")
        // Row 1 already shows the open label, so tapping it reports a visit for partner id 102 and
        // opens its page without a video.
        assertTrue("去拿钱" in texts(row(rv, 1)))
        row(rv, 1).performClick()
        idle()
        assertEquals(uv + 1, server.reportCount("member/addpubuv#102"))
        assertEquals(server.baseUrl() + "h5/partner2", nextStarted()!!.getStringExtra(Web3Activity.urlKey))
        // a locked row unlocks after the reward video
        row(rv, 0).performClick()
        idle()
        // Watching the reward video in the unlock dialog opens the partner page at once and stores
        // the unlock.
        tapIn(R.id.tv_btn_unlock_immediate)
        assertEquals(server.baseUrl() + "h5/partner1", nextStarted()!!.getStringExtra(Web3Activity.urlKey))
        // Each unlocked id is wrapped in # marks and stored per phone: unlocking 101 gives #101#.
        assertEquals("#101#", SPUtils.getData("unlock_all_id$phone", "", "key"))
        assertTrue("去拿钱" in texts(row(rv, 0)))
    }

    @Test
    fun partnerUnlockRules() {
        val phone = "13990000003"
        val rv = products2(home(phone).get()).findViewById<RecyclerView>(R.id.rv_product_all)
        // Taps the row and then the unlock button in the dialog that appears.
        fun unlock(pos: Int) {
            tap(row(rv, pos))
            tapIn(R.id.tv_btn_unlock_immediate)
        }
        // a skipped video leaves the row locked and opens nothing
        TTRewardVideoAd.nextEnding = 2
        unlock(0)
        assertNull(nextStarted())
        assertTrue("立即解锁" in texts(row(rv, 0)))
        // unlocking a second row keeps the first open
        unlock(0)
        unlock(2)
        // The second unlock is appended after the first: #101# followed by #103# gives #101##103#.
        assertEquals("#101##103#", SPUtils.getData("unlock_all_id$phone", "", "key"))
        assertTrue("去拿钱" in texts(row(rv, 0)) && "去拿钱" in texts(row(rv, 2)))
        started()
        // without a token the login opens and nothing is reported
        SPUtils.clearData()
        val uv = server.reportCount("member/addpubuv#102")
        row(rv, 1).performClick()
        assertEquals(LoginPhoneActivity::class.java.name, nextStarted()!!.component!!.className)
        // The visit counter is unchanged, showing that no report is sent without a token.
        assertEquals(uv, server.reportCount("member/addpubuv#102"))
    }

    /** Hbq1Activity as the home tab's activity list opens it from its 红包群 row. */
    private fun groups(main: MainActivity): Hbq1Activity {
        // Finds the title view with that text anywhere in the home window, then climbs its parents
        // to the enclosing row that holds the start button.
        val title = views(main.window.decorView).first { it.id == R.id.tv_h5_title && (it as TextView).text == "红包群" }
        var rowView = title.parent as View
        while (rowView.findViewById<View>(R.id.tv_h5_start) == null) rowView = rowView.parent as View
        rowView.findViewById<View>(R.id.tv_h5_start).performClick()
        val screen = open<Hbq1Activity>(nextStarted()!!)
        idle()
        return screen
    }

    private fun chat(groups: Hbq1Activity, pos: Int): ActivityController<Hbq2Activity> {
        row(groups.findViewById(R.id.rv_q), pos).performClick()
        val chat = Robolectric.buildActivity(Hbq2Activity::class.java, nextStarted()!!).setup()
        idle()
        return chat
    }

    /**
     * The cast assumes the adapter is an ItemAdapter of GroupBean.DataBean; the test reads its
     * items directly to find row positions by message type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun items(rv: RecyclerView) = (rv.adapter as ItemAdapter<GroupBean.DataBean>).items

    @Test
    fun redPacketGroups() {
        val groups = groups(home("13990000004").get())
        // The title shows the number of groups in brackets.
        assertEquals("红包群(3)", groups.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("步数红包群", row(groups.findViewById(R.id.rv_q), 0).findViewById<TextView>(R.id.tv_item_hbq1_title).text.toString())
        val chat = chat(groups, 1).get()
        val rv = chat.findViewById<RecyclerView>(R.id.rv_q)
        // Finds the first red packet that is still unclaimed (isGet 2), and keeps its key and cash
        // to follow it across refreshes.
        val red = items(rv).indexOfFirst { it.type == "red" && it.isGet == 2 }
        val key = items(rv)[red].redInfo
        val cash = items(rv)[red].redCash
        // Tapping the packet plays a tone, so the count of played tones goes up by exactly 1.
        val tones = ShadowToneGenerator.getPlayedTones().size
        row(rv, red).findViewById<View>(R.id.left_red_iv).performClick()
        idle()
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size)
        tapIn(R.id.open_iv)
        val prize = dialogWith(R.id.get_tv)
        // The prize dialog shows the packet's cash amount as its text.
        assertEquals(cash.toString(), prize.findViewById<TextView>(R.id.tv_jb).text.toString())
        prize.findViewById<View>(R.id.get_tv).performClick()
        idle()
        // claimed after the video; the next refresh shows it taken, and a tap opens nothing
        assertEquals(1, RetrofitUtil.getRetrofitService().getRedGroupMessages("2").blockingFirst().data.first { it.redInfo == key }.isGet)
        // One refresh period, after which the list is rebuilt from the server; the packet is
        // looked up again by its key because its position may change.
        idleFor(1600)
        val pos = items(rv).indexOfFirst { it.redInfo == key }
        assertEquals(1, items(rv)[pos].isGet)
        val shown = ShadowDialog.getShownDialogs().size
        row(rv, pos).findViewById<View>(R.id.left_red_iv).performClick()
        idle()
        // A claimed packet opens no dialog, so the count of shown dialogs stays the same.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun groupProductRow() {
        val screen = chat(groups(home("13990000005").get()), 2)
        val rv = screen.get().findViewById<RecyclerView>(R.id.rv_q)
        // the product rows stay through many refreshes
        idleFor(1600L * 8)
        val view = row(rv, items(rv).indexOfFirst { it.type == "pro" })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.product_chat_lay).visibility)
        // The product id is taken from the title by removing its fixed prefix, so a title ending
        // in 3 gives 3, which is then used for both the counter and the page URL.
        val id = view.findViewById<TextView>(R.id.pro_title_tv).text.removePrefix("今日特卖").toString()
        val uv = server.reportCount("own/ownuv#$id")
        view.findViewById<View>(R.id.product_chat_lay).performClick()
        idle()
        // reported with the product's id; the product page opens over the product list
        assertEquals(uv + 1, server.reportCount("own/ownuv#$id"))
        assertEquals(server.baseUrl() + "h5/product$id", nextStarted()!!.getStringExtra(Web3Activity.urlKey))
        // Besides the product page, ProductsActivity is started next, as the product list opened
        // behind it.
        assertEquals(ProductsActivity::class.java.name, nextStarted()!!.component!!.className)
        // leaving the chat ends its refreshes
        val shown = items(rv)
        screen.pause().stop().destroy()
        idleFor(1600L * 2)
        assertSame(shown, items(rv))
    }
}
