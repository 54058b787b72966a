package cn.calnolor.walkday.view

import android.widget.TextView
import app.ui.common.BaseFragment
import cn.calnolor.walkday.R
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import org.jetbrains.anko.startActivity

/** Tab 4: the logged-in phone, masked, and the way to the settings and about screens. */
class MeFragment : BaseFragment() {

    /**
     * The layout whose views initView reads through requireView().
     */
    override fun getLayoutId(): Int = R.layout.frag_me

    /**
     * The phone text is set once per call here, so a later change to the stored phone shows only
     * when this runs again.
     */
    override fun initView() {
        super.initView()
        // Masked like AccountActivity's default name: "13812345678" shows as "138****5678".
        requireView().findViewById<TextView>(R.id.tv_phone_me).text =
            SPUtils.getData("phone", "").replaceRange(3, 7, "****")
        // Both screens start from the hosting baseActivity, with no extras.
        requireView().findViewById<TextView>(R.id.tv_setting_me).clickWithTrigger {
            baseActivity.startActivity<SettingActivity>()
        }
        requireView().findViewById<TextView>(R.id.tv_us_me).clickWithTrigger {
            baseActivity.startActivity<UsActivity>()
        }
    }
}
