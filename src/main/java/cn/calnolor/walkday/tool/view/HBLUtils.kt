/*
 * Drives a red-bell reward popup flow against the server. setView checks a stored switch and a
 * server interval, reports a view and opens the first dialog, either once per new day or after the
 * server's next time has passed. From that dialog a logged-in user reaches a second dialog that
 * counts down to the step screen. setView2 fetches a random reward, claims it and shows the prize
 * dialog. getHBL and postUv are fire-and-forget reports whose results are dropped, and each
 * countdown dialog uses startTime, which passes the remaining whole seconds and then -1.
 */
package cn.calnolor.walkday.tool.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.TimeNewTool
import cn.calnolor.walkday.tool.TimeTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.view.AllStepActivity

import app.ui.dialog.CenterDialog
import org.jetbrains.anko.startActivity

import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

@SuppressLint("StaticFieldLeak")
object HBLUtils{
    var time=0L

    @SuppressLint("CheckResult")
    fun getHBL(type: String ,id: String){
        RetrofitUtil.getRetrofitService().getRedBellReward(type ,id)
            .subscribeOn(Schedulers.io())//IO
            .observeOn(Schedulers.io())
            .subscribe(AuthAwareObserver({
            },{

            }))
    }

    @SuppressLint("CheckResult")
    fun postUv(){
        RetrofitUtil.getRetrofitService().reportRedBellPvuv("uv")
            .subscribeOn(Schedulers.io())//IO
            .observeOn(Schedulers.io())
            .subscribe(AuthAwareObserver({
            },{

            }))
    }

