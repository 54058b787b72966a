/*
 * Shows a step screen where the user has to move through three feed ad slots before a reward flow
 * starts. The intent supplies the type and, for some types, a prize and an id, and the wallet
 * balance is loaded once on start. The next button unlocks only after a 5-second countdown. Each
 * tap on it raises stepCount, swaps the visible ad slot and rewrites the remaining count. On the
 * third tap showReward dispatches by type, and the companion object holds the extra keys that
 * callers use to build the intent.
 */
package cn.calnolor.walkday.view

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.WalletBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.FeedTool5
import cn.calnolor.walkday.tool.view.HB588Utils
import cn.calnolor.walkday.tool.view.HBLUtils
import cn.calnolor.walkday.tool.view.Xrl288Utils
import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class AllStepActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_all
    }

    /**
     * Number of taps on the next button so far, from 0 to 3; showReward runs once it passes 2.
     */
    private var stepCount = 0
    /**
     * Chooses the reward flow in showReward; only values 1 to 5 lead anywhere.
     */
    var type = 0
    var prize = ""
    var id = ""

    override fun initData() {
        super.initData()
        // The default of 0 matches no branch in showReward. A missing prize or id becomes the text
        // "null".
        type = intent.getIntExtra(TYPE_KEY, 0)
        prize = "${intent.getStringExtra(PRIZE_KEY)}"
        id = "${intent.getStringExtra(ID_KEY)}"
        val tv_qd_new_2 = findViewById<TextView>(R.id.tv_qd_new_2)
        tv_qd_new_2.setText("再观看 2 个视频可兑换奖励")
        val s = SPUtils.getData("csj_switch", 1, "key")
        if (s == 1) {
            FeedTool5.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_qd_1s), this, "YOUR_FEED_AD_SLOT_ID_1")
        }
        // At stepCount 0, cha is 2, so the text is rebuilt to the same "2" count. The call also
        // starts the first 5-second lock on the next button.
        refreshStepViews()
        loadWallet()
        findViewById<TextView>(R.id.tv_back).clickWithTrigger {
            finish()
        }
        findViewById<ImageView>(R.id.iv_back).clickWithTrigger {
            finish()
        }
        findViewById<TextView>(R.id.tv_qd_new_next).clickWithTrigger {
            // Each tap raises stepCount. At 1 and 2 the visible ad slot moves to the next one.
            // Once stepCount reaches 3, later taps do nothing.
            if (stepCount < 3) {
               advanceStep()
                if (stepCount==1){
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_1s).visibility=View.GONE
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_2s).visibility=View.VISIBLE
                    FeedTool5.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_qd_2s), this, "YOUR_FEED_AD_SLOT_ID_2")
                }else if(stepCount==2){
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_2s).visibility=View.GONE
                    findViewById<FeedFrameLayout>(R.id.ffl_qd_3s).visibility=View.VISIBLE
                    FeedTool5.setFeedRecycler(findViewById<FeedFrameLayout>(R.id.ffl_qd_3s), this, "YOUR_FEED_AD_SLOT_ID_3")
                }

            }
        }
    }
    /**
     * Types 1, 3 and 4 hand off to other helpers. Type 2 first checks with the server and shows
     * the cash dialog only if is_get is 2. Type 5 stores callback_status 4 and closes the screen.
     */
    fun showReward(){
        when (type) {
            1 -> HB588Utils.showView3(this)
            2 -> Xrl288Utils.getMoney {
                Xrl288Utils.showView2(this,it)
            }
            3 -> HBLUtils.setView2(this)
            4 -> HBLUtils.showView3(this, id, prize, 2)
            5 -> {
                SPUtils.putData("callback_status",4)
                finish()
            }
        }
    }
    /**
     * The balance text is written only when msg equals "ok". Any exception while filling it is
     * caught here and ignored.
     */
    fun  loadWallet(){
        RetrofitUtil.getRetrofitService().getWallet()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver<WalletBean>({
                try {
                    if (it != null) {
                        if (it.msg == "ok") {
                            findViewById<TextView>(R.id.tv_qd_new_1).setText("金币余额：" + it.data.balance + " 现金余额：" + it.data.cashBalance + "元")
                        }
                    }
                } catch (e: Exception) {
                }
            }, {  }))
    }
    /**
     * stepCount is raised before refreshStepViews, so the text and the countdown follow the new
     * count. At 3, cha is -1, the text is left as it is, and showReward runs.
     */
    fun advanceStep() {
        try {
            stepCount++
            refreshStepViews()
            if (stepCount > 2) {
                showReward()
            }
        } catch (e: Exception) {
        }
    }

    fun refreshStepViews() {
        val tv_qd_new_2 = findViewById<TextView>(R.id.tv_qd_new_2)
        val text = tv_qd_new_2.text.trim()
        // This rewrites the counter in place and relies on a one-digit count. For example,
        // stepCount 1 turns "再观看 2 个视频可兑换奖励" into "再观看 1 个…" by replacing its first 7 chars. At
        // stepCount 2, cutting the first 9 chars leaves "可兑换奖励".
        val cha = 2 - stepCount
        if (cha == 0) {
            tv_qd_new_2.text = text.subSequence(9, text.length)
        } else if (cha > 0) {
            tv_qd_new_2.text = "再观看 $cha 个" + text.subSequence(7, text.length)
        }
        val tv_qd_new_next = findViewById<TextView>(R.id.tv_qd_new_next)
        tv_qd_new_next.isEnabled = false
        tv_qd_new_next.isSelected = false
        // Each tick shows whole seconds from l / 1000; for example, 4300 ms left shows "4s".
        object : CountDownTimer(5000, 1000) {
            override fun onTick(l: Long) {
                val s = l / 1000
                tv_qd_new_next.text = "${s}s继续观看下一个视频"
            }

            override fun onFinish() {
                // After two taps the next tap is the last one, so the label becomes the claim text
                // instead of "continue".
                if (stepCount==2){
                    tv_qd_new_next.text = "领取"
                }else{
                    tv_qd_new_next.text = "继续观看下一个视频"
                }
                tv_qd_new_next.isSelected = true
                tv_qd_new_next.isEnabled = true
            }
        }.start()
    }
    /**
     * Keys are private and reached only through the getters; for example, Xrl288Utils builds its
     * intent with getTypeKey() and 2, which initData reads back.
     */
    companion object{
        fun getIdKey(): String {
            return ID_KEY
        }
        fun getPrizeKey(): String {
            return PRIZE_KEY
        }
        fun getTypeKey(): String {
            return TYPE_KEY
        }
        private var ID_KEY = "id"

        private var PRIZE_KEY = "prize"

        private var TYPE_KEY = "type"
    }
}
