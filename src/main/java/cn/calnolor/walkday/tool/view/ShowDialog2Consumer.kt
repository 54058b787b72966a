/*
 * Success handler for ChbUtils.getJb: it ignores the reply's contents and opens showDialog2 with
 * the activity, gift and type it was built with.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity

import cn.calnolor.walkday.bean.CHBBean

import io.reactivex.rxjava3.functions.Consumer

class ShowDialog2Consumer(
    private val activity: Activity,
    private val bean: CHBBean.DataBean,
    private val type: String
) :
    Consumer<CHBBean> {
    override fun accept(it: CHBBean) {
        //弹出dialog
        ChbUtils.showDialog2(activity, bean, type)
    }
}
