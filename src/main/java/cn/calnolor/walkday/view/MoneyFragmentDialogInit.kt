/*
 * Provides a dialog callback that turns the dialog's WebView into a page loaded from the app's
 * assets, with JavaScript on and mixed content allowed; the fragment is used only to read the
 * background colour from its resources.
 */
package cn.calnolor.walkday.view

import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import cn.calnolor.walkday.R
import app.ui.web.FlzxWebFragment
import app.ui.dialog.CenterDialog

/**
 * Setup callback for a CenterDialog: fills its wv_loading view with a page bundled in the
 * app's assets.
 */
internal class MoneyFragmentDialogInit(val fragment: FlzxWebFragment) : (CenterDialog) -> Unit {
    override fun invoke(dialog: CenterDialog) {

        dialog.findViewById<WebView>(R.id.wv_loading).apply {

            with(settings) {
                javaScriptEnabled = true
                blockNetworkImage = false
                javaScriptEnabled = true
            }
            setBackgroundColor(fragment.resources.getColor(R.color.wi))
            val webSettings = settings
            // 允许混合内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets http resources load inside https pages; the setting exists only from API
                // 21, hence the version guard.
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            // The android_asset path resolves to demo/data.html inside the APK's assets folder, so
            // nothing is fetched from the network.
            loadUrl("file:///android_asset/demo/data.html")
        }

    }
}
