/*
 * Wraps Android's CountDownTimer so the callback gets the whole seconds left, rounded down, on
 * each tick, and 0 when the timer finishes.
 */
package cn.calnolor.walkday.tool.view

import android.os.CountDownTimer

/**
 * 倒计时，每秒回调剩余秒数
 */
class CountdownTimer(private val funtion: (Int) -> Unit, val time: Long, millisInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        funtion(0)
    }

    override fun onTick(it: Long) {
        val mTime = it / 1000
        funtion(mTime.toInt())
    }

}
