package cn.calnolor.walkday.net

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import cn.calnolor.walkday.tool.SPUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object NetTool {
    fun isNetworkAvailable(context: Context): Boolean {
        // activeNetworkInfo is null when no network is active, which counts as unavailable.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Counts a visit of a home activity. */
    fun postUv(id: Int) {
        // The result is ignored and errors are only logged; nothing is observed on the main
        // thread.
        RetrofitUtil.getRetrofitService().reportCensusUv(id.toString())
            .subscribeOn(Schedulers.io())
            .subscribe({}, { SPUtils.logE(it.toString()) })
    }

    /** With a stored token, asks the server for the user, so a session it no longer knows (303) logs out. */
    fun goLogin(activity: Activity) {
        // Without a token this returns early, so a logged-out user sends no request.
        if (SPUtils.getData("token", "").isEmpty()) return
        RetrofitUtil.getRetrofitService().getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({}, { SPUtils.logE(it) }))
    }
}
