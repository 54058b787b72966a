/*
 * Runs the popup flow for a reward offer. setView asks the server with "check" whether the reward
 * was taken: if it was, it hands over to Xrl288Utils and stores 2 under "jzk588"; if not, it
 * reports a "uv" hit and opens the first dialog (showView2). The shared isDisplay flag keeps a
 * second dialog from opening while one is up. showView3 is the claim dialog, which sends "get",
 * stores 1 under "jzk588" and finishes the host activity. startTime is a separate per-second
 * countdown helper.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.AdHalfScreenTool
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.view.AllStepActivity
import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals
import app.ui.dialog.CenterDialog

object HB588Utils {


    /*
    * 奖励开关打开时，请求接口查看是否领取过：领过则置2并显示另一弹窗，没领过则显示领取弹窗
    * */

    fun setView(activity: Activity) {
        // The switch is read with a default of 1, so the flow runs when the value has never been
        // stored.
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            RetrofitUtil.getRetrofitService().getNew5Info("check").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AuthAwareObserver({
                // When is_get is 1, no dialog from this object opens and Xrl288Utils takes over
                // instead.
                if (it.is_get == 1) {
                    Xrl288Utils.setView(activity)
                    SPUtils.putData("jzk588", 2)
                } else {
                    // The uv report and the dialog go together, so a hit is only counted when
                    // showView2 actually runs.
                    if (!isDisplay) {
                        postUv()
                        showView2(activity)
                    }
                }

            }, {
                //网络出错
            }))
        }
    }


    /**
     * Set to true by showView2 and showView3. Their close buttons, the login branch and a claim
     * set it back to false.
     */
    var isDisplay = false

    fun postUv() {
        // Nothing here touches the UI, so the result is observed on the io scheduler rather than
        // the main thread.
        RetrofitUtil.getRetrofitService().reportNew5Pvuv("uv").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(AuthAwareObserver({

        }, {

        }))
    }


    fun showView2(activity: Activity) {
        // The ad tools are started before the dialog is built, so loading overlaps with the dialog
        // being shown.
        RewardTool.setReward()      //加载激励视频广告
        AdHalfScreenTool.setHalfScreen()
        isDisplay = true
        Mp3Utils.audioPlayer(MyApp.instance)
        CenterDialog(activity, R.layout.layout_588_1) { bbb ->
            val close = bbb.findViewById<ImageView>(R.id.cancel)
            val confirm = bbb.findViewById<ImageView>(R.id.confirm)
            val bannerView = bbb.findViewById<FeedFrameLayout>(R.id.bannerView)
            if (SPUtils.getData("csj_switch", 1, "key") == 1)
                // The feed ad is only placed when the switch is still 1 at the time the dialog is
                // built; the sizes passed are 300 and 200.
                FeedTool.setFeedRecycler(bannerView, activity, 300, 200)
            close.clickWithTrigger {
                isDisplay = false
                bbb.dismiss()
                // Closing passes the user on to the ProductUtils popup.
                ProductUtils.setView(activity)
            }
            confirm.clickWithTrigger {
                bbb.dismiss()
                val token = SPUtils.getData("token", "")

                // With no stored token the user goes to phone login; otherwise AllStepActivity
                // opens with its type key set to 1.
                if (token.isNullOrEmpty()) {
                    isDisplay = false
                    GetPhoneTool().initPhonePager(activity)
                } else {
                    AnkoInternals.internalStartActivity(activity, AllStepActivity::class.java, arrayOf(AllStepActivity.getTypeKey() to 1))
                }
            }
        }.show()
    }

    fun showView3(activity: Activity) {
        RewardTool.setReward()      //加载激励视频广告
        isDisplay = true
        // This is a local captured by the click lambda, so each dialog gets its own one-shot
        // guard.
        var isStart = true
        CenterDialog(activity, R.layout.layout_588_2) { bbb ->
            val close = bbb.findViewById<ImageView>(R.id.cancel)
            val confirm = bbb.findViewById<TextView>(R.id.tv_confirm)
            val bannerView = bbb.findViewById<FeedFrameLayout>(R.id.bannerView)
            if (SPUtils.getData("csj_switch", 1, "key") == 1)
                FeedTool.setFeedRecycler(bannerView, activity, 300, 200)

            close.clickWithTrigger {
                isDisplay = false
                bbb.dismiss()
                ProductUtils.setView(activity)
            }

            // isStart 防止重复点击
            confirm.clickWithTrigger {
                if (isStart) {
                    isStart = false
                    // claimReward sends the "get" request; its result and errors are
                    // ignored.
                    claimReward()
                    isDisplay = false
                    SPUtils.putData("jzk588", 1)
                    // The host activity is finished before the dialog is dismissed.
                    activity.finish()
                    bbb.dismiss()
                }
            }
        }.show()
    }

    /**
     * Ticks every 1000 ms and passes the whole seconds left. For time 3000, ticks near 3000, 2000
     * and 1000 ms give 3, 2 and 1. Any tick under 1000 ms truncates to 0 and is skipped, so only
     * onFinish reports 0.
     */
    fun startTime(time: Long, funtion: (Int) -> Unit) {
        object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                funtion.invoke(0)
            }

            override fun onTick(millisUntilFinished: Long) {
                val second = (millisUntilFinished / 1000).toInt()
                if (second == 0) {
                    return
                } else {
                    funtion.invoke(second)
                }
            }
        }.start()
    }

    fun claimReward() {
        // Same endpoint as the "check" call in setView, but with "get".
        RetrofitUtil.getRetrofitService().getNew5Info("get").subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(AuthAwareObserver({
        }, {

        }))
    }

}
