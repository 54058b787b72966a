/*
 * Drives the daily gift feature. setView loads the gift list into a grid and shows a countdown on
 * rows that are cooling down. A tap on a claimable row opens showDialog. A finished reward video,
 * or a CHBActivity launch on one channel, leads to getJb, whose reply opens showDialog2. gifts is
 * shared with DataLoadConsumer, which replaces it on each successful load; a Ref.BooleanRef shared
 * the same way lets countdowns start only once fresh data has arrived. Both dialogs show a feed ad
 * only while the csj_switch preference is 1, its default.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.CHBBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.TimeNewTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.view.CHBActivity

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.jvm.internal.Ref


import org.jetbrains.anko.startActivity
import app.ui.dialog.CenterDialog
import app.ui.common.ItemAdapter

/**
 * Gift dialogs and the gift row for the daily gift feature; gifts holds the last list loaded from
 * the server.
 */
object ChbUtils {
    /**
     * Shows the claim dialog for one gift; the reward video is prepared before the dialog opens,
     * and closing it either way hands over to ProductUtils.setView.
     */
    fun showDialog(activity: Activity, bean: CHBBean.DataBean) {
        //加载视频激励
        RewardTool.setReward()
        Mp3Utils.audioPlayer(MyApp.instance)
        CenterDialog(activity, R.layout.activity_gift) { bbb ->
            val iv = bbb.findViewById<ImageView>(R.id.ivClose)
            val tvNum = bbb.findViewById<TextView>(R.id.tvNum)
            val tvCG = bbb.findViewById<TextView>(R.id.tvCG)
            val tvClose = bbb.findViewById<TextView>(R.id.tvClose)
            val flFeed = bbb.findViewById<FeedFrameLayout>(R.id.csjFL)
            //获取信息流广告
            val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
            // Any other switch value leaves the feed frame empty; 300 and 200 are the ratio
            // FeedTool is given.
            if (csjSwitch == 1) {
                FeedTool.setFeedRecycler(flFeed, activity, 300, 200)
            }
            //点击关闭
            iv.clickWithTrigger {
                bbb.dismiss()
                //弹出今日特卖
                ProductUtils.setView(activity)
            }
            tvClose.clickWithTrigger {
                bbb.dismiss()
                //弹出今日特卖
                ProductUtils.setView(activity)
            }
            //显示数字
            tvNum.text = bean.gift.toString()
            //点击视频激励
            tvCG.clickWithTrigger {
                // On the ohuawei channel no reward video plays here; CHBActivity opens with this
                // gift and type get, and the dialog closes.
                if (ChannelTool.getChannelName(activity) == "ohuawei") {
                    activity.startActivity<CHBActivity>(
                        CHBActivity.getBeanKey() to bean,
                        CHBActivity.getTypeKey() to "get"
                    )
                    bbb.dismiss()
                } else {
                    //弹出激励模式
                    RewardTool.startReward(activity)
                    //激励视频奖励回调
                    RewardTool.setOnListener(object : RewardTool.OnListener {
                        override fun onVideoEnd(status: Int) {
                            // Only status 1 claims the gift and closes the dialog; other statuses
                            // keep it open, and callback_status is reset to 0 either way.
                            if (status == 1) {
                                getJb(activity, bean, "get")
                                bbb.dismiss()
                            }
                            //重置回调状态
                            SPUtils.putData("callback_status", 0)
                        }
                    })
                }
            }
        }.show()
    }


    /**
     * Posts the claim to getCoolingRed with type, gift id and amount; any successful reply opens
     * showDialog2 without its body being read, and errors are dropped by EmptyErrorConsumer.
     */
    fun getJb(activity: Activity, bean: CHBBean.DataBean, type: String) {
        //获取数据
        RetrofitUtil.getRetrofitService().getCoolingRed(type, bean.getId().toString(), bean.gift.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ShowDialog2Consumer(activity, bean, type), EmptyErrorConsumer)
    }

    /**
     * Last list from a successful load; it starts empty and fills the grid in setView until the
     * next response replaces it.
     */
    var gifts: List<CHBBean.DataBean> = mutableListOf<CHBBean.DataBean>()

    /**
     * Builds the gift grid and requests a fresh list; the section is hidden while the ad switch is
     * off, otherwise DataLoadConsumer or ErrorHideConsumer sets its visibility when the request
     * ends.
     */
    fun setView(linearLayout: LinearLayout, recyclerView: RecyclerView, activity: Activity) {
        //广告开关关闭时隐藏
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch != 1) {
            linearLayout.visibility = View.GONE
            return
        }
        //是否第一次启动
        val isStart = Ref.BooleanRef()
        isStart.element = true
        // When a list is already loaded, countdowns are not started on the first bind;
        // DataLoadConsumer sets the flag again once fresh data arrives.
        if (gifts != null && gifts.size != 0) {
            isStart.element = false
        }
        // Held in a Ref so DataLoadConsumer can hand new items to this same adapter.
        val adapter = Ref.ObjectRef<ItemAdapter<CHBBean.DataBean>>()

