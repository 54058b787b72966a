/*
 * Error handler that drops the failure and does nothing.
 */
package cn.calnolor.walkday.tool.view

import io.reactivex.rxjava3.functions.Consumer

//忽略请求错误
val EmptyErrorConsumer = object : Consumer<Throwable> {
    override fun accept(it: Throwable) {

    }

}
