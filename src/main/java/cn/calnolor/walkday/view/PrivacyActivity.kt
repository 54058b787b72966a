/*
 * Shows the privacy screen, where tapping tv_p flips its selected state like a checkbox; nothing
 * in this file reads that state.
 */
package cn.calnolor.walkday.view

import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.tool.clickWithTrigger

class PrivacyActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.tv_p).clickWithTrigger {
            //是否知晓单选框
            findViewById<TextView>(R.id.tv_p).isSelected = !findViewById<TextView>(R.id.tv_p).isSelected
        }
    }
}
