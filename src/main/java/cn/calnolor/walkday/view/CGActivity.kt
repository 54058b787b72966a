/*
 * Runs a three-stage screen for a CGBean.DataBean passed in through the intent. Each press of the
 * tv_cg button advances step, redraws the stage views, locks that button again for five seconds
 * and swaps which of three feed containers is visible. refreshStepViews must follow every change
 * to step so that the views match it. Once step reaches 3, onBackPressed hands dataBean and type
 * to CGUtils.showDialog instead of simply finishing.
 */
package cn.calnolor.walkday.view

import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.CGBean
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool3
import cn.calnolor.walkday.tool.view.CGUtils

class CGActivity : BaseActivity() {
    /**
     * Callers use these getters as the extra names when building the intent; the type key here is
     * "ty".
     */
    companion object{
        private var beanKey="bean"
        private var typeKey="ty"

        fun getTypeKey() = typeKey

        fun getBeanKey() = beanKey
    }

    private var dataBean: CGBean.DataBean?=null
    private var type=1

    override fun initViews() {
        super.initViews()
        dataBean=intent.getSerializableExtra(beanKey) as CGBean.DataBean
        // type falls back to 1 when the extra is absent.
        type=intent.getIntExtra(typeKey,1)

        // The stage-one feed and the banner load only when SPUtils returns 1 for csj_switch.
        if (SPUtils.getData("csj_switch",1,"key")==1){
            FeedTool3.setFeedRecycler(findViewById(R.id.ffl_cg_1),this,"YOUR_FEED_CODE_ID_1")
            BannerTool2.setBanner(findViewById(R.id.fl_cg_1),this,0,0)
        }
        refreshStepViews()

        findViewById<ImageView>(R.id.iv_back_cg).clickWithTrigger {
            finish()
        }
        findViewById<ImageView>(R.id.iv_back_cg2).clickWithTrigger {
            finish()
        }
        findViewById<TextView>(R.id.tv_cg).clickWithTrigger {
            // step runs from 0 to 3. A press at 3 skips the increment and goes straight to
            // onBackPressed, so every further press shows the dialog again.
            if (step<3){
                step++
                refreshStepViews()
                // The branch reads the already incremented step. Going from 0 to 1 swaps feed 1
                // for feed 2, and 1 to 2 swaps feed 2 for feed 3. Going from 2 to 3 falls to else,
                // which reaches the dialog path because step is now 3.
                when {
                    step==1 -> {
                        findViewById<FeedFrameLayout>(R.id.ffl_cg_1).visibility = View.GONE
                        findViewById<FeedFrameLayout>(R.id.ffl_cg_2).visibility = View.VISIBLE
                        FeedTool3.setFeedRecycler(findViewById(R.id.ffl_cg_2),this,"YOUR_FEED_CODE_ID_2")
                    }
                    step==2 -> {
                        findViewById<FeedFrameLayout>(R.id.ffl_cg_2).visibility = View.GONE
                        findViewById<FeedFrameLayout>(R.id.ffl_cg_3).visibility = View.VISIBLE
                        FeedTool3.setFeedRecycler(findViewById(R.id.ffl_cg_3),this,"YOUR_FEED_CODE_ID_3")
                    }
                    else -> onBackPressed()
                }
            }else{
                onBackPressed()
            }

        }
    }
    /**
     * Derives every stage view from step alone, so it can be called after any change. Indicator n
     * is selected once step exceeds n-1, and the counter shows the stages left; for example, step
     * 1 selects only the first indicator and shows 2.
     */
    fun refreshStepViews() {
        findViewById<ImageView>(R.id.iv_cg_1).isSelected = step>0
        findViewById<ImageView>(R.id.iv_cg_2).isSelected = step>1
        findViewById<ImageView>(R.id.iv_cg_3).isSelected = step>2
        findViewById<TextView>(R.id.tv_g_step_1).text = (3-step).toString()
        // The button is locked here and unlocked only in onFinish below, so the timer is the sole
        // path back to an enabled button.
        findViewById<TextView>(R.id.tv_cg).isEnabled = false
        findViewById<TextView>(R.id.tv_cg).isSelected = false
        // The button stays disabled for five seconds, showing the remaining time
        object : CountDownTimer(5000, 1000) {
            override fun onTick(l: Long) {
                var l = l
                // onTick receives the remaining milliseconds, and integer division truncates them;
                // for example, 4990 ms shows as 4s.
                l /= 1000
                findViewById<TextView>(R.id.tv_cg).text = "(${l}s)下一关"
            }

            override fun onFinish() {
                findViewById<TextView>(R.id.tv_cg).text = "下一关"
                findViewById<TextView>(R.id.tv_cg).isEnabled = true
                findViewById<TextView>(R.id.tv_cg).isSelected = true
            }
        }.start()

    }
    /**
     * The current stage, from 0 to 3. It is public, so other code can change it, and any change
     * must be followed by refreshStepViews.
     */
    var step=0
    override fun getLayoutId(): Int {
        return R.layout.activity_cg
    }

    /**
     * Before the third stage Back only closes the screen. After it, it shows the dialog for
     * dataBean, and only type 3 finishes, 3 seconds later.
     */
    override fun onBackPressed() {
        // finish() returns Unit, so it can be returned directly to leave early.
        if (step<3) return finish()
        dataBean?.run {
            CGUtils.showDialog(this@CGActivity,this,type)
        }
        if (type==3){
            // Handler() binds to the calling thread's looper, the main thread here, so finish runs
            // there after 3000 ms.
            Handler().postDelayed({finish()},3000L)
        }
    }
}
