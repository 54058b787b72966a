package cn.calnolor.walkday.tool

import cn.calnolor.walkday.net.RetrofitUtil


import cn.calnolor.walkday.net.AuthAwareObserver
import io.reactivex.rxjava3.schedulers.Schedulers

object JBTool {
    //统计JB数
    fun postCollectJb(type:String,amount:Int,onDone:() -> Unit = {}){
        // Report of an amount for a type, sent as a string. Success runs onDone and failures are
        // only logged.
        RetrofitUtil.getRetrofitService()
            .collectStats(type,amount.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(AuthAwareObserver({
                onDone()
            }, {
                //金币任务领取奖励失败
                SPUtils.logE(it)
            }))
    }
}
