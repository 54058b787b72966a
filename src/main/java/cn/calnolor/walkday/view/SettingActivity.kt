/*
 * Settings screen with account, privacy, agreement and cache entries, plus a two-column grid of up
 * to eight recommended products fetched from the server. Ad views load only when the stored
 * "csj_switch" value is 1. Login state is the stored "token": when it is empty, taps open
 * GetPhoneTool's phone page, and otherwise they open the target screen. onResume shows the logout
 * and cancellation buttons only when a token exists. With ads on, showStepDialog and
 * handleExitClick call each other through the reward listener, and stepCount counts the rewards
 * that succeed.
 */
package cn.calnolor.walkday.view

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.CacheTool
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

import org.jetbrains.anko.internals.AnkoInternals

class SettingActivity : BaseActivity() {
    /**
     * Counts reward results accepted by showStepDialog's listener; only that listener raises it,
     * and handleExitClick reads it to choose between another step dialog and logout.
     */
    private var stepCount = 0
    /**
     * Set to 1 on the first openCancellation call; both branches of that method then do the same
     * thing.
     */
    private var cancelClicked = 0
    /**
     * Two-tap guard shared by the exit button in onResume and the ads-off branch of
     * handleExitClick; the first tap raises it to 1, and any tap after that logs out. It lives
     * only as long as this activity instance.
     */
    private var exitClickCount=0

    /**
     * Replaced by the server list in loadProducts when the response msg is "ok".
     */
    var products: MutableList<ProductBean.DataBean> = mutableListOf<ProductBean.DataBean>()
    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initViews() {
        super.initViews()
        // The default of 1 means ads load when no switch value has been stored.
        if (SPUtils.getData("csj_switch",1,"key") as Int==1){//1开  其它关
            BannerTool2.setBanner(findViewById(R.id.express_container31),this,0,0)
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_1),getCurrentActivity())
        }
        // 加载产品列表
        loadProducts()
        loadRecommendedProducts()

        findViewById<TextView>(R.id.tv_user).clickWithTrigger {
            if (
                (SPUtils.getData("token", "") as CharSequence?).isNullOrEmpty()
            ) {
                GetPhoneTool().initPhonePager(this@SettingActivity)
            } else {
                AnkoInternals.internalStartActivity(this@SettingActivity, AccountActivity::class.java, arrayOf())
            }
        }


        // With a token, a tap only flips the view's selected state; nothing else is stored here.
        findViewById<TextView>(R.id.tv_qd).clickWithTrigger {
            if (
                (SPUtils.getData("token", "") as CharSequence?).isNullOrEmpty()
            ) {
                GetPhoneTool().initPhonePager(this@SettingActivity)

            } else {
              findViewById<TextView>(R.id.tv_qd).isSelected = !findViewById<TextView>(R.id.tv_qd).isSelected
            }

        }

        findViewById<TextView>(R.id.tv_yxgl).clickWithTrigger {
            AnkoInternals.internalStartActivity(this@SettingActivity, PrivacyActivity::class.java, arrayOf())
        }



        //用户协议
        findViewById<TextView>(R.id.tv_user_agreement).clickWithTrigger {
            // The stored value goes unchanged into Web2Activity under urlKey.
            val str =SPUtils.getData("user_agreement", "","key")
            AnkoInternals.internalStartActivity(
                this@SettingActivity,
                Web2Activity::class.java,
            arrayOf(Web2Activity.urlKey to str)
            )
        }

        //隐私协议
        findViewById<TextView>(R.id.tv_privacy_agreement).clickWithTrigger {
            val str =SPUtils.getData("privacy_agreement", "","key")
            AnkoInternals.internalStartActivity(
                this@SettingActivity,
                Web2Activity::class.java,
                arrayOf(Web2Activity.urlKey to str)
            )
        }

        //内部存储的缓存大小空间缓存
        findViewById<TextView>(R.id.tv_hc).text = CacheTool().getTotalCacheSize(this@SettingActivity)
