package cn.calnolor.walkday.tool

import cn.calnolor.walkday.net.RetrofitUtil

import i.a.a.l.a as Schedulers

import unnamed.c as ResultObserver

object JBTool {
    //统计JB数
    fun postCollectJb(type:String,amount:Int){
        // Fire-and-forget report of an amount for a type, sent as a string. Success is ignored and
        // failures are only logged.
        RetrofitUtil.getRetrofitService()
            .D(type,amount.toString())
            .j(Schedulers.a())
            .c(Schedulers.a())
            .subscribe(ResultObserver({
            }, {
                //金币任务领取奖励失败
                SPUtils.logE(it)
            }))
    }
}
