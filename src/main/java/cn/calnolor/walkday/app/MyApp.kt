package cn.calnolor.walkday.app

import android.app.Application
import android.content.Context
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.csj.TTAdManagerHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class MyApp : Application() {

    companion object {
        /**
         * JvmStatic lets Java call MyApp.getInstance(); reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var instance: MyApp
            private set
    }

    /** True while MainActivity is open, so the splash does not start a second one. */
    var isMainActivityOpen = false
    /** Throttle counter shared by the step callbacks. */
    var stepCallbackCount = 0
    /** Set once a 303 answer has sent the user back to MainActivity. */
    private var ready = false

    fun isReady() = ready

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    override fun onCreate() {
        super.onCreate()
        // Set before initAdSdk and loadRemoteConfig run, since either may reach code that reads
        // instance.
        instance = this
        // the ad SDK starts on each launch once the agreement was accepted with the ads switch on
        if (SPUtils.getData("csj_switch2", 0, "key") == 1) initAdSdk()
        loadRemoteConfig()
    }

    /**
     * Sent as "ver"; for example, versionCode 12 gives "12".
     */
    fun getVersionCode(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()

    /**
     * versionName can be null; a blank string is returned then.
     */
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun initAdSdk() {
        TTAdManagerHolder.init(this)
    }

    /**
     * Stores each H5 row's url under its activity_name in the "key" store (main_flzx, user_agreement ...);
     * a row whose value is a number is a switch (main_qiandao) and is stored as a number.
     */
    fun loadRemoteConfig() {
        // For example, "1" is stored as Int 1, "abc" stays a String and a null h5_url is stored as
        // "". A null data list stores nothing, and on error the values stored earlier stay.
        RetrofitUtil.getRetrofitService().getAppUrl(packageName, ChannelTool.getChannelName(this), getVersionCode(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                bean.data?.forEach { SPUtils.putData(it.activity_name, it.h5_url?.toIntOrNull() ?: it.h5_url ?: "", "key") }
            }, { SPUtils.logE(it.toString()) })
    }
}