        adapter.element = ItemAdapter<CHBBean.DataBean>(
            activity,
            R.layout.my_rv3_ai_ta,
            gifts
        ) { itemView, _, item ->
            val iv = itemView.findViewById<ImageView>(R.id.iv)
            val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
            val ivUnclock = itemView.findViewById<ImageView>(R.id.ivUnclock)
            val tv = itemView.findViewById<TextView>(R.id.tv)

            //隐藏自己的小锁
            ivUnclock.visibility = View.GONE
            //隐藏自己的倒计时
            tvTime.visibility = View.GONE
            // A countdown started for this row view by an earlier bind stops here.
            (tvTime.tag as? CountDownTimer)?.cancel()

            // Status 1 means the gift is taken today, so the row shows the taken style and a tap
            // only shows a toast.
            if (item.status == 1) {
                tv.isSelected = true
                tv.text = "已领取" //变选中样式
                iv.setBackgroundResource(R.mipmap.ic_gift_img2)
                itemView.clickWithTrigger {
                    SPUtils.toastLong("今日领取完毕，请明日再来")
                }
            } else {
                var isTime = false
                var time = 0L
                // A nexttime of "0" means no cooldown. Otherwise nexttime is parsed as yyyy-MM-dd
                // HH:mm into a millisecond string and compared with now; a nexttime 90,000 ms
                // ahead gives time = 90000 and a countdown. A failed parse or a past time leaves
                // the row claimable.
                if (item.nexttime != "0") {
                    val nowTime = System.currentTimeMillis()
                    val nextTime = TimeNewTool.timeToTimestamp(item.nexttime, "yyyy-MM-dd HH:mm")
                    if (nextTime != null && nextTime.isNotEmpty()) {
                        val longTime = nextTime.toLong()
                        if (nowTime < longTime) {
                            isTime = true
                            time = longTime - nowTime
                        }
                    }
                }
                if (!isTime) {
                    tv.text = "待领取"
                    tv.isSelected = false
                    iv.setBackgroundResource(R.mipmap.ic_gift_img)
                    ivUnclock.visibility = View.VISIBLE
                    // Claiming needs a stored token; without one the phone login flow opens
                    // instead of the dialog.
                    itemView.clickWithTrigger {
                        //判断是否有token，没有跳转登录，有token才能继续
                        val token = SPUtils.getData("token", "")
                        if (token.isNullOrEmpty()) {
                            //登录页面，点击领取，去登陆
                            val phoneTool = GetPhoneTool()
                            phoneTool.initPhonePager(activity)
                        } else {
                            //点击显示弹框
                            showDialog(activity, item)
                        }
                    }
                } else {
                    // A cooling-down row looks like a taken one but shows the timer.
                    tvTime.visibility = View.VISIBLE
                    tv.isSelected = true
                    tv.text = "已领取"
                    iv.setBackgroundResource(R.mipmap.ic_gift_img2)
                    //判断更新，如果重新启动不定时，否则定时刷新
                    if (isStart.element) {
                        // A new timer is started on every bind while the flag is set; the view
                        // keeps it so that its next bind cancels it.
                        tvTime.tag = startTime(time) {
                            //剩余秒数显示为 分:秒
                            val min = (it / 60).toString()
                            val sec = it % 60
                            if (sec < 10) {
                                tvTime.text = "$min:0$sec"
                            } else {
                                tvTime.text = "$min:$sec"
                            }
                        }
                    }
                    itemView.clickWithTrigger {
                    }
                }
            }
        }

        RecyclerViewTool.setGridAdapter(adapter.element, activity, recyclerView, 6)

        // Type gen with an empty id and amount requests the list; the reply reaches
        // DataLoadConsumer, which shares adapter and isStart with the bind code above.
        RetrofitUtil.getRetrofitService().getCoolingRed("gen", "", "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DataLoadConsumer(adapter, linearLayout, isStart), ErrorHideConsumer(linearLayout))
    }

    /**
     * Shows the result dialog with twice the gift amount, so a gift of 50 shows 100. With type
     * double the button loses its icon and only closes.
     */
    fun showDialog2(activity: Activity, bean: CHBBean.DataBean, type: String) {
        CenterDialog(activity, R.layout.activity_gift2) { bbb ->
            //获取组件
            val iv = bbb.findViewById<ImageView>(R.id.ivClose)
            val tvNum = bbb.findViewById<TextView>(R.id.tvNum)
            val tvCG = bbb.findViewById<TextView>(R.id.tvCG)
            val tvClose = bbb.findViewById<TextView>(R.id.tvClose)
            //信息流
            val flFeed = bbb.findViewById<FeedFrameLayout>(R.id.csjFL)
            //判断是否开启广告
            val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
            if (csjSwitch == 1) {
                //设置信息流比例
                FeedTool.setFeedRecycler(flFeed, activity, 300, 200)
            }

            //点击关闭
            iv.clickWithTrigger {
                bbb.dismiss()
                // Finishes CHBActivity, the screen meant to close here; the home screen stays.
                if (activity is CHBActivity) activity.finish()
                //弹出今日特卖
                ProductUtils.setView(activity)
            }
            tvClose.clickWithTrigger {
                bbb.dismiss()
                if (activity is CHBActivity) activity.finish()
                //弹出今日特卖
                ProductUtils.setView(activity)
            }

            //显示数字
            tvNum.text = (bean.gift * 2).toString()

            if (type == "double") {
                tvCG.text = "收入囊中"
                tvCG.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            //点击视频激励
            tvCG.clickWithTrigger {
                // With type get, CHBActivity is opened again with type double, and a CHBActivity
                // host is finished so only the new screen remains.
                if (type == "get") {
                    activity.startActivity<CHBActivity>(
                        CHBActivity.getBeanKey() to bean,
                        CHBActivity.getTypeKey() to "double"
                    )
                    if (activity is CHBActivity) activity.finish()
                    bbb.dismiss()
                } else {
                    //结束自身
                    if (activity is CHBActivity) activity.finish()
                    bbb.dismiss()
                }
            }
        }.show()
    }


    /**
     * Starts a countdown of time milliseconds that ticks every 1000 ms and returns the running
     * timer so the caller can cancel it later.
     */
    fun startTime(time: Long, funtion: (Int) -> Unit): CountDownTimer {
        return CountdownTimer(funtion, time, time, 1000).start()

    }
}
