/*
 * Runs a two-dialog reward flow around one server endpoint, which is called with "check" or "get".
 * setView sends "check", and when is_get is 2 and isDisplay is still false it opens the first
 * dialog. That dialog's claim button sends a logged-in user to AllStepActivity with type 2, which
 * later calls getMoney(result) and then showView2 to show the cash amount. The second dialog's
 * claim button sends "get" and finishes the host activity. Every request runs on the io scheduler
 * and delivers on the main thread, and isDisplay is the state shared between the check and the
 * first dialog.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.CenterDialog
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.Bean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.view.AllStepActivity
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

object Xrl288Utils {
    /**
     * Calls result only when is_get == 2, passing cash as text. On any other response or an
     * error, result is never called.
     */
    fun getMoney(result: (String) -> Unit) {
        // The response is observed on the main thread, so result may touch views directly, as
        // showView2 does.
        RetrofitUtil.getRetrofitService()
                .getNew288Info("check")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MoneyConsumer(result), MoneyErrorConsumer)
    }

    /**
     * 是否已经显示过 showView1 的弹窗
     */
    var isDisplay = false

    /**
     * check接口,is_get=2时弹窗
     */
    fun setView(activity: Activity) {
        // ShowViewConsumer sets isDisplay before it opens showView1, so a later check in the same
        // process shows nothing more. Within this object only the no-token path in showView1
        // clears the flag.
        RetrofitUtil.getRetrofitService()
                .getNew288Info("check")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShowViewConsumer(activity), ViewErrorConsumer)
    }

    /**
     * bean is accepted but not read; the dialog's content comes only from the layout and the ad
     * switch.
     */
    fun showView1(activity: Activity, bean: Bean) {

        RewardTool.setReward()
        Mp3Utils.audioPlayer(MyApp.instance)
        CenterDialog(activity, R.layout.dialog_first) { bbb ->
            val iv_shut = bbb.findViewById<ImageView>(R.id.iv_shut)
            val tv_get = bbb.findViewById<TextView>(R.id.tv_get)
            val ffl_view = bbb.findViewById<FeedFrameLayout>(R.id.ffl_view)
            //开关是否打开
            val s = SPUtils.getData("csj_switch", 1, "key")
            // With nothing stored the default 1 applies, so the 300 by 200 feed loads unless the
            // switch was saved as another number.
            if ((s as Number).toInt() == 1) {
                FeedTool.setFeedRecycler(ffl_view, activity, 300, 200)
            }
            // Closing leaves isDisplay true, so this dialog does not come back in this process,
            // and control passes to ProductUtils.setView.
            iv_shut.clickWithTrigger {
                bbb.dismiss()
                ProductUtils.setView(activity)
            }
            tv_get.clickWithTrigger {
                bbb.dismiss()

                // Without a token the user goes to phone login, and isDisplay is reset.
                // With a token, AllStepActivity opens with type 2, which comes back here through
                // getMoney and showView2.
                val token = SPUtils.getData("token", "") as CharSequence?
                if (token.isNullOrEmpty()) {
                    isDisplay = false
                    GetPhoneTool().initPhonePager(activity)
                } else {
                    // Only the type extra is passed; prize and id stay unset, which type 2 never
                    // reads in showReward.
                    AnkoInternals.internalStartActivity(activity, AllStepActivity::class.java,
                            arrayOf(Pair(AllStepActivity.getTypeKey(), 2)))
                }
            }
        }
        .show()
    }

    /**
     * amount is shown exactly as given, so callers format the amount first.
     */
    fun showView2(activity: Activity, amount: String) {
        CenterDialog(activity, R.layout.dialog_second) { bbb ->
                    val iv_shut = bbb.findViewById<ImageView>(R.id.iv_shut)
                    val tv_jb = bbb.findViewById<TextView>(R.id.money)
                    val tv_get = bbb.findViewById<TextView>(R.id.tv_get)
                    val ffl_view = bbb.findViewById<FeedFrameLayout>(R.id.ffl_view)
                    //开关是否打开
                    val s = SPUtils.getData("csj_switch", 1, "key")
                    if ((s as Number).toInt() == 1) {
                        FeedTool.setFeedRecycler(ffl_view, activity, 300, 200)
                    }
                    // amount is shown as given; from getMoney(result) it is the toString of
                    // bean.cash.
                    tv_jb.text="$amount"
                    // The host activity is finished first and then handed to ProductUtils.setView.
                    iv_shut.clickWithTrigger {
                        bbb.dismiss()
                        activity.finish()
                        ProductUtils.setView(activity)
                    }
                    tv_get.clickWithTrigger {
                        // The "get" request is only started here; the dialog closes and the
                        // activity finishes without waiting for its answer.
                        getMoney()
                        bbb.dismiss()
                        activity.finish()
                    }
                }
                .show()
    }

    /**
     * 领取金额
     */
    fun getMoney() {
        RetrofitUtil.getRetrofitService()
                .getNew288Info("get")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ClaimedMsgConsumer, ClaimErrorConsumer)
    }

    /**
     * A new instance is built per call so that each check delivers to its own callback; cash is
     * converted with whatever its type's toString gives.
     */
    private class MoneyConsumer(private val result: (String) -> Unit) : Consumer<Bean> {
        override fun accept(bean: Bean) {
            if (bean.is_get == 2) {
                val cash = bean.cash
                result.invoke(cash.toString())
            }
        }
    }

    private object MoneyErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    private object ClaimedMsgConsumer : Consumer<Bean> {
        override fun accept(bean: Bean) {
            val msg = bean.msg
            if (msg.contains("已经领取")) {
            } else {
            }
        }
    }

    private object ClaimErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }

    /**
     * The test and the set of isDisplay both run on the main thread, where the response is
     * observed, so two responses cannot both pass the test.
     */
    private class ShowViewConsumer(private val activity: Activity) : Consumer<Bean> {
        override fun accept(bean: Bean ) {
            if (bean.is_get == 2 && !isDisplay) {
                isDisplay = true
                showView1(activity, bean)
            }
        }
    }

    private object ViewErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {

        }
    }
}
