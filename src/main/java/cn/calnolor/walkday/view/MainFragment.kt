/*
 * Runs the home screen of a step-reward app: a step sensor listener turns the day's steps into
 * coin bubbles, and the user collects them one at a time or all at once, often after a reward
 * video. initData wires the views once, and onResume and onHiddenChanged refresh the side widgets,
 * restart step counting and reload the wallet. Bubbles are drawn into rl_con by renderMoneyViews,
 * and the two counters moneyViewCount and rewardCount decide whether collectSteps must first ask
 * for more videos. Step and money state lives in the bean that ListDataStep keeps for the stored
 * phone; each claim updates it, posts the coins through JBTool and reloads the wallet with
 * getMoney. A five-minute syncSteps loop starts with the first step callback that passes and is
 * cleared in onDestroy.
 */
package cn.calnolor.walkday.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.Bean
import cn.calnolor.walkday.bean.JBBean
import cn.calnolor.walkday.bean.MainFourBean
import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.bean.WalletBean
import cn.calnolor.walkday.net.NetTool
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.JBTool
import cn.calnolor.walkday.tool.ListDataStep
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.PermissionsUtils
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.StepTool
import cn.calnolor.walkday.tool.TimeTool
import cn.calnolor.walkday.tool.TimeTool2
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.FeedTool2
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.tool.dp2px
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.tool.setSpannableString
import cn.calnolor.walkday.tool.view.AnimatorUtils
import cn.calnolor.walkday.tool.view.CGUtils
import cn.calnolor.walkday.tool.view.ChbUtils
import cn.calnolor.walkday.tool.view.HB588Utils
import cn.calnolor.walkday.tool.view.HBLUtils
import cn.calnolor.walkday.tool.view.MainGoldViewUtils
import cn.calnolor.walkday.tool.view.MainHdUtils
import cn.calnolor.walkday.tool.view.ProductUtils
import cn.calnolor.walkday.tool.view.QdUtils
import app.ui.common.BaseFragment
import app.ui.common.ItemAdapter
import app.ui.dialog.CenterDialog
import app.ui.web.ProductCallback
import kotlinx.android.synthetic.main.frag_main.*
import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The host activity must be MainActivity, because both buttons of the collect-success dialog cast
 * baseActivity to it.
 */
class MainFragment : BaseFragment() {

    /**
     * Latest step number returned by StepTool.setStepNumber. It feeds the distance, time and
     * energy texts and is the value syncSteps uploads; while it is 0, every sensor callback is let
     * through.
     */
    private var stepCount = 0

    /**
     * Number of bubbles with money above 0 now in rl_con. addViewMoney raises it, renderMoneyViews
     * and collectSteps reset it, and claimMoneyView lowers it but never below 0.
     */
    private var moneyViewCount = 0
    /**
     * Reward videos watched toward the bulk collect; collectSteps compares it with moneyViewCount
     * before collecting.
     */
    private var rewardCount = 0
    private var adapter: ItemAdapter<MainFourBean.DataBean>? = null
    /**
     * The bubble and its view are held while CHBStepActivity runs, so onActivityResult can claim
     * or re-offer that same bubble; showRewardDialog sets both together.
     */
    private var pendingBean: JBBean.DataBean? = null
    private var pendingView: TextView? = null
    /**
     * Makes sure the five-minute syncSteps loop is started only once per fragment instance.
     */
    private var firstSync = true
    /**
     * Handler() with no looper argument binds to the looper of the thread that creates the
     * fragment; it only carries the delayed syncSteps posts.
     */
    private val syncHandler = Handler()
    /**
     * Phone for which HB588Utils was last shown. It starts empty, so the first resume with a
     * stored phone shows it, and later resumes skip it until the stored phone changes.
     */
    private var lastPhone = ""
    /**
     * Backing list handed to ItemAdapter; loadMainList replaces its items through setItems.
     */
    private val dataList = mutableListOf<MainFourBean.DataBean>()
    override fun getLayoutId(): Int {
        return R.layout.frag_main
    }

