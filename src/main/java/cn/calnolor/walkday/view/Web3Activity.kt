/*
 * Hosts a WebView that loads the URL passed in the launching intent, with a loading dialog shown
 * until the first page reaches full progress. initViews configures the WebView and starts fetching
 * a product list in the background. After the first full load it installs a chrome client that
 * sends page file inputs to showPickDialog. The album or camera result returns through
 * onActivityResult, which hands a file Uri, or null on cancel or failure, to whichever pending
 * callback is set. Back first steps through WebView history, then either finishes or hands off to
 * ProductTool, depending on the product list and the page title.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.DownloadListener
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.ImgGetTool
import cn.calnolor.walkday.tool.JsInteration
import cn.calnolor.walkday.tool.MyWebChomeClient
import cn.calnolor.walkday.tool.PermissionsUtils
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import java.io.File
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.ui.dialog.CenterDialog

class Web3Activity : BaseActivity() {
    /**
     * Holds the intent last started by the pick dialog, so onActivityResult can pass it to
     * ImgGetTool.retrievePath together with the returned data.
     */
    private var pickIntent: Intent? = null
    /**
     * The album and camera launches use 0 and 1, and onActivityResult accepts only these two
     * request codes.
     */
    private var albumRequestCode = 0
    private val cameraRequestCode = 1


    /**
     * Only one chooser callback is expected to be pending: uploadMsg takes a single Uri on older
     * systems, and filePathCallback takes an array on 21 and above. cancelFileChooser clears
     * whichever is answered.
     */
    private var uploadMsg: ValueCallback<Uri>? = null
    var filePathCallback //5.0及以上
        : ValueCallback<Array<Uri>>? = null
    private var url: String? = null
    private var loadingDialog: Dialog? = null
    /**
     * Stays empty until loadProducts receives an "ok" response, and onBackPressed branches on
     * whether it is empty.
     */
    var productList: List<ProductBean.DataBean> =
        ArrayList() //产品列表

    override fun getLayoutId(): Int {
        return R.layout.ac_web_3
    }

    @SuppressLint("JavascriptInterface", "NewApi")
    public override fun initViews() {
        super.initViews()
        // The dialog must exist before the URL check below, because the empty-URL branch dismisses
        // it with a non-null assertion.
        showLoadingDialog()
        // Runs asynchronously, so a back press before the response arrives still sees an empty
        // list and simply finishes.
        loadProducts()
        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true //是否开启js脚本
        webSettings.setSupportZoom(false) //是否支持页面缩放
        webView.setVerticalScrollbarOverlay(false) // webview是否具有可以覆盖工具栏或状态栏的垂直滚动条
        webSettings.useWideViewPort = true
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setAppCacheEnabled(true) // 是否使用缓存
        webSettings.setAppCachePath(cacheDir.path)
        webSettings.useWideViewPort = true // 为true的时候viewport支持
        webSettings.loadWithOverviewMode = true // 缩放至屏幕大小
        webSettings.domStorageEnabled = true //本地存储（localStorage等）
        webSettings.defaultTextEncodingName = "UTF-8"
        webSettings.builtInZoomControls = false // 不使用内置缩放
        webSettings.displayZoomControls = false // 不显示webView缩放按钮
        webView.isVerticalScrollBarEnabled = false //垂直滚动条不显示
        webView.setBackgroundColor(0)
        // Page scripts reach JsInteration through the global name "android".
        webView.addJavascriptInterface(JsInteration(this, webView), "android") //结果作为JavaScript的接口注入到webView中
        //WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站title、加载进度等
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) { //进度发生变化
                super.onProgressChanged(view, newProgress)
                findViewById<ProgressBar>(R.id.pb_p).progress = newProgress
                // Once this client is replaced below, it receives no further callbacks, so hiding
                // the bar and dismissing the dialog happen only after the first full load.
                if (newProgress == 100) {
                    //加载完成隐藏进度条
                    findViewById<ProgressBar>(R.id.pb_p).visibility = View.GONE
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    // File inputs on the page can open the picker only after this swap, because
                    // the first client handles no file chooser events.
                    findViewById<WebView>(R.id.webView).webChromeClient =
                        MyWebChomeClient(object :
                            MyWebChomeClient.OpenFileChooserCallBack {
                            //  js文件上传， 本地实现点击图片响应<input type=file>事件的回调方法
                            override fun openFileChooserCallBack(
                                uploadMsg: ValueCallback<Uri>,
                                acceptType: String?
                            ) {
                                this@Web3Activity.uploadMsg =
                                    uploadMsg
                                showPickDialog()
                            }

                            //5.0及以上
                            override fun openFileChooserCallBackAndroid5(
                                webView: WebView?,
                                filePathCallback: ValueCallback<Array<Uri>>,
                                fileChooserParams: WebChromeClient.FileChooserParams?
                            ): Boolean {
                                // Returning true tells the WebView the app has taken the chooser
                                // and will answer filePathCallback, either from onActivityResult
                                // or from cancelFileChooser.
                                this@Web3Activity.filePathCallback =
                                    filePathCallback
                                showPickDialog()
                                return true
                            }
                        })
                    val csjSwitch =
                        SPUtils.getData("csj_switch", 1, "key")
                    if (csjSwitch == 1) {
                        val s = findViewById<TextView>(R.id.tv_title).text.toString().trim()
                        s.contains("协议")
                    }
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) { //加载网页的标题
                super.onReceivedTitle(view, title)
            }
        }
        // The back icon goes through onKeyDown with a null event, so it gets the same
        // history-then-exit behaviour as the hardware key.
        findViewById<ImageView>(R.id.iv_back111).clickWithTrigger {
            onKeyDown(KeyEvent.KEYCODE_BACK, null)
        }
        //下载监听
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                try {
                    // Downloads go to whatever app handles ACTION_VIEW for the URL; if none can,
                    // the exception is caught and nothing happens.
                    val download = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(download)
                } catch (ex: Exception) {
                }
            }
        })
        // Callers put the page address and title under the companion keys urlKey and titleKey; a
        // null or empty title keeps the layout's default text.
        url = intent.getStringExtra(urlKey)
        val title = intent.getStringExtra(titleKey)
        if (title != null && !title.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
        findViewById<RelativeLayout>(R.id.rl_top).visibility = View.VISIBLE
        // A missing or empty URL closes the activity at once, after first dismissing the loading
        // dialog shown above.
        if (url.isNullOrEmpty()) {
            loadingDialog!!.dismiss()
            finish()
        } else {
            webView.loadUrl(url!!) //加载url
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError( //错误
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                SPUtils.logE(description.toString())
                // Only the unknown-scheme error closes the page; every other load error is just
                // logged.
                if ("net::ERR_UNKNOWN_URL_SCHEME" == description) {
                    finish()
                }
            }

            override fun onReceivedSslError(//https
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // The error is logged and the decision is left to the default implementation,
                // which cancels the load.
                super.onReceivedSslError(view, handler, error)
                SPUtils.logE(error.url)
            }

            override fun shouldOverrideUrlLoading( //是否在WebView内加载页面
                view: WebView,
                url: String
            ): Boolean {
                // Any URL not starting with "http", such as a tel: or custom-scheme link, is
                // handed to the system as ACTION_VIEW and reported as handled. http and https
                // links fall through to the default, so they load inside this WebView.
                return if (!url.startsWith("http")) {
                    val download = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(download)
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A cancelled or failed pick answers both callbacks with null so the page's file input is
        // released; the fields themselves are not cleared here.
        if (resultCode != RESULT_OK) { //选取文件失败
            if (uploadMsg != null) {
                uploadMsg!!.onReceiveValue(null)
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
            }
            return
        }
        // Results for any other request code are ignored.
        if (requestCode == cameraRequestCode || requestCode == albumRequestCode) {
            try {
                if (Build.VERSION.SDK_INT < 21) {
                    // Below API 21 only uploadMsg is used; if the path cannot be resolved or the
                    // file is missing, no value is delivered in this branch.
                    if (uploadMsg == null) return
                    val path: String? = ImgGetTool().retrievePath(
                        this, pickIntent, data
                    )
                    if (!path.isNullOrEmpty() && File(path).exists()) {
                        val uri = Uri.fromFile(File(path))
                        uploadMsg!!.onReceiveValue(uri)
                    }
                } else {
                    if (filePathCallback == null) return
                    val path: String? = ImgGetTool().retrievePath(
                        this, pickIntent, data
                    )
                    // For example, if the camera returns but File(path).exists() is false,
                    // cancelFileChooser hands the page null instead of leaving it waiting.
                    if (path.isNullOrEmpty() || !File(path).exists()) return cancelFileChooser()
                    val results = arrayOf(Uri.fromFile(File(path)))
                    filePathCallback!!.onReceiveValue(results)
                }
            } catch (e: Exception) {
                // Any failure while resolving the path also ends in cancelFileChooser.
                e.printStackTrace()
                cancelFileChooser()
            }
        }
    }

    override fun onBackPressed() {
        // With products loaded, titles containing 协议, 隐私 or 规则 close immediately. Any other title
        // goes to ProductTool with 7 and this activity. The lambda given to ProductTool calls
        // finish, so the activity closes only when ProductTool invokes it.
        if (productList.isNotEmpty()) {
            val s = findViewById<TextView>(R.id.tv_title).text.toString().trim()
            if (s.contains("协议") || s.contains("隐私") || s.contains("规则")) {
                finish()
            } else {
                val product = ProductTool {
                    finish()
                }
                product.getData(7, this)
            }
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the WebView has history, back navigates within it and consumes the event.
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack() //后退
                return true
            }
        }
        val webSettings = findViewById<WebView>(R.id.webView).settings
        // Caching is switched off just before leaving through onBackPressed. Returning true keeps
        // the system's own back handling from also running.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        val status_back =
            SPUtils.getData("callback_status", 0)
        // A stored status such as 2 becomes "javascript:getStatus('2')" and is then reset to 0, so
        // each value reaches the page only once. The page must define getStatus.
        if (status_back != 0) { //如果值不为0，把状态回传给页面
            findViewById<WebView>(R.id.webView).loadUrl("javascript:getStatus('$status_back')")
            SPUtils.putData("callback_status", 0)
        }
    }

    companion object {
        /**
         * Both keys are mutable vars, so a launcher and this activity must read the same values
         * for the extras to match.
         */
        var urlKey = "url"

        var titleKey = "title"
    }

    /**
     * Asks for the product list using this package name, the app channel and the version code. The
     * request runs on the io scheduler and the result is delivered on the main thread, where
     * onBackPressed reads productList. Errors are ignored, and the list also stays empty for any
     * msg other than "ok".
     */
    private fun loadProducts() {
        val channel = ChannelTool.getChannelName(MyApp.instance)
        val service =
            RetrofitUtil.getRetrofitService()
        val versionCode = MyApp.instance.getVersionCode(MyApp.instance)
        // 拉取产品列表，返回 ok 时保存
        service.getOwnProducts(
            "cn.calnolor.walkday", channel,
            versionCode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    if (response.msg == "ok") {
                        productList = response.data
                    }
                },
                {}
            )
    }

    /**
     * 取消文件选择，向回调返回空值
     */
    private fun cancelFileChooser() {
        // At most one callback is answered per call, uploadMsg first. The answered field is set to
        // null so a later cancel does not answer it again.
        if (uploadMsg != null) {
            uploadMsg!!.onReceiveValue(null)
            uploadMsg = null
        } else if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(null)
            filePathCallback = null
        }
    }

    /**
     * 显示加载去
     */
    private fun showLoadingDialog() {
        // 加载动画的布局
        loadingDialog = CenterDialog(
            this@Web3Activity, R.layout.dialog_loading,
            { dialog: CenterDialog ->
                val webView1: WebView = dialog.findViewById(R.id.wv_loading)
                // Sets up the dialog's own WebView, which shows a local asset page on a
                // transparent background as the loading animation.
                var webSettings1: android.webkit.WebSettings = webView1.getSettings()
                webSettings1.javaScriptEnabled = true
                webSettings1 = webView1.getSettings()
                webSettings1.blockNetworkImage = false
                webSettings1 = webView1.getSettings()
                webSettings1.javaScriptEnabled = true
                webView1.setBackgroundColor(
                    this@Web3Activity.resources.getColor(R.color.transparent)
                )
                // Mixed content is allowed only on API 21 and above, where this setting exists.
                if (Build.VERSION.SDK_INT >= 21) {
                    val settings: android.webkit.WebSettings = webView1.getSettings()
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
                webView1.loadUrl("file:///android_asset/demo2/data.html")
            }
        )
        // The dialog is shown immediately and stays up until the first load completes or the
        // activity finishes for lack of a URL.
        loadingDialog!!.show()
    }

    /**
     * 显示选择照相机还是相册
     */
    private fun showPickDialog() {
        //1.检查权限
        if (!PermissionsUtils.checkPermissions(
                this@Web3Activity,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            //2.1 权限申请
            PermissionsUtils.requestPermissions(
                this@Web3Activity,
                2,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            cancelFileChooser() // the page's file input is freed; it is tapped again once allowed
        } else {
            //2.2 打开相机或者相册
            val items = arrayOf("相册", "拍照")
            // Cancelling the dialog through back or an outside tap releases the pending callback,
            // so the page is not left waiting.
            val builder =
                AlertDialog.Builder(this@Web3Activity)
                    .setOnCancelListener {
                        cancelFileChooser()
                    }
                    .setTitle("请选择操作")
                    .setItems(
                        items
                    ) { dialog, which ->
                        if (which == 0) {
                            // Index 0 is the album and uses albumRequestCode; any other choice
                            // opens the camera with cameraRequestCode. If building or starting
                            // either intent throws, the chooser is cancelled.
                            try {
                                pickIntent =
                                    ImgGetTool().getImg(this@Web3Activity)
                                startActivityForResult(
                                    pickIntent,
                                    albumRequestCode
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                cancelFileChooser()
                            }
                        } else {
                            try {
                                pickIntent =
                                    ImgGetTool().getCamera(this@Web3Activity)
                                startActivityForResult(
                                    pickIntent,
                                    cameraRequestCode
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                cancelFileChooser()
                            }
                        }
                    }

            // The request code stored with the launch lets onActivityResult recognise the
            // returning result.
            builder.show()
        }
    }
}
