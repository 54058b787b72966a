/*
 * Runs a three-step screen: each press of tv_chbs, allowed only after a five-second countdown,
 * advances stepCount and moves to the next feed container, and the press that reaches step three
 * shows the reward. initData reads the result code, bean and mode from the intent, optionally
 * loads ads, and then draws step zero. refreshStepViews redraws the icons and the count from
 * stepCount and relocks the button. showReward either returns resultCode to the caller or claims
 * gold through MainGoldUtils.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View

import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.MainGoldBean
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool3
import cn.calnolor.walkday.tool.view.MainGoldUtils
import kotlinx.android.synthetic.main.activity_chb_step.*

class CHBStepActivity : BaseActivity() {

    private var stepCount = 0

    override fun getLayoutId() = R.layout.activity_chb_step

    override fun initData() {
        super.initData()

        // Falls back to 4 when the caller passes no "type" extra; showReward returns this code
        // when there is no bean.
        resultCode = intent.getIntExtra(typeKey, 4)
        if (intent.getSerializableExtra(beanKey) != null) {
            bean = intent.getSerializableExtra(beanKey) as MainGoldBean.DataBean
            // mode is read only when a bean came in, and a missing mode extra means "get"; without
            // a bean, mode keeps its field default.
            mode = intent.getStringExtra(modeKey)?:"get"
        }
        // The banner and the first feed load only when SPUtils returns 1 for "csj_switch".
        if (SPUtils.getData("csj_switch", 1, "key") == 1) {
            //设置banner广告
            BannerTool2.setBanner(
                fl_chb_1s,
                this@CHBStepActivity,
                0,
                0
            )
            //获取feed流
            FeedTool3.setFeedRecycler(
                ffl_chb_1s,
                this,
                "YOUR_FEED_CODE_ID_1"
            )
        }
        refreshStepViews()

        iv_back_step.clickWithTrigger {
            finish()
        }
        iv_back_step2.clickWithTrigger {
            finish()
        }
        tv_chbs.clickWithTrigger {
            //按钮
            if (stepCount < 3) {
                advanceStep()
                if (stepCount == 1) {
                    ffl_chb_1s.visibility = View.GONE
                    ffl_chb_2s.visibility = View.VISIBLE
                    FeedTool3.setFeedRecycler(
                        ffl_chb_2s,
                        this,
                        "YOUR_FEED_CODE_ID_2"
                    )
                } else if (stepCount == 2) {
                    ffl_chb_2s.visibility = View.GONE
                    ffl_chb_3s.visibility = View.VISIBLE
                    FeedTool3.setFeedRecycler(
                        ffl_chb_3s,
                        this,
                        "YOUR_FEED_CODE_ID_3"
                    )
                }
            } else {
                //显示奖励
                showReward()
            }
        }
    }

    //显示奖励
    fun showReward() {
        if (bean == null) {
            setResult(
                resultCode,
                intent
            )
            finish()
        } else {
            if (mode == "get") {
                MainGoldUtils.claimGold(
                    "get",
                    bean!!
                )
                MainGoldUtils.showView2(
                    this,
                    bean!!,
                    1
                )
            } else {
                MainGoldUtils.claimGold(
                    "double",
                    bean!!
                )
                MainGoldUtils.showView2(
                    this,
                    bean!!,
                    2
                )
            }
        }
    }

    fun advanceStep(
        isVideoAd: Boolean = false
    ) {
        try {
            stepCount++
            refreshStepViews()

            // Reached when stepCount goes from 2 to 3, so the reward comes on the third press
            // without waiting for the new countdown.
            if (stepCount > 2) {
                showReward()
            }
        } catch (e: Exception) {
        }
    }

    fun refreshStepViews() {
        iv_chb_1s.isSelected = stepCount > 0
        iv_chb_2s.isSelected = stepCount > 1
        iv_chb_3s.isSelected = stepCount > 2
        // Shows the steps left: stepCount 0 gives "3", 1 gives "2" and 3 gives "0", and by then
        // all three icons are selected.
        tv_gg_step_1s.text = (3 - stepCount).toString()
        tv_chbs.isEnabled = false
        tv_chbs.isSelected = false
        // Each call starts a new five-second timer. The button is locked now and unlocked in
        // onFinish, and onTick shows whole seconds left, so 4300 ms shows "4s".
        object : CountDownTimer(5000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                tv_chbs.text = "转换(${second}s)"
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                tv_chbs.text = "转换"
                tv_chbs.isSelected = true
                tv_chbs.isEnabled = true
            }
        }.start()
    }

    companion object {
        private var typeKey = "type"
        private var beanKey = "bean"
        private var modeKey = "s"
        /**
         * Only the bean and mode keys are exposed; typeKey stays private to this class.
         */
        fun getBeanKey() = cn.calnolor.walkday.view.CHBStepActivity.Companion.beanKey
        fun getModeKey() = cn.calnolor.walkday.view.CHBStepActivity.Companion.modeKey
    }


    private var resultCode = 0
    private var mode = "get"
    private var bean: MainGoldBean.DataBean? = null

}
