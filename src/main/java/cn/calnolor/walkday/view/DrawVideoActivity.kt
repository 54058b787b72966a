/*
 * Requests one express draw ad sized to the whole screen in dp, renders it and puts the rendered
 * view into the fl_draw container. Load and render run one after the other, and a failure at
 * either step only logs under tag "12345", leaving the container empty.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.csj.TTAdManagerHolder
import cn.calnolor.walkday.tool.csj.UIUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

/**
 * The draw video screen DrawTool opens: one full-screen draw (vertical video) ad; "关闭" leaves.
 */
class DrawVideoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_draw_video

    override fun initViews() {
        super.initViews()
        val container = findViewById<FrameLayout>(R.id.fl_draw)
        findViewById<TextView>(R.id.tv_draw_close).setOnClickListener { finish() }
        // The accepted size is in dp: the screen width in dp and the height turned from px to dp,
        // e.g. 1080×2340 px at density 3 gives 360×780.
        val adSlot = AdSlot.Builder()
            .setCodeId(SPUtils.getData("draw_codeid", "", "key_csj"))
            .setAdCount(1)
            .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(this), UIUtils.px2dip(this, UIUtils.getScreenHeight(this).toFloat()).toFloat())
            .build()
        TTAdManagerHolder.get().createAdNative(this).loadExpressDrawFeedAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                SPUtils.logE("draw onError---code=$code--message=$message", "12345")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // Only the first ad is used; an empty list does nothing.
                val ad = ads.firstOrNull() ?: return
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {}

                    override fun onAdShow(view: View, type: Int) {}

                    override fun onRenderFail(view: View, msg: String, code: Int) {
                        SPUtils.logE("draw render fail: $msg $code", "12345")
                    }

                    override fun onRenderSuccess(view: View, width: Float, height: Float) {
                        // Clearing first keeps just one ad view in the container if rendering
                        // reports success more than once.
                        container.removeAllViews()
                        container.addView(view)
                    }
                })
                // Nothing appears until render() finishes and onRenderSuccess hands over the view.
                ad.render()
            }
        })
    }
}
