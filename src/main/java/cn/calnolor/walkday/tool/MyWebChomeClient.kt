/*
 * Forwards a web page's file-picker requests to the OpenFileChooserCallBack given at construction.
 * Both the older single-Uri hook and the Android 5 onShowFileChooser go to it. The callback then
 * has to deliver the chosen file or files through the ValueCallback it receives.
 */
package cn.calnolor.walkday.tool

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Hands a page's file input (<input type=file>) to the callback, which picks the file. */
class MyWebChomeClient(private val callBack: OpenFileChooserCallBack) : WebChromeClient() {

    interface OpenFileChooserCallBack {
        fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>, acceptType: String?)

        fun openFileChooserCallBackAndroid5(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
        ): Boolean
    }

    // Called by WebViews before Android 5.0.
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String?) {
        // capture is not passed on; only the callback and acceptType reach the chooser.
        callBack.openFileChooserCallBack(uploadMsg, acceptType)
    }

    /**
     * If this returns true, filePathCallback has to be called, with null when nothing is picked,
     * or the page cannot open another chooser.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams?
    ): Boolean = callBack.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams)
}
