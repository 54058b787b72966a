/*
 * Runs a three-step watch-and-claim flow. A button that stays locked for a 5-second countdown
 * moves the user through three feed ad slots, and after the third step a cash or coin reward
 * dialog appears. The reward amounts come from the launching intent, and the wallet balance is
 * fetched once for display. clickCount is the shared state: the click handler, advanceStep and
 * startCountdown all read it to pick the text, the visible ad container and whether to show the
 * dialog.
 */
package cn.calnolor.walkday.view

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import android.widget.ImageView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.WalletBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.FeedTool5
import cn.calnolor.walkday.tool.view.QdUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import cn.calnolor.walkday.net.AuthAwareObserver

class QDStepActivity : BaseActivity() {

    private var clickCount = 0
    private var coinCount = 0
    private var money : Double = 0.00
    private var countDownTimer: CountDownTimer? = null

    companion object{
        /**
         * Intent extra keys under which the caller passes the coin amount and the cash amount.
         */
        var coinKey = "jb"
        var moneyKey = "money"
    }

    override fun initViews() {
        super.initViews()
        money = intent.getDoubleExtra(moneyKey,0.0)
        coinCount = intent.getIntExtra(coinKey,0)

        // Cash takes priority: a positive money value drives both this text and the dialog, and
        // otherwise coins are used.
        if(money > 0){
            // The layout of this text matters, because startCountdown cuts it at fixed character
            // offsets and expects the single-digit count at index 4.
            findViewById<TextView>(R.id.tv_qd_new_2).text="再观看 "+2+ " 个视频可兑换"+money+"元"

        }else{

            findViewById<TextView>(R.id.tv_qd_new_2).text="再观看 "+2+ " 个视频可兑换"+coinCount+"金币"
        }
       var csj_switch =  SPUtils.getData("csj_switch",1,"key")
             if(csj_switch==1){

        // The first ad slot loads here. Slots 2 and 3 load on the first and second taps.
        FeedTool5.setFeedRecycler(
            findViewById(R.id.ffl_qd_1s),
            this,"FEED_AD_SLOT_ID_1"
        )}

        startCountdown()
        loadWallet()
        findViewById<TextView>(R.id.tv_back).clickWithTrigger {
            finish()
        }

        findViewById<ImageView>(R.id.iv_back).clickWithTrigger {
            finish()
        }

        // 下一步/领取按钮
        findViewById<TextView>(R.id.tv_qd_new_next).clickWithTrigger {



            // Trace: the first tap moves clickCount from 0 to 1 and shows slot 2, and the second
            // moves it from 1 to 2 and shows slot 3. The third tap moves it from 2 to 3, and
            // advanceStep itself shows the dialog. Any later tap takes the else branch and shows
            // the dialog again.
            if (clickCount < 3) {
                advanceStep()
                if(clickCount == 1){
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_1s).visibility = View.GONE
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_2s).visibility = View.VISIBLE
                    FeedTool5.setFeedRecycler(findViewById(R.id.ffl_qd_2s), this,"FEED_AD_SLOT_ID_2")
                }else if(clickCount == 2){
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_2s).visibility = View.GONE
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_3s).visibility = View.VISIBLE
                    FeedTool5.setFeedRecycler(findViewById(R.id.ffl_qd_3s), this,"FEED_AD_SLOT_ID_3")
                }
            } else {
                showRewardDialog()
            }
        }
    }

    // 根据 money 是否大于 0 分别显示两种不同弹窗
    private fun showRewardDialog() {

        // Both dialogs finish the activity from their callback.
        if(money > 0){
            QdUtils.showView3(this, money.toString()){
                finish()
            }
        }else{
            QdUtils.showView2(this, coinCount.toString()){
                finish()
            }
        }
    }

    private fun loadWallet() {
        RetrofitUtil.getRetrofitService().getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AuthAwareObserver<WalletBean>(
                    {
                        try {
                            // Only "ok" responses update the balance line. Any exception while
                            // reading the data is swallowed, and the old text stays.
                            if ("ok" == it.msg) {
                                val text = "金币余额：" + it.data.balance.toString() + " 现金余额：" + it.data.cashBalance.toString() + "元"
                                findViewById<TextView>(R.id.tv_qd_new_1).text = text
                            }
                        } catch (e: Exception) {
                        }
                    },
                    {}
                )
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qdactivity
    }

    private fun advanceStep() {
        try {
            // The count is raised before the countdown starts, so the text and the final button
            // label reflect the new step.
            clickCount++
            startCountdown()
            if (clickCount > 2) {
                showRewardDialog()
            }
        } catch (e: Exception) {
        }
    }

    private fun startCountdown() {
        // 文案初始处理
        val text = findViewById<TextView>(R.id.tv_qd_new_2).text.trim()
        // i is the number of videos left: 2 at start, 1 after the first tap, 0 after the second,
        // and -1 after the third, which leaves the text unchanged.
        val i = 2 - clickCount
        if (i == 0) {
            // Example: "再观看 1 个视频可兑换5.0元" cut from index 9 leaves "可兑换5.0元".
            findViewById<TextView>(R.id.tv_qd_new_2).text = text.subSequence(9, text.length)
        } else if (i > 0) {
            // Keeping the text from index 7 ("视频…") and adding the new prefix turns "再观看 2 个视频…"
            // into "再观看 1 个视频…".
            findViewById<TextView>(R.id.tv_qd_new_2).text =
                "再观看 " + i + " 个" + text.subSequence(7, text.length)
        }
        // 按钮切换为倒计时状态
        findViewById<TextView>(R.id.tv_qd_new_next).isEnabled = false
        // The button is disabled and unselected while the countdown runs. onFinish turns both back
        // on.
        findViewById<TextView>(R.id.tv_qd_new_next).isSelected = false

        // Five seconds with one-second ticks. The remaining time uses integer division, so a tick
        // at 4,999 ms shows "4s".
        countDownTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val remain = millisUntilFinished / 1000
                findViewById<TextView>(R.id.tv_qd_new_next).text = "${remain}s继续观看下一个视频"
            }

            override fun onFinish() {
                // At clickCount 2 the next tap is the last one, so the button reads as a claim
                // instead of another video.
                if (clickCount == 2) {
                    findViewById<TextView>(R.id.tv_qd_new_next).text = "领取"
                } else {
                    findViewById<TextView>(R.id.tv_qd_new_next).text = "继续观看下一个视频"
                }
                findViewById<TextView>(R.id.tv_qd_new_next).isSelected = true
                findViewById<TextView>(R.id.tv_qd_new_next).isEnabled = true
            }
        }
        countDownTimer!!.start()
    }

    override fun onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
