/*
 * Walks the wallet screens reached from the home tab for a logged-in test user. The user's coins,
 * Alipay binding and withdrawals are set up directly through the API service, and the test then
 * checks what each screen shows and where its links lead. follow() taps a view and opens the
 * screen that the tap started, so chains such as home, wallet and withdrawal are built one screen
 * at a time. Dialog checks always read ShadowDialog's latest dialog, so each step has to inspect
 * its dialog before the next tap opens another.
 */
package cn.calnolor.walkday.view

import android.app.Activity
import android.app.Dialog
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.net.RetrofitUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The gold wallet, withdrawal, red-packet wallet and withdrawal records, each reached from the home tab. A tall
 * screen lays out every row of the grids.
 */
@Config(qualifiers = "h1600dp")
class WalletActivityTest : AppTest() {
    /**
     * A getter, so getRetrofitService() is called on each use rather than once when the test
     * object is built.
     */
    private val api get() = RetrofitUtil.getRetrofitService()

    /** Coins collected as the home tab's collect does. */
    private fun collect(coins: Int) = api.collectStats("index", "$coins").blockingFirst()

    /** Taps [link] on [from] and opens the screen it starts. */
    private fun <T : Activity> follow(from: Activity, link: Int): T {
        // started() is called before the tap, and nextStarted() afterwards must yield the intent
        // that the tap produced. The !! throws a NullPointerException when the tap started
        // nothing.
        started()
        tap(from.findViewById(link))
        val screen = open<T>(nextStarted()!!)
        idle()
        return screen
    }

    /**
     * Only the most recent dialog is reachable here, so once a tap opens a new dialog the earlier
     * one can no longer be inspected through this helper.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Fills and confirms the Alipay binding dialog. */
    private fun bind(name: String, account: String) {
        // Works on whatever dialog is latest, so it must be called right after the tap that opens
        // the binding dialog.
        val d = dialog()
        d.findViewById<EditText>(R.id.et_zfb_name).setText(name)
        d.findViewById<EditText>(R.id.et_zfb_account).setText(account)
        tap(d.findViewById(R.id.tv_zfb_ok))
    }

    @Test
    fun goldWallet() {
        login("13980000001")
        collect(3000)
        val main = home().get()
        val wallet = follow<WalletActivity>(main, R.id.tv_tx_go1)
        // The 3000 collected coins are shown with a thousands separator, and as 0.3 yuan of cash
        // on the next line.
        assertEquals("3,000", text(wallet, R.id.tv_money1))
        assertEquals("0.3", text(wallet, R.id.tv_money2))
        // The row's time text starts with the year ("20…"), so the filter drops it and leaves the
        // record's title and its signed amount.
        assertEquals(listOf("走路赚金币", "+3000金币"), texts(row(wallet.findViewById(R.id.rv_data), 0)).filter { !it.startsWith("20") })
        assertEquals(View.GONE, wallet.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals("今日特卖1", text(wallet, R.id.tv_p1))

        // tv_to_m goes back to MainActivity with item 0 selected and finishes the wallet. The
        // finishing wallet's tv_tx is still tapped afterwards and still starts the withdrawal
        // screen.
        tap(wallet.findViewById(R.id.tv_to_m))
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(0, home.getIntExtra(MainActivity.itemKey, -1))
        assertTrue(wallet.isFinishing)
        tap(wallet.findViewById(R.id.tv_tx))
        assertEquals(WithdrawalActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    /** A new user has no coin, cash or withdrawal records: each list shows its empty view; a withdrawal then shows. */
    @Test
    fun records() {
        // The wallet and the red-packet wallet are both followed from the same home screen. The
        // record list is then followed twice from one withdrawal screen, so the second visit is a
        // new screen that loads the new row.
        val main = home("13980000002").get()
        val wallet = follow<WalletActivity>(main, R.id.tv_tx_go1)
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.ll_empty).visibility)
        val hb = follow<HbWalletActivity>(main, R.id.tv_tx_go2)
        assertEquals(View.VISIBLE, hb.findViewById<View>(R.id.ll_empty).visibility)
        val w = follow<WithdrawalActivity>(wallet, R.id.tv_tx)
        val empty = follow<WithdrawalRecordActivity>(w, R.id.tv_resord2)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.tv_record_empty).visibility)

