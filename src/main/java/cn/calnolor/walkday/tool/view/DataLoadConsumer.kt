/*
 * Handles the gift list reply for ChbUtils.setView. On status 200 it stores the list in
 * ChbUtils.gifts and passes it to the shared adapter. It then shows the section and sets the
 * shared isStart flag so later binds start countdowns. An empty list or any other status hides the
 * section.
 */
package cn.calnolor.walkday.tool.view

import android.view.View
import android.widget.LinearLayout

import cn.calnolor.walkday.bean.CHBBean

import io.reactivex.rxjava3.functions.Consumer

import kotlin.jvm.internal.Ref
import app.ui.common.ItemAdapter


/**
 * 数据加载回调
 */
class DataLoadConsumer(
    private val adapter: Ref.ObjectRef<ItemAdapter<CHBBean.DataBean>>,
    private val linearLayout: LinearLayout,
    private val isStart: Ref.BooleanRef
) : Consumer<CHBBean> {
    override fun accept(it: CHBBean) {
        if (it.status == 200) {
            ChbUtils.gifts = it.data
            adapter.element!!.setItems(ChbUtils.gifts)
            //数据加载后允许倒计时
            if (ChbUtils.gifts != null && ChbUtils.gifts.size != 0) {
                isStart.element = true
                linearLayout.visibility = View.VISIBLE
            } else {
                linearLayout.visibility = View.GONE
            }
        } else {
            linearLayout.visibility = View.GONE
        }

    }
}
