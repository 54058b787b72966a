package cn.calnolor.walkday.tool

import android.app.Activity
import android.widget.EditText
import android.widget.TextView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.TxBindBean
import cn.calnolor.walkday.net.RetrofitUtil

import app.ui.dialog.CenterDialog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import cn.calnolor.walkday.net.AuthAwareObserver

/**
 * The Alipay account that withdrawals go to. The server's bindAlipay binds with a name and an
 * account and, sent with neither, answers the bound account (a message with "绑定" when none).
 * Callbacks get null when the request fails.
 */
object ZFBTool {
    fun isZFB(callback: (TxBindBean?) -> Unit) {
        // An empty name and account ask for the bound account instead of binding.
        sendBind("", "", callback)
    }

    /** The binding dialog; callback gets the server's answer ("成功" when bound). */
    fun bindZFB(activity: Activity, callback: (TxBindBean?) -> Unit) {
        CenterDialog(activity, R.layout.dialog_bind_zfb) { dialog ->
            val etName = dialog.findViewById<EditText>(R.id.et_zfb_name)
            val etAccount = dialog.findViewById<EditText>(R.id.et_zfb_account)
            dialog.findViewById<TextView>(R.id.tv_zfb_cancel).clickWithTrigger { dialog.dismiss() }
            dialog.findViewById<TextView>(R.id.tv_zfb_ok).clickWithTrigger {
                val name = etName.text.toString().trim()
                val account = etAccount.text.toString().trim()
                // Trimmed first, so fields holding only spaces are refused locally and no request
                // is sent.
                if (name.isEmpty() || account.isEmpty()) {
                    SPUtils.toastShort("请填写支付宝姓名和账号")
                } else sendBind(name, account) { bean ->
                    bean?.let { SPUtils.toastShort(it.msg) }
                    // On failure the dialog stays open so the user can correct and retry. callback
                    // is called either way.
                    if (bean != null && bean.msg.contains("成功")) dialog.dismiss()
                    callback(bean)
                }
            }
        }.show()
    }

    private fun sendBind(name: String, account: String, callback: (TxBindBean?) -> Unit) {
        // The request runs on the io scheduler and callbacks on the main thread, since they show
        // toasts and close the dialog.
        RetrofitUtil.getRetrofitService().bindAlipay(name, account, "alipay")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({ callback(it) }, {
                SPUtils.logE(it)
                // A failed request is logged, then reported to callback as null.
                callback(null)
            }))
    }
}
