/*
 * Shows a group chat screen that polls the server, where each row is a text message, a red-packet
 * bubble or a product promotion, placed on the left or right side. initViews reads the group id,
 * starts the product fetch, builds the row binder, attaches it to rv_q and then starts polling, so
 * adapter exists before any poll result arrives. Each successful poll replaces the whole message
 * list and scrolls to the end. Tapping an unclaimed red packet opens a first dialog, then a second
 * dialog showing the cash, which starts a reward video; claimRedPacket runs only when that video
 * reports status 1.
 */
package cn.calnolor.walkday.view

import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.common.ItemAdapter
import app.ui.dialog.CenterDialog

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.GroupBean
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_hbq2.*

import org.jetbrains.anko.startActivity

import cn.calnolor.walkday.net.AuthAwareObserver

class Hbq2Activity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_hbq2;
    }

    /**
     * Null until initViews builds it; loadGroupData dereferences it with !!, so polling must only
     * begin after initViews has set it.
     */
    private var adapter: ItemAdapter<GroupBean.DataBean>? = null
    /**
     * Starts empty and is swapped for the server list on every successful poll rather than
     * appended to.
     */
    private var groupData: List<GroupBean.DataBean> = arrayListOf()
    /**
     * Sent as a string to the group message request; an intent with no extra under groupIdKey
     * gives 0.
     */
    private var groupId = 0
    /**
     * Mutable because the binder rotates it in place on every product row; loadProductData
     * replaces the whole reference when its request succeeds.
     */
    private var productData: MutableList<ProductBean.DataBean> = arrayListOf()

    override fun initViews() {
        super.initViews()
        groupId = intent.getIntExtra(groupIdKey, 0)
        // Runs asynchronously, so rows bound before it returns see an empty list and show no
        // product.
        loadProductData()
        // The binder runs for each visible row and decides which of the three layouts to show from
        // the row's chat_position and type.
        adapter = ItemAdapter<GroupBean.DataBean>(this, R.layout.item_group, groupData) { view, _, item ->
            val left_chat_lay = view.findViewById<LinearLayout>(R.id.left_chat_lay)
            val right_chat_lay = view.findViewById<LinearLayout>(R.id.right_chat_lay)
            val product_chat_lay = view.findViewById<LinearLayout>(R.id.product_chat_lay)
            val left_header_iv = view.findViewById<ImageView>(R.id.left_header_iv)
            val right_header_iv = view.findViewById<ImageView>(R.id.right_header_iv)
            val left_red_iv = view.findViewById<ImageView>(R.id.left_red_iv)
            val right_red_iv = view.findViewById<ImageView>(R.id.right_red_iv)
            val left_nickname_tv = view.findViewById<TextView>(R.id.left_nickname_tv)
            val right_nickname_tv = view.findViewById<TextView>(R.id.right_nickname_tv)

            val left_content_tv = view.findViewById<TextView>(R.id.left_content_tv)
            val right_content_tv = view.findViewById<TextView>(R.id.right_content_tv)
            val pro_icon_iv = view.findViewById<ImageView>(R.id.pro_icon_iv)
            val pro_title_tv = view.findViewById<TextView>(R.id.pro_title_tv)
            val pro_intro_tv = view.findViewById<TextView>(R.id.pro_intro_tv)
            //隐藏消息列表的对话框以及商品推广
            left_chat_lay.visibility = View.GONE
            right_chat_lay.visibility = View.GONE
            product_chat_lay.visibility = View.GONE
            // Any chat_position other than "L", null included, goes to the right side; a type
            // other than "msg" or "red" leaves both chat layouts hidden.
            if (item.chat_position == "L") {
                if (item.type == "msg") {
                    left_chat_lay.visibility = View.VISIBLE
                    left_red_iv.visibility = View.GONE
                    left_content_tv.visibility = View.VISIBLE

                    left_header_iv.loadDefaultImage(item.portrait)
                    left_nickname_tv.text = item.nickname
                    left_content_tv.text = item.content

                } else if (item.type == "red") {
                    left_chat_lay.visibility = View.VISIBLE
                    left_red_iv.visibility = View.VISIBLE
                    left_content_tv.visibility = View.GONE

                    left_header_iv.loadDefaultImage(item.portrait)
                    left_red_iv.loadDefaultImage(item.red_cover)
                    left_nickname_tv.text = item.nickname

                    // Only isGet == 2 opens the dialog; for any other value the tap does nothing.
                    left_red_iv.clickWithTrigger {
                        if (item.isGet == 2) {//判断是否领过了
                            showFirstHbDialog(item.redInfo, item.redCash)
                        }
                    }
                }
            } else {
                if (item.type == "msg") {
                    right_chat_lay.visibility = View.VISIBLE
                    right_red_iv.visibility = View.GONE
                    right_content_tv.visibility = View.VISIBLE

                    right_header_iv.loadDefaultImage(item.portrait)
                    right_nickname_tv.text = item.nickname
                    right_content_tv.text = item.content

                } else if (item.type == "red") {
                    right_chat_lay.visibility = View.VISIBLE
                    right_red_iv.visibility = View.VISIBLE
                    right_content_tv.visibility = View.GONE

                    right_header_iv.loadDefaultImage(item.portrait)
                    right_red_iv.loadDefaultImage(item.red_cover)
                    right_nickname_tv.text = item.nickname
                    right_red_iv.clickWithTrigger {
                        if (item.isGet == 2) {//判断是否领过了
                            showFirstHbDialog(item.redInfo, item.redCash)
                        }
                    }
                }
            }
            // Checked apart from the side, so a "pro" row shows only the product layout; with no
            // products loaded the row stays blank.
            if (item.type == "pro") {
                if (productData != null && productData.size > 0) {//推广的商品广告样式
                    product_chat_lay.visibility = View.VISIBLE
                    // Each bind of a "pro" row takes the next product and moves it to the end, so
                    // scrolling back or refreshing shows a different product and the list never runs out.
                    val dataBean = productData[0]//取第一条数据展示
                    // With [A, B, C] this row shows A and the list becomes [B, C, A], so the next
                    // product row shows B.
                    productData.add(productData.removeAt(0))
                    pro_icon_iv.loadDefaultImage(dataBean.img)
                    pro_title_tv.text = dataBean.title
                    pro_intro_tv.text = dataBean.introduce

                    product_chat_lay.clickWithTrigger {
                        // A null or empty token sends the user to the phone sign-in flow instead
                        // of opening the product.
                        val token = SPUtils.getData("token", "") as CharSequence?
                        if (token == null || token.length == 0) {
                            GetPhoneTool().initPhonePager(this)
                        } else {
                            //调用广告的点击量统计接口
                            ProductTool { }.postUV(dataBean.id)
                            // ProductsActivity is started first and Web3Activity on top of it, so
                            // leaving the web page returns to the product list.
                            startActivity<ProductsActivity>()
                            startActivity<Web3Activity>(
                                Web3Activity.urlKey to dataBean.url,
                                Web3Activity.titleKey to dataBean.title,
                            )
                        }
                    }
                }
            }
        }
        // Attached before the first poll so setItems on a later response has a list to update.
        RecyclerViewTool.setListAdapter(adapter, this, rv_q)
        // Starts the polling loop described inside loadGroupData.
        loadGroupData()
    }


    /**
     * Fetches on the io scheduler and handles the result on the main thread; only a reply whose
     * msg is "ok" updates the list or schedules the next fetch.
     */
    fun loadGroupData() {
        RetrofitUtil.getRetrofitService()
            .getRedGroupMessages(groupId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver<GroupBean>(onSuccess = {
                    if (it.msg == "ok") {
                        if (groupData != null) {
                            // Created on the main thread because of observeOn, so the delayed
                            // fetch also runs there.
                            val handler = Handler()
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    // Polling: every "ok" response schedules the next fetch 1600
                                    // ms later. A failed call or a non-"ok" reply schedules
                                    // nothing, so refreshing stops until this method is called
                                    // again; it also stops once the screen is destroyed.
                                    if (!isDestroyed) loadGroupData()
                                }
                            }, 1600)
                        }
                        if (groupData != null) {
                            groupData = it.data
                            adapter!!.setItems(groupData)
                            // Scrolls to the last index so the newest message is visible, e.g. 20
                            // messages scroll to position 19.
                            rv_q.scrollToPosition(groupData.size - 1)
                        }
                    }
                },
                onErr = { }
            ))

    }

    /**
     * Sends the package name, channel and version code; on "ok" the product list is replaced, and
     * on failure or any other reply the current list stays as it is.
     */
    fun loadProductData() {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService()
            .getOwnProducts("cn.calnolor.walkday", channel, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    productData = it.data
                }
            }, { })
    }

    /**
     * Asks the server to pay out the red packet for the given key; in this file it is reached only
     * from the reward video callback with status 1.
     */
    fun claimRedPacket(key:String){
        RetrofitUtil.getRetrofitService()
            .getRedGroupReward(key)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {

                }
            }, { })
    }

    /**
     * 首次点击的领取弹窗
     */
    fun showFirstHbDialog(key: String, cash: Double) {
        //播放音频
        Mp3Utils.audioPlayer(MyApp.instance)
        // The sound plays before the dialog opens; the open button closes this dialog and passes
        // the same key and cash on to the second dialog.
        CenterDialog(this, R.layout.dialog_good_luck) { dialog ->
            val close_iv = dialog.findViewById<ImageView>(R.id.close_iv)
            val open_iv = dialog.findViewById<ImageView>(R.id.open_iv)
            val csj_lay = dialog.findViewById<FeedFrameLayout>(R.id.csj_lay)
            val csj_switch: Int = SPUtils.getData(
                "csj_switch", 1, "key"
            ) as Int
            // The stored value defaults to 1, so the feed ad is loaded into csj_lay unless the
            // setting holds another value.
            if (csj_switch == 1) {
                FeedTool.setFeedRecycler(csj_lay, this, 300, 200)
            }
            close_iv.clickWithTrigger {
                dialog.dismiss()
            }
            open_iv.clickWithTrigger {
                //点击开就可以领取红包啦
                dialog.dismiss()
                showSecondHbDialog(key, cash)
            }
        }.show()
    }


    /**
     * 获取红包奖励的弹窗
     */
    fun showSecondHbDialog(key: String, cash:Double) {
        // Runs before the dialog is built, so it has already run by the time the get button calls
        // startReward.
        RewardTool.setReward()
        CenterDialog(this, R.layout.dialog_hb) { dialog ->
            val close_iv = dialog.findViewById<ImageView>(R.id.close_iv)
            val tv_jb = dialog.findViewById<TextView>(R.id.tv_jb)
            val get_tv = dialog.findViewById<TextView>(R.id.get_tv)
            val csj_lay = dialog.findViewById<FeedFrameLayout>(R.id.csj_lay)
            val csj_switch: Int = SPUtils.getData(
                "csj_switch", 1, "key"
            ) as Int
            if (csj_switch == 1) {
                FeedTool.setFeedRecycler(csj_lay, currentActivity, 300, 200)
            }
            // Shown with Double.toString, so 0.5 appears as "0.5" and 1.0 as "1.0".
            tv_jb.text = cash.toString()
            close_iv.clickWithTrigger {
                dialog.dismiss()
            }
            get_tv.clickWithTrigger {
                //点击领取，可以拿到奖励哟呣
                dialog.dismiss()
                RewardTool.startReward(this)
                // The listener's onVideoEnd gets a status; only status 1 claims the packet, while
                // every call resets callback_status to 0.
                RewardTool.setOnListener(object : RewardTool.OnListener {
                    override fun onVideoEnd(status: Int) {
                        if(status == 1){
                            //看完激励视频的回调
                            dialog.dismiss()
                            //继续领取钱
                            claimRedPacket(key)
                        }
                        // Reset after every video end, whatever the status, so each video starts
                        // from 0.
                        SPUtils.putData("callback_status",0)
                    }
                })
            }
        }.show()
    }

    companion object {
        /**
         * Callers put the group id under this key; initViews reads it back with a default of 0.
         */
        var groupIdKey = "group_id"
    }
}
