package cn.calnolor.walkday.view

import android.os.Handler

import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.net.NetTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import kotlinx.android.synthetic.main.activity_empty.*
import org.jetbrains.anko.startActivity

//用于空白页面，检测到网络情况后跳转主页面
class EmptyActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_empty

    private val handler = Handler()

    override fun initData() {
        super.initData()
        //提供一个手动进入的入口
        tv_to_m.clickWithTrigger {
            // Finishing after the start removes this page, so going back from the main page does
            // not return here.
            if (NetTool.isNetworkAvailable(this)) {
                startActivity<MainActivity>()
                finish()
            } else {
                SPUtils.toastShort("网络不在线")
            }
        }
    }

    /**
     * Runs on every resume, so coming back to this page retries the check. While still offline,
     * the page stays and the button is the way out. A pause drops the pending check.
     */
    override fun onResume() {
        super.onResume()
        //延时检测网络
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (NetTool.isNetworkAvailable(this@EmptyActivity)) {
                    startActivity<MainActivity>()
                    finish()
                }
            }
        }, 800)
    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }
}
