/*
 * Checks ProductTool and the product screens against the backend. It covers the product page's
 * exit dialog, the dialog's product count, where a guest is sent, and the unlock list that SPUtils
 * keeps per phone.
 */
package cn.calnolor.walkday.tool

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.tool.view.ProductUtils
import cn.calnolor.walkday.view.LoginPhoneActivity
import cn.calnolor.walkday.view.ProductsActivity
import cn.calnolor.walkday.view.Web3Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class ProductToolTest : AppTest() {

    /** A product page as a product list row opens it. */
    private fun productPage(): Web3Activity {
        val products = Robolectric.buildActivity(ProductsActivity::class.java).setup().get()
        idle()
        // Row 0 exists only after the idle lets the list's fetch arrive. Its click asks for a
        // Web3Activity, which open then builds.
        row(products.findViewById(R.id.rv_pro), 0).performClick()
        val page = open<Web3Activity>(nextStarted()!!)
        idle()
        return page
    }

    @Test
    fun exitDialogFromProductPage() {
        login("13990000011")
        val page = productPage()
        page.onBackPressed()
        idle()
        val dialog = dialogWith(R.id.tv_go)
        // The product id is the title text after the 今日特卖 prefix. It keys both the report counter
        // and the next page's URL.
        val id = dialog.findViewById<TextView>(R.id.tv_title).text.removePrefix("今日特卖").toString()
        val uv = server.reportCount("own/ownuv#$id")
        dialog.findViewById<View>(R.id.tv_go).performClick()
        idle()
        // the offered product is reported and its page takes this one's place
        assertEquals(uv + 1, server.reportCount("own/ownuv#$id"))
        assertEquals(server.baseUrl() + "h5/product$id", nextStarted()!!.getStringExtra(Web3Activity.urlKey))
        assertTrue(page.isFinishing)
    }

    @Test
    fun productDialogsShowFourOfTheSixProductsEachTime() {
        val activity = Robolectric.buildActivity(ProductsActivity::class.java).setup().get()
        val tool = ProductTool {}
        // Reads the newest dialog that holds a recycler, so each check sees the latest display.
        fun shown() = dialogWith(R.id.recycler).findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount
        repeat(2) { tool.displayProduct(activity); idle() }
        assertEquals(4, shown())
        // also after an exit prompt's fetch took all six
        tool.getData(2, activity)
        idle()
        tool.displayProduct4(activity)
        idle()
        assertEquals(4, shown())
    }

    @Test
    fun productDialogSendsGuestToLogin() {
        // There is no login here, so the reward tap in the product dialog comes from a guest.
        ProductUtils.setView(home().get())
        idle()
        tapIn(R.id.dialog_tv_reward)
        assertEquals(LoginPhoneActivity::class.java.name, nextStarted()!!.component!!.className)
        // Nothing else was started after the login screen.
        assertNull(nextStarted())
    }

    @Test
    fun unlockedIdsPerPhone() {
        val bean = Product2Bean.DataBean()
        bean.id = 1
        bean.is_lock = 1
        SPUtils.putData("phone", "13990000012")
        // The unlocked ids live under a key ending in the phone, as #id# segments.
        SPUtils.putData("unlock_all_id13990000012", "#12#", "key")
        // "#12#" does not unlock id 1
        assertTrue(ProductTool {}.isLocked(bean))
        bean.id = 12
        // #12# contains #12#, so id 12 opens. The other phone has no entry, so the product is
        // locked again. With is_lock 0, it opens for any phone.
        assertFalse(ProductTool {}.isLocked(bean))
        SPUtils.putData("phone", "13990000013")
        assertTrue(ProductTool {}.isLocked(bean))
        bean.is_lock = 0
        assertFalse(ProductTool {}.isLocked(bean))
    }
}
