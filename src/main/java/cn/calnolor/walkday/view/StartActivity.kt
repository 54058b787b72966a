/*
 * Acts as the launch screen: 200 ms after setup it registers a user from the stored phone value
 * and then decides whether to show a splash ad or move on to MainActivity. When the stored
 * csj_switch is 1, it asks the server for the ad switch and saves the returned status. Only when
 * that status is 1 and the stored "first" counter is above 1 does it hand the layout containers to
 * SplashTool. A non-ok reply, an error or the other branches all end in goToMain. With the switch
 * off, it waits 1200 ms and then calls goToMain.
 */
package cn.calnolor.walkday.view

import android.content.Intent
import android.os.Handler

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.manager.UserTool
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.csj.AdFullScreenTool
import cn.calnolor.walkday.tool.csj.SplashTool

import kotlinx.android.synthetic.main.activity_start.*

import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class StartActivity : BaseActivity() {

    companion object{
        /**
         * Key of the boolean extra that makes goToMain finish this activity without starting
         * MainActivity.
         */
        var startExtraKey = "start"
    }

    override fun getLayoutId(): Int = R.layout.activity_start

    /**
     * Read once in initViews and false when the extra is absent; it is also passed to SplashTool.
     */
    private var fromIntent = false

    override fun initViews() {
        super.initViews()
        fromIntent = intent.getBooleanExtra(startExtraKey,false)
        // Clears the main-screen-open flag and continues 200 ms after the views are set up.
        Handler().postDelayed({
            MyApp.instance.isMainActivityOpen = false
            goNext()
        }, 200)
    }

    /**
     * Both branches finish this activity, so it never stays on the back stack; with the extra set,
     * control simply returns to whoever started it.
     */
    fun goToMain() {
        if (!fromIntent) {
            startActivity(Intent(currentActivity, MainActivity::class.java))
        }
        finish()
    }

    private fun goNext() {
        // Without a stored phone, the default value is what gets registered.
        val phone = SPUtils.getData("phone", "123")
        UserTool.addNewUser(phone)
        // Defaults to 1, so the server is queried on a launch where no switch was saved yet.
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key")
        if (csjSwitch == 1) {
            val channelName = ChannelTool.getChannelName(this)
            val host = packageName
            val result = RetrofitUtil.getRetrofitService().getAdSwitch(host, MyApp.instance.getVersionCode(this), channelName)
            // The request runs on the io scheduler, while the reply is handled on the main thread
            // because it touches views and starts activities.
            result.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AuthAwareObserver({
                if (it!!.msg == "ok") {
                    val data = it.data
                    val status = data!!.status
                    // Saved before any branching, so the next launch and other screens read the
                    // server's latest choice even if the splash is skipped.
                    SPUtils.putData("csj_switch", status, "key")
                    // The splash ad is only shown after the first launch
                    val first = SPUtils.getData("first", 0, "key")
                    // For example, first = 0 or 1 goes straight to goToMain, while first = 2 with
                    // status 1 loads the splash ad.
                    if (first > 1) {
                        if (status == 1) {
                            // On this path the activity does not call goToMain itself; the splash
                            // tool is given fromIntent and the containers.
                            SplashTool.loadSplashAd(this, splash_half_size_layout, splash_container_half_size, splash_container, rl_start, fromIntent)
                            AdFullScreenTool.setFullScreen()
                        } else {
                            goToMain()
                        }
                    } else {
                        goToMain()
                    }
                } else {
                    goToMain()
                }
            }, {
                // Errors are only logged so startup is never blocked.
                SPUtils.logE(it)
                goToMain()
            }))
        } else {
            // A fixed delay replaces the network round trip when ads are switched off.
            Handler().postDelayed({
                goToMain()
            }, 1200)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
