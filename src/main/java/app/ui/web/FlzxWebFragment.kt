/*
 * Hosts a WebView tab that loads an address read from SPUtils under the entry named by key, with
 * the stored phone and token added as a query. initView sets up the WebView, attaches the
 * progress, download, scroll and navigation listeners, shows a loading dialog and then starts the
 * load. The progress listener closes that dialog once loading reaches 100. Links other than the
 * starting address go to WebActivity, or to the system for non-http schemes. handleKeyDown steps
 * back through the WebView history before leaving, and onResume passes any pending callback_status
 * to the page's getStatus function once.
 */
package app.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout

import cn.calnolor.walkday.R
import cn.calnolor.walkday.tool.JsInteration
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.view.WebActivity

import app.ui.common.BaseFragment
import app.ui.dialog.CenterDialog
import cn.calnolor.walkday.view.MoneyFragmentDialogInit

import kotlinx.android.synthetic.main.activity_mine_home.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * The class is open, and key and loadingDialogInit are open, so a subclass can reuse the same page
 * setup with another stored address and another loading dialog.
 */
open class FlzxWebFragment : BaseFragment() {
    /** The "key" store entry holding this tab's page address. */
    open val key="main_flzx"
    /**
     * Holds the full address that is actually loaded, query included, and is null until initView
     * runs; shouldOverrideUrlLoading compares every navigation against it.
     */
    var url:String?=null
    /**
     * Created and shown in initView; the progress callback dismisses it through ?., which does
     * nothing while it is still null.
     */
    var progressDialog:Dialog?=null
    /** Fills the loading dialog shown until the page reaches 100 %. */
    open fun loadingDialogInit(): (CenterDialog) -> Unit = MoneyFragmentDialogInit(this)
    @SuppressLint("JavascriptInterface","NewApi")
    override fun initView() {
        // Every WebView lookup goes through requireView(), so initView must run after the
        // fragment's view exists, or it throws IllegalStateException.
        var mWebSettings: WebSettings = requireView().findViewById<WebView>(R.id.webView).getSettings()
        mWebSettings.javaScriptEnabled=true //允许使用js
        mWebSettings.setSupportZoom(false)
        requireView().findViewById<WebView>(R.id.webView).setVerticalScrollbarOverlay(false)
        mWebSettings.useWideViewPort = true
        //true:允许通过file url加载的Javascript读取其他的本地文件,false:不允许通过file url加载的Javascript读取本地文件
        mWebSettings.allowFileAccessFromFileURLs = false
        mWebSettings.setAppCacheEnabled(true)
        // 设置缓存位置
        mWebSettings.setAppCachePath(baseActivity.getCacheDir().getPath())
        mWebSettings.useWideViewPort = true
        //是否支持viewport属性，默认值 false
        //页面通过`<meta name="viewport" ... />`自适应手机屏幕
        //html中的viewport meta标签
        mWebSettings.loadWithOverviewMode = true
        //是否使用overview mode加载页面，默认值 false。
        //当页面宽度大于WebView宽度时，缩小使页面宽度等于WebView宽度

        /**
         * 开启 DOM storage API 功能
         */
        mWebSettings.domStorageEnabled = true

        //设置编码格式
        mWebSettings.defaultTextEncodingName = "UTF-8"

        //设置支持缩放
        mWebSettings.builtInZoomControls = false
        mWebSettings.displayZoomControls = false
        requireView().findViewById<WebView>(R.id.webView).isVerticalScrollBarEnabled = false
        //支持js
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(JsInteration(baseActivity,requireView().findViewById<WebView>(R.id.webView)), "android")
        // Mirrors load progress in the pb_p2 bar; only a value of exactly 100 hides the bar and
        // closes the loading dialog, so a page that never finishes keeps the dialog up.
        requireView().findViewById<WebView>(R.id.webView).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                requireView().findViewById<ProgressBar>(R.id.pb_p2).progress=newProgress
                if(newProgress==100){
                    requireView().findViewById<ProgressBar>(R.id.pb_p2).visibility=View.GONE
                    progressDialog?.dismiss()

                }

            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)

            }

        })

        // Downloads are not stored by the app: the link is handed to whatever activity handles
        // ACTION_VIEW for it, and any exception, such as no handler being found, is swallowed.
        requireView().findViewById<WebView>(R.id.webView).setDownloadListener(object : DownloadListener{
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                var uri: Uri
                try {
                    uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }

        })

        // Sizes the top bar to the status bar height plus 5 px at full width, so a 63 px status
        // bar gives a 68 px bar; rl_top comes from the synthetic binding of activity_mine_home.
        var layoutParams = rl_top!!.getLayoutParams() as RelativeLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = getStatusBarHeight(baseActivity) + 5

        rl_top!!.layoutParams=layoutParams
        // Fades the top bar in as the page scrolls: alpha is scrollY / 200, so 0 gives 0, 100
        // gives 0.5, and anything past 200 keeps it fully opaque.
        requireView().findViewById<WebView>(R.id.webView).setOnScrollChangeListener(object :
            View.OnScrollChangeListener {
            override fun onScrollChange(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (scrollY <= 200) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_top).visibility= View.VISIBLE
                    val progress = scrollY / 200f
                    requireView().findViewById<RelativeLayout>(R.id.rl_top).alpha=progress
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_top).alpha=1f
                }
            }
        })


        // The base address is read under key and gets phone and token appended as a query.
        // The '?' is unconditional, so a stored base that already has a query would end up with
        // two.
        url=SPUtils.getData(key,"","key") as String
        val phone=SPUtils.getData("phone","") as String
        val token=SPUtils.getData("token","") as String
        url="${url}?phone=${phone}&token=${token}"

        // The dialog is shown before loadUrl so that it covers the page until onProgressChanged
        // reports 100.
        progressDialog=CenterDialog(baseActivity, R.layout.dialog_loading, loadingDialogInit())
        progressDialog!!.show()
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url!!)
        requireView().findViewById<WebView>(R.id.webView).setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Load errors are only logged; the dialog and progress bar are left to the
                // progress callback.
                super.onReceivedError(view, errorCode, description, failingUrl)
                SPUtils.logE(description.toString())

            }
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Calling super keeps the default WebViewClient behaviour, which cancels the load
                // on a certificate error.
                super.onReceivedSslError(view, handler, error)
                val url=error.url
                // the query carries phone and token, so only the part before it is logged
                SPUtils.logE(url.toString().substringBefore('?'))
            }

            // Decides who handles a navigation. Any address not starting with http, such as tel:,
            // goes to the system and returns true, so the WebView never loads it. An http or https
            // address that differs from url opens in a new WebActivity and also returns true. Only
            // the exact starting address returns false and loads here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith("http")) {
                    // 处理tel开头的请求
                    try{
                        val uri = Uri.parse(url)
                        val intent1 = Intent(Intent.ACTION_VIEW, uri)
                        // The browsable category, with component and selector cleared, limits the
                        // match to activities that accept links from a browser; if none can start,
                        // the exception is ignored.
                        intent1.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent1.component = null
                        intent1.selector = null
                        baseActivity.startActivity(intent1)
                    }catch (e:Exception){

                    }
                    return true
                }
                // This is exact string equality with the query-bearing url, so the same page
                // reached with a different query or fragment still opens in WebActivity.
                if (!url.equals(this@FlzxWebFragment.url)) {
                    AnkoInternals.internalStartActivity(
                        baseActivity, WebActivity::class.java,
                        arrayOf(WebActivity.urlKey to url)
                    )
                    return true
                }
                return false

            }

        })

    }

    /**
     * Back steps through the WebView history first; when there is none, the activity's
     * onBackPressed runs. The method returns true in every case, so the key always counts as
     * handled.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
            requireView().findViewById<WebView>(R.id.webView).goBack() //goBack()表示返回WebView的上一页面
            return true
        }
        baseActivity!!.onBackPressed()
        return true
    }

    /**
     * 获取状态栏高度
     */
    private fun getStatusBarHeight(activity: Activity): Int {
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, and the
        // height then falls back to 0.
        val resourceId: Int = activity.getResources().getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            activity.getResources().getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * A non-zero callback_status is passed to the page as a string, so 3 becomes
     * javascript:getStatus('3'). It is then reset to 0 so it is delivered only once. While the
     * fragment is hidden the value stays stored for a later resume.
     */
    override fun onResume() {
        super.onResume()
        val callback_status:Int=SPUtils.getData("callback_status",0) as Int
        if(callback_status!=0&&!isHidden){
            requireView().findViewById<WebView>(R.id.webView).loadUrl("javascript:getStatus(\'$callback_status\')")
            SPUtils.putData("callback_status",0)
        }
    }

    /**
     * The layout must contain webView, pb_p2 and rl_top, which initView looks up.
     */
    override fun getLayoutId(): Int=R.layout.activity_mine_home

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
