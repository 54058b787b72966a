/*
 * Runs a three-stage reward screen for a CHBBean.DataBean passed in through the intent. Each press
 * of tv_chb calls advanceStep, which bumps step, redraws the stage views, locks the button for
 * five seconds and, past stage 2, triggers onBackPressed. The click handler then swaps which of
 * three feed containers is visible. At step 3, onBackPressed passes dataBean and the type string
 * to ChbUtils.getJb and then finishes unless type is "get".
 */
package cn.calnolor.walkday.view

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.CHBBean
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool3
import cn.calnolor.walkday.tool.view.ChbUtils

class CHBActivity : BaseActivity() {
    companion object{
        private var beanKey="bean"
        private var typeKey="type"

        fun getTypeKey() = typeKey

        fun getBeanKey() = beanKey
    }

    private var dataBean: CHBBean.DataBean?=null
    private var type="get"

    override fun initViews() {
        super.initViews()
        dataBean=intent.getSerializableExtra(beanKey) as CHBBean.DataBean
        // type defaults to "get" when the extra is missing or null.
        type=intent.getStringExtra(typeKey) ?: "get"

        // The stage-one banner and feed load only when SPUtils returns 1 for csj_switch.
        if (SPUtils.getData("csj_switch",1,"key")==1){
            BannerTool2.setBanner(findViewById(R.id.fl_chb_1),this,0,0)
            FeedTool3.setFeedRecycler(findViewById(R.id.ffl_chb_1),this,"YOUR_FEED_CODE_ID_1")
        }
        refreshStepViews()

        findViewById<ImageView>(R.id.iv_back_chb).clickWithTrigger {
            finish()
        }
        findViewById<ImageView>(R.id.iv_back_chb2).clickWithTrigger {
            finish()
        }
        // At step 3 a press skips advanceStep and calls onBackPressed directly, so each extra
        // press repeats the getJb call while the screen stays open.
        findViewById<TextView>(R.id.tv_chb).clickWithTrigger {
            if (step<3){
                advanceStep()
                // advanceStep has already called onBackPressed if step just reached 3, so only 1
                // and 2 are handled here; for 3 neither check matches.
                if (step==1){
                    findViewById<FeedFrameLayout>(R.id.ffl_chb_1).visibility = View.GONE
                    findViewById<FeedFrameLayout>(R.id.ffl_chb_2).visibility = View.VISIBLE
                    FeedTool3.setFeedRecycler(findViewById(R.id.ffl_chb_2),this,"YOUR_FEED_CODE_ID_2")
                }else if (step==2){
                    findViewById<FeedFrameLayout>(R.id.ffl_chb_2).visibility = View.GONE
                    findViewById<FeedFrameLayout>(R.id.ffl_chb_3).visibility = View.VISIBLE
                    FeedTool3.setFeedRecycler(findViewById(R.id.ffl_chb_3),this,"YOUR_FEED_CODE_ID_3")
                }
            }else{
                onBackPressed()
            }

        }
    }
    private var step=0
    /**
     * The single path for moving forward: increment, redraw, and hand off to onBackPressed at the
     * third stage.
     */
    fun advanceStep(change:Boolean=false){
        step++
        refreshStepViews()
        if (step>2) onBackPressed()
    }
    /**
     * Recomputes all stage views from step; for example, step 2 selects the first two indicators
     * and shows 1 stage left.
     */
    fun refreshStepViews() {
        findViewById<ImageView>(R.id.iv_chb_1).isSelected = step>0
        findViewById<ImageView>(R.id.iv_chb_2).isSelected = step>1
        findViewById<ImageView>(R.id.iv_chb_3).isSelected = step>2
        findViewById<TextView>(R.id.tv_gg_step_1).text = (3-step).toString()
        // Only onFinish below re-enables the button, so each refresh starts a fresh five-second
        // lock.
        findViewById<TextView>(R.id.tv_chb).isEnabled = false
        findViewById<TextView>(R.id.tv_chb).isSelected = false
        // The button stays disabled for five seconds, showing the remaining time
        object : CountDownTimer(5000, 1000) {
            override fun onTick(l: Long) {
                var l = l
                // The remaining milliseconds are truncated to whole seconds; for example, 3200 ms
                // shows as 3s.
                l /= 1000
                findViewById<TextView>(R.id.tv_chb).text = "拆红包(${l}s)"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_chb).text = "拆红包"
                findViewById<TextView>(R.id.tv_chb).isSelected = true
                findViewById<TextView>(R.id.tv_chb).isEnabled = true
            }
        }.start()

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_chb
    }

    /**
     * Before the third stage Back only closes the screen. After it, it requests the reward for
     * dataBean; the screen stays open only for type "get" and closes for any other type.
     */
    override fun onBackPressed() {
        // Returning finish() is allowed because it returns Unit; any step below 3 leaves without a
        // reward request.
        if (step<3) return finish()
        dataBean?.run {
            ChbUtils.getJb(this@CHBActivity,this,type)
        }
        if (type!="get") finish()
    }
}
