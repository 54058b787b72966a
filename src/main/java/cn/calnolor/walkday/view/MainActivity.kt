/*
 * Hosts a five-tab bottom bar whose tabs swap fragments in one container, creating each fragment
 * lazily and hiding the previous one instead of removing it. Startup reads the stored "first"
 * value as the agreement state: 0 means unanswered, 1 means declined or dismissed, and 2 means
 * agreed. That value decides whether the agreement dialog or the requested tab opens, and whether
 * ad and analytics setup runs. Each resume rechecks the network and login, may open the daily
 * drink-water page, and updates the jxj tab from the "jzk588" flag. Back is offered to the shown
 * fragment before the double-press exit.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.net.NetTool
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.TimeTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.setSpannableString
import cn.calnolor.walkday.tool.csj.AdHalfScreenTool
import cn.calnolor.walkday.tool.csj.RewardTool
import com.umeng.commonsdk.UMConfigure
import app.ui.common.BaseFragment
import app.ui.dialog.BottomDialogPlain
import app.ui.dialog.CenterDialog
import app.ui.web.FlzxWebFragment
import app.ui.web.JixianjinWebFragment
import app.ui.web.WebFragment
import org.jetbrains.anko.internals.AnkoInternals

class MainActivity : BaseActivity() {

    /**
     * Intent extra keys: itemKey picks the opening tab, though only 1 and 4 are honoured and
     * anything else opens 0; loginKey set to true opens the phone login page on start.
     */
    companion object {
        val itemKey = "key_to_item"
        val loginKey = "key_to_login"
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Fragment cache: each tab's fragment is built on its first switch and reused for the life of
     * the activity.
     */
    var mainFragment: MainFragment? = null
    var midFragment: FlzxWebFragment? = null
    var dbsFragment: WebFragment? = null
    var jxjFragment: JixianjinWebFragment? = null
    var meFragment: MeFragment? = null
    /**
     * The fragment hidden on the next switch; after every completed switch it equals
     * currentFragment.
     */
    private var previousFragment: BaseFragment? = null
    private var currentFragment: BaseFragment? = null

    // 上次按下返回键的时间
    private var lastBackPressTime: Long = 0


    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {

    }

    override fun initViews() {
        MyApp.instance.isMainActivityOpen = true

        if (intent.getBooleanExtra(loginKey, false)) {
            GetPhoneTool().initPhonePager(this)
        }
        saveScreenSize()
        findViewById<TextView>(R.id.tv_main).setOnClickListener { switchTab(0) }
        findViewById<TextView>(R.id.tv_mid).setOnClickListener { switchTab(1) }
        findViewById<TextView>(R.id.tv_dbs).setOnClickListener { switchTab(2) }
        findViewById<TextView>(R.id.tv_jxj).setOnClickListener { switchTab(3) }
        findViewById<TextView>(R.id.tv_me).setOnClickListener { switchTab(4) }


        // The mid and dbs tabs are shown only when their stored URLs are non-empty, and this is
        // checked once at start, unlike the jxj tab, which onResume rechecks.
        val main_flzx: String? = SPUtils.getData("main_flzx", "", "key")
        if (main_flzx.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_mid).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_mid).visibility = View.VISIBLE
        }

        val dbsUrl: String? = SPUtils.getData("inbiaosai", "", "key")
        if (dbsUrl.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_dbs).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_dbs).visibility = View.VISIBLE
        }

        // While the agreement is unanswered no tab is switched here; the dialog's buttons or
        // dismiss listener open tab 0. Otherwise, for example, showIndex 4 opens tab 4, and
        // showIndex 2 or 3 opens tab 0.
        val showIndex = intent.getIntExtra(itemKey, 0)
        var agreementState = SPUtils.getData("first", 0, "key")
        if (agreementState == 0) {
            showAgreementDialog()
        } else {
            if (showIndex == 1) {
                switchTab(1)
            } else if (showIndex == 4) {
                switchTab(4)
            } else {

                switchTab(0)
            }
            // 在首次同意之后调用初始化广告
            if (agreementState>1){
                RewardTool.setReward()
                AdHalfScreenTool.setHalfScreen()
            }

        }
        // On later launches analytics starts only if the user agreed and csj_switch is 1, whereas
        // the agree button itself starts it whatever csj_switch is.
        if (agreementState>1&&SPUtils.getData("csj_switch", 0, "key")==1) {
            UMConfigure.init(getCurrentActivity(), UMConfigure.DEVICE_TYPE_PHONE, "")
        }

    }

    /**
     * Stores the display size in pixels on every start, overwriting earlier values.
     */
    private fun saveScreenSize() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels

        SPUtils.putData("screen_width", screenWidth, "key")
        SPUtils.putData("screen_height", screenHeight, "key")
    }


    /**
     * Checks run in order: without a network every activity is cleared and EmptyActivity opens;
     * without a token, any tab but 0 opens the phone login page and leaves the shown tab
     * unchanged. Index is expected to be 0 to 4.
     */
    fun switchTab(index: Int) {
        if (!NetTool.isNetworkAvailable(this@MainActivity)){
            ActiivtyStack.getScreenManager().clearAllActivity()
            AnkoInternals.internalStartActivity(this@MainActivity, EmptyActivity::class.java, arrayOf())
            return
        }
        val token:String? = SPUtils.getData("token", "")
        if (index != 0) {
            if (token.isNullOrEmpty()){
                GetPhoneTool().initPhonePager(this)
                return
            }

        }
        val transaction = supportFragmentManager.beginTransaction()

        if (index == 0) {
            if (mainFragment == null) mainFragment = MainFragment()
            currentFragment = mainFragment
        }
        if (index == 1) {
            if (midFragment == null) midFragment = FlzxWebFragment()
            currentFragment = midFragment
        }
        if (index == 2) {
            if (dbsFragment == null) dbsFragment = WebFragment()
            currentFragment = dbsFragment
        }
        if (index == 3) {
            if (jxjFragment == null) jxjFragment = JixianjinWebFragment()
            currentFragment = jxjFragment
        }
        if (index == 4) {
            if (meFragment == null) meFragment = MeFragment()
            currentFragment = meFragment
        }
        // When the same tab is chosen again, previous and current are one fragment, so it is
        // hidden and shown in the same transaction and stays visible.
        previousFragment?.let {
            transaction.hide(it)
        }

        // A fragment is added to the container once and afterwards only shown or hidden, so its
        // state survives switching tabs.
        if (currentFragment!!.isAdded) {
            transaction.show(currentFragment!!)
            transaction.commit()
        } else {
            transaction.add(R.id.fragment_container, currentFragment!!)
            transaction.commit()
        }

        previousFragment = currentFragment
        // Selected states follow the index, so exactly one of the five bar items is marked.
        findViewById<TextView>(R.id.tv_main).isSelected = index == 0
        findViewById<TextView>(R.id.tv_mid).isSelected = index == 1
        findViewById<TextView>(R.id.tv_dbs).isSelected = index == 2
        findViewById<TextView>(R.id.tv_jxj).isSelected = index == 3
        findViewById<TextView>(R.id.tv_me).isSelected = index == 4
    }

    /**
     * Opens the drink-water check-in page stored under main_hsdk, once a day, so coming back from
     * it does not open it again; not while the first-run agreement is still unanswered.
     */
    private fun startDrinkWater() {
        if (SPUtils.getData("first", 0, "key") == 0) return
        // Formatted as yyyyMMdd, so the check below compares calendar days, not exact times.
        val today = TimeTool().timestampToTime(System.currentTimeMillis().toString(), "yyyyMMdd")
        if (SPUtils.getData("hsdk_day", "", "key") == today) return
        // The day is saved before the page opens, so the onResume that follows the return finds it
        // and does not open the page again.
        SPUtils.putData("hsdk_day", today, "key")
        val phone = SPUtils.getData("phone", "")
        val token = SPUtils.getData("token", "")
        // Phone and token are appended after a "?", so the stored main_hsdk URL is used as one
        // without its own query string.
        AnkoInternals.internalStartActivity(this, WebActivity::class.java, arrayOf(
            WebActivity.urlKey to SPUtils.getData("main_hsdk", "", "key") + "?phone=$phone&token=$token",
            WebActivity.fullScreenKey to true,
            WebActivity.hideBarKey to true))
    }

    /**
     * The button goes through switchTab, so the network and token checks still apply before tab 3
     * opens.
     */
    private fun showJxjLaunchDialog() {
        val dialog = BottomDialogPlain(this, R.layout.dialog_btn_launch) { launchDialog ->
            launchDialog.findViewById<TextView>(R.id.tv_dialog_launch).clickWithTrigger {
                switchTab(3)
                launchDialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showAgreementDialog() {
        CenterDialog(this, R.layout.dialog_agreement) { dialog ->
            val tv_tips = dialog.findViewById<TextView>(R.id.tv_c)
            val tv_agree = dialog.findViewById<TextView>(R.id.tv_permission)
            val tv_no_agree = dialog.findViewById<TextView>(R.id.tv_no_agree)

            // Both link spans open Web2Activity with the URL stored under user_agreement or
            // privacy_agreement.
            tv_tips.setSpannableString("《用户注册协议》", "#43A7EB") {
                AnkoInternals.internalStartActivity(
                    this@MainActivity,
                    Web2Activity::class.java,
                    arrayOf(Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key")),
                )
            }

            tv_tips.setSpannableString("及《隐私政策》", "#43A7EB") {
                AnkoInternals.internalStartActivity(
                    this@MainActivity,
                    Web2Activity::class.java,
                    arrayOf(Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key")),
                )
            }

            // Closing the dialog by any other means, such as the back key, stores 1 and opens the
            // home tab; after either button "first" is already set and stays.
            dialog.setOnDismissListener {
                // This listener also runs after either button, but those store 1 or 2 before
                // dismissing, so tab 0 is not switched twice.
                if (SPUtils.getData("first", 0, "key") == 0) {
                    switchTab(0)
                    SPUtils.putData("first", 1, "key")
                }
                dialog.dismiss()
            }
            tv_tips.setSpannableString("。当您选择【同意并进入】即表示您已充分阅读、理解并接受前述全部内容。若不同意将无法使用我们的产品和服务。我们将严格按照前述政策，为您提供更好的服务。 ", "#303030")
            tv_agree.clickWithTrigger {
                UMConfigure.init(this@MainActivity, UMConfigure.DEVICE_TYPE_PHONE, "")
                val csj_switch = SPUtils.getData("csj_switch", 0, "key")
                if (csj_switch == 1) {
                    SPUtils.putData("csj_switch2", 1, "key")
                    MyApp.instance.initAdSdk()
                }
                // Stored before switchTab and dismiss so that the dismiss listener sees a non-zero
                // state; state 2 also unlocks the ad and analytics setup in initViews on later
                // launches.
                SPUtils.putData("first", 2, "key")
                switchTab(0)
                dialog.dismiss()
            }

            tv_no_agree.clickWithTrigger {
                // State 1 lets the app continue on the home tab, but the greater-than-1 checks in
                // initViews keep ads and analytics off on later launches.
                SPUtils.putData("first", 1, "key")
                switchTab(0)
                dialog.dismiss()
            }
        }.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment currently shown receives results; hidden tab fragments never see them.
        currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // For example, presses at 0 ms and 800 ms close everything, while presses at 0 ms and 1500
        // ms show the toast again and restart the timer.
        if (currentTime - lastBackPressTime > 1000) {
            // 两次按下返回键的时间间隔超过1秒，显示提示信息
            SPUtils.toastLongCenter("再次点击关闭应用")
            lastBackPressTime = currentTime
        } else {
            // 两次按下返回键的时间间隔在1秒内，关闭所有页面
            ActiivtyStack.getScreenManager().clearAllActivity()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While a web tab is shown, Back goes to it and super is skipped, so the activity's own
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment?.handleKeyDown(keyCode, event) == true) {
            return false // 不执行默认的keyDown操作
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // As with activity results, only the shown fragment receives the permission outcome.
        currentFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    override fun onResume() {
        super.onResume()
        val sequence: CharSequence? = SPUtils.getData("123", "")
        sequence?.length
        // This repeats switchTab's network check, but there is no return, so the rest of onResume
        // still runs.
        if (!NetTool.isNetworkAvailable(this@MainActivity)){
            ActiivtyStack.getScreenManager().clearAllActivity()
            AnkoInternals.internalStartActivity(this@MainActivity, EmptyActivity::class.java, arrayOf())
        }
        val hsdkUrl: CharSequence? = SPUtils.getData("main_hsdk", "", "key")
        // Only runs when a URL is stored; startDrinkWater itself limits opening to once per day
        // and waits until the agreement is answered.
        if (!hsdkUrl.isNullOrEmpty()){
            startDrinkWater()
        }
        NetTool.goLogin(this)
        // 判断 jzk588 是否等于 1
        if (SPUtils.getData("jzk588", 0) == 1) {

            val jxjUrl: String? = SPUtils.getData("jixianjin", "", "key")
            if (jxjUrl.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_jxj).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_jxj).visibility = View.VISIBLE
                // Flag 1 with a URL shows the launch dialog once and moves the flag to 2, so later
                // resumes only show the tab. With no URL the flag stays 1 and the check repeats on
                // every resume. Any value other than 1 or 2 hides the tab.
                showJxjLaunchDialog()
                SPUtils.putData("jzk588", 2)
            }

        } else if (SPUtils.getData("jzk588", 0) == 2) {

            val jxjUrl: String? = SPUtils.getData("jixianjin", "", "key")
            if (jxjUrl.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_jxj).visibility = View.GONE
            }else{
                findViewById<TextView>(R.id.tv_jxj).visibility = View.VISIBLE
            }

        }else{
            findViewById<TextView>(R.id.tv_jxj).visibility = View.GONE
        }
    }
}