    /**
     * Runs once to wire the screen: the two web views, the title fade, the login-gated buttons,
     * the partner products request, the hot activity list and the rule dialog. Each gated action
     * reads the stored token first and opens the phone login page when the token is null or empty.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        setTopRightH5()
        loadWalkWebView()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fades the title in over the first 200 pixels of scroll, with alpha set to scrollY /
            // 200. A scroll of 50 gives 0.25, and anything past 200 stays at 1; the listener is
            // only set on API 23 and up.
            sv_top_main.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY <= 200) {
                    tv_top_main.visibility = View.VISIBLE
                    tv_top_main.alpha =
                        scrollY / 200f
                } else {
                    tv_top_main.alpha = 1f
                }
            })
        }
        // Opens the product view only for a logged-in user.
        ll_5349534.clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(
                    baseActivity
                )
            } else {
                ProductUtils.setView(baseActivity)
            }
        }

        // The partner products row: shown once getProductList answers with products; the row opens
        // them (ProductMeRowClick), the icon hides it (ProductMeIconHide).
        val productCallback = object : ProductCallback<Product2Bean>() {
            // Called on the main thread with the product response; a null or empty list leaves the
            // row as laid out.
            override fun accept(bean: Product2Bean) {
                if (!bean.data.isNullOrEmpty()) ll_product_me.visibility = View.VISIBLE
            }
        }
        // Both row click handlers reach ll_product_me and baseActivity through this field, so it
        // has to be set before either handler can fire.
        productCallback.fragment = this
        rl_product_me.clickWithTrigger(block = ProductMeRowClick(productCallback))
        iv_product_me.clickWithTrigger(block = ProductMeIconHide(productCallback))
        // Requests products with 10, the package name, the channel, the stored phone and the
        // version code. Failures are only logged, so the row stays hidden.
        RetrofitUtil.getRetrofitService()
            .getProductList(10, "cn.calnolor.walkday", ChannelTool.getChannelName(MyApp.instance), SPUtils.getData("phone", ""), MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(productCallback, { SPUtils.logE(it.toString()) })

        tv_tx_go1.clickWithTrigger {
            openWallet()
        }
        // Same login gate as openWallet, but it opens HbWalletActivity.
        tv_tx_go2.clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(
                    baseActivity
                )
            } else {
                AnkoInternals.internalStartActivity(baseActivity!!, HbWalletActivity::class.java, arrayOf())
            }
        }

        tv_step_all.clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(
                    baseActivity
                )
            } else {
                // On API 29 and up, collecting needs the ACTIVITY_RECOGNITION grant, so without it
                // the permission dialog appears instead. On 28 and lower the check is skipped.
                val sensorEvent =
                    PermissionsUtils.checkPermissions(baseActivity, Manifest.permission.ACTIVITY_RECOGNITION)
                if (Build.VERSION.SDK_INT > 28 && sensorEvent == false) {
                    showPermissionDialog()
                } else {
                    collectSteps()
                }
            }
        }

        // Binds each hot activity item. Names with one of four keywords get a bundled background,
        // and any other name loads img_src.
        adapter = ItemAdapter(
            baseActivity,
            R.layout.item_main,
            dataList
        ) { view, _, item ->
            val ivBg = view.findViewById<View>(R.id.iv_h5_bg) as ImageView
            val tvTitle = view.findViewById<View>(R.id.tv_h5_title) as TextView
            val tvDesc = view.findViewById<View>(R.id.tv_h5_desc) as TextView
            val tvStart = view.findViewById<View>(R.id.tv_h5_start) as TextView

            tvTitle.text = item.activity_name
            if (item.activity_name.contains("转盘")) {
                ivBg.setImageResource(R.drawable.zp_new)
                // Every bound wheel item stores its h5_url under dzp, so the last wheel item bound
                // is the one kept.
                SPUtils.putData("dzp", item.h5_url, "key")
            } else if (item.activity_name.contains("喝水")) {
                ivBg.setImageResource(R.drawable.hs_new)
            } else if (item.activity_name.contains("刮刮")) {
                ivBg.setImageResource(R.drawable.gx_new)
            } else if (item.activity_name.contains("睡觉")) {
                ivBg.setImageResource(R.drawable.sj_new)
            } else {
                ivBg.loadDefaultImage(item.img_src)
            }

            // A logged-in tap on a name with the red-packet-group keyword opens Hbq1Activity. Any
            // other name opens the item's page full screen, with the stored phone and token
            // appended as query parameters, and reports item.id through NetTool.postUv.
            tvStart.clickWithTrigger {
                val token = SPUtils.getData("token", "") as String?
                if (token.isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(
                        baseActivity
                    )
                } else {
                    if (item.activity_name.contains("红包群")) {
                        AnkoInternals.internalStartActivity(baseActivity!!, Hbq1Activity::class.java, arrayOf())
                    } else {
                        val phone = SPUtils.getData("phone", "") as String
                        val token = SPUtils.getData("token", "") as String
                        AnkoInternals.internalStartActivity(
                            baseActivity!!,
                            WebActivity::class.java,
                            arrayOf(
                                WebActivity.urlKey to item.h5_url + "?phone=$phone&token=$token",
                                WebActivity.fullScreenKey to true,
                                WebActivity.hideBarKey to true
                            )
                        )
                        NetTool.postUv(
                            item.id
                        )
                    }
                }

            }
        }
        //正在热门活动
        RecyclerViewTool.setListAdapter(
            adapter!!,
            baseActivity, rv_h5
        )
        // Items arrive asynchronously; until then the adapter shows whatever dataList holds.
        loadMainList()
        tv_rule.clickWithTrigger {
            // The rule dialog loads banner and feed ads only while csj_switch is 1, which is also
            // the default when the key is missing.
            CenterDialog(baseActivity, R.layout.dialog_jb_rule) { dialog ->
                val ivClose = dialog.findViewById<ImageView>(R.id.iv_dismiss)
                val ivClose3 = dialog.findViewById<TextView>(R.id.tv_go_now)
                var flCsj = dialog.findViewById<FrameLayout>(R.id.fl_csj)
                var fflCsj = dialog.findViewById<FeedFrameLayout>(R.id.ffl_csj)

                val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
                if (csjStatus == 1) {
                    BannerTool2.setBanner(flCsj, baseActivity, 300, 60)
                    FeedTool.setFeedRecycler(
                        fflCsj,
                        baseActivity, 300, 200
                    )
                }

                ivClose.clickWithTrigger {
                    dialog.dismiss()
                }
                ivClose3.clickWithTrigger {
                    dialog.dismiss()
                }
            }.show()
        }

        // This feed reads csj_switch with a default of 0, unlike the checks that default to 1, so
        // it stays off until the switch is stored as 1. It also needs the stored first count to be
        // above 1.
        val first = SPUtils.getData("first", 0, "key") as Int
        val csjStatus2 = SPUtils.getData("csj_switch", 0, "key") as Int
        if (first > 1 && csjStatus2 == 1) {
            FeedTool2.setFeedRecycler(
                ffl_ad2mm,
                baseActivity
            )
        }
    }


    /**
     * Used by tv_tx_go1; WalletActivity starts only when a token is stored.
     */
    private fun openWallet() {
        val token = SPUtils.getData("token", "") as String?
        if (token.isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(
                baseActivity
            )
        } else {
            AnkoInternals.internalStartActivity(baseActivity, WalletActivity::class.java, arrayOf())
        }
    }

