/*
 * Runs the floating-gold reward flow of the main screen. setView asks the server for a gold award,
 * then either opens the video-offer dialog (showView1) or, when the "csj_switch" preference is not
 * 1, shows a plain success dialog and claims the gold at once. showView1 and showView2 chain
 * through RewardTool: a finished video claims the gold in "get" or "double" mode and opens
 * showView2 with multiplier 1 or 2. On the "ohuawei" channel the video step is handed to
 * CHBStepActivity instead. Each server call subscribes on the io scheduler and delivers its result
 * on the main thread.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.MainGoldBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.view.CHBStepActivity
import cn.calnolor.walkday.view.MainActivity

import app.ui.dialog.CenterDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

object MainGoldUtils {
    private var lastType = "gen1"
    /**
     * Shows the plain award dialog with money as the displayed amount. Both clickable views cast
     * activity to MainActivity, so the caller must pass a MainActivity, or the cast throws on
     * click.
     */
    fun getStepSuccess(activity: Activity, money: Int) {
        val mGoldAwardDialog = CenterDialog(activity, R.layout.main_gold_dialog2) { it.run {
            val ivClose = findViewById<ImageView>(R.id.imageView12)
            val tvGq = findViewById<TextView>(R.id.textView48)
            val tvCount = findViewById<TextView>(R.id.tv_money)
            tvCount.text = "+${money}金币"
            val llOneBanner: FrameLayout = findViewById(R.id.fl_ll_one_banner)
            val flRecycle: FeedFrameLayout = findViewById(R.id.fl_recycler)
            // Ads load only while "csj_switch" (default 1) equals 1: a 300x60 banner and a 300x200
            // feed. The other dialogs repeat this same check.
            if (SPUtils.getData("csj_switch", 1, "key").toInt() == 1) {
                BannerTool2.setBanner(llOneBanner, activity, 300, 60)
                FeedTool.setFeedRecycler(flRecycle, activity, 300, 200)
            }
            // The close icon and the second button do the same thing: return to tab 0, then close
            // the dialog.
            ivClose.clickWithTrigger {
                (activity as MainActivity).switchTab(0)
                dismiss()
            }
            tvGq.clickWithTrigger {
                (activity as MainActivity).switchTab(0)
                dismiss()
            }
        } }
        mGoldAwardDialog.show()
    }

    /**
     * viewLL is used only on the path where the switch is off, where it is handed on to
     * MainGoldViewUtils.
     */
    fun setView(viewLL: RelativeLayout, activity: Activity, type: String) {
        // Without a login token the phone login page is shown first
        if (SPUtils.getData("token", "").isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(activity)
        } else {
            // The last type asked for; the else branch below passes the type of its own request
            // to MainGoldViewUtils once the reply arrives.
            lastType = type
            // The first request sends only the type and empty strings. The returned data bean
            // supplies the value, id, gtype and round that claimGold later sends back.
            RetrofitUtil.getRetrofitService().collectSuspensionGold(type, "", "", "", "").subscribeOn(Schedulers.io()).observeOn((AndroidSchedulers.mainThread())).subscribe({
                // A reply counts as success only if msg contains "ok". Any other reply shows no
                // dialog.
                if ((it.msg.contains("ok"))) {
                    // The view report is sent before any dialog opens, whichever branch follows.
                    postUv()
                    if (SPUtils.getData("csj_switch", 1, "key").toInt() == 1) {
                        showView1(activity, it.data)
                    } else {
                        // The value is truncated to Int for display, while claimGold sends the
                        // unconverted value.
                        getStepSuccess(activity, it.data.value.toInt())
                        claimGold("get", it.data)
                        MainGoldViewUtils.setView(viewLL, activity, type)
                    }
                }
            }, {

            })
        }
    }

    /**
     * Reports a view of the floating gold. The reply of this call is not used.
     */
    fun postUv() {
        RetrofitUtil.getRetrofitService().reportSuspensionGoldPvuv().subscribeOn(Schedulers.io()).observeOn((AndroidSchedulers.mainThread())).subscribe({

        }, {

        })
    }

    /**
     * Plays a sound through the application instance, then offers a video for the gold in bean.
     * Nothing is claimed until the video callback fires.
     */
    fun showView1(activity: Activity, bean: MainGoldBean.DataBean) {
        Mp3Utils.audioPlayer(MyApp.instance)
        val mGoldAwardDialog = CenterDialog(activity, R.layout.main_gold_dialog) { it.run {
            val ivClose = findViewById<ImageView>(R.id.iv_close)
            val flRecycle: FeedFrameLayout = findViewById(R.id.fl_recycler)
            val llOneBanner: FrameLayout = findViewById(R.id.fl_ll_one_banner)
            val tvDes = findViewById<TextView>(R.id.tv_money)
            val tvDouble = findViewById<TextView>(R.id.tv_sub)
            if (SPUtils.getData("csj_switch", 1, "key").toInt() == 1) {
                FeedTool.setFeedRecycler(flRecycle, activity, 300, 200)
                BannerTool2.setBanner(llOneBanner, activity, 300, 60)
            }
            // The amount shown is bean.value converted with toInt.
            tvDes.text = "观看完整视频额外获得${bean.value.toInt()}金币"
            ivClose.clickWithTrigger {
                dismiss()
            }
            tvDouble.clickWithTrigger {
                // On the "ohuawei" channel the reward flow moves to CHBStepActivity with the bean
                // and the mode under its step key, instead of playing a reward video here.
                if (ChannelTool.getChannelName(activity) == "ohuawei") {
                    activity.startActivity<CHBStepActivity>(CHBStepActivity.getBeanKey() to bean, CHBStepActivity.getModeKey() to "get")
                    dismiss()
                } else {
                    RewardTool.startReward(activity)
                    // The listener is set on RewardTool after the video is started. Only callback
                    // type 1 counts as a finished video. For every type, "callback_status" is
                    // reset to 0.
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onVideoEnd(type: Int) {
                            if (type == 1) {
                                dismiss()
                                // The claim is sent in "get" mode, and the result dialog then
                                // opens with multiplier 1.
                                claimGold("get", bean)
                                showView2(activity, bean, 1)
                            }
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                }
            }
        } }
        mGoldAwardDialog.show()
    }

    /**
     * type is the multiplier for the shown amount: 1 after a first claim, 2 after a doubled one.
     */
    fun showView2(activity: Activity, bean: MainGoldBean.DataBean, type: Int) {
        val mGoldAwardDialog = CenterDialog(activity, R.layout.gold_dialog_two) { it.run {
            val ivClose = findViewById<ImageView>(R.id.iv_close)
            val tvCount = findViewById<TextView>(R.id.tv_money)
            val tvDouble = findViewById<TextView>(R.id.tv_sub)
            val flRecycle: FeedFrameLayout = findViewById(R.id.fl_recycler)
            val llOneBanner: FrameLayout = findViewById(R.id.fl_ll_one_banner)
            if (SPUtils.getData("csj_switch", 1, "key").toInt() == 1) {
                FeedTool.setFeedRecycler(flRecycle, activity, 300, 200)
                BannerTool2.setBanner(llOneBanner, activity, 300, 60)
            }
            // On "ohuawei" the host is CHBStepActivity, which closing finishes as well as the dialog.
            ivClose.clickWithTrigger {
                if (ChannelTool.getChannelName(activity) == "ohuawei") activity.finish()
                dismiss()
            }
            // For example, a value of 30 with type 2 shows "+60金币". A value of 30 with type 1
            // shows "+30金币".
            val goldNum = bean.value.toInt() * type
            tvCount.text = "+${goldNum}金币"
            // Type 2 is the last step. The button loses its drawables, gets new text, and only
            // closes the dialog, also finishing the activity on "ohuawei".
            if (type == 2) {
                tvDouble.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                tvDouble.text = "收入囊中"
                tvDouble.clickWithTrigger {
                    if (ChannelTool.getChannelName(activity) == "ohuawei") {
                        activity.finish()
                    }
                    dismiss()
                }
            } else {
                // Type 1 offers doubling. On "ohuawei" a new CHBStepActivity opens in "double"
                // mode and the current activity finishes.
                tvDouble.clickWithTrigger {
                    if (ChannelTool.getChannelName(activity) == "ohuawei") {
                        activity.startActivity<CHBStepActivity>(CHBStepActivity.getBeanKey() to bean, CHBStepActivity.getModeKey() to "double")
                        activity.finish()
                        dismiss()
                    } else {
                        RewardTool.startReward(activity)
                        RewardTool.setOnListener(object : RewardTool.OnListener {
                            override fun onVideoEnd(type: Int) {
                                if (type == 1) {
                                    dismiss()
                                    claimGold("double", bean)
                                    // Calling this method again with type 2 reaches the final
                                    // branch above, so doubling is offered only once per award.
                                    showView2(activity, bean, 2)
                                }
                                SPUtils.putData("callback_status", 0)
                            }
                        })
                    }
                }
            }
        } }
        mGoldAwardDialog.show()
    }

    /**
     * Sends type as the claim mode, together with the bean's value as a string, its id, gtype and
     * round. Only whether msg contains "ok" is checked, and nothing follows from it.
     */
    fun claimGold(type: String, bean: MainGoldBean.DataBean) {
        RetrofitUtil.getRetrofitService().collectSuspensionGold(type, bean.value.toString(), bean.id, bean.gtype, bean.round).subscribeOn(Schedulers.io()).observeOn((AndroidSchedulers.mainThread())).subscribe({
            if ((it.msg.contains("ok"))) {

            }
        }, {

        })
    }
}
