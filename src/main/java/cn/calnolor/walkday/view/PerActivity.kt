/*
 * Shows the agreement consent screen: one text view carries two tappable agreement titles that
 * open Web3Activity, plus accept and decline buttons. Accepting initializes the analytics SDK,
 * stores the first flag and closes the screen. Declining clears the activity stack and ends the
 * process.
 */
package cn.calnolor.walkday.view

import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.tool.ActiivtyStack
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.setSpannableString
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.startActivity

class PerActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_per

    override fun initData() {
        super.initData()
        val tv_c = findViewById<TextView>(R.id.tv_c)
        //协议跳转
        tv_c.setSpannableString(
            "《用户注册协议》、", "#2F54EB"
        ) {
            //用户注册协议
            startActivity<Web3Activity>(Web3Activity.urlKey to SPUtils.getData("user_agreement", "","key"))
        }
        tv_c.setSpannableString(
            "《用户隐私政策协议》", "#2F54EB"
        ) {
            //用户隐私政策协议
            startActivity<Web3Activity>(Web3Activity.urlKey to SPUtils.getData("privacy_agreement", "","key"))
        }
        // This closing sentence is styled in the darker color and passes no click action.
        tv_c.setSpannableString(
            "。点击“同意”即代表已阅读，并同意全部条款。", "#10172C"
        )

        findViewById<TextView>(R.id.tv_per_1).clickWithTrigger {
            //已阅读并同意协议
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");//初始化SDK
            // Stores the "first" flag as 2 (accepted, as MainActivity reads it) before the screen closes.
            SPUtils.putData("first",2,"key")
            finish()

        }
        findViewById<TextView>(R.id.tv_per_2).clickWithTrigger {
            // Every tracked activity is cleared before System.exit(0) stops the process.
            ActiivtyStack.getScreenManager().clearAllActivity()
            finish()
            System.exit(0)
        }
    }
}