    /**
     * Redraws all bubbles from bean.data. Clearing rl_con and zeroing moneyViewCount first keeps
     * the count equal to the non-zero bubbles just added; with null data the old bubbles stay, but
     * rl_con is still made visible.
     */
    private fun renderMoneyViews(bean: JBBean) {
        if (bean.data != null) {
            rl_con.removeAllViews()
            moneyViewCount = 0
            bean.data.forEach {
                addViewMoney(it)
            }
        }
        rl_con.visibility = View.VISIBLE
    }

    /**
     * Loads a bundled asset page into wv_walk with JavaScript and network images enabled.
     */
    private fun loadWalkWebView() {
        wv_walk.settings.javaScriptEnabled = true
        wv_walk.settings.blockNetworkImage = false

        wv_walk.settings.javaScriptEnabled = true

        wv_walk.setBackgroundColor(resources.getColor(R.color.fafafa))


        //支持https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv_walk.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        //加载数据
        wv_walk.loadUrl("file:///android_asset/demo5/data.html")

    }

    /**
     * 3 reopens the reward dialog for the pending bubble. 4 claims it, and 5 counts one reward and
     * retries the bulk collect; CHBStepActivity is started with 4 and 5. A screen left before
     * its end (RESULT_CANCELED) counts nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_CANCELED) return
        if (requestCode == 3) {
            // Re-offers the pending bubble as a single-bubble dialog at 0 of 1.
            showRewardDialog(0, 1, pendingBean!!, pendingView!!)
        } else if (requestCode == 4) {
            claimMoneyView(pendingBean!!, pendingView!!)
        } else if (requestCode == 5) {
            // Has the same effect as a finished reward video in the bulk path of showRewardDialog.
            rewardCount++
            collectSteps()
        }
    }


    /**
     * Showing the fragment again refreshes the same widgets as onResume, except the hot list and
     * QdUtils, then restarts step counting and reloads the wallet.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // As in onResume, a new account gets HB588Utils here; the next onResume then skips it.
            if (SPUtils.getData("phone", "") as String != lastPhone) {
                lastPhone = (SPUtils.getData("phone", "") as String).toString()
                HB588Utils.setView(baseActivity)
            }

            // These helpers run in the same order as in onResume, each given the layouts it fills.
            CGUtils.setView(ll_cg, rv_cg, baseActivity)
            CGUtils.setView(rl_con1, baseActivity)
            MainHdUtils.setView(rl_con1, baseActivity)
            HBLUtils.setView(baseActivity)
            ChbUtils.setView(
                ll_chb,
                rv_hb,
                baseActivity
            )
            MainGoldViewUtils.setView(rl_con1, baseActivity, "gen1")
            MainGoldViewUtils.setView(rl_con1, baseActivity, "gen2")

            startStepCounting()
            getMoney()


        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 12 is the request code sent from showPermissionDialog.
        if (requestCode == 12) {
            val sensorEvent =
                PermissionsUtils.checkPermissions(baseActivity, Manifest.permission.ACTIVITY_RECOGNITION)
            // Uses the same test as startStepCounting, so no grant is needed on API 28 and lower.
            if (Build.VERSION.SDK_INT <= 28 || sensorEvent) {
                startStepCounting()
            }
            val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
            // The second feed needs both storage grants as well as csj_switch set to 1.
            if (csjStatus == 1 && PermissionsUtils.checkPermissions(
                    baseActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                FeedTool2.setFeedRecycler(
                    ffl_ad2mm,
                    baseActivity
                )
            }
        }
    }

    /**
     * Collects every bubble at once. A finished video raises rewardCount and calls back here, so
     * with csj_switch on, the dialog keeps returning until rewardCount reaches moneyViewCount.
     */
    private fun collectSteps() {
        //没看广告弹出来提示

        val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjStatus == 1) {
            // Example: with 3 bubbles shown and 1 reward watched, the dialog shows progress 1 of 3
            // and nothing is collected. With csj_switch at 0, this gate is skipped.
            if (moneyViewCount > rewardCount && moneyViewCount != 0) {
                showPendingRewardDialog(moneyViewCount, rewardCount)
                return
            }
        }
        // The stored bean for the phone, read with 123 as the phone when none is stored.
        val bean =
            ListDataStep.getBean(SPUtils.getData("phone", "123") as String)

