/*
 * Checks the in-app web screens against pages served by the test server. Web3Activity is built
 * through Robolectric's ActivityController so that it can be paused and resumed; the other screens
 * come from intents that real screens start. The shadow WebView exposes the clients, the
 * JavaScript bridge and the download listener that a screen installs, and the tests call them
 * directly. fileInput() records every value the screen hands back to the page's file chooser.
 * photoAt() creates the file behind a media-store row, so a chosen picture resolves to a real
 * path.
 */
package cn.calnolor.walkday.view

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.tool.JsInteration
import cn.calnolor.walkday.tool.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Web3Activity (product pages) and WebActivity, Web2Activity, Web5Activity (the pages other screens link to). */
class WebScreensTest : AppTest() {
    private val app get() = MyApp.instance

    private fun user(phone: String) {
        idle() // the config rows MyApp loads
        login(phone)
    }

    private fun web3(extras: Intent): ActivityController<Web3Activity> =
        Robolectric.buildActivity(Web3Activity::class.java, extras.setClass(app, Web3Activity::class.java)).setup().also { idle() }

    private fun webView(activity: Activity): WebView = activity.findViewById(R.id.webView)

    /** The picture file behind a media store row, as the camera or the album leaves it. */
    private fun photoAt(uri: Uri): File {
        // The DATA column of the query's first row holds the file path that the media store
        // assigned. use closes the cursor afterwards.
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // The parent folders are created and one byte is written, so the path names an existing
        // file when the screen checks it.
        return File(path).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1)) }
    }

    /** The page's <input type=file>: the chooser the page opens once loaded, and what it is handed back. */
    private fun fileInput(web: WebView): MutableList<Array<Uri>?> {
        // The callback appends each value the screen returns. An empty list means no answer yet,
        // and a single null entry means the screen answered with nothing.
        val handed = mutableListOf<Array<Uri>?>()
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { handed += it }, null)
        return handed
    }

    /**
     * Calls the span's onClick directly, without a touch; index picks among several spans and
     * defaults to the first.
     */
    private fun clickLink(text: TextView, index: Int = 0) =
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)[index].onClick(text)

    @Test
    fun aProductPageFromSettingsRunsItsBridgeLinksUploadAndExitDialog() {
        user("13960000201")
        val settings = open<SettingActivity>(Intent(app, SettingActivity::class.java))
        idle()
        val products = settings.findViewById<RecyclerView>(R.id.rv_pro12)
        // The RecyclerView is measured and laid out at 1080 by 1920 by hand, so it has child views
        // before getChildAt(0) is clicked.
        products.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        products.layout(0, 0, 1080, 1920)
        products.getChildAt(0).performClick()
        val controller = web3(nextStarted()!!)
        val page = controller.get()
        val web = webView(page)
        // The first product row opens its page at "h5/product1" with that product's title.
        assertEquals("${server.baseUrl()}h5/product1", shadowOf(web).lastLoadedUrl)
        assertEquals("今日特卖1", page.findViewById<TextView>(R.id.tv_title).text.toString())

        // the bridge's video result reaches the page when the screen comes back
        (shadowOf(web).getJavascriptInterface("android") as JsInteration).startReward()
        idle()
        controller.pause().resume()
        assertEquals("javascript:getStatus('1')", shadowOf(web).lastLoadedUrl)

        // An APK download is handed on as an intent whose data is the download URL.
        shadowOf(web).downloadListener.onDownloadStart("${server.baseUrl()}app.apk", "", "", "application/vnd.android.package-archive", 1)
        assertEquals(Uri.parse("${server.baseUrl()}app.apk"), nextStarted()!!.data)
        // An alipays: address is not loaded in the WebView; shouldOverrideUrlLoading returns true
        // and hands it to another app as intent data.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp"))
        assertEquals(Uri.parse("alipays://platformapi/startapp"), nextStarted()!!.data)

        // once loaded, the file input offers album or camera; the album's picture goes back to the page
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val handed = fileInput(web)
        // Item 0 of the chooser dialog is the album, which starts ACTION_PICK; item 1 is the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // An empty media-store row is inserted, and photoAt gives it a file. The pick returns the
        // row's content URI, and the page receives the file URI of that row instead.
        val picture = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        val photo = photoAt(picture)
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        assertEquals(Uri.fromFile(photo), handed.single()!!.single())

        // Back goes back in the page, then offers a product before leaving
        shadowOf(web).pushEntryToHistory("${server.baseUrl()}h5/product1")
        shadowOf(web).pushEntryToHistory("${server.baseUrl()}h5/product1#more")
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(web).goBackInvocations)
        // The second Back shows the exit dialog and leaves the screen open. Only tv_exit on that
        // dialog finishes it.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit.isShowing)
        assertFalse(page.isFinishing)
        exit.findViewById<View>(R.id.tv_exit).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun theFileInputIsNeverLeftWaiting() {
        user("13960000202")
        val page = web3(Intent().putExtra(Web3Activity.urlKey, "${server.baseUrl()}h5/product2")).get()
        val web = webView(page)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)

        // without permission it is asked for, and the input is freed for the next tap
        var handed = fileInput(web)
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions[0])
        assertNull(handed.single())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the camera writes into the media row it was given, and that file goes back
        handed = fileInput(web)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The camera intent names a media-store row in EXTRA_OUTPUT. photoAt writes the file for
        // that row, and a RESULT_OK with no data still hands that file back.
        val camera = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val photo = photoAt(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null)
        assertEquals(Uri.fromFile(photo), handed.single()!!.single())

        // a picture with no file behind it, and a cancelled pick, hand back nothing
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            handed = fileInput(web)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            val pick = shadowOf(page).nextStartedActivityForResult.intent
            shadowOf(page).receiveResult(pick, result, Intent().setData(Uri.parse("content://media/external/images/media/404")))
            assertNull(handed.single())
        }
    }

    @Test
    fun backLeavesAnAgreementAtOnceAndOtherKeysAreNoBack() {
        user("13960000203")
        // An empty address finishes the screen at once.
        assertTrue(web3(Intent().putExtra(Web3Activity.urlKey, "")).get().isFinishing)

        val product = web3(Intent().putExtra(Web3Activity.urlKey, "${server.baseUrl()}h5/product3").putExtra(Web3Activity.titleKey, "今日特卖3")).get()
        // The number of dialogs shown is taken before the volume key, so the check shows that the
        // key opened no exit dialog and did not finish the screen.
        val shown = ShadowDialog.getShownDialogs().size
        product.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        idle()
        assertFalse(product.isFinishing)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)

        // The agreement address is the one stored under "user_agreement". For that page, Back
        // finishes the screen at once, with no dialog.
        val agreement = web3(Intent().putExtra(Web3Activity.urlKey, SPUtils.getData("user_agreement", "", "key"))
            .putExtra(Web3Activity.titleKey, "用户注册协议")).get()
        agreement.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun linkedPagesOpenTheAddressTheyAreGiven() {
        home("13960000204")
        // the day's drink-water page MainActivity opens: full screen, no title bar
        val drink = open<WebActivity>(opened.single { it.component!!.className == WebActivity::class.java.name })
        // The drink-water page is loaded with the phone and the stored token added as query
        // parameters.
        assertEquals("${server.baseUrl()}h5/main_hsdk?phone=13960000204&token=${SPUtils.getData("token", "")}",
            shadowOf(webView(drink)).lastLoadedUrl)
        assertEquals(View.GONE, drink.findViewById<View>(R.id.rl_top).visibility)

        // the user agreement from the settings
        val settings = open<SettingActivity>(Intent(app, SettingActivity::class.java))
        settings.findViewById<View>(R.id.tv_user_agreement).performClick()
        val agreement = open<Web2Activity>(nextStarted()!!)
        val web = webView(agreement)
        assertEquals("${server.baseUrl()}h5/user_agreement", shadowOf(web).lastLoadedUrl)
        // The title bar takes the title reported by the page instead of a fixed one.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "用户注册协议")
        assertEquals("用户注册协议", agreement.findViewById<TextView>(R.id.tv_title).text.toString())

        // the withdrawal terms
        val withdrawal = open<WithdrawalActivity>(Intent(app, WithdrawalActivity::class.java))
        // idle() runs before the link is clicked, so the withdrawal screen has finished its queued
        // work when the terms text is read.
        idle()
        clickLink(withdrawal.findViewById(R.id.tv_tip_w))
        val terms = open<Web5Activity>(nextStarted()!!)
        assertEquals("${server.baseUrl()}h5/tx_txxy", shadowOf(webView(terms)).lastLoadedUrl)
    }
}
