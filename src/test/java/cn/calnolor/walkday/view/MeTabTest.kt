/*
 * Drives the Me tab and the screens reached from it through Robolectric, using helpers inherited
 * from AppTest to log in, open the next started intent as a live activity and advance the main
 * looper by a given number of milliseconds. Most tests follow one pattern: click a view, let the
 * looper run so posted work and network callbacks finish, then check the next started intent, the
 * latest toast or dialog, or the SPUtils values. Logged-in state is keyed by the stored token and
 * phone, so tests that clear or set them change what the settings screen shows and which screens a
 * tap opens. Looper time is simulated, so a count such as idleFor(10_000) runs instantly while
 * still reaching delayed callbacks.
 */
package cn.calnolor.walkday.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.AppTest
import cn.calnolor.walkday.R
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.SPUtils
import com.umeng.commonsdk.UMConfigure
import kotlinx.android.synthetic.main.activity_test.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File

/** The Me tab and the screens it leads to: settings, account, deregistration, about and the small pages. */
class MeTabTest : AppTest() {

    /**
     * Opens the home screen for a logged-in phone, then switches to the Me tab; idle() lets the
     * tab's posted loading finish before the caller reads its views.
     */
    private fun meTab(phone: String): MainActivity = home(phone).get().also {
        it.findViewById<View>(R.id.tv_me).performClick()
        idle()
    }

    /**
     * Builds SettingActivity directly rather than through the Me tab; the 100 ms idle lets its
     * delayed setup run, such as measuring the cache size that the cache test reads from tv_hc.
     */
    private fun settings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get().also { idleFor(100) }

    @Test
    fun settingsFromTheMeTabOpenAccountAgreementsAndProductsAndLogOutOnTheSecondTap() {
        // An 11-digit number, so the masked form on the next line can be checked digit by digit.
        val phone = "13970000011"
        val main = meTab(phone)
        // The phone is masked by keeping the first 3 and last 4 digits: 139 7000 0011 becomes
        // 139****0011.
        assertEquals("139****0011", main.findViewById<TextView>(R.id.tv_phone_me).text.toString())
        main.findViewById<View>(R.id.tv_setting_me).performClick()
        // The settings row is expected to start SettingActivity next; open turns that intent into
        // a running activity so its own views can be clicked.
        val settings: SettingActivity = open(startedOf(SettingActivity::class.java))
        idleFor(100)
        settings.findViewById<View>(R.id.tv_user).performClick()
        startedOf(AccountActivity::class.java)
        settings.findViewById<View>(R.id.tv_user_agreement).performClick()
        // The agreement rows pass their page through Web2Activity.urlKey; only the path suffix is
        // checked, so the server base URL does not matter.
        assertTrue(startedOf(Web2Activity::class.java).getStringExtra(Web2Activity.urlKey)!!.endsWith("h5/user_agreement"))
        settings.findViewById<View>(R.id.tv_privacy_agreement).performClick()
        assertTrue(startedOf(Web2Activity::class.java).getStringExtra(Web2Activity.urlKey)!!.endsWith("h5/privacy_agreement"))

        val grid = settings.findViewById<RecyclerView>(R.id.rv_pro12)
        // The settings product grid holds 6 entries while logged in.
        assertEquals(6, grid.adapter!!.itemCount)
        // One tap on the first product starts two screens, Web3Activity with h5/product1 and then
        // ProductsActivity, and the two startedOf calls check them in that order.
        grid.getChildAt(0).performClick()
        assertTrue(startedOf(Web3Activity::class.java).getStringExtra(Web3Activity.urlKey)!!.endsWith("h5/product1"))
        startedOf(ProductsActivity::class.java)

        val exit = settings.findViewById<View>(R.id.tv_exit)
        exit.performClick()
        // The first logout tap only shows a prompt toast.
        assertEquals("再次点击退出登录", ShadowToast.getTextOfLatestToast())
        // The stored phone is still there after the first tap, showing that nothing is cleared
        // until the confirming tap.
        assertEquals(phone, SPUtils.getData("phone", ""))
        // The confirming tap comes after 700 ms of looper time.
        idleFor(700)
        exit.performClick()
        assertEquals("", SPUtils.getData("token", ""))
        assertEquals("", SPUtils.getData("phone", ""))
        // After logout the home screen is restarted with MainActivity.loginKey set to true.
        assertTrue(startedOf(MainActivity::class.java).getBooleanExtra(MainActivity.loginKey, false))
    }

