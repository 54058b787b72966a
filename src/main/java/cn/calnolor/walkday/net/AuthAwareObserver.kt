/*
 * Subscribes to a stream of Bean responses and routes each one by status. A 303 status clears
 * stored data and reopens MainActivity, and any other status goes to the success lambda. Stream
 * errors reach the error lambda as text.
 */
package cn.calnolor.walkday.net

import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.Bean
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.view.MainActivity
import io.reactivex.rxjava3.observers.DisposableObserver
import org.jetbrains.anko.internals.AnkoInternals

class AuthAwareObserver<T : Bean>(
    onSuccess: (T) -> Unit,
    onErr: (String) -> Unit
) : DisposableObserver<T>() {

    val successCallback: (T) -> Unit = onSuccess
    val errorCallback: (String) -> Unit = onErr

    override fun onComplete() {}

    override fun onNext(result: T) {
        when (result.status) {
            // A 303 result never reaches successCallback, so for it the caller gets neither a
            // success nor an error callback.
            303 -> logoutToMain()
            else -> successCallback(result)
        }
    }

    override fun onError(e: Throwable) {
        // Errors with a null message pass their class name instead.
        errorCallback(e.message ?: e.toString())
    }

    // Clears stored data and, if not already done, reopens MainActivity and closes the other activities.
    fun logoutToMain() {
        SPUtils.clearData()
        // With no top activity there is nothing to launch from, so only the stored data is
        // cleared.
        val topActivity = ActiivtyStack.getScreenManager().topActivity
        if (topActivity != null) {
            // While isReady stays true, later 303 responses only clear stored data and do not
            // start MainActivity again.
            if (!MyApp.instance.isReady()) {
                MyApp.instance.setReady(true)
                AnkoInternals.internalStartActivity(
                    topActivity,
                    MainActivity::class.java,
                    arrayOf(MainActivity.loginKey to true)
                )
                ActiivtyStack.getScreenManager().clearAllActivity()
            }
        }
    }
}
