/*
 * Phone-number login screen. The user ticks the agreement box, types a number and requests an SMS
 * code, then submits that code to log in. sendCode stores the verification key and popup text from
 * the response and starts a 60-second countdown. checkCode sends the key, code, phone, package
 * name and channel. On success it saves the token, rebuilds the Retrofit service, reloads remote
 * config and, after 300 ms, replaces the activity stack with MainActivity. The fields are filled
 * by text listeners and responses, so verificationKey stays empty until a sendCode call succeeds.
 */
package cn.calnolor.walkday.view

import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.PhoneCodeBean
import cn.calnolor.walkday.bean.ShanYanLoginBean
import cn.calnolor.walkday.net.Constant
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.PopWindowUtils
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.setChangeListener
import cn.calnolor.walkday.tool.setSpannableString
import kotlinx.android.synthetic.main.activity_login_phone.*
import cn.calnolor.walkday.net.ApiService
import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

class LoginPhoneActivity : BaseActivity() {
    private var phone = ""
    private var code = ""
    private var smsMsg = ""
    /**
     * Set only from a successful sendCode response. checkCode sends whatever it holds, even the
     * empty string.
     */
    private var verificationKey = ""
    private var countDown: CountDownTimer? = null
    /**
     * Holds the delayed first popup posted by startCountDown, so onDestroy can remove it.
     */
    private val popupHandler = Handler()
    override fun getLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun initData() {
        super.initData()
        // The three calls build the agreement line in order. Each of the two titles opens
        // Web2Activity with a URL read from stored data.
        tv_check!!.setSpannableString("《注册协议》", "#1D58FA") {
            AnkoInternals.internalStartActivity(
                this@LoginPhoneActivity,
                Web2Activity::class.java,
                arrayOf(Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key"))
            )
        }
        tv_check.setSpannableString("、", "#BFBFBF")

        tv_check.setSpannableString("《用户隐私政策协议》", "#1D58FA") {
            AnkoInternals.internalStartActivity(
                this@LoginPhoneActivity,
                Web2Activity::class.java,
                arrayOf(Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key"))
            )
        }

        // The selected state is the agreement flag that both sendCode and checkCode check before
        // making any request.
        iv_check.clickWithTrigger {
            iv_check.isSelected = !iv_check.isSelected
        }
        // The clear button is shown only while the typed number is non-empty.
        ed_phone.setChangeListener {
            phone = it
            if (phone.isNullOrEmpty()) {
                tv_delete_phone.visibility = View.INVISIBLE
            } else {
                tv_delete_phone.visibility = View.VISIBLE
            }

        }
        tv_delete_phone.clickWithTrigger {
            phone = ""
            ed_phone.setText("")
        }
        ed_code.setChangeListener {
            code = it
        }
        tv_code.clickWithTrigger {
            sendCode()
        }
        tv_login.clickWithTrigger {
            checkCode()
        }

    }

    fun checkCode() {
        if (iv_check.isSelected != true) {
            SPUtils.toastShort("请先阅读并同意相关协议")
            return
        }
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService()
            .verifyPhoneCode(verificationKey, code, phone, "cn.calnolor.walkday", channelName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver<ShanYanLoginBean>({
                // Success is detected only by this exact message text. Any other reply shows the
                // wrong-code toast.
                if (it.msg == "登录成功") {
                    smsMsg = ""
                    SPUtils.toastShort(it.msg)
                    SPUtils.putData("phone", phone)
                    SPUtils.putData("token", it.token)
                    // 登陆成功后更新url
                    RetrofitUtil.setRetrofitService(
                        RetrofitUtil.getService(
                            Constant.base_url,
                            ApiService::class.java
                        )
                    )
                    // The saved values are written before the service is swapped and config
                    // reloaded, so later requests see the new token.
                    SPUtils.putData("first", 2, "key")
                    MyApp.instance.loadRemoteConfig()
                    // After 300 ms on the main thread, tracked activities are cleared,
                    // MainActivity is started and this screen is finished.
                    Handler().postDelayed({
                        ActiivtyStack.getScreenManager().clearAllActivity()
                        AnkoInternals.internalStartActivity(this@LoginPhoneActivity, MainActivity::class.java, arrayOf())
                        finish()
                    }, 300)

                } else {
                    SPUtils.toastShort("验证码错误，请重新输入")
                }

            }, {
                // Network or parse failures are only logged. The user gets no toast.
                SPUtils.logE(it)
            }))
    }

    private fun sendCode() {
        // The number must be 11 characters and start with "1". For example, "12345678901" passes,
        // while "0123456789" fails both the length and prefix checks.
        if (phone.isNullOrEmpty() || phone!!.length != 11 || phone!!.startsWith("1") != true) {
            SPUtils.toastLong("请输入正确的手机号")
            return
        }
        if (iv_check.isSelected != true) {
            SPUtils.toastShort("请先阅读并同意相关协议")
            return
        }

        RetrofitUtil.getRetrofitService()
            .sendPhoneCode(phone, SPUtils.getData("unionid", "") as String)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver<PhoneCodeBean>({
                // Only an "ok" message stores the key and starts the countdown. Any other reply
                // leaves the previous key in place.
                if (it.msg == "ok") {
                    verificationKey = it.data.verification_key
                    smsMsg = it.data.smsMsg
                    startCountDown()
                } else {
                    SPUtils.toastShort("获取失败")
                }

            }, {
                SPUtils.logE(it)
            }))
    }


    private fun showPopup(msg: String) {
        PopWindowUtils().showPopwindow(this, tv_login, msg)

    }

    /**
     * 启动倒计时
     */
    fun startCountDown() {
        // Runs 60 s with 1 s ticks; the button stays disabled until onFinish. Leaving the screen
        // cancels it, with the first popup (onDestroy).
        countDown = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            override fun onFinish() {
                tv_code.isEnabled = true;
                tv_code.text = "重新获取"
            }

            override fun onTick(l: Long) {
                // l is the milliseconds left, truncated to whole seconds. For example, 47900 gives
                // 47.
                val time = l / 1000
                tv_code.isEnabled = false;
                tv_code.text = ("" + time + " s后重新获取")
                // This local value shadows the field. It reads the stored login phone, which is
                // saved only after a successful login, not the typed number.
                val phone=SPUtils.getData("phone","")
                // While no login phone is stored, the popup repeats on ticks whose second count is
                // a multiple of 8, such as 48, 40 and 32.
                if ((phone=="" ||phone  ==null ||phone.isEmpty())&& time.toInt()%8==0){
                    showPopup(smsMsg)
                }
            }
        }.start()
        // The first popup appears after 1 s, independently of the tick schedule.
        popupHandler.postDelayed(Runnable() {
            showPopup(smsMsg)
        },1000)
    }

    override fun onDestroy() {
        countDown?.cancel()
        popupHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
