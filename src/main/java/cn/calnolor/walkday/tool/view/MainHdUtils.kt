/*
 * Adds a floating activity icon to a RelativeLayout and fills it from a server reply. setView
 * builds the icon, replaces any earlier one, then requests the icon list. MainFourConsumer sets
 * the image and stores the chosen entry in a Ref that the click handler reads, while
 * HdErrorConsumer hides the icon on failure.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.MainFourBean
import cn.calnolor.walkday.net.NetTool
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.dp2px
import cn.calnolor.walkday.view.WebActivity
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

object MainHdUtils {
    private var lastIcon: ImageView? = null

    fun setView(viewLL: RelativeLayout, activity: Activity) {
        val imageView = ImageView(activity)
        val padding = activity.dp2px(12)
        imageView.setPadding(padding, padding, padding, padding)
        val lp = RelativeLayout.LayoutParams(
            activity.dp2px(60),
            activity.dp2px(60)
        )
        // The 60dp icon with 12dp padding leaves a 36dp image area, placed 270dp from the left and
        // 130dp from the top.
        lp.setMargins(activity.dp2px(270), activity.dp2px(130), 0, 0)
        imageView.layoutParams = lp
        viewLL.addView(imageView)
        val utils = AnimatorUtils()
        utils.floatAnim(imageView, 1)
        // The earlier icon is dropped only after the new one is in place, and lastIcon then tracks
        // the new view.
        lastIcon?.let { viewLL.removeView(it) }
        lastIcon = imageView
        // The Ref is shared by the click lambda and MainFourConsumer, so a tap sees whatever entry
        // the reply stored, or null until then.
        val bean: Ref.ObjectRef<MainFourBean.DataBean> = Ref.ObjectRef()
        bean.element = null
        imageView.clickWithTrigger {
            // A missing or empty token opens the phone login page instead of the activity; with
            // a token, a tap before a matching activity has arrived does nothing.
            if (SPUtils.getData(
                    "token", ""
                ).isNullOrEmpty()
            ) {
                GetPhoneTool().initPhonePager(activity)
            } else if (bean.element != null) {
                val phone = SPUtils.getData(
                    "phone", ""
                )
                val token = SPUtils.getData(
                    "token", ""
                )
                // Opens the entry's h5_url in WebActivity with the phone and token as query
                // parameters, full screen and with hideBarKey set.
                AnkoInternals.internalStartActivity(
                    activity, WebActivity::class.java, arrayOf(
                        WebActivity.urlKey to "${(bean.element)!!.h5_url}?phone=${phone}&token=${token}",
                        WebActivity.fullScreenKey to true,
                        WebActivity.hideBarKey to true
                    )
                )
                // Each opened activity reports its id through NetTool.postUv.
                NetTool.postUv(bean.element!!.id)
            }
        }
        // The request sends the package name, the channel name, "2" and the version code.
        RetrofitUtil.getRetrofitService().getUseIcon(
            "cn.calnolor.walkday",
            ChannelTool.getChannelName(MyApp.instance),
            "2",
            MyApp.instance.getVersionCode(MyApp.instance)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(MainFourConsumer(imageView, bean), HdErrorConsumer(imageView))
    }

}
