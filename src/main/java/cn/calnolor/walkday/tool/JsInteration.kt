package cn.calnolor.walkday.tool

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import cn.calnolor.walkday.tool.csj.DrawTool
import cn.calnolor.walkday.tool.csj.RewardTool

/**
 * The page's `android` object. It starts the videos whose result (callback_status) the page gets
 * back through `getStatus('n')` when the screen resumes. Pages call it off the main thread, so the
 * work is posted to the WebView.
 */
class JsInteration(private val activity: Activity, private val webView: WebView) {
    init {
        // The reward video starts loading when the bridge is created, ahead of the page's first
        // startReward call.
        RewardTool.setReward()
    }

    /** android.startReward(): a reward video. */
    @JavascriptInterface
    fun startReward() {
        webView.post { RewardTool.startReward(activity) }
    }

    /** android.startDraw(): the draw video screen. */
    @JavascriptInterface
    fun startDraw() {
        // Posting runs the start on the WebView's main thread, whichever thread the page called
        // from.
        webView.post { DrawTool.startDraw(activity) }
    }
}