    fun setView(activity: Activity) {
        val csj_switch = SPUtils.getData("csj_switch", 1, "key") as Int
        // The switch defaults to 1 when unset, so the popup runs unless a stored value turns it
        // off.
        if (csj_switch != 1) return
        RetrofitUtil.getRetrofitService().getRedBellInterval()
            .subscribeOn(Schedulers.io())//IO
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                if (it.msg=="ok"){
                    val timeTest = System.currentTimeMillis()
                    val timeData = TimeNewTool.timeToTimestamp(it.data.now, "yyyy-MM-dd HH:mm")
                    val timeClose = TimeNewTool.timeToTimestamp(it.data.nextTime, "yyyy-MM-dd HH:mm")
                    // Today's date on the device clock, formatted as yyyy-MM-dd, is compared with
                    // the date stored under "dayfirst".
                    val timeSP = TimeTool().timestampToTime(timeTest.toString(), "yyyy-MM-dd")
                    //开始和结束时间判断
                    val dayfirst = SPUtils.getData("dayfirst", "","key")
                    // If a date is already stored for today, the popup shows again only when the
                    // device time is later than the server's nextTime. If the stored date differs
                    // or is empty, as on first run, the new date is saved and the popup shows at
                    // once.
                    if (timeSP==dayfirst){
                        if (timeTest >timeClose!!.toLong()){
                            //重启走起
                            postUv()
                            showView1(activity)
                        }
                    }else{
                        //重置走起
                        SPUtils.putData("dayfirst", timeSP, "key")
//                        重置今日计数
                        postUv()
                        showView1(activity)
                    }
                }
            },{

            }))
    }

    fun setView2(activity: Activity) {
        // Asks the server for a random bell; the returned bid is then claimed with "get" and shown
        // as a type 1 prize, which leads to the step screen.
        RetrofitUtil.getRetrofitService().getRedBellReward("bellRand" ,"")
            .subscribeOn(Schedulers.io())//IO
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                if (it.msg=="ok"){
                    getHBL("get" ,it.data.bid)
                    showView3(activity,it.data.bid,it.data.prize,1)
                }
            },{

            }))
    }

    fun showView1(activity: Activity) {
        CenterDialog(activity, R.layout.coin_dialog1) { bbb ->
            val close1 = bbb.findViewById<ImageView>(R.id.close1)
            val open = bbb.findViewById<TextView>(R.id.open)
            // Closing hands control to ProductUtils.setView, as the close buttons of all three
            // dialogs do.
            close1.clickWithTrigger {
                bbb.dismiss()
                ProductUtils.setView(activity)
            }
            open.clickWithTrigger {
                bbb.dismiss()
                val token = SPUtils.getData("token", "")
                // Without a stored token the phone login page opens instead of the reward dialog.
                if (token.isNullOrEmpty()){
                    GetPhoneTool().initPhonePager(activity)
                }else{
                    showView2(activity)
                }
            }
        }.show()
    }

    fun showView2(activity: Activity) {
        RewardTool.setReward()
        Mp3Utils.audioPlayer(MyApp.instance)
        CenterDialog(activity, R.layout.coin_dialog2) { bbb ->
            val close2=bbb.findViewById<ImageView>(R.id.close1)
            val time_daojishi=bbb.findViewById<TextView>(R.id.time_daojishi)
            val open=bbb.findViewById<TextView>(R.id.open)
            val ly_ad=bbb.findViewById<FeedFrameLayout>(R.id.ly_ad)
            val csj_switch = SPUtils.getData("csj_switch", 1, "key") as Int
            // The feed ad is loaded into ly_ad only while the same switch that gates setView is
            // on.
            if (csj_switch==1) FeedTool.setFeedRecycler(ly_ad,activity,300,200)

            close2.clickWithTrigger{
                bbb.dismiss()
                ProductUtils.setView(activity)
            }

            open.clickWithTrigger {
                bbb.dismiss()
                activity.startActivity<AllStepActivity>(AllStepActivity.getTypeKey() to 3)
            }

            //倒计时
            startTime(5000L){
                if (it>=0)time_daojishi.text="倒计时(${it}s)"
                if (it==-1 && bbb.isShowing){
                    activity.startActivity<AllStepActivity>(AllStepActivity.getTypeKey() to 3)
                    bbb.dismiss()
                }
            }
        }.show()
    }

    /**
     * When type is not 1, the shown amount is doubled and the timer or button claims the double
     * with getHBL("double", id).
     */
    fun showView3(activity: Activity,id:String,prize:String,type:Int) { //  type 1跳转计步页    其他翻倍
        //id 奖励id   prize 奖励文字
        RewardTool.setReward()
        CenterDialog(activity, R.layout.coin_dialog3) { bbb ->
            val close3=bbb.findViewById<ImageView>(R.id.close1)
            //金币数量
            val num_hb=bbb.findViewById<TextView>(R.id.num_hb)
            //金币单位
            val code_hb=bbb.findViewById<TextView>(R.id.code_hb)
            //倒计时
            val time_daojishi=bbb.findViewById<TextView>(R.id.open)
            val ly_ad=bbb.findViewById<FeedFrameLayout>(R.id.ly_ad)
            val csj_switch = SPUtils.getData("csj_switch", 1, "key") as Int
            if (csj_switch==1) FeedTool.setFeedRecycler(ly_ad,activity,300,200)

            //关闭
            close3.clickWithTrigger{
                bbb.dismiss()
                ProductUtils.setView(activity)
            }
            var bean1=prize
            // Splits the unit from the number. For example, "0.5元" becomes "0.5" with the label 元,
            // and "100个金币" becomes "100" with the label 金币. Any other text keeps bean1 as it is.
            if (prize.contains("元")){
                bean1=bean1.replace("元","")
                code_hb.text="元"
            }else if (prize.contains("个金币")){
                bean1=bean1.replace("个金币","")
                code_hb.text="金币"
            }
            if (type==1) {
                num_hb.text = bean1
                startTime(5000L){
                    if (it>=0)time_daojishi.text = "获得双倍金币( ${it} s)"
                    if (it==-1 && bbb.isShowing){
                        activity.startActivity<AllStepActivity>(
                            AllStepActivity.getTypeKey() to 4,
                            AllStepActivity.getPrizeKey() to bean1,
                            AllStepActivity.getIdKey() to id)
                        activity.finish()
                    }
                }
            }else {
                // The number is parsed as a Double, so "100" is shown as "200.0".
                num_hb.text = (bean1.toDouble()*2).toString()
                startTime(3000L){
                    if (it>=0)time_daojishi.text = "收下金币( ${it} s)"
                    if (it==-1 && bbb.isShowing){
                        getHBL("double",id)
                        activity.finish()
                    }
                }
            }
            // A tap does at once what the countdown does at zero, so it skips the wait.
            time_daojishi.clickWithTrigger {
                bbb.dismiss()
                if (type==1){
                    activity.startActivity<AllStepActivity>(
                        AllStepActivity.getTypeKey() to 4,
                        AllStepActivity.getPrizeKey() to bean1,
                        AllStepActivity.getIdKey() to id)
                    activity.finish()
                }else{
                    getHBL("double",id)
                    activity.finish()
                }
            }
        }.show()
    }

    /**
     * The timer is started but not kept, so it cannot be cancelled. The callback gets the
     * remaining time in whole seconds, rounded down, and -1 when it finishes.
     */
    fun startTime(time: Long,funtion:(time:Int)->Unit){
        val timer1= object : CountDownTimer(time, 1000) {
            override fun onFinish() {
                funtion(-1)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 2600 ms remaining is reported as 2.
                val time1=millisUntilFinished/1000
                funtion(time1.toInt())
            }

        }
        timer1.start()
    }
}
