/*
 * Runs the wallet screen. It shows the withdrawable balance, a grid of six fixed withdrawal
 * amounts, the cash-reward history and the account bound through ZFBTool, and it may also show ad
 * slots and one promoted product card. initData wires every view and adapter first, then starts
 * four independent network loads. Their results arrive on the main thread and change shared
 * fields: balance and rewards, plus amountItems, which the amount adapter also renders. Selecting
 * a tile updates selectedIndex and selectedItem, and the withdraw button reads selectedItem.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.HBRewordsBean
import cn.calnolor.walkday.bean.TxItemBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.TimeTool
import cn.calnolor.walkday.tool.ZFBTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool

import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.startActivity

import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.ui.common.ItemAdapter

class HbWalletActivity : BaseActivity() {

    /**
     * Stays 0 until the wallet request succeeds, so until then every amount tile counts as
     * unaffordable.
     */
    private var balance: Double = 0.toDouble()
    private var selectedIndex: Int = 0
    private var selectedItem: TxItemBean.DataBean? = null
    /**
     * The same list instance is handed to amountAdapter and is cleared and refilled in place by
     * loadAmounts.
     */
    private var amountItems: MutableList<TxItemBean.DataBean> = mutableListOf()
    private var rewards: List<HBRewordsBean.DataBean> = mutableListOf()
    /**
     * Both adapters are lateinit and must be assigned before getMoney runs, because loadAmounts
     * calls amountAdapter.setItems; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var amountAdapter: ItemAdapter<TxItemBean.DataBean>
    private lateinit var rewardAdapter: ItemAdapter<HBRewordsBean.DataBean>

    override fun initData() {
        super.initData()

        // Ads load only when the stored csj_switch equals 1, which is also the default when
        // nothing is stored.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_ad1), this);
            BannerTool2.setBanner(findViewById(R.id.express_container1), this, 0, 0)
            BannerTool2.setBanner(findViewById(R.id.express_container2), this, 0, 0)
        }


        findViewById<TextView>(R.id.tv_hb_w).isEnabled = true
        // The shortcut icon is shown only when main_flzx holds a non-empty string. Tapping it
        // opens MainActivity with itemKey 1 and closes this screen.
        if ((SPUtils.getData("main_flzx", "", "key") as String?).isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_dr).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_dr).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_dr).clickWithTrigger {
            startActivity<MainActivity>(MainActivity.itemKey to 1)
            finish()
        }

        rewardAdapter = ItemAdapter(this, R.layout.item_hb_reward, rewards) { itemView, _, item ->
            val tvName = itemView.findViewById<TextView>(R.id.tv_name)
            tvName.text = item.gname

            val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
            // A time containing "-" is treated as already formatted. Any other value is read as a
            // seconds timestamp and formatted as yyyy-MM-dd HH:mm:ss.
            val str = item.time;
            if (str.contains("-")) {
                tvTime.text = item.time
            } else {
                tvTime.text = TimeTool().secondsTimestampToTime(item.time, "yyyy-MM-dd HH:mm:ss")
            }


            val tvMoney = itemView.findViewById<TextView>(R.id.tv_money)
            // The amount is printed as Double.toString, so a cash value of 1.5 shows as "1.5元";
            // a whole one drops its ".0", so 2.0 shows as "2元".
            val post = if (item.cash != 0.0 && item.cash.toString().endsWith(".0")) {
                item.cash.toInt().toString()

            } else {
                // A cash value of exactly 0.0 fails the non-zero test and keeps its decimal,
                // showing "0.0元".
                item.cash.toString()
            }
            tvMoney.text = "${post}元"

        }
        RecyclerViewTool.setListAdapter(
            rewardAdapter,
            this,
            findViewById<RecyclerView>(R.id.rv_data_hb)
        )
        // Each tile rebinds on every setItems call, so highlight and labels always reflect the
        // current selectedIndex and balance.
        amountAdapter = ItemAdapter(this, R.layout.item_wxjh_money, amountItems) { itemView, index, item ->

            val layout = itemView.findViewById<RelativeLayout>(R.id.ll_new_user)
            val tv_but = itemView.findViewById<TextView>(R.id.tv_but)
            val tv_re = itemView.findViewById<TextView>(R.id.tv_re)
            layout.isSelected = selectedIndex == index
            // Only the first two tiles (300 and 500) show a remaining-count label. With a balance
            // of 400, the 300 tile shows "今日剩余0次" because 400 < 300 is false, and the 500 tile
            // shows "今日剩余1次".
            if (index < 2) {
                tv_re.visibility = View.VISIBLE;
                if (balance < item.amount.toDouble()) {
                    tv_re.text = "今日剩余1次"
                } else {
                    tv_re.text = "今日剩余0次"
                }

            } else {
                // INVISIBLE rather than GONE keeps the label's space, so all tiles keep the same
                // layout.
                tv_re.visibility = View.INVISIBLE;
            }
            tv_but.text = item.amount + "元"

            // Re-setting the same list makes the adapter rebind, which moves the selected
            // highlight to the tapped tile.
            itemView.clickWithTrigger {
                selectedItem = item
                selectedIndex = index
                amountAdapter.setItems(amountItems)
            }
        }
        RecyclerViewTool.setGridAdapter(
            amountAdapter,
            this,
            findViewById<RecyclerView>(R.id.rv_w), 2
        )

        findViewById<TextView>(R.id.tv_hb_w).clickWithTrigger {
            // A null answer, or a message containing 绑定, means no account is bound, so the tap
            // starts binding instead of a withdrawal.
            ZFBTool.isZFB { its ->
                if (its == null || its.msg.contains("绑定")) {
                    //没有绑定过
                    ZFBTool.bindZFB(this) { its2 ->
                        if (its2 != null) {
                            if (its2.msg.contains("成功")) {
                                val name = its2.data.alipay_name
                                val account = its2.data.alipay_account
                                // The account is expected to have at least seven characters, and
                                // the name at least one. Every occurrence of the first seven
                                // characters becomes "  *", so "abcdefghij" shows as "  *hij".
                                val a = account.substring(0, 7)
                                val accountStr = account.replace(a, "  *")
                                // Only the first character is starred. For example "abca" shows
                                // as "*bca".
                                val b = name.substring(0, 1)
                                val nameStr = name.replaceFirst(b, "*")
                                findViewById<TextView>(R.id.tv_zfb_a).text = nameStr + accountStr
                                findViewById<TextView>(R.id.tv_zfb_b).text = "切换账户"
                            }
                        }
                    }
                } else {
                    // checkWithdraw runs only once a tile is selected. loadAmounts normally
                    // selects one already.
                    if (selectedItem != null) {
                        checkWithdraw()
                    }
                }


            }

        }

        // getMoney runs first so the amount tiles appear at once with the default balance. The
        // other three loads do not depend on each other.
        getMoney()
        getHbData()
        getZFB()
        loadProducts()
    }

    /**
     * Shared onError handler that drops the throwable. Passing it means a failed request does not
     * reach RxJava's global error handler, and the screen stays as it was.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // ignore
        }
    }

    /**
     * Rebuilds the six fixed tiles (300, 500, 800, 1000, 1500, 2000, stored as strings).
     * selectedIndex must stay below six for the lookup below.
     */
    private fun loadAmounts() {
        amountItems.clear()

        var item300 = TxItemBean.DataBean()
        item300.amount = "300"
        amountItems.add(item300)

        var item500 = TxItemBean.DataBean()
        item500.amount = "500"
        amountItems.add(item500)


        var item800 = TxItemBean.DataBean()
        item800.amount = "800"
        amountItems.add(item800)


        var item1000 = TxItemBean.DataBean()
        item1000.amount = "1000"
        amountItems.add(item1000)


        var item1500 = TxItemBean.DataBean()
        item1500.amount = "1500"
        amountItems.add(item1500)

        var item2000 = TxItemBean.DataBean()
        item2000.amount = "2000"
        amountItems.add(item2000)

        // The tile at selectedIndex is selected, the first at start (its initial 0), so withdrawing
        // works without tapping a tile; a reload keeps the tile the user tapped.
        selectedItem = amountItems[selectedIndex]

        amountAdapter.setItems(amountItems)
    }

    /**
     * No withdrawal request is made here. If the balance is below the selected amount, the "not
     * enough" toast shows and the method returns; otherwise, including when selectedItem is null,
     * the daily-limit toast shows.
     */
    private fun checkWithdraw() {
        if (selectedItem != null) {
            if (balance < selectedItem!!.amount.toDouble()) {
                SPUtils.toastLong("额度不够,请继续努力")
                return
            }
        }
        SPUtils.toastLong("今日提现次数已用完,请明日再试")

    }

    /**
     * Fills the account row from the current binding, masked the same way as after a successful
     * bind in the withdraw flow.
     */
    private fun getZFB() {
        ZFBTool.isZFB { it ->
            if (it == null || it.msg.contains("绑定")) {
                //没有绑定过

            } else {
                val name = it.data.alipay_name
                val account = it.data.alipay_account
                val a = account.substring(0, 7)
                val accountStr = account.replace(a, "  *")
                val b = name.substring(0, 1)
                val nameStr = name.replaceFirst(b, "*")
                findViewById<TextView>(R.id.tv_zfb_a).text = nameStr + accountStr
                findViewById<TextView>(R.id.tv_zfb_b).text = "切换账户"
            }
            // The row's click handler is attached only inside the callback, so it starts working
            // after isZFB answers, whether or not an account is bound. Tapping it always starts a
            // new bind.
            findViewById<RelativeLayout>(R.id.rl_zfb).clickWithTrigger {
                ZFBTool.bindZFB(this) { its2 ->
                    if (its2 == null) {

                    } else {
                        if (its2.msg.contains("成功")) {
                            val name = its2.data.alipay_name
                            val account = its2.data.alipay_account
                            val a = account.substring(0, 7)
                            val accountStr = account.replace(a, "  *")
                            val b = name.substring(0, 1)
                            val nameStr = name.replaceFirst(b, "*")
                            findViewById<TextView>(R.id.tv_zfb_a).text = nameStr + accountStr
                            findViewById<TextView>(R.id.tv_zfb_b).text = "切换账户"
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests promoted products for this package tag, channel and app version code. Only the
     * first product is shown, in the ll_p_1134 card.
     */
    private fun loadProducts() {
        val chn = ChannelTool.getChannelName(MyApp.instance)
        val wfTag = "cn.calnolor.walkday"
        val createProducts =
            RetrofitUtil.getRetrofitService().getOwnProducts(
                wfTag,
                chn,
                MyApp.instance.getVersionCode(MyApp.instance)
            )

        createProducts.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    val data = it.data
                    // A null or empty list, or a msg other than "ok", hides the card. A failed
                    // request goes to ErrorIgnorer and leaves the card as it was.
                    if (data != null && data.size > 0) {
                        val alitem = data.get(0)
                        findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_close55).clickWithTrigger {
                            //隐藏
                            findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.GONE
                        }
                        var ivPImg = findViewById<ImageView>(R.id.iv_p_1)
                        ivPImg.loadDefaultImage(
                            alitem.img
                        )
                        findViewById<TextView>(R.id.tv_pp123).text = alitem.title
                        findViewById<TextView>(R.id.tv_pp1234).text = alitem.introduce
                        findViewById<LinearLayout>(R.id.ll_p_11232).clickWithTrigger {
                            // Without a stored token, the tap opens the phone login flow instead
                            // of the product.
                            val token = SPUtils.getData("token", "") as CharSequence?
                            if (token.isNullOrEmpty()) {
                                //去登录
                                GetPhoneTool().initPhonePager(this)
                            } else {

                                // With a token, the tap first posts the product id. It then starts
                                // ProductsActivity and then Web3Activity with the product's url
                                // and title, so Web3Activity opens on top.
                                ProductTool {  }.postUV(alitem.id)
                                startActivity<ProductsActivity>()

                                startActivity<Web3Activity>(
                                    Web3Activity.urlKey to alitem.url,
                                    Web3Activity.titleKey to alitem.title
                                )
                            }

                        }

                    } else {
                        findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_p_1134).visibility = View.GONE
                }
            }, ErrorIgnorer)
    }

    /**
     * Loads the cash-reward history into rewardAdapter, and shows ll_empty when there is nothing
     * to list.
     */
    private fun getHbData() {
        val createHB = RetrofitUtil.getRetrofitService().getCashRedHistory()
        createHB.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                // Status 2101 is treated as success just like 200. The list replaces rewards, and
                // an empty list shows the empty view again.
                if ((it.status == 2101) || (it.status == 200)) {
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                    rewards = it.data
                    if (rewards.size == 0) {
                        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                    }
                    rewardAdapter.setItems(rewards)
                } else {
                    // Any other status shows the empty view, and so does a request error, which is
                    // also logged. In both cases the existing rewards stay in the adapter.
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                }
            }, { ex ->
                SPUtils.logE(ex)
                findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            }))

    }

    /**
     * loadAmounts runs before the request so the tiles exist even if the wallet call fails. In
     * that case balance stays 0.
     */
    private fun getMoney() {
        loadAmounts()
        val createWalletServices = RetrofitUtil.getRetrofitService().getWallet()
        createWalletServices.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                if(it.msg=="ok"){
                    balance = it.data.withdraw
                    // Rebuilding the tiles after balance changes updates their remaining-count
                    // labels. The tile the user selected is kept.
                    loadAmounts()
                    // The balance is shown via Double.toString, so 3.0 shows as "3.0" and 12.5 as
                    // "12.5".
                    findViewById<TextView>(R.id.tv_money).text = balance.toString()
                }
            }, { }));
    }

    override fun getLayoutId(): Int = R.layout.activity_hb_wallet

}
