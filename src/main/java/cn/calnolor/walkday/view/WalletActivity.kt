/*
 * Shows the wallet screen: the balance, a list of gold records and one promoted product card.
 * Setup may mount banner and feed ads, then sets up the list adapter and starts three network
 * requests. Each request is independent and runs on the IO scheduler, with views updated on the
 * main thread, so replies can arrive in any order and each one touches only its own views. Two
 * buttons leave the screen by opening another activity and finishing this one.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.JBRewordsBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.TimeTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool

import app.ui.common.ItemAdapter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_wallet.*

import org.jetbrains.anko.startActivity

import cn.calnolor.walkday.net.AuthAwareObserver

import java.text.NumberFormat

class WalletActivity : BaseActivity() {
    private var adapter: ItemAdapter<JBRewordsBean.DataBean>? = null
    /**
     * Starts empty. loadGoldRecords replaces the list with the response's list instead of filling
     * it in place, and hands the new list to the adapter through setItems.
     */
    private var dataList = mutableListOf<JBRewordsBean.DataBean>()
    override fun getLayoutId(): Int {
        return R.layout.activity_wallet
    }

    override fun initData() {
        super.initData()
        // ads are shown only while csj_switch is on
        if((SPUtils.getData("csj_switch", 1, "key") as Int) == 1) {
            BannerTool2.setBanner(flwa_1, this, 0, 0)
            FeedTool.setFeedRecycler(ffl_1, this)
        }
        tv_tx.isSelected = true
        val layoutManager = LinearLayoutManager(currentActivity)
        rv_data.layoutManager = layoutManager

        // Runs once per bound row. Position is the row's index in the list.
        adapter = ItemAdapter(this, R.layout.jb_item_data,dataList,{ view, position, item ->
            val tvName = view.findViewById<View>(R.id.tv_item_name) as TextView
            val tvTime = view.findViewById<View>(R.id.tv_item_time) as TextView
            val tvGname = view.findViewById<View>(R.id.tv_item_gname) as TextView
            val feedLayout = view.findViewById<View>(R.id.ffl_can) as FeedFrameLayout

            // a feed ad in every third row; a reused row drops the ad it held elsewhere
            if(position % 3 == 2 && (SPUtils.getData("csj_switch", 1, "key") as Int) == 1) {
                FeedTool.setFeedRecycler(feedLayout, this, 320, 200)
            } else {
                feedLayout.frameLayout.removeAllViews()
            }


            tvName.text = item.fname
            // convert_time is either an already formatted date, detected by a "-", or a seconds
            // timestamp string. The timestamp is turned into yyyy-MM-dd HH:mm:ss.
            if(item.convert_time.contains("-")){
                tvTime.text =item.convert_time
            }else {
                tvTime.text = TimeTool().secondsTimestampToTime(item.convert_time,"yyyy-MM-dd HH:mm:ss")
            }
            tvGname.text =item.gname

        })

        rv_data.adapter = adapter
        rv_data.isNestedScrollingEnabled = false
        getMoney()
        loadGoldRecords()
        loadProducts()
        // Both navigation clicks finish this screen after starting the target. Going back from the
        // target therefore does not return here.
        tv_tx.clickWithTrigger {
            startActivity<WithdrawalActivity>()
            finish()
        }
        tv_to_m.clickWithTrigger {
            startActivity<MainActivity>(MainActivity.itemKey to 0)
            finish()
        }
    }

    private fun loadGoldRecords() {
        RetrofitUtil.getRetrofitService().getGoldRecords()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                // Status 2101 and status 200 both count as success. Any other status, or a failed
                // request, shows the empty placeholder.
                if (it.status == 2101||it.status==200) {
                    ll_empty.visibility = View.GONE
                    // An empty response list still reaches setItems below. The adapter then clears
                    // any old rows while the placeholder shows.
                    dataList = it.data
                    if(dataList.isEmpty()){
                        ll_empty.visibility = View.VISIBLE
                    }
                    // adapter is set in initData before loadGoldRecords runs, so it is not null
                    // here.
                    adapter!!.setItems(dataList)

                } else{

                    ll_empty.visibility = View.VISIBLE
                }
            }, {
                SPUtils.logE(it)
                ll_empty.visibility = View.VISIBLE

            }))
    }

    private fun loadProducts() {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService().getOwnProducts("cn.calnolor.walkday",
            channel,MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Only the first product in the response is shown. A null or empty list, a msg
                // other than "ok", or a failed request all hide the card.
                if (it.msg == "ok") {
                    val dl = it.data
                    if (dl != null && dl.size>0){
                        val dataBean = dl[0]
                        ll_p_1.visibility = View.VISIBLE
                        // Closing only hides the card for this screen. It asks nothing of the
                        // server.
                        tv_close.clickWithTrigger {
                            ll_p_1.visibility=View.GONE
                        }
                        iv_p_1.loadDefaultImage(dataBean.img)
                        tv_p1.text = dataBean.title
                        tv_p2.text = dataBean.introduce
                        ll_p_1.clickWithTrigger {
                            // Without a stored token, tapping opens the phone login page instead
                            // of the product. With a token, the tap records a view for the product
                            // id and then starts two screens back to back. Web3Activity opens on
                            // top with the product's url and title, so going back lands on
                            // ProductsActivity.
                            if ((SPUtils.getData("token", "") as CharSequence?).isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this)
                            } else {
                                ProductTool{

                                }.postUV(dataBean.id)
                                startActivity<ProductsActivity>()
                                startActivity<Web3Activity>(
                                    Web3Activity.urlKey to dataBean.url,
                                    Web3Activity.titleKey to dataBean.title
                                )
                            }
                        }
                    }else{
                        ll_p_1.visibility = View.GONE
                    }

                } else {
                    ll_p_1.visibility = View.GONE
                }

            }, {
                ll_p_1.visibility = View.GONE
            })
    }

    private fun getMoney() {

        RetrofitUtil.getRetrofitService().getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                if (it.msg == "ok") {
                    // cashBalance keeps up to 2 decimals. balance is shown as a whole number, so
                    // in a US locale a balance of 1500 reads "1,500".
                    val money2 = formatMoney(it.data.cashBalance, 2)
                    tv_money1.text =  formatMoney(it.data.balance.toDouble(), 0)
                    tv_money2.text = money2
                    SPUtils.getData("csj_switch", 1, "key") as Int
                }
            }, {
                // A failure is only logged. The balance texts keep whatever they showed before.
                SPUtils.logE(it)
            }))

    }

    /**
     * NumberFormat uses the default locale, with grouping and HALF_EVEN rounding, so in a US
     * locale 1234.567 with fractionDigits 2 gives "1,234.57", and 2.5 with fractionDigits 0 gives
     * "2".
     */
    private fun formatMoney(amount: Double, fractionDigits: Int): String {
        val nf = NumberFormat.getNumberInstance()
        nf.maximumFractionDigits = fractionDigits
        return nf.format(amount)
    }
}
