/*
 * Sets up one WebView from the intent's extras, feeds its load progress into the pb_web bar and
 * its page title into tv_title, and keeps http(s) links inside the view while other schemes go to
 * the system. Subclasses reuse all of this and share its extra keys.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.tool.JsInteration
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger

/**
 * A web page on the address under urlKey, with the page's `android` bridge; Back goes back in the
 * page first. fullScreenKey shows it full screen, hideBarKey hides the title bar.
 */
open class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun initViews() {
        super.initViews()
        // Both extras default to false, so a plain intent gets a normal window with the title bar.
        if (intent.getBooleanExtra(fullScreenKey, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (intent.getBooleanExtra(hideBarKey, false)) {
            findViewById<View>(R.id.rl_top).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_back).clickWithTrigger { onBackPressed() }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Pages call the bridge as window.android, which needs the JavaScript enabled just above.
        webView.addJavascriptInterface(JsInteration(this, webView), "android")
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                val bar = findViewById<ProgressBar>(R.id.pb_web)
                bar.progress = newProgress
                // The bar hides at 100 and shows again for any lower value, so it reappears on
                // each new page load.
                bar.visibility = if (newProgress == 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                findViewById<TextView>(R.id.tv_title).text = title
            }
        }
        webView.webViewClient = object : WebViewClient() {
            // Links of other schemes (tel:, app links) go to the system.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Both http and https start with "http", so they stay in the WebView; returning
                // false lets it load them itself.
                if (url.startsWith("http")) return false
                // When no app handles the link, the exception is caught and the link is still not
                // loaded in the page.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                }
                return true
            }
        }
        val url = intent.getStringExtra(urlKey)
        // A missing or empty address closes the screen before anything loads.
        if (url.isNullOrEmpty()) {
            finish()
        } else {
            webView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // A video the page started leaves its result here; the page gets it once.
        val status = SPUtils.getData("callback_status", 0)
        // A stored 2 becomes the call javascript:getStatus('2'); 0 means no result is waiting.
        if (status != 0) {
            findViewById<WebView>(R.id.webView).loadUrl("javascript:getStatus('$status')")
            SPUtils.putData("callback_status", 0)
        }
    }

    companion object {
        val urlKey = "url"
        val fullScreenKey = "full_screen"
        val hideBarKey = "hide_bar"
    }
}
