/*
 * Serves as a dialog callback that prepares the CenterDialog's wv_loading WebView. It enables
 * JavaScript and network images, sets a background color read through jixianjinWebFragment, allows
 * mixed content from API 21, and loads a bundled asset page.
 */
package cn.calnolor.walkday.view

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView

import app.ui.web.JixianjinWebFragment
import cn.calnolor.walkday.R
import app.ui.dialog.CenterDialog

class JxjShowDialogAction : (CenterDialog) -> Unit {

    /**
     * Has to be set before the dialog calls invoke, since the background color is read through it.
     */
    lateinit var jixianjinWebFragment: JixianjinWebFragment

    override fun invoke(dialog: CenterDialog) {
        val webView = dialog.findViewById<WebView>(R.id.wv_loading)

        webView.settings.setJavaScriptEnabled(true);

        webView.settings.setBlockNetworkImage(false);

        //总是放在loadUrl前面打开javascript支持
        webView.settings.setJavaScriptEnabled(true);


        webView.setBackgroundColor(jixianjinWebFragment.resources.getColor(R.color.colorWindowBg));

        if (Build.VERSION.SDK_INT >= 21) {
            //启用混合模式
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
        }

        webView.loadUrl("file:///android_asset/demo/data.html");
    }
}
