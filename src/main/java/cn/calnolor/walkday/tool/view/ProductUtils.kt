/*
 * Shows one promotional dialog per call. setView fetches the product list off the main thread,
 * then on the main thread picks at random between two product layouts, or falls back to a feed-ad
 * dialog when the list is empty. Both product dialogs follow the same flow: closing can start a
 * half-screen ad whose listener resets callback_status. The reward button starts phone login when
 * no token is stored; otherwise it reports the product id and opens the product list, then a web
 * page for the product. startTime is a separate one-second countdown helper.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.AdHalfScreenTool4
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.loadDefaultImage
import cn.calnolor.walkday.view.ProductsActivity
import cn.calnolor.walkday.view.Web3Activity
import app.ui.dialog.CenterDialog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import kotlin.random.Random

object ProductUtils {
    /**
     * "今日特卖": fetches the own products and shows one at random in showView1 or showView2; with
     * no product, showView3 (the ad dialog). Nothing shows once the activity is finishing.
     */
    fun setView(activity: Activity) {
        RetrofitUtil.getRetrofitService().getOwnProducts(
            "cn.calnolor.walkday", ChannelTool.getChannelName(MyApp.instance), MyApp.instance.getVersionCode(MyApp.instance)
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A reply whose msg is not "ok" is dropped without any message. Network errors are
                // also swallowed by the empty error handler below.
                if (activity.isFinishing || it.msg != "ok") return@subscribe
                val list = it.data
                // nextBoolean picks the layout and nextInt(list.size) picks the product, each on
                // its own; with 3 products, any index 0..2 can appear in either layout. The empty
                // check keeps the nextInt bound positive.
                if (list.isNullOrEmpty()) showView3(activity)
                else if (Random.nextBoolean()) showView1(activity, list[Random.nextInt(list.size)])
                else showView2(activity, list[Random.nextInt(list.size)])
            }, { })
    }

    fun showView1(activity: Activity, bean: ProductBean.DataBean) {
        // The lambda fills the inflated layout before show() is called, so every id looked up here
        // has to exist in dialog_foot.
        val dialog = CenterDialog(activity, R.layout.dialog_foot) { bbb ->
            val close = bbb.findViewById<ImageView>(R.id.dialogNetAd_close)
            val iv_head = bbb.findViewById<ImageView>(R.id.dialogNetAd_tips)
            val tv_name = bbb.findViewById<TextView>(R.id.dialogNetAd_title)
            val tv_name2 = bbb.findViewById<TextView>(R.id.dialogNetAd_desc)
            val reward = bbb.findViewById<TextView>(R.id.dialog_tv_reward)
            close.clickWithTrigger {
                bbb.dismiss()
                // The half-screen ad plays only when the stored csj_switch is 1, which is also the
                // default when it is unset.
                if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                    AdHalfScreenTool4.startHalfScreen(activity)
                    AdHalfScreenTool4.setOnListener(ResetCallbackStatusListener)
                }
            }
            reward.clickWithTrigger {
                bbb.dismiss()
                // Without a stored token the user is sent to phone login, and the product is
                // neither reported nor opened.
                if (SPUtils.getData("token", "").isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(activity)
                } else {
                    // ProductTool gets an empty lambda, so nothing here reacts to what postUV does
                    // with the product id.
                    ProductTool {

                    }
                        .postUV(bean.id)
                    // ProductsActivity starts first and Web3Activity second, so the web page sits
                    // on top and going back lands on the product list.
                    activity.startActivity<ProductsActivity>()
                    activity.startActivity<Web3Activity>(Web3Activity.urlKey to bean.url, Web3Activity.titleKey to bean.title)
                }
            }
            iv_head.loadDefaultImage(bean.img)
            tv_name.text = bean.title
            tv_name2.text = bean.introduce
        }
        dialog.show()

    }

    /**
     * Same flow as showView1 but with the dialog_product_get layout, which also puts the title in
     * a type field. Here closing starts the half-screen ad without checking csj_switch.
     */
    fun showView2(activity: Activity, bean: ProductBean.DataBean) {
        val dialog = CenterDialog(activity, R.layout.dialog_product_get) { bbb ->
            val close = bbb.findViewById<ImageView>(R.id.dialogNetAd_close)
            val iv_head = bbb.findViewById<ImageView>(R.id.dialogNetAd_tips)
            val tv_name = bbb.findViewById<TextView>(R.id.dialogNetAd_title)
            val tv_name3 = bbb.findViewById<TextView>(R.id.dialogNetAd_type)
            val tv_name2 = bbb.findViewById<TextView>(R.id.dialogNetAd_desc)
            val reward = bbb.findViewById<TextView>(R.id.dialog_tv_reward)
            close.clickWithTrigger {
                bbb.dismiss()
                AdHalfScreenTool4.startHalfScreen(activity)
                AdHalfScreenTool4.setOnListener(ResetCallbackStatusListener2)
            }
            reward.clickWithTrigger {
                bbb.dismiss()
                if (SPUtils.getData("token", "").isNullOrEmpty()) {
                    GetPhoneTool().initPhonePager(activity)
                } else {
                    ProductTool {

                    }
                        .postUV(bean.id)
                    activity.startActivity<ProductsActivity>()
                    activity.startActivity<Web3Activity>(Web3Activity.urlKey to bean.url, Web3Activity.titleKey to bean.title)
                }
            }
            iv_head.loadDefaultImage(bean.img)
            tv_name.text = bean.title
            tv_name3.text = bean.title
            tv_name2.text = bean.introduce
        }
        dialog.show()
    }

    /**
     * When csj_switch is not 1 nothing is shown at all, so an empty product list ends with no
     * dialog.
     */
    fun showView3(activity: Activity) {
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            val dialog = CenterDialog(activity, R.layout.dialog_ad_interaction) { bbb ->
                val close = bbb.findViewById<ImageView>(R.id.dialogNetAd_close)
                val adView = bbb.findViewById<FeedFrameLayout>(R.id.feedAdLayout)
                // The switch is read again while the dialog content is built, before the feed ad
                // is attached to adView.
                if (SPUtils.getData("csj_switch", 1, "key") == 1) {
                    FeedTool.setFeedRecycler(adView, activity)
                }
                close.clickWithTrigger {
                    bbb.dismiss()
                }
            }
            dialog.show()
        }
    }


    //计时
    fun startTime(time: Long, funtion: (i: Int) -> Unit) {
        // The timer ticks every 1000 ms and is started at once. It is not returned, so callers
        // have no handle to cancel it.
        object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                funtion(-1)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 4999 ms left reports 4; onFinish then reports -1
                // to mark the end.
                val second = millisUntilFinished / 1000
                funtion(second.toInt())
            }
        }.start()
    }
}
