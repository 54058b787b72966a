/*
 * Runs the account cancellation screen: a ten-second countdown keeps the submit button disabled,
 * then a first tap shows a toast and a second tap sends the logout request through requestCancel.
 * When the stored csj_switch value is 1, banner, feed and reward ads are also set up, and a step
 * dialog tracks up to three counted reward videos in rewardCount, reopening through
 * checkSubmitCondition until that method calls requestCancel. A product grid is filled from the
 * same product request that loadProducts also makes, capped at eight items, and taps go to phone
 * login or to a product web page depending on whether a token is stored. clickCount and
 * rewardCount are shared state between the button handler, the dialog's reward listener and
 * checkSubmitCondition.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadRoundCornerImage
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool

import app.ui.common.ItemAdapter
import app.ui.dialog.CenterDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers


import cn.calnolor.walkday.net.AuthAwareObserver
import org.jetbrains.anko.internals.AnkoInternals

class CancellationActivity : BaseActivity() {

    /**
     * Set only when loadProducts gets an ok reply; reading it before then throws, since it is
     * lateinit.
     */
    lateinit var products: MutableList<ProductBean.DataBean>
    var origins: MutableList<ProductBean.DataBean> = mutableListOf()
    /**
     * Counts first taps; once it is above zero, the next tap on tv_sub, or the next zero-reward
     * check with the switch off, calls requestCancel.
     */
    var clickCount = 0
    /**
     * Counted reward videos. It is raised only when the dialog's listener reports state 1 or 4,
     * and checkSubmitCondition compares it against 3.
     */
    var rewardCount = 0
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_cancellation
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        super.initViews()
        loadRecommendList()
        // With the switch at 1, ads and the reward tool are set up before the countdown starts;
        // otherwise only the countdown starts. Either way the button unlocks after ten seconds.
        if (SPUtils.getData("csj_switch", 1, "key") as Int == 1){
            BannerTool2.setBanner(findViewById(R.id.express_container34), this, 300, 60)
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_1), this, 300, 200)
            startCountDown()
            RewardTool.setReward()
        }else{
            startCountDown()
        }
        loadProducts()

        // Starts disabled so no tap counts before the countdown's onFinish enables it.
        findViewById<TextView>(R.id.tv_sub).isEnabled = false
        // Two-tap confirm: the first tap only raises clickCount and shows a toast, and any later
        // tap calls requestCancel.
        findViewById<TextView>(R.id.tv_sub).clickWithTrigger {
            if (clickCount == 0) {
                clickCount++
                SPUtils.toastShort("再次点击注销用户")
            } else {
               requestCancel()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showStepDialog(num: Int) {
       // Shows progress toward three reward videos; num is how many are already counted.
       CenterDialog(this, R.layout.dialog_step) {
            it.run {
                val iv_close = findViewById<ImageView>(R.id.iv_close)
                val tv_remain = findViewById<TextView>(R.id.tv_remain)
                val tv_continue = findViewById<TextView>(R.id.tv_continue)
                val p1 = findViewById<ImageView>(R.id.p1)
                val p2 = findViewById<ImageView>(R.id.p2)
                val p3 = findViewById<ImageView>(R.id.p3)
                val ff_feed = findViewById<FeedFrameLayout>(R.id.ff_feed)
                val express_container = findViewById<FrameLayout>(R.id.express_container)

                if (SPUtils.getData("csj_switch", 1, "key") as Int == 1){
                    FeedTool.setFeedRecycler(ff_feed, getCurrentActivity(), 300, 200)
                    BannerTool2.setBanner(express_container, getCurrentActivity(), 300, 60)
                }

                tv_continue.text = "继续注销"
                // Markers fill in order. For num 1 only p1 is selected and the text says 3 - 1 = 2
                // remain. For num 2, p1 and p2 are selected and 1 remains.
                p1.isSelected = num > 0
                p2.isSelected = num > 1
                p3.isSelected = num > 2
                tv_remain.text = "还差${3 - num}个视频步数就退出了"

                iv_close.clickWithTrigger {
                    dismiss()
                }
                tv_continue.clickWithTrigger {
                    RewardTool.startReward(getCurrentActivity())
                    // The listener is registered right after the video starts. States other than 1
                    // or 4 leave rewardCount unchanged, and callback_status is reset to 0 whatever
                    // the state.
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onVideoEnd(state: Int) {
                            if (state == 1 || state == 4){
                                rewardCount++
                                checkSubmitCondition()
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                    // The dialog closes at once; checkSubmitCondition may open a new one when the
                    // video ends.
                    dismiss()
                }
            }
        }.show()
    }

    /**
     * Fetches the same product list as loadRecommendList and keeps it in products only on an ok
     * reply; errors are dropped.
     */
    private fun loadProducts() {
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService()
            .getOwnProducts(
                "cn.calnolor.walkday",
                channelName,
                MyApp.instance.getVersionCode(MyApp.instance)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.msg == "ok") {
                    products = result.data
                }

            }, {

            })
    }

    @SuppressLint("SetTextI18n")
    private fun loadRecommendList() {

        // Local list handed to the adapter, separate from the products field.
        var products = mutableListOf<ProductBean.DataBean>()
        val productsAdapter = ItemAdapter<ProductBean.DataBean> (
            this,
            R.layout.item_producsts,
            products
        ) { view, _, data ->
            val ivHead = view.findViewById<ImageView>(R.id.iv_head)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvIntroduce = view.findViewById<TextView>(R.id.tv_introduce)
            tvTitle.text = data.title
            val imgUrl = data.img
            ivHead.loadRoundCornerImage(imgUrl)
            tvIntroduce.text = data.introduce
            // Without a stored token the phone login page opens. With one, the item's id is
            // reported, then ProductsActivity and Web3Activity are started in that order, the
            // second with the item's url and title.
            view.clickWithTrigger {
                val token = SPUtils.getData("token", "")
                if(token.isNullOrEmpty()){
                    GetPhoneTool().initPhonePager(this)
                }else{
                    ProductTool(){}.postUV(data.id)
                    AnkoInternals.internalStartActivity(this, ProductsActivity::class.java, arrayOf())
                    AnkoInternals.internalStartActivity(this, Web3Activity::class.java, arrayOf(
                        Web3Activity.urlKey to data.url,
                        Web3Activity.titleKey to data.title,
                    ))
                }

            }
        }
        // Lays the items out in a two-column grid.
        RecyclerViewTool.setGridAdapter(productsAdapter, this, findViewById(R.id.rv_pro12), 2)
        //猜你喜欢
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService()
            .getOwnProducts(
                "cn.calnolor.walkday",
                channelName,
                MyApp.instance.getVersionCode(MyApp.instance)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.msg == "ok") {
                    val ll_product = findViewById<LinearLayout>(R.id.ll_product12)
                    val data = result.data
                    // An ok reply with a null or empty list hides the section, as does any other
                    // message. A failed request leaves the section as the layout set it.
                    if (data != null && data.size > 0) {
                        ll_product.visibility = View.VISIBLE
                        products.clear()
                        // Caps the grid at eight: a 12-item reply shows items 0 to 7, while a
                        // 5-item reply is used whole by pointing the local list at the reply's
                        // list.
                        if (data.size > 8) {
                            for (i in 0..7) {
                                products.add(data[i])
                            }
                        } else {
                            products = data
                        }

                        // setItems receives whichever list was chosen above, so the adapter sees
                        // the capped copy or the reply's own list.
                        productsAdapter.setItems(products)

                        findViewById<TextView>(R.id.tv_more12).clickWithTrigger {
                            val token = SPUtils.getData("token", "")
                            if(token.isNullOrEmpty()){
                                GetPhoneTool().initPhonePager(this)
                            }else{
                                AnkoInternals.internalStartActivity(this, ProductsActivity::class.java, arrayOf())
                            }

                        }
                    } else {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_product12).visibility = View.GONE
                }

            }, {


            })
    }

    @SuppressLint("CheckResult")
    fun requestCancel(){
        // On success the activity stack is cleared, then stored data is cleared, then MainActivity
        // opens with loginKey. On error the message is only logged and this screen stays open.
        RetrofitUtil.getRetrofitService()
            .activeLogout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AuthAwareObserver(
                    onSuccess = { data ->
                        //在这里处理获取到的 Bean 类型数据
                        ActiivtyStack.getScreenManager().clearAllActivity()
                        SPUtils.clearData()
                        AnkoInternals.internalStartActivity(this, MainActivity::class.java, arrayOf(
                            MainActivity.loginKey to true
                        ))
                    },
                    onErr = { errorMessage ->
                        SPUtils.logE(errorMessage)
                    }
                )
            )
    }

    @SuppressLint("SetTextI18n")
    private fun checkSubmitCondition(){
        // With no counted reward and the switch on, the dialog opens showing zero progress. With
        // the switch off, the same two-tap rule as the button applies.
        if (rewardCount == 0){
            if (SPUtils.getData("csj_switch", 1, "key") as Int == 1){
                showStepDialog(rewardCount)
                return
            }
            if (clickCount == 0) {
                clickCount++
                SPUtils.toastShort("再次点击注销用户")
            } else {
                requestCancel()
            }
        }else{
            // With the ad switch on, the dialog reopens after rewards 1 and 2. The third counted
            // reward, as the dialog's three markers tell, or any reward with the switch off, calls
            // requestCancel directly.
            if (SPUtils.getData("csj_switch", 1, "key") == 1 && rewardCount < 3){
                showStepDialog(rewardCount)
                return
            }
            requestCancel()
        }
    }

    private fun startCountDown() {
        // Runs ten seconds in one-second ticks. Each tick keeps the button disabled and shows
        // whole seconds left, so 9700 ms left reads 9s because of integer division.
        countDownTimer = object : CountDownTimer(10 * 1000, 1000) {
            override fun onFinish() {
                // Only here is the button enabled and selected, with the countdown suffix dropped
                // from its text.
                findViewById<TextView>(R.id.tv_sub).isEnabled = true
                findViewById<TextView>(R.id.tv_sub).isSelected = true
                findViewById<TextView>(R.id.tv_sub).text = "我同意以上条款，并申请注销"
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_sub).isEnabled = false
                findViewById<TextView>(R.id.tv_sub).isSelected = false
                val time = millisUntilFinished / 1000
                findViewById<TextView>(R.id.tv_sub).text = "我同意以上条款，并申请注销($time" + "s)"
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        // The countdown ends with the screen, so it neither holds it nor updates its views after.
        countDownTimer?.cancel()
        super.onDestroy()
    }

}