// 点击清理缓存
        findViewById<TextView>(R.id.tv_hc).clickWithTrigger {
            // The ignore-case compare matches the channel name in any letter case. On that channel
            // the cache is cleared after an 800 ms delay, with no dialog and no reward.
            if (ChannelTool.getChannelName(MyApp.instance).equals("ohuawei",true)){
                //判断渠道 显示不同弹窗
                Handler().postDelayed({
                    CacheTool().clearAllCache(this@SettingActivity)
                    findViewById<TextView>(R.id.tv_hc).text = CacheTool().getTotalCacheSize(this@SettingActivity)
                    Toast.makeText(this@SettingActivity, "清理完成", Toast.LENGTH_SHORT).show()
                }, 800)
            }else{
                showClearCacheDialog()
            }
        }


    }


    override
    fun onResume() {
        super.onResume()
        // Visibility is recomputed on every resume, so coming back from the login flow with a
        // token shows the logout and cancellation buttons.
        val token = SPUtils.getData("token", "") as String?
        if (token.isNullOrEmpty()) {
            // 如果token为空，隐藏控件
            findViewById<TextView>(R.id.tv_exit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cancellation).visibility = View.GONE
        } else {
            // 如果token不为空，显示控件
            findViewById<TextView>(R.id.tv_exit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cancellation).visibility = View.VISIBLE
            // 点击退出登录
            findViewById<TextView>(R.id.tv_exit).clickWithTrigger {
                // First tap only warns; the next tap on this button logs out.
                if(exitClickCount == 0){
                    exitClickCount++
                    SPUtils.toastShort("再次点击退出登录")
                }else{
                    // Order matters: prefs are wiped, then every tracked activity is closed, then
                    // MainActivity starts with loginKey set to true.
                    SPUtils.clearData()
                    ActiivtyStack.getScreenManager().clearAllActivity()
                    AnkoInternals.internalStartActivity(this@SettingActivity, MainActivity::class.java, arrayOf(MainActivity.loginKey to true))
                }
            }
            // 注销
            findViewById<TextView>(R.id.tv_cancellation).clickWithTrigger {
                openCancellation()

            }

        }
    }

    /**
     * RewardTool.setReward() runs before the dialog is built. With ads on, the clear button starts
     * a reward and clears only on a successful result; with ads off it clears at once. The dialog
     * stays open after clearing, and only the close icon dismisses it.
     */
    fun showClearCacheDialog() {
        RewardTool.setReward()
        CenterDialog(
            this@SettingActivity,
            R.layout.dialog_qing_clear_cache_game
        ) { dialog ->
            val iv1_1 = dialog.findViewById<ImageView>(R.id.iv_chacha)
            val iv50 = dialog.findViewById<TextView>(R.id.iv_qc)
            val ffl_1= dialog.findViewById<FeedFrameLayout>(R.id.ffl_1)
            val ad_container = dialog.findViewById<FrameLayout>(R.id.ad_container)
            if (SPUtils.getData("csj_switch",1,"key") as Int==1){//1开  其它关
                FeedTool.setFeedRecycler(ffl_1,getCurrentActivity(),300,200)
                BannerTool2.setBanner(ad_container,this@SettingActivity,0,0)
            }

            iv1_1.clickWithTrigger {
                dialog.dismiss()//关闭弹窗
            }
            iv50.clickWithTrigger {
                if (SPUtils.getData("csj_switch",1,"key") as Int==1){//1开  其它关
                    RewardTool.startReward(getCurrentActivity())
                    RewardTool.setOnListener {
                        // Only result 1 clears the cache here, while the step dialog also accepts
                        // 4. callback_status is reset to 0 after every result, whether or not it
                        // succeeded.
                        if (it==1){
                            CacheTool().clearAllCache(this@SettingActivity)
                            findViewById<TextView>(R.id.tv_hc).text = CacheTool().getTotalCacheSize(this@SettingActivity)
                        }
                        SPUtils.putData("callback_status",0)
                    }
                }else{
                    CacheTool().clearAllCache(this@SettingActivity)
                    findViewById<TextView>(R.id.tv_hc).text = CacheTool().getTotalCacheSize(this@SettingActivity)
                }
            }
        }.show()

    }


    /**
     * Exit flow with ads on: each successful reward raises stepCount and comes back here. The step
     * dialog shows for stepCount 0 and 1, and logout happens at 2. With ads off, the first call
     * (stepCount 0) uses the two-tap rule, and any later call logs out at once.
     */
    private fun handleExitClick() {
        if (stepCount==0){
            if (SPUtils.getData("csj_switch",1,"key") as Int==1){//1开  其它关
                showStepDialog(stepCount)
            }else{
                // This shares exitClickCount with the exit button's listener, so a tap already
                // made there counts as the first of the two.
                if(exitClickCount == 0){
                    exitClickCount++
                    SPUtils.toastShort("再次点击退出登录")
                }else{
                    SPUtils.clearData()
                    ActiivtyStack.getScreenManager().clearAllActivity()
                    AnkoInternals.internalStartActivity(
                        this@SettingActivity,
                        MainActivity::class.java,
                        arrayOf(MainActivity.loginKey to true)
                    )
                }
            }
        }else{
            if (SPUtils.getData("csj_switch",1,"key") as Int==1){//1开  其它关
                // Example: after two successful rewards stepCount is 2, so this branch logs out
                // instead of showing the dialog, whose two markers and count ask for two.
                if(stepCount < 2){
                    showStepDialog(stepCount)
                }else{
                    SPUtils.clearData()
                    ActiivtyStack.getScreenManager().clearAllActivity()
                    AnkoInternals.internalStartActivity(this@SettingActivity, MainActivity::class.java, arrayOf(MainActivity.loginKey to true))
                }
            }else{
                SPUtils.clearData()
                ActiivtyStack.getScreenManager().clearAllActivity()
                AnkoInternals.internalStartActivity(this@SettingActivity, MainActivity::class.java, arrayOf(MainActivity.loginKey to true))
            }
        }
    }

    /**
     * Both paths open CancellationActivity and finish this screen, so pressing back does not
     * return here.
     */
    private fun openCancellation() {
        if (cancelClicked == 0) {
            cancelClicked = 1
            AnkoInternals.internalStartActivity(this@SettingActivity, CancellationActivity::class.java, arrayOf())
            finish()
        } else {
            AnkoInternals.internalStartActivity(this@SettingActivity, CancellationActivity::class.java, arrayOf())
            finish()
        }
    }



    /**
     * The parameter hides the field, so the listener must write this.stepCount to change the
     * shared count. Two markers show progress, and the third is always hidden. Example: stepCount
     * 1 selects iv_1, leaves iv_2 unselected, and the text asks for 2 - 1 = 1 more video.
     */
    fun showStepDialog(stepCount:Int) {
        CenterDialog(this@SettingActivity,R.layout.dialog_qing_clear_cache_live) { dialog ->
            val iv1_1 = dialog.findViewById<ImageView>(R.id.iv_chacha)
            val iv_gz = dialog.findViewById<TextView>(R.id.iv_gz)
            val iv_explain = dialog.findViewById<TextView>(R.id.iv_explain)
            val iv2_1 = dialog.findViewById<ImageView>(R.id.iv_1)
            val iv2_2 = dialog.findViewById<ImageView>(R.id.iv_2)
            val iv2_3 = dialog.findViewById<ImageView>(R.id.iv_3)
            val ffl_1= dialog.findViewById<FeedFrameLayout>(R.id.ffl_1)
            val ad_container = dialog.findViewById<FrameLayout>(R.id.ad_container)
            if (SPUtils.getData("csj_switch",1,"key") as Int==1){//1开  其它关
                FeedTool.setFeedRecycler(ffl_1,getCurrentActivity(),300,200)
                BannerTool2.setBanner(ad_container,getCurrentActivity(),300,60)
            }

            iv2_1.isSelected = stepCount>0
            iv2_2.isSelected = stepCount>1
            iv2_3.visibility = View.GONE
            iv_explain.text = "还差"+(2-stepCount).toString()+"个视频步数就退出了"

            iv1_1.clickWithTrigger {
                dialog.dismiss()//关闭弹窗
            }
            iv_gz.clickWithTrigger {
                RewardTool.startReward(getCurrentActivity())
                RewardTool.setOnListener {
                    // Results 1 and 4 both count as success. Each success raises the field and
                    // goes back to handleExitClick, which opens a new step dialog or logs out.
                    if (it==1||it==4){
                        this.stepCount++
                        handleExitClick()
                    }
                    SPUtils.putData("callback_status",0)
                }
                // The dialog closes right after the reward starts, without waiting for its result;
                // the listener above handles what comes next.
                dialog.dismiss()//关闭弹窗
            }
        }.show()
    }

    /**
     * The response replaces products only when msg is "ok". The empty error handler drops
     * failures, so products keeps its earlier list.
     */
    private fun loadProducts() {
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService()
            .getOwnProducts("cn.calnolor.walkday", channelName, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    products = it.data
                    if (products != null) {
                        products.size
                    }
                }
            }, {
            })
    }

    /**
     * The adapter starts with an empty local list and gets its items later through setItems.
     * Example: 12 items from the server means the first 8 (indexes 0..7) are copied in. 5 items
     * means the local variable is pointed at the server list itself, and setItems receives that
     * list.
     */
    private fun loadRecommendedProducts() {
        var recommendedProducts = mutableListOf<ProductBean.DataBean>()
        val adapter = ItemAdapter<ProductBean.DataBean>(
            this,
            R.layout.item_product,
            recommendedProducts
        ) { itemView, position, item ->
            val ivImage = itemView.findViewById<View>(R.id.iv_image_item_product) as ImageView
            val tvTitle = itemView.findViewById<View>(R.id.tv_name_item_product) as TextView
            val tvDesc = itemView.findViewById<View>(R.id.tv_desc_item_product) as TextView

            tvTitle.text = item.title
            ivImage.loadRoundCornerImage(item.img)
            tvDesc.text = item.introduce

            itemView.clickWithTrigger {
                if (
                    (SPUtils.getData("token", "") as CharSequence?).isNullOrEmpty()
                ) {
                    GetPhoneTool().initPhonePager(this@SettingActivity)
                } else {
                    // postUV gets an empty callback. ProductsActivity and then Web3Activity start
                    // back to back, so the product page opens on top and backing out of it lands
                    // on the product list.
                    ProductTool {
                    }.postUV(item.id)
                    AnkoInternals.internalStartActivity(this@SettingActivity, ProductsActivity::class.java, arrayOf())
                    AnkoInternals.internalStartActivity(this@SettingActivity, Web3Activity::class.java,
                        arrayOf(Web3Activity.urlKey to item.url, Web3Activity.titleKey to item.title))
                }
            }
        }

        // The grid uses 2 columns, so a full set of 8 items fills 4 rows.
        RecyclerViewTool.setGridAdapter(
            adapter,
            this,
            findViewById<RecyclerView>(R.id.rv_pro12),
            2
        )

        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService()
            .getOwnProducts("cn.calnolor.walkday", channelName, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                    val data = it.data
                    if (data != null&& data.size>0) {
                        // The section is shown only for a non-empty "ok" response; every other
                        // response hides it. Network errors go to the empty handler and leave its
                        // visibility unchanged.
                        findViewById<LinearLayout>(R.id.ll_product12).visibility=View.VISIBLE
                        recommendedProducts.clear()
                        if (data.size > 8) {
                            for (i in 0..7) {
                                recommendedProducts.add(data[i])
                            }
                        } else {
                            recommendedProducts = data
                        }
                        adapter.setItems(recommendedProducts)
                        // The "more" link gets its listener only after a non-empty load, so before
                        // that a tap on it does nothing here.
                        findViewById<TextView>(R.id.tv_more12).clickWithTrigger {
                            if (
                                (SPUtils.getData("token", "") as CharSequence?).isNullOrEmpty()
                            ) {
                                GetPhoneTool().initPhonePager(this@SettingActivity)
                            } else {
                                AnkoInternals.internalStartActivity(this@SettingActivity, ProductsActivity::class.java, arrayOf())
                            }
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.ll_product12).visibility=View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_product12).visibility=View.GONE
                }
            }, {
            })
    }


}