        // Coins, the binding and a tier "1" withdrawal all go straight through the API, with no
        // screen involved.
        collect(3000)
        api.bindAlipay("李四", "13812345679", "alipay").blockingFirst()
        api.withdrawOut("1", "alipay").blockingFirst()
        val records = follow<WithdrawalRecordActivity>(w, R.id.tv_resord2)
        assertEquals(View.GONE, records.findViewById<View>(R.id.tv_record_empty).visibility)
        // The newest record leads with the 0.3 yuan that opid "1" withdrew.
        assertEquals("提现0.3元", texts(row(records.findViewById(R.id.rv_record), 0)).first())
    }

    @Test
    fun withdrawal() {
        login("13980000003")
        collect(3000)
        val main = home().get()
        val w = follow<WithdrawalActivity>(follow<WalletActivity>(main, R.id.tv_tx_go1), R.id.tv_tx)
        // The 3000 coins appear both as the coin count and as about 0.3 yuan of earnings.
        assertEquals("3000", text(w, R.id.tv_jb_1))
        assertEquals("累计收益约0.3 元", text(w, R.id.tv_jb_2))
        assertEquals("今日特卖1", text(w, R.id.tv_pp123))

        // no account yet: withdraw asks for one, then shows it masked; the account can be switched
        tap(w.findViewById(R.id.tv_jb_w))
        bind("张三", "13812345678")
        // Only the last character of the name and the last four digits of the account are shown,
        // each after one asterisk and with two spaces between them. For example, 张三 and
        // 13812345678 give "*三  *5678".
        assertEquals("*三  *5678", text(w, R.id.tv_zfb_a))
        // Once an account is bound, the label offers switching, and tapping rl_zfb opens the
        // binding dialog again. The second binding replaces the first on screen.
        assertEquals("切换账户", text(w, R.id.tv_zfb_b))
        tap(w.findViewById(R.id.rl_zfb))
        bind("王五", "13898765432")
        assertEquals("*五  *5432", text(w, R.id.tv_zfb_a))

        // two reward videos, each followed by the step dialog, then the request for the chosen tier
        tap(w.findViewById(R.id.tv_jb_w))
        // Each tap on ll_right leads to the next dialog: two step dialogs counting down from 2 to
        // 1, then the success dialog.
        assertTrue(texts(dialog().window!!.decorView).contains("距离到账就差2步了哦～"))
        tap(dialog().findViewById(R.id.ll_right))
        assertTrue(texts(dialog().window!!.decorView).contains("距离到账就差1步了哦～"))
        tap(dialog().findViewById(R.id.ll_right))
        assertTrue(texts(dialog().window!!.decorView).contains("提现申请成功"))
        // The default tier took all 3000 coins, so the coin count drops to 0, and the server's
        // history now holds the 0.3 yuan withdrawal.
        assertEquals("0", text(w, R.id.tv_jb_1))
        assertEquals("0.3", api.getWithdrawHistory().blockingFirst().data[0].amount)

        // tv_book on the success dialog opens the products and finishes the withdrawal screen.
        tap(dialog().findViewById(R.id.tv_book))
        assertEquals(ProductsActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(w.isFinishing)
    }

    /** The server refuses (the coins were spent meanwhile): the failure dialog leads to the products. */
    @Test
    fun withdrawalRefused() {
        login("13980000004")
        collect(3000)
        api.bindAlipay("李四", "13812345679", "alipay").blockingFirst()
        val main = home().get()
        val w = follow<WithdrawalActivity>(follow<WalletActivity>(main, R.id.tv_tx_go1), R.id.tv_tx)
        assertEquals("*四  *5679", text(w, R.id.tv_zfb_a))
        // The same tier is withdrawn directly through the API first. The screen still shows the
        // old coins, but the server has none left, so the screen's own request is refused.
        assertEquals("提现成功", api.withdrawOut("1", "alipay").blockingFirst().msg)

        tap(w.findViewById(R.id.tv_jb_w))
        tap(dialog().findViewById(R.id.ll_right))
        tap(dialog().findViewById(R.id.ll_right))
        assertTrue(texts(dialog().window!!.decorView).contains("提现未成功"))
        // The refusal added no record; the only entry is the API withdrawal made above.
        assertEquals(1, api.getWithdrawHistory().blockingFirst().data.size)
        tap(dialog().findViewById(R.id.tv_jubao))
        assertEquals(ProductsActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    /** Tiers need the amount in cash, and tiers 2 and 3 a sign-in streak of 4 and 8 days; the terms link. */
    @Test
    fun withdrawalRules() {
        login("13980000005")
        // The daily cap on collected step coins is raised so that 50000 coins can be collected in
        // one call. It is restored in finally even when the collect fails, so later tests see the
        // original cap.
        val cap = server.settings.stepCoinsPerDay
        server.settings.stepCoinsPerDay = 50000
        try {
            collect(50000)
        } finally {
            server.settings.stepCoinsPerDay = cap
        }
        val main = home().get()
        val w = follow<WithdrawalActivity>(follow<WalletActivity>(main, R.id.tv_tx_go1), R.id.tv_tx)
        // Rows 1 and 2 ask for sign-in streaks that a newly logged-in user lacks. Row 3, the 10
        // yuan tier, asks for 100000 coins, more than the 50000 collected. The tip only has to
        // start with these texts.
        val tips = listOf(1 to "提现1.0元，需要连续签到4天", 2 to "提现5.0元，需要连续签到8天", 3 to "提现10.0元，需100000金币")
        for ((position, tip) in tips) {
            tap(row(w.findViewById(R.id.rv_w), position))
            val text = dialog().findViewById<TextView>(R.id.tv_tip).text.toString()
            assertTrue(text, text.startsWith(tip))
            // Each tip dialog is closed through tv_right2 before the next row is tapped.
            tap(dialog().findViewById(R.id.tv_right2))
        }
        // Row 0, the 0.3 yuan tier, is within reach, so tapping it selects it instead of showing a
        // tip.
        tap(row(w.findViewById(R.id.rv_w), 0))
        assertTrue(row(w.findViewById(R.id.rv_w), 0).findViewById<View>(R.id.rl_bg).isSelected)

        val terms = w.findViewById<TextView>(R.id.tv_tip_w)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        val page = nextStarted()!!
        assertEquals(Web5Activity::class.java.name, page.component!!.className)
        // The terms page address is the server's base URL plus "h5/tx_txxy", passed in the urlKey
        // extra.
        assertEquals(server.baseUrl() + "h5/tx_txxy", page.getStringExtra(Web5Activity.urlKey))
    }

    @Test
    fun redPacketWallet() {
        login("13980000006")
        // The newcomer red packet is claimed through the API, so the red-packet wallet starts with
        // its 5.88 yuan.
        api.getNew5Info("get").blockingFirst()
        val main = home().get()
        val hb = follow<HbWalletActivity>(main, R.id.tv_tx_go2)
        assertEquals("5.88", text(hb, R.id.tv_money))
        // The first tile reads 300 yuan with one withdrawal left today, and six tiles are listed
        // in all.
        assertEquals(listOf("300元", "今日剩余1次"), texts(row(hb.findViewById(R.id.rv_w), 0)))
        assertEquals(6, hb.findViewById<RecyclerView>(R.id.rv_w).adapter!!.itemCount)
        assertEquals("新人红包", text(hb, R.id.tv_name))
        // The packet's record row ends with its amount, "5.88元".
        assertEquals("5.88元", texts(row(hb.findViewById(R.id.rv_data_hb), 0)).last())
        assertEquals("今日特卖1", text(hb, R.id.tv_pp123))

        // Binding works the same way as on the gold withdrawal screen: withdrawing with no account
        // asks for one, and rl_zfb switches to another.
        tap(hb.findViewById(R.id.tv_hb_w))
        bind("张三", "13812345678")
        assertEquals("*三  *5678", text(hb, R.id.tv_zfb_a))
        tap(hb.findViewById(R.id.rl_zfb))
        bind("王五", "13898765432")
        assertEquals("*五  *5432", text(hb, R.id.tv_zfb_a))
    }

    /** With cash for the first tile, today's count is used up there, while the next tile is still out of reach. */
    @Test
    fun redPacketWithdrawChecks() {
        login("13980000007")
        // The newcomer cash is raised to 300 only while the packet is claimed and the home screen
        // opens. finally restores it even if one of those calls fails.
        val cash = server.settings.new5Cash
        server.settings.new5Cash = 300.0
        val main = try {
            api.getNew5Info("get").blockingFirst()
            api.bindAlipay("李四", "13812345679", "alipay").blockingFirst()
            home().get()
        } finally {
            server.settings.new5Cash = cash
        }
        val hb = follow<HbWalletActivity>(main, R.id.tv_tx_go2)
        // With 300 yuan in hand, the first tile shows today's withdrawal used up, while the second
        // still shows one left.
        assertEquals("今日剩余0次", row(hb.findViewById(R.id.rv_w), 0).findViewById<TextView>(R.id.tv_re).text)
        assertEquals("今日剩余1次", row(hb.findViewById(R.id.rv_w), 1).findViewById<TextView>(R.id.tv_re).text)
        // The first tile is selected by default, so withdrawing there gives the used-up toast.
        tap(hb.findViewById(R.id.tv_hb_w))
        assertEquals("今日提现次数已用完,请明日再试", ShadowToast.getTextOfLatestToast())
        // After selecting the second tile, the same button gives the not-enough toast instead.
        tap(row(hb.findViewById(R.id.rv_w), 1))
        assertTrue(row(hb.findViewById(R.id.rv_w), 1).findViewById<View>(R.id.ll_new_user).isSelected)
        tap(hb.findViewById(R.id.tv_hb_w))
        assertEquals("额度不够,请继续努力", ShadowToast.getTextOfLatestToast())
    }
}