    @Test
    fun withoutATokenSettingsGateTheAccountAndProductsAndHideLogoutAndDeregistration() {
        // No login has happened in this test, so no token is stored.
        val settings = settings()
        assertEquals(View.GONE, settings.findViewById<View>(R.id.tv_exit).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.tv_cancellation).visibility)
        settings.findViewById<View>(R.id.tv_user).performClick()
        // Without a token the account row starts the phone login instead of AccountActivity.
        startedOf(LoginPhoneActivity::class.java)
        settings.findViewById<RecyclerView>(R.id.rv_pro12).getChildAt(0).performClick()
        startedOf(LoginPhoneActivity::class.java)
        // Each gated tap started only the login screen, and nothing else is queued after it.
        assertNull(nextStarted())
    }

    @Test
    fun theCacheIsClearedAfterTheRewardVideoOrAtOnceOnTheOhuaweiChannel() {
        // Stores the ad switch as 1 in the "key" store so the cache clear goes through the reward
        // video path.
        SPUtils.putData("csj_switch", 1, "key")
        val app = RuntimeEnvironment.getApplication()
        val cached = File(app.cacheDir, "page.bin")
        // Writes exactly 4096 bytes into the app cache directory so the displayed size is
        // predictable.
        cached.writeBytes(ByteArray(4096))
        val settings = settings()
        val size = settings.findViewById<TextView>(R.id.tv_hc)
        // 4096 bytes are shown as 4096 / 1024 = 4KB.
        assertEquals("4KB", size.text.toString())
        size.performClick()
        idle()
        // Confirming in the cleanup dialog does not delete at once: the file still exists right
        // after the click and is gone only once the looper has run.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_qc).performClick()
        assertTrue(cached.exists())
        idle()
        assertFalse(cached.exists())
        // An empty cache is shown as 0K, which is a different format from the 4KB shown for a
        // non-empty cache.
        assertEquals("0K", size.text.toString())

        // Sets the CHANNEL manifest metadata to ohuawei at run time; on that channel the cache is
        // expected to be cleared without the dialog.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("CHANNEL", "ohuawei")
        cached.writeBytes(ByteArray(4096))
        // Counts the dialogs shown so far, so that the check after the tap can prove no new one
        // appeared.
        val dialogs = ShadowDialog.getShownDialogs().size
        idleFor(700)
        size.performClick()
        idleFor(800)
        // No further dialog was shown on the ohuawei channel, yet the file is deleted and the done
        // toast is shown.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertFalse(cached.exists())
        assertEquals("0K", size.text.toString())
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAccountShowsTheUserAndKeepsNicknameSexAndACroppedAvatarPerPhone() {
        val phone = "13970000021"
        // Logs in with its own phone so the nickname, sex and avatar stored per phone cannot
        // collide with other tests.
        login(phone)
        settings().findViewById<View>(R.id.tv_user).performClick()
        val account: AccountActivity = open(startedOf(AccountActivity::class.java))
        idle()
        val name = account.findViewById<TextView>(R.id.tv_name)
        assertEquals("139****0021", name.text.toString())
        // Before any edit, the sex shows as 男 for a new user.
        assertEquals("男", account.findViewById<TextView>(R.id.tv_sex).text.toString())
        assertTrue(account.findViewById<TextView>(R.id.tv_id).text.isNotEmpty())
        name.performClick()
        ShadowDialog.getLatestDialog().run {
            // The nickname is typed into the edit dialog and then confirmed with its confirm
            // button.
            findViewById<EditText>(R.id.et_content_by_edit_cdr_ui5).setText("小明")
            findViewById<View>(R.id.tv_confirm_cdb_ui2).performClick()
        }
        account.findViewById<View>(R.id.tv_sex).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_female_acs_ui6).performClick()

        // The permissions are granted up front so the avatar dialog goes straight to the camera
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        account.findViewById<View>(R.id.ll_head).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_camera_cps_ui6).performClick()
        val camera = shadowOf(account).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera result carries no data Intent: the photo is found through the EXTRA_OUTPUT
        // Uri that the camera request supplied.
        shadowOf(account).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(account).nextStartedActivityForResult
        // The crop request takes the camera's output Uri as its input data.
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), crop.intent.data)
        val cropped = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Registers 64 bytes for the crop output Uri so the activity can read the cropped picture
        // back through its content resolver.
        shadowOf(account.contentResolver).registerInputStream(cropped, ByteArrayInputStream(ByteArray(64)))
        val head = account.findViewById<View>(R.id.iv_head)
        // Glide keeps its target in this view tag, so the tag being null here and set after the
        // result shows that the avatar load started only on the crop result.
        assertNull(head.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, null)
        assertNotNull(head.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
        // The avatar path is stored under the phone number plus "head" in the "key" store.
        assertTrue(SPUtils.getData(phone + "head", "", "key").endsWith(".jpg"))

        // A fresh AccountActivity reads back the name and sex set above, so both are persisted
        // rather than held only in the first screen.
        val again = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        idle()
        assertEquals("小明", again.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("女", again.findViewById<TextView>(R.id.tv_sex).text.toString())
    }

    @Test
    fun withoutPermissionsTheAvatarAsksForThemAndAnAlbumPictureIsCroppedTooAndACameraOneAfterTheScreenIsRecreated() {
        val phone = "13970000022"
        login(phone)
        val screen = Robolectric.buildActivity(AccountActivity::class.java).setup()
        val account = screen.get()
        idle()
        val head = account.findViewById<View>(R.id.ll_head)
        head.performClick()
        // Without the permissions, the avatar tap shows a dialog whose button asks for them
        // instead of offering camera and album.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_ccp_ui2).performClick()
        // The permission request uses request code 2.
        assertEquals(2, shadowOf(account).lastRequestedPermission.requestCode)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        idleFor(700)
        head.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_git_pic_cps_ui6).performClick()
        val album = shadowOf(account).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        val picture = Uri.parse("content://media/external/images/media/7")
        // The album result carries the chosen picture as the Intent data, and that Uri is passed
        // on as the crop input.
        shadowOf(account).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(picture))
        val crop = shadowOf(account).nextStartedActivityForResult
        assertEquals(picture, crop.intent.data)
        // a cancelled crop keeps no avatar path
        shadowOf(account).receiveResult(crop.intent, Activity.RESULT_CANCELED, null)
        assertEquals("", SPUtils.getData(phone + "head", "", "key"))

        idleFor(700)
        head.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_camera_cps_ui6).performClick()
        val camera = shadowOf(account).nextStartedActivityForResult
        // Recreates the screen after the camera has been launched and delivers the result to the
        // new instance; the crop must still receive the same output Uri, so that Uri has to
        // survive recreation.
        val again = screen.recreate().get()
        shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), shadowOf(again).nextStartedActivityForResult.intent.data)
    }

    @Test
    fun deregistrationWaits10sThenTheSecondTapRemovesTheUserAndOpensTheHomeLoggedOut() {
        // Keeps the token so it can be put back later to ask the server about the removed user.
        val token = login("13970000031")
        settings().findViewById<View>(R.id.tv_cancellation).performClick()
        val cancellation: CancellationActivity = open(startedOf(CancellationActivity::class.java))
        val button = cancellation.findViewById<TextView>(R.id.tv_sub)
        // The deregistration button stays disabled for 10 seconds: it is still off at 9 s and on
        // by 10.1 s.
        idleFor(9_000)
        assertFalse(button.isEnabled)
        idleFor(1_100)
        assertTrue(button.isEnabled)
        button.performClick()
        // Like logout, the first tap only shows a toast, and the token stays stored until the
        // second tap.
        assertEquals("再次点击注销用户", ShadowToast.getTextOfLatestToast())
        assertEquals(token, SPUtils.getData("token", ""))
        idleFor(700)
        button.performClick()
        // The second tap needs a looper pass, since clearing the token and phone waits on the
        // deregistration request.
        idle()
        assertEquals("", SPUtils.getData("token", ""))
        assertEquals("", SPUtils.getData("phone", ""))
        assertTrue(startedOf(MainActivity::class.java).getBooleanExtra(MainActivity.loginKey, false))
        SPUtils.putData("token", token)
        // Restoring the old token and asking for the user info gets status 303, showing that the
        // server side no longer knows that user and not only that the local data was cleared.
        assertEquals(303, RetrofitUtil.getRetrofitService().getUserInfo().blockingFirst().status)
    }

    @Test
    fun aboutFromTheMeTabShowsNameAndVersionAndOpensTheFirstOwnProduct() {
        meTab("13970000041").findViewById<View>(R.id.tv_us_me).performClick()
        val us: UsActivity = open(startedOf(UsActivity::class.java))
        idle()
        // The about page joins the app name and version into one text.
        assertEquals("WalkDay v3.7", us.findViewById<TextView>(R.id.tv_us).text.toString())
        // The first own product's title from the server appears on the about page, and tapping its
        // row opens the same two screens as the settings grid.
        assertEquals("今日特卖1", us.findViewById<TextView>(R.id.tv_p1).text.toString())
        us.findViewById<View>(R.id.ll_p_1).performClick()
        assertTrue(startedOf(Web3Activity::class.java).getStringExtra(Web3Activity.urlKey)!!.endsWith("h5/product1"))
        startedOf(ProductsActivity::class.java)
    }

    @Test
    fun agreeingOnTheConsentPageStoresItAndStartsAnalytics() {
        // Resets UMConfigure's private static initialized flag through reflection (hence the null
        // receiver), so that isInit() afterwards can only be true because this consent tap started
        // analytics.
        UMConfigure::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        val per = Robolectric.buildActivity(PerActivity::class.java).setup().get()
        per.findViewById<View>(R.id.tv_per_1).performClick()
        // Agreeing stores 2 under "first" in the "key" store.
        assertEquals(2, SPUtils.getData("first", 0, "key") as Int)
        assertTrue(UMConfigure.isInit())
        assertTrue(per.isFinishing)
    }

    @Test
    fun thePrivacyRowOpensTheConsentToggle() {
        settings().findViewById<View>(R.id.tv_yxgl).performClick()
        val privacy: PrivacyActivity = open(startedOf(PrivacyActivity::class.java))
        val toggle = privacy.findViewById<View>(R.id.tv_p)
        toggle.performClick()
        // Each tap flips the toggle's selected state; the second tap comes 700 ms after the first.
        assertTrue(toggle.isSelected)
        idleFor(700)
        toggle.performClick()
        assertFalse(toggle.isSelected)
    }

    @Test
    fun theTestPageDrawsTheTitlesAndADayBarPerValue() {
        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val canvas = Canvas()
        // Draws the custom view onto a plain Canvas so Robolectric's shadow canvas records each
        // text and rectangle drawn.
        test.pcv_v.draw(canvas)
        val drawn = shadowOf(canvas)
        // The six texts are expected in exactly this draw order, followed by 3 filled rectangles,
        // one bar per day value.
        assertEquals(listOf("3月19日 周六", "还没有记录哦", "123456789023545", "5", "28", "7"),
            (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text })
        assertEquals(3, drawn.rectPaintHistoryCount)
    }

    @Test
    fun offlineTheHomeGivesWayToTheEmptyPageWhichReturnsOnceTheNetworkIsBack() {
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = network.activeNetworkInfo
        // With no active network, the home screen is expected to open EmptyActivity instead of
        // showing itself.
        shadowOf(network).setActiveNetworkInfo(null)
        home()
        // Builds EmptyActivity from the recorded intent that targets it, since the helper only
        // returns the home controller.
        val empty = Robolectric.buildActivity(EmptyActivity::class.java, opened.first { it.component!!.className == EmptyActivity::class.java.name }).setup()
        started()
        idleFor(800)
        // While offline, the empty page opens nothing by itself even after 800 ms.
        assertNull(nextStarted())
        empty.get().findViewById<View>(R.id.tv_to_m).performClick()
        // Tapping the retry view while offline only shows the offline toast.
        assertEquals("网络不在线", ShadowToast.getTextOfLatestToast())

        shadowOf(network).setActiveNetworkInfo(online)
        // Pausing and resuming makes the empty page check the network again; now that the network
        // is back it starts MainActivity and finishes itself.
        empty.pause().resume()
        idleFor(800)
        startedOf(MainActivity::class.java)
        assertTrue(empty.get().isFinishing)
    }

    @Test
    fun theHomesPartnerProductsRowOpensTheLoginThenProducts2AndItsIconHidesIt() {
        // The home screen is opened without a login, so the partner row first leads to the login.
        val main = home().get()
        val row = main.findViewById<View>(R.id.ll_product_me)
        assertEquals(View.VISIBLE, row.visibility)
        main.findViewById<View>(R.id.rl_product_me).performClick()
        startedOf(LoginPhoneActivity::class.java)
        // After logging in, the same row opens Products2Activity; the 700 ms wait sits between the
        // two taps on the row.
        login("13970000051")
        idleFor(700)
        main.findViewById<View>(R.id.rl_product_me).performClick()
        startedOf(Products2Activity::class.java)
        // The row's icon hides the whole ll_product_me row, not just the icon.
        main.findViewById<View>(R.id.iv_product_me).performClick()
        assertEquals(View.GONE, row.visibility)
    }
}