        // Example: display 30 and reduce 50 become reduce 80 and display 0, each bubble's money
        // moves to reduce_money, and today_reduce_step catches up with today_step.
        if (bean.today_display_money != 0) {
            // The counters are reset before re-rendering, so old counts cannot block the next bulk
            // collect.
            rl_con.removeAllViews()
            moneyViewCount = 0
            rewardCount = 0
            // The server gets the whole display amount, and the wallet reloads only once the post
            // answers.
            JBTool.postCollectJb("index", bean.today_display_money) { getMoney() }

            // Saved before the bean is zeroed, for the success dialog.
            val reduce_money = bean.today_display_money

            bean.today_reduce_money = bean.today_display_money + bean.today_reduce_money
            bean.today_display_money = 0


            val array = bean.data
            // Only bubbles that still hold money move it into reduce_money; bubbles already
            // claimed keep their earlier reduce_money.
            array?.filter { it.money != 0 }?.forEach {
                it.reduce_money = it.money
                it.money = 0
            }
            bean.data = array
            // Marks all of today's steps as collected, so the listener's step text stays at 0
            // until new steps arrive.
            bean.today_reduce_step = bean.today_step

            // Saved before re-rendering, so the next sensor callback starts from the collected
            // state.
            ListDataStep.setBean(bean)
            // Every bubble now holds 0, so addViewMoney hides each one and moneyViewCount stays 0.
            renderMoneyViews(bean)
            tv_step.text = "0"


            //弹出来领取成功
            showCollectSuccess(reduce_money)
        } else {
            // With nothing to collect, the toast tells a day with no collection yet apart from one
            // already collected.
            if (bean.today_reduce_money == 0) {
                SPUtils.toastLongCenter("步数太少,请努力")
            } else {
                SPUtils.toastLongCenter("今日已收集,暂无可收集步数")
            }

        }

    }

    /**
     * In the bulk dialog, progress is the rewards watched out of the bubbles shown.
     */
    private fun showPendingRewardDialog(total: Int, complete: Int) {
        showRewardDialog(complete, total, null, null)
    }

    /**
     * Every resume refreshes the hot list, the sign-in widget and the side widgets, restarts step
     * counting and reloads the wallet.
     */
    override fun onResume() {
        super.onResume()
        // HB588Utils reappears only when the stored phone differs from the last one seen, for
        // example after logging into another account.
        if ((SPUtils.getData("phone", "") as String) != lastPhone) {
            lastPhone = (SPUtils.getData("phone", "") as String).toString()
            HB588Utils.setView(baseActivity)
        }

        loadMainList()
        QdUtils.setView(
            ll_qd_new,
            qd_new_go,
            baseActivity
        )


        CGUtils.setView(ll_cg, rv_cg, baseActivity)
        CGUtils.setView(rl_con1, baseActivity)
        MainHdUtils.setView(rl_con1, baseActivity)
        HBLUtils.setView(baseActivity)
        ChbUtils.setView(
            ll_chb,
            rv_hb,
            baseActivity
        )
        MainGoldViewUtils.setView(rl_con1, baseActivity, "gen1")
        MainGoldViewUtils.setView(rl_con1, baseActivity, "gen2")
        startStepCounting()

        getMoney()

    }

    /**
     * Registers the step listener when allowed. On API 29 and up, a missing grant leaves the
     * counter idle, and nothing is requested here.
     */
    private fun startStepCounting() {
        val sensorEvent =
            PermissionsUtils.checkPermissions(baseActivity, Manifest.permission.ACTIVITY_RECOGNITION)
        if (Build.VERSION.SDK_INT <= 28 || sensorEvent) {
            initStepListener()
        }


    }

    /**
     * Each call builds a new StepTool and registers it with the step sensor.
     */
    private fun initStepListener() {
        TimeTool2().getTime()
        val stepTool = StepTool()
        // The sensor registration needs baseActivity, so it runs only while the fragment is
        // attached.
        stepTool.registerStepSensor(baseActivity)
        stepTool.setOnListener(object : StepTool.OnListener {
            override fun onStepChanged(stepCount: Int, addStep: Int) {
                // The shared stepCallbackCount lets a callback through at 0 and then counts 1 to 9
                // before wrapping, so about one callback in ten updates the screen. The first
                // callback always passes while stepCount is 0.
                if (MyApp.instance.stepCallbackCount == 0 || this@MainFragment.stepCount == 0) {
                    MyApp.instance.stepCallbackCount++
                    this@MainFragment.stepCount = stepTool.setStepNumber(addStep)
                    // Only the first passing callback starts the sync loop, so stepCount is
                    // already set before the first upload.
                    if (firstSync) {
                        firstSync = false
                        syncSteps()
                    }
                    val postData =
                        ListDataStep.getBean(SPUtils.getData("phone", "123") as String)

                    // tv_step is null once the view is gone, and the listener can still fire then.
                    if (tv_step != null) {
                        // Shown steps are today's steps minus those already collected, and never
                        // below 0. For example, stepCount 3000 plus add_step 200 minus
                        // today_reduce_step 2500 shows 700, while a reduce of 3500 shows 0.
                        if (this@MainFragment.stepCount + postData.add_step > postData.today_reduce_step) {

                            val step2 = this@MainFragment.stepCount + postData.add_step - postData.today_reduce_step
                            tv_step.text = "${step2}"
                        } else {
                            tv_step.text = "0"
                        }

                        tv_d1.text =
                            "${stepTool.setStepDistance(this@MainFragment.stepCount)}"
                        //用时
                        tv_d2.text =
                            "${stepTool.setStepTime(this@MainFragment.stepCount)}"
                        //热量
                        tv_d3.text =
                            "${stepTool.setStepEnergy(this@MainFragment.stepCount)}"

                        // Bubbles are rebuilt from the total steps and the stored bean on every
                        // callback that passes.
                        val stepTool1 = stepTool.setStepMoney(
                            this@MainFragment.stepCount + postData.add_step,
                            postData
                        )
                        renderMoneyViews(stepTool1)
                    }
                } else {
                    MyApp.instance.stepCallbackCount++
                    if (MyApp.instance.stepCallbackCount == 10) {
                        MyApp.instance.stepCallbackCount = 0
                    }
                }

            }

        })
    }

    /**
     * The go button asks for ACTIVITY_RECOGNITION with request code 12, which
     * onRequestPermissionsResult answers; the close button only dismisses.
     */
    private fun showPermissionDialog() {
        CenterDialog(baseActivity, R.layout.dialog_permission) { dialog ->
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_dismiss)
            val tvGo = dialog.findViewById<TextView>(R.id.tv_go_set)

            ivClose.clickWithTrigger {
                dialog.dismiss()
            }
            tvGo.clickWithTrigger {
                PermissionsUtils.requestPermissions(
                    baseActivity,
                    12,
                    Manifest.permission.ACTIVITY_RECOGNITION
                )
                dialog.dismiss()
            }
        }.show()
    }

    @SuppressLint("SetTextI18n")
    private fun setTopRightH5() {
        val h5Url = SPUtils.getData("main_zdlq", "", "key") as String?
        if (h5Url.isNullOrEmpty()) {
            rl_h5.visibility = View.GONE
        } else {
            rl_h5.visibility = View.VISIBLE
            wv_h5.settings.javaScriptEnabled = true
            wv_h5.settings.blockNetworkImage = false

            wv_h5.settings.javaScriptEnabled = true
            wv_h5.setBackgroundColor(resources.getColor(R.color.fafafa))

            //支持https
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv_h5.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            //加载数据
            wv_h5.loadUrl("file:///android_asset/demo/data.html")


            val time = System.currentTimeMillis() / 1000
            val hour = TimeTool().secondsTimestampToTime(time.toString(), "HH")!!.toInt()

            var second = TimeTool().secondsTimestampToTime(time.toString(), "mm")!!.toInt()
            // From 7:00 to 22:59, the first half of each hour shows the claim text. Outside that
            // range, the text stays as laid out.
            if (7 <= hour && 22 >= hour) {

                if (second < 30) {
                    tv_h5.text = "立即领取"
                } else {
                    //倒计时
                    val text = tv_h5.text

                    // A countdown starts only if the view currently shows the claim text.
                    if (text.trim().toString() == "立即领取") {
                        //计算开始
                        second = 59 - second
                        var miao = TimeTool().secondsTimestampToTime(time.toString(), "ss")!!.toInt()
                        miao = 60 - miao
                        val x = 1000L * (miao + second * 60)
                        object : CountDownTimer(x, 1000) {
                            override fun onFinish() {
                                if (tv_h5 != null)
                                    tv_h5.text =
                                        "立即领取"
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                // Minutes and seconds are shown without zero padding, so 65
                                // seconds left reads 1:5.
                                var seconds = millisUntilFinished / 1000
                                val minutes = seconds / 60
                                seconds %= 60 // 计算剩下的秒数

                                if (tv_h5 != null)
                                    tv_h5.text =
                                        "${minutes}:${seconds}"


                            }
                        }.start()
                    }


                }

            }


            // A logged-in tap plays a sound and opens the ad dialog. Its image opens the main_zdlq
            // URL with phone and token added, and its close button opens the product view.
            tv_h5.clickWithTrigger {
                val token = SPUtils.getData("token", "") as String?
                if (token.isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(
                        baseActivity
                    )
                } else {

                    Mp3Utils.audioPlayer(
                        MyApp.instance
                    )

                    CenterDialog(baseActivity, R.layout.dialog_h5_adv) { dialog ->
                        var ivImage = dialog.findViewById<ImageView>(R.id.iv_dialog_go)
                        val tvClose = dialog.findViewById<TextView>(R.id.go_real_data)

                        //csj
                        var flCsj = dialog.findViewById<FrameLayout>(R.id.fl_csj)
                        var fflCsj = dialog.findViewById<FeedFrameLayout>(R.id.ffl_csj)
                        val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
                        if (csjStatus == 1) {
                            BannerTool2.setBanner(flCsj, baseActivity, 300, 60)
                            FeedTool.setFeedRecycler(
                                fflCsj,
                                baseActivity, 300, 200
                            )
                        }

                        tvClose.clickWithTrigger {
                            dialog.dismiss()
                            ProductUtils.setView(
                                baseActivity
                            )
                        }

                        ivImage.clickWithTrigger {
                            val phone = SPUtils.getData("phone", "") as String
                            val token = SPUtils.getData("token", "") as String
                            AnkoInternals.internalStartActivity(
                                baseActivity!!,
                                WebActivity::class.java,
                                arrayOf(
                                    WebActivity.urlKey to "${
                                        SPUtils.getData(
                                            "main_zdlq",
                                            "",
                                            "key"
                                        )
                                    }?phone=$phone&token=$token",
                                    WebActivity.fullScreenKey to true,
                                    WebActivity.hideBarKey to true
                                )
                            )
                            dialog.dismiss()
                        }

                    }.show()
                }
            }
        }


    }

    /**
     * Reward dialog with a progress bar of complete out of total. complete 0 hides the back
     * button. A null moneyBean means the bulk collect, where each reward raises rewardCount and
     * reruns collectSteps. Otherwise the reward claims that one bubble, and tv must be non-null.
     */
    private fun showRewardDialog(
        complete: Int,
        total: Int,
        moneyBean: JBBean.DataBean?,
        tv: TextView?,
    ) {
        RewardTool.setReward()
        CenterDialog(baseActivity, R.layout.dialog_jb_again) { dialog ->
            val tv1 = dialog.findViewById<TextView>(R.id.tv_title1)
            val tv2 = dialog.findViewById<TextView>(R.id.tv_title2)
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_dismiss)
            val pb = dialog.findViewById<ProgressBar>(R.id.progress)
            val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)
            val tvGo = dialog.findViewById<TextView>(R.id.tv_go)
            val llCancel = dialog.findViewById<LinearLayout>(R.id.rl_cancel)
            val llGo = dialog.findViewById<LinearLayout>(R.id.ll_go)
            var flCsj = dialog.findViewById<FrameLayout>(R.id.fl_csj)
            var fflCsj = dialog.findViewById<FeedFrameLayout>(R.id.ffl_csj)
            val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
            if (csjStatus == 1) {
                BannerTool2.setBanner(flCsj, baseActivity, 300, 60)
                FeedTool.setFeedRecycler(
                    fflCsj,
                    baseActivity, 300, 200
                )
            }
            if (complete == 0) {
                llCancel.visibility = View.GONE
                tvGo.text = "看广告立即变现"
            } else {
                llCancel.visibility = View.VISIBLE
                tvCancel.text = "返回"
                tvGo.text = "立即变现"
            }

            // Example: total 3 and complete 1 fill a third of the bar, and the middle red span
            // reads 2.
            pb.max = total
            pb.progress = complete
            tv2.setSpannableString("还差", "#A0A0A0")
            tv2.setSpannableString((total - complete).toString(), "#FF7857")
            tv2.setSpannableString("个视频步数就变成了钱了哦～", "#A0A0A0")
            // The corner icon also opens the product view after closing, while the back row only
            // dismisses.
            ivClose.clickWithTrigger {
                dialog.dismiss()


                ProductUtils.setView(
                    baseActivity
                )

            }

            llCancel.clickWithTrigger {
                dialog.dismiss()
            }
            llGo.clickWithTrigger {
                if (moneyBean == null) {


                    // On the ohuawei channel, the video runs in CHBStepActivity and its result
                    // returns to onActivityResult as request 5. Other channels use RewardTool and
                    // count the reward here when rewardVerify is 4 or 1.
                    if (ChannelTool.getChannelName(baseActivity) == "ohuawei") {
                        val intent = Intent(baseActivity, CHBStepActivity::class.java)
                        baseActivity.startActivityForResult(intent, 5)
                    } else {
                        RewardTool.startReward(
                            baseActivity
                        )

                        RewardTool.setOnListener(object : RewardTool.OnListener {
                            override fun onVideoEnd(rewardVerify: Int) {
                                if (rewardVerify == 4 || rewardVerify == 1) {
                                    rewardCount++
                                    collectSteps()
                                }
                                // callback_status goes back to 0 after every video end, whether or
                                // not it was rewarded.
                                SPUtils.putData("callback_status", 0)
                            }

                        })
                    }

                } else {

                    // Stored before starting, because the result returns through onActivityResult
                    // with request 4.
                    if (ChannelTool.getChannelName(baseActivity) == "ohuawei") {
                        val intent = Intent(baseActivity, CHBStepActivity::class.java)
                        pendingBean = moneyBean
                        pendingView = tv
                        baseActivity.startActivityForResult(intent, 4)
                    } else {
                        RewardTool.startReward(
                            baseActivity
                        )
                        RewardTool.setOnListener(object : RewardTool.OnListener {
                            override fun onVideoEnd(rewardVerify: Int) {
                                if (rewardVerify == 4 || rewardVerify == 1) {
                                    // Only a verified reward claims the bubble. tv is non-null
                                    // here because every caller that passes a bean also passes its
                                    // view.
                                    claimMoneyView(moneyBean, tv!!)
                                }
                                SPUtils.putData("callback_status", 0)
                            }

                        })
                    }
                }
                // The dialog closes as soon as the video or activity is started.
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Adds one 60 dp square coin bubble to rl_con and floats it with AnimatorUtils using the
     * bean's sta. A zero-money bubble is still added, but hidden and left out of moneyViewCount.
     */
    private fun addViewMoney(moneyBean: JBBean.DataBean) {
        val mTvMoney = TextView(baseActivity)
        mTvMoney.text = "${moneyBean.money}"
        mTvMoney.setBackgroundResource(R.drawable.io_mon_new)
        mTvMoney.setTextColor(Color.parseColor("#eeFFFEDE"))
        mTvMoney.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        mTvMoney.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            12f
        )
        val rlRele = RelativeLayout.LayoutParams(
            baseActivity.dp2px(60),
            baseActivity.dp2px(60)
        )
        mTvMoney.gravity = (Gravity.CENTER)

        // Places the bubble by margins; the bean's left and top are dp values converted to pixels.
        rlRele.setMargins(baseActivity.dp2px(moneyBean.left), baseActivity.dp2px(moneyBean.top), 0, 0)

        mTvMoney.layoutParams = rlRele


        rl_con.addView(mTvMoney)
        if (moneyBean.money == 0) mTvMoney.visibility = View.GONE

        AnimatorUtils().floatAnim(mTvMoney, moneyBean.sta)


        // With csj_switch on, a tap opens the single-bubble reward dialog at 0 of 1; with it off,
        // the bubble is claimed at once.
        mTvMoney.clickWithTrigger {
            val token = SPUtils.getData("token", "") as String?
            if (token.isNullOrEmpty()) {
                GetPhoneTool().initPhonePager(
                    baseActivity
                )
            } else {
                val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
                if (csjStatus == 1) {
                    showRewardDialog(0, 1, moneyBean, mTvMoney)
                } else {
                    claimMoneyView(moneyBean, mTvMoney)
                }
            }

        }
        if (moneyBean.money != 0) {
            moneyViewCount++
        }
    }

    /**
     * Claims one bubble: it removes the view, moves the entry's money from display to reduce in
     * the stored bean, posts the coins, and reloads the wallet when the post answers. The entry is
     * read as data[bean.id], so each id must equal its list position. Example: money 5 with
     * display 20 and reduce 10 gives display 15 and reduce 15.
     */
    private fun claimMoneyView(bean: JBBean.DataBean, view: TextView) {

        rl_con.removeView(view)
        //移除之后，更新数据，发送给服务器
        val stepTool =
            ListDataStep.getBean(SPUtils.getData("phone", "123") as String)
        stepTool.today_reduce_money = stepTool.today_reduce_money + stepTool.data[bean.id].money
        stepTool.today_display_money = stepTool.today_display_money - stepTool.data[bean.id].money

        // Posts the amount carried by the drawn bubble, not the entry read back from storage.
        JBTool.postCollectJb("index", bean.money) { getMoney() }

        //显示已移除
        stepTool.data[bean.id].reduce_money = stepTool.data[bean.id].money
        stepTool.data[bean.id].money = 0

        ListDataStep.setBean(stepTool)
        // Both counters drop by one when above 0, so a single claim leaves the gap between
        // moneyViewCount and rewardCount unchanged.
        if (moneyViewCount > 0) {
            moneyViewCount--
        }
        if (rewardCount > 0) {
            rewardCount--
        }


    }

    /**
     * Uploads stepCount with action syn. Success and failure both schedule the next run, so once
     * started the loop keeps going until onDestroy clears syncHandler.
     */
    private fun syncSteps() {
        RetrofitUtil.getRetrofitService().syncSteps(
            "syn",
            stepCount.toString()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AuthAwareObserver(
                    { _: Bean -> scheduleStepSync() },
                    { _: String -> scheduleStepSync() }
                )
            )
    }

    private fun scheduleStepSync() {
        // 300000 ms is five minutes.
        syncHandler.postDelayed({ syncSteps() }, 300000L)
    }

    override fun onDestroy() {
        // Drops any pending sync post before the fragment goes away.
        syncHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Shows the coins just collected, and loads ads when csj_switch is 1.
     */
    private fun showCollectSuccess(money: Int) {
        CenterDialog(baseActivity, R.layout.dialog_jb_step) { dialog ->
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
            var tvCancel: TextView = dialog.findViewById<TextView>(R.id.tv_ok)
            dialog.findViewById<TextView>(R.id.tv_gold).let {
                it.text = "+${money}金币"

            }
            //advertising 加载广告
            val flCsj = dialog.findViewById<FrameLayout>(R.id.fl_csj)
            val fflCsj = dialog.findViewById<FeedFrameLayout>(R.id.ffl_csj)
            val csjStatus = SPUtils.getData("csj_switch", 1, "key") as Int
            if (csjStatus == 1) {
                BannerTool2.setBanner(flCsj, baseActivity, 300, 60)
                FeedTool.setFeedRecycler(fflCsj, baseActivity, 300, 200)
            }
            ivClose.clickWithTrigger {
                // Both buttons switch MainActivity to tab 0 before dismissing.
                val mainActivity = baseActivity as MainActivity
                mainActivity.switchTab(0)
                dialog.dismiss()
            }
            tvCancel.clickWithTrigger {
                val mainActivity = baseActivity as MainActivity
                mainActivity.switchTab(0)
                dialog.dismiss()
            }

        }.show()
    }

    /**
     * Fetches the hot activity list with type 2 and the version name. An ok answer with items
     * shows both list views and replaces the adapter items, and an ok answer without items hides
     * them; any other answer or error leaves the screen unchanged.
     */
    private fun loadMainList() {
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService().getUseIcon(
            "cn.calnolor.walkday",
            channelName,
            "2",
            MyApp.instance.getVersionName(MyApp.instance)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean: MainFourBean ->
                if (bean.msg == "ok") {
                    if (bean.data != null && bean.data.size != 0) {
                        rv_h5_1.visibility = View.VISIBLE
                        rv_h5.visibility = View.VISIBLE
                        adapter!!.setItems(bean.data)
                    } else {
                        rv_h5_1.visibility = View.GONE
                        rv_h5.visibility = View.GONE
                    }
                }
            }, { })
    }

    /**
     * On an ok answer, reloads the coin balance into tv_jb and the withdrawable amount into
     * tv_money. Errors are logged, and the null check on tv_jb skips the update once the view is
     * gone.
     */
    private fun getMoney() {
        RetrofitUtil.getRetrofitService().getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AuthAwareObserver(
                    { walletBean: WalletBean ->
                        if (walletBean.msg == "ok") {
                            if (tv_jb != null) {
                                tv_jb.text = "${walletBean.data.balance}"
                                tv_money.text =
                                    "${walletBean.data.withdraw}"
                            }
                        }
                    },
                    { error: String -> SPUtils.logE(error) }
                )
            )
    }


}
