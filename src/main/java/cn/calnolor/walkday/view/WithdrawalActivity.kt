/*
 * Lets the user pick a cash-withdrawal tier, bind an Alipay account, and withdraw, with product
 * and ad panels on the same screen. initViews builds the tier grid and click handlers, then starts
 * four independent network loads: wallet, Alipay binding, products and tiers. The tier grid reads
 * shared state: cashBalance from loadWallet and selectedPosition from tier clicks. Binding the
 * selected row is what sets selectedItem and enables the withdraw button. A withdrawal first goes
 * through onWithdrawClick's reward-video steps, then requestWithdraw, and ends in a success or
 * failure dialog.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.bean.TxBindBean
import cn.calnolor.walkday.bean.TxItemBean
import cn.calnolor.walkday.bean.WalletBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.ZFBTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.tool.loadRoundCornerImage
import cn.calnolor.walkday.tool.setSpannableString
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool

import app.ui.common.ItemAdapter
import app.ui.dialog.CenterDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

import cn.calnolor.walkday.net.AuthAwareObserver

class WithdrawalActivity : BaseActivity() {
    /**
     * Index of the highlighted tier. It starts at 0, so the first tier is preselected once the
     * list binds. It changes only after a tier passes every check in its click handler.
     */
    private var selectedPosition = 0
    /**
     * Every eligibility check compares tier amounts with this value. It stays 0.0 until loadWallet
     * succeeds, which binds the tiers again with it.
     */
    private var cashBalance = 0.0
    /**
     * Written only inside the tier adapter's bind block, for the row at selectedPosition. It stays
     * null until that row has been bound, so the withdraw handlers skip or force-unwrap it.
     */
    private var selectedItem: TxItemBean.DataBean? = null
    private var adapter: ItemAdapter<TxItemBean.DataBean>? = null
    /**
     * Holds the tier list given to the adapter. loadWithdrawList replaces it with each non-empty
     * server response.
     */
    private var dataList: MutableList<TxItemBean.DataBean>? = mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_withdrawal

    override fun initViews() {
        super.initViews()
        // Ads load when the stored "csj_switch" equals 1, which is also the default when nothing
        // is stored.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_ad1), this)
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_ad2), this)
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_ad3), this)
            BannerTool2.setBanner(findViewById(R.id.express_container1), this, 0, 0)
            BannerTool2.setBanner(findViewById(R.id.flwa_1), this, 0, 0)
        }
        // The withdraw button starts disabled. Binding the selected tier row enables it.
        findViewById<TextView>(R.id.tv_jb_w).isEnabled = false
        findViewById<TextView>(R.id.tv_resord2).clickWithTrigger { startActivity<WithdrawalRecordActivity>() }

        // The shortcut to the main screen's tab 1 shows only when "main_flzx" holds a non-empty
        // string. It finishes this activity after navigating.
        val isExist = SPUtils.getData("main_flzx", "", "key") as String?
        findViewById<ImageView>(R.id.iv_dr).isGone = isExist.isNullOrEmpty()
        findViewById<ImageView>(R.id.iv_dr).clickWithTrigger { currentActivity!!.startActivity<MainActivity>(MainActivity.itemKey to 1)
            finish() }

        adapter = ItemAdapter(this, R.layout.item_withdrawal_tier, dataList!!) { rootView, position, itemData ->
            val rl = rootView.findViewById<RelativeLayout>(R.id.rl_bg)
            val tvDay = rootView.findViewById<TextView>(R.id.tv_day)
            val tvUp = rootView.findViewById<TextView>(R.id.tv_up)
            val tvRmb = rootView.findViewById<TextView>(R.id.tv_rmb)
            val tvCash = rootView.findViewById<TextView>(R.id.tv_cash)

            // Row 0 shows tvUp in place of the day-streak label.
            if (position == 0) { tvUp.isVisible = true; tvDay.isGone = true } else { tvUp.isGone = true; tvDay.isVisible = true }
            // Rows 1 and 2 need check-in streaks of 4 and 8 days. Every other row is labelled as
            // having no threshold. Row 0 gets that text too, but its label is hidden.
            when (position) {
                1 -> tvDay.text = "连续打卡4天"
                2 -> tvDay.text = "连续打卡8天"
                else -> tvDay.text = "无门槛" }

            rl.isSelected = if (selectedPosition == position) true else false
            // A selected tvDay marks a tier the user can take now. Rows 1 and 2 need both the
            // streak and the balance, later rows need only the balance, and row 0 is never marked.
            // Example: with cashBalance 0.5, a row-3 tier of amount "0.3" is marked and one of "1"
            // is not.
            when { position == 1 && itemData.days >= 4 && itemData.amount.toDouble() <= cashBalance -> tvDay.isSelected = true
                position == 2 && itemData.days >= 8 && itemData.amount.toDouble() <= cashBalance -> tvDay.isSelected = true
                position > 2 -> if (itemData.amount.toDouble() <= cashBalance) tvDay.isSelected = true else tvDay.isSelected = false
                else -> tvDay.isSelected = false }
            tvRmb.text = "提现${itemData.amount}元"
            tvCash.text = "需${itemData.gold}金币"
            // Binding the selected row is the only place selectedItem is set and the withdraw
            // button enabled. Any rebind, from setItems or notifyDataSetChanged, refreshes both.
            if (selectedPosition == position) {
                selectedItem = itemData
                val tvJb = findViewById<TextView>(R.id.tv_jb_w)
                tvJb.isSelected = true
                tvJb.isEnabled = true
            }

            // The balance is checked before the streak. A row-1 tier of amount 1 with 2 days and
            // cashBalance 0.5 therefore shows the coin-shortage tip (type 5), not the 4-day tip.
            rootView.clickWithTrigger {
                if (itemData.amount.toDouble() > cashBalance) showTipDialog(5, itemData.amount.toFloat())
                else if (position == 1 && itemData.days < 4) showTipDialog(0, itemData.amount.toFloat())
                else if (position == 2 && itemData.days < 8) showTipDialog(1, itemData.amount.toFloat())
                else { selectedPosition = position
                    // The new selection shows up only when loadWithdrawList succeeds and the
                    // adapter rebinds with it.
                    loadWithdrawList() }
            }
        }
        RecyclerViewTool.setGridAdapter(adapter!!, this, findViewById<RecyclerView>(R.id.rv_w), 2)

        findViewById<TextView>(R.id.tv_jb_w).clickWithTrigger {
            // isZFB decides the path. A null result or a message containing "绑定" (bind) starts the
            // binding flow and withdraws nothing on this tap. Any other result withdraws the
            // already selected tier.
            ZFBTool.isZFB { tx ->
                if (tx == null || tx.msg.contains("绑定")) {
                    ZFBTool.bindZFB(this) { txx ->
                        if (txx != null && txx.msg.contains("成功")) {
                            val name = (txx as TxBindBean).data.alipay_name
                            val account = txx.data.alipay_account
                            // This assumes a non-empty name. Only its first character is starred,
                            // e.g. "ABA" becomes "*BA". Accounts longer than 7 characters have
                            // their first 7 characters replaced, e.g. "13812345678" shows as
                            // "  *5678".
                            var s2 = name.substring(0, 1)
                            // replaceFirst swaps only the first occurrence of the first character,
                            // so later repeats of it stay visible.
                            var s3 = name.replaceFirst(s2, "*")
                            var s5 = account
                            if (!s5.isNullOrEmpty() && s5.length > 7) {
                                var s4 = account.substring(0, 7)
                                s5 = account.replace(s4, "  *")
                            }
                            findViewById<TextView>(R.id.tv_zfb_a).text = s3 + s5
                            findViewById<TextView>(R.id.tv_zfb_b).text = "切换账户"
                        }
                    } } else { selectedItem?.let {
                        // The balance is checked again here because cashBalance may have changed
                        // since the tier was selected.
                        if (it.amount.toDouble() <= cashBalance) {
                            onWithdrawClick()
                        } else showTipDialog(5, it.amount.toFloat())
                    } } } }
        findViewById<TextView>(R.id.tv_tip_w).setSpannableString(resources.getString(R.string.ac_w1), "#7D7D7D")
        // A second styled span is added after the grey text. Tapping it opens Web5Activity with
        // the URL stored under "tx_txxy", which may be empty or null.
        findViewById<TextView>(R.id.tv_tip_w).setSpannableString(resources.getString(R.string.ac_w2), "#0069FF") {
            val tx_txxy = SPUtils.getData("tx_txxy", "", "key") as String?
            currentActivity!!.startActivity<Web5Activity>(Web5Activity.urlKey to tx_txxy) }

        // The four loads run in parallel with no set order between callbacks. Tiers bound before
        // loadWallet returns see cashBalance 0.0 until its notifyDataSetChanged.
        loadWallet()
        loadZfbBinding()
        loadProducts()
        loadWithdrawList()
    }

    /**
     * Counts reward videos finished during this activity's life. onWithdrawClick sends the real
     * request once it reaches 2.
     */
    private var rewardClickCount = 0

    /**
     * Only a response with msg "ok" and a non-empty list updates the grid. An empty list or a
     * network error keeps the current tiers, and errors are silently dropped.
     */
    private fun loadWithdrawList() {
        RetrofitUtil.getRetrofitService().getWithdrawOpenInfo()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    dataList = it.data
                    if (dataList != null && dataList!!.size > 0) {
                        adapter!!.setItems(dataList!!)
                    } } }, { })
    }

    private fun loadProducts() {
        // This local list shadows the tier field of the same name and belongs only to the product
        // grid.
        var dataList = mutableListOf<ProductBean.DataBean>()
        val mAdapter = ItemAdapter(this, R.layout.item_withdrawal_product, dataList) { rootView, position, data ->
            val ivImage = rootView.findViewById<ImageView>(R.id.iv_image)
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_product_title)
            val tvContent = rootView.findViewById<TextView>(R.id.tv_content)
            tvTitle.text = data.title
            ivImage.loadRoundCornerImage(data.img)
            tvContent.text = data.introduce
            rootView.clickWithTrigger {
                // Without a stored token the phone-login pager opens in place of the product. With
                // a token the view is reported through postUV, then ProductsActivity and
                // Web3Activity are started in that order. Web3Activity opens on top, so going back
                // lands on the product list.
                val token = SPUtils.getData("token", "") as String?
                if (token.isNullOrEmpty()) GetPhoneTool().initPhonePager(this)
                else { ProductTool { }.postUV(data.id)
                    startActivity<ProductsActivity>()
                    startActivity<Web3Activity>(
                        Web3Activity.urlKey to data.url,
                        Web3Activity.titleKey to data.title
                    ) } } }
        RecyclerViewTool.setGridAdapter(mAdapter, this, findViewById<RecyclerView>(R.id.rv_pro12), 2)
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService().getOwnProducts("cn.calnolor.walkday", channelName, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    val listResult = it.data
                    if (listResult!= null && listResult.size > 0) {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.VISIBLE
                        dataList.clear()
                        // At most 8 products go in the grid. For example, 12 results copy indices
                        // 0 to 7, and 5 results replace the list with listResult as is.
                        if (listResult.size > 8) {
                            for (tt in 0..7)dataList.add(listResult[tt])
                        } else dataList = listResult
                        // After this rebinding, dataList no longer refers to the list the adapter
                        // was built with. setItems is how the adapter receives the new list.
                        mAdapter.setItems(dataList)
                        findViewById<TextView>(R.id.tv_more12).clickWithTrigger { startActivity<ProductsActivity>() }

                        // The first product also fills a separate closable panel, ll_p_1134, with
                        // the same login-or-open click rule as the grid rows.
                        val result = listResult[0]
                        findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_close55).clickWithTrigger {
                            findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.GONE
                        }
                        val images = findViewById<ImageView>(R.id.iv_p_1)
                        images.loadDefaultImage(result.img)
                        findViewById<TextView>(R.id.tv_pp123).text = result.title
                        findViewById<TextView>(R.id.tv_pp1234).text = result.introduce
                        findViewById<LinearLayout>(R.id.ll_p_11232).clickWithTrigger {
                            val token = SPUtils.getData("token", "") as String?
                            if (token.isNullOrEmpty()) { GetPhoneTool().initPhonePager(this)
                            } else { ProductTool { }.postUV(result.id)
                                startActivity<ProductsActivity>()
                                startActivity<Web3Activity>(
                                    Web3Activity.urlKey to result.url,
                                    Web3Activity.titleKey to result.title ) } }
                    } else {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE } }, { })
    }

    private fun loadWallet() {
        RetrofitUtil.getRetrofitService().getWallet()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver<WalletBean>({
                if (it.msg == "ok") {
                    // notifyDataSetChanged rebinds every tier, so the eligibility marks and click
                    // checks use the new balance.
                    cashBalance = it.data.cashBalance
                    adapter!!.notifyDataSetChanged()
                    findViewById<TextView>(R.id.tv_jb_1).text = it.data.balance.toString()
                    // Errors are logged through SPUtils.logE. A message other than "ok" leaves the
                    // balance unchanged.
                    findViewById<TextView>(R.id.tv_jb_2).text = "累计收益约$cashBalance 元"
                } }, { SPUtils.logE(it) }))
    }

    /**
     * Type 0 is the 4-day streak tip and type 1 the 8-day tip. Any other value, 5 at every call
     * site here, gives the coin-shortage tip. Only that case renames the right button to "去赚金币"
     * (earn coins).
     */
    private fun showTipDialog(type: Int, amount: Float) {
        CenterDialog(this, R.layout.dialog_withdrawal_tip) { dialog ->
            val close = dialog.findViewById<TextView>(R.id.tv_right2)
            val earn = dialog.findViewById<TextView>(R.id.tv_right)
            val reasonTV = dialog.findViewById<TextView>(R.id.tv_tip)
            when(type){
                0->reasonTV.text="提现${amount}元，需要连续签到4天，您目前的签到天数不足，快去签到吧！"
                1->reasonTV.text="提现${amount}元，需要连续签到8天，您目前的签到天数不足，快去签到吧！"
                else->{ reasonTV.text="提现${amount}元，需${(amount*10000).toInt()}金币，您目前的金币余额不足，快去赚金币吧！"
                earn.text="去赚金币"} }
            close.clickWithTrigger { dialog.dismiss() }
            // The right button goes to MainActivity tab 1 and finishes this activity only when
            // "main_flzx" is non-empty. Otherwise it just closes the dialog.
            earn.clickWithTrigger { if (!(SPUtils.getData("main_flzx", "", "key") as String?).isNullOrEmpty()) {
                currentActivity!!.startActivity<MainActivity>(MainActivity.itemKey to 1)
                finish()
                }
                dialog.dismiss() } }.show() }

    private fun loadZfbBinding() {
        // A null result or a message containing "绑定" leaves the account labels as they are. The
        // click handler on rl_zfb is registered in every case, so binding is always possible.
        ZFBTool.isZFB { tx ->
            if (tx != null) {
                if (!tx.msg.contains("绑定")) {
                    val name = tx.data.alipay_name
                    val account = tx.data.alipay_account
                    var s3 = account
                    // This path masks accounts of length 7 or more, so a 7-character account
                    // becomes just "  *". The rebinding path below masks only accounts longer than
                    // 7.
                    if (account.length >= 7) {
                        var s2 = account.substring(0, 7)
                        s3 = account.replace(s2, "  *")
                    }
                    var s4 = name.substring(0, 1)
                    var s5 = name.replaceFirst(s4, "*")
                    findViewById<TextView>(R.id.tv_zfb_a).text = s5 + s3
                    findViewById<TextView>(R.id.tv_zfb_b).text = "切换账户" } }
            findViewById<RelativeLayout>(R.id.rl_zfb).clickWithTrigger {
                ZFBTool.bindZFB(this) { txx ->
                    if (txx != null && txx.msg.contains("成功")) {
                        val name = (txx as TxBindBean).data.alipay_name
                        val account = txx.data.alipay_account
                        var s2 = name.substring(0, 1)
                        var s3 = name.replaceFirst(s2, "*")
                        var s5 = account
                        if (!s5.isNullOrEmpty() && s5.length > 7) {
                            var s4 = account.substring(0, 7)
                            s5 = account.replace(s4, "  *")
                        }
                        findViewById<TextView>(R.id.tv_zfb_a).text = s3 + s5
                        findViewById<TextView>(R.id.tv_zfb_b).text = "切换账户"
                    } } } }
    }

    private fun onWithdrawClick() {
        // Each tap before the count reaches 2 plays one reward video. Once it reaches 2, a tap
        // sends the withdrawal.
        if (rewardClickCount == 2) {
            requestWithdraw()
        } else {
            RewardTool.startReward(currentActivity)
            RewardTool.setOnListener(object : RewardTool.OnListener {
                override fun onVideoEnd(rewardCount: Int) {
                    // Only reward counts 4 or 1 from RewardTool advance the step. Example: the
                    // count goes 0 to 1 and the dialog shows 1 of 3 steps. Continue leads to
                    // another video, the count goes to 2 and the dialog shows 2 of 3. Continuing
                    // again calls requestWithdraw.
                    if (rewardCount == 4 || rewardCount == 1) { rewardClickCount++
                        showAllStepDialog(3, rewardClickCount)
                    } } }) } }

    private fun requestWithdraw() {
        // Sends the selected tier's id as text with the "alipay" channel. The force-unwrap needs
        // selectedItem, which is set only after the selected tier row is bound.
        RetrofitUtil.getRetrofitService().withdrawOut("${selectedItem!!.id}", "alipay")
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A message containing "成功" (success) opens the success dialog. Any other message
                // opens the failure dialog, and network errors are ignored.
                if (it.msg.contains("成功")) { showSubmitDialog()
                } else showSubmitDialogTwo() }, { })
    }

    private fun showSubmitDialog() {
        // The wallet is reloaded before the dialog opens, so the balance and tier marks refresh
        // while it is showing.
        loadWallet()
        CenterDialog(this, R.layout.dialog_withdrawal_success) { dialog ->
            val tvBook = dialog.findViewById<TextView>(R.id.tv_book)
            val adLayout = dialog.findViewById<FrameLayout>(R.id.express_container)
            val adLayout3 = dialog.findViewById<FeedFrameLayout>(R.id.ffl_ad)
            BannerTool2.setBanner(adLayout, this, 300, 120)
            FeedTool.setFeedRecycler(adLayout3, currentActivity, 300, 210)
            // Leaving through the book button opens ProductsActivity and finishes this screen.
            tvBook.clickWithTrigger { startActivity<ProductsActivity>()
                finish()
                dialog.dismiss() } }.show() }

    private fun showSubmitDialogTwo() { CenterDialog(this, R.layout.dialog_withdrawal_fail) { dialog ->
            val close = dialog.findViewById<ImageView>(R.id.iv_close)
            val tvJubao = dialog.findViewById<TextView>(R.id.tv_jubao)
            val adLayout = dialog.findViewById<FrameLayout>(R.id.express_container)
            val adLayout2 = dialog.findViewById<FeedFrameLayout>(R.id.ffl_ad)
            BannerTool2.setBanner(adLayout, this, 300, 120)
            FeedTool.setFeedRecycler(adLayout2, currentActivity, 300, 210)
            // As in the success dialog, this button opens ProductsActivity and finishes this
            // screen. The close icon only dismisses the dialog.
            tvJubao.clickWithTrigger { startActivity<ProductsActivity>()
                finish()
                dialog.dismiss() }
            close.clickWithTrigger { dialog.dismiss() } }.show() }

    private fun showAllStepDialog(total: Int, current: Int) {
        CenterDialog(this, R.layout.dialog_withdrawal_step) { dialog ->
            val tvCollect = dialog.findViewById<TextView>(R.id.tv_title)
            val tvReason = dialog.findViewById<TextView>(R.id.tv_tip)
            val close = dialog.findViewById<ImageView>(R.id.iv_close)
            val progressBar = dialog.findViewById<ProgressBar>(R.id.pb_p)
            val llRight = dialog.findViewById<LinearLayout>(R.id.ll_right)
            val tvComplete = dialog.findViewById<TextView>(R.id.tv_right_1)
            val llContinue = dialog.findViewById<LinearLayout>(R.id.ll_continue)
            val tvContinue = dialog.findViewById<TextView>(R.id.tv_left_1)
            val adLayout = dialog.findViewById<FrameLayout>(R.id.express_container)
            val adLayout2 = dialog.findViewById<FeedFrameLayout>(R.id.ffl_ad)
            if (SPUtils.getData("csj_switch", 1, "key") == 1) { BannerTool2.setBanner(adLayout, currentActivity, 300, 60)
                FeedTool.setFeedRecycler(adLayout2, currentActivity, 300, 200) }
            // The bar's maximum is total and its fill is current. With total 3 and current 1, the
            // middle figure in the tip reads 2.
            progressBar.max = total
            progressBar.progress = current
            tvCollect.text = "立即提现"
            tvContinue.text = "返回"
            tvComplete.text = "继续提现"
            tvReason.setSpannableString("距离到账就差", "#A0A0A0")
            tvReason.setSpannableString("${total - current}", "#FF7857")
            tvReason.setSpannableString("步了哦～", "#A0A0A0")
            close.clickWithTrigger { dialog.dismiss() }
            llContinue.clickWithTrigger { dialog.dismiss() }
            // "继续提现" (continue withdrawing) goes back into onWithdrawClick. That plays the next
            // video, or sends the request once rewardClickCount has reached 2.
            llRight.clickWithTrigger { onWithdrawClick()
                dialog.dismiss() } }.show() }

}
