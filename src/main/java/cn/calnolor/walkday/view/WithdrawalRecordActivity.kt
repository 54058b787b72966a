/*
 * Binds an empty list to the RecyclerView first, then fetches the history on an IO thread and
 * fills the adapter on the main thread; tv_record_empty shows whenever there are no records or the
 * request fails.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.WithdrawalRecordBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils

import app.ui.common.ItemAdapter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import cn.calnolor.walkday.net.AuthAwareObserver

/** The past withdrawals (getWithdrawHistory), newest first as the server sends them. */
class WithdrawalRecordActivity : BaseActivity() {
    /**
     * The list the adapter is built on; it stays empty until the request answers.
     */
    private val records = mutableListOf<WithdrawalRecordBean.DataBean>()
    private lateinit var adapter: ItemAdapter<WithdrawalRecordBean.DataBean>

    override fun getLayoutId(): Int = R.layout.activity_withdrawal_record

    override fun initData() {
        super.initData()
        // Each row shows the amount as 提现<amount>元, e.g. an amount of 0.3 reads 提现0.3元.
        adapter = ItemAdapter(this, R.layout.item_withdrawal_record, records) { itemView, _, item ->
            itemView.findViewById<TextView>(R.id.tv_record_amount).text = "提现${item.amount}元"
            itemView.findViewById<TextView>(R.id.tv_record_time).text = item.time
        }
        RecyclerViewTool.setListAdapter(adapter, this, findViewById<RecyclerView>(R.id.rv_record))
        RetrofitUtil.getRetrofitService().getWithdrawHistory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AuthAwareObserver({
                // A msg other than "ok", or null data, counts as no records, so the empty label
                // shows.
                val data = if (it.msg == "ok" && it.data != null) it.data else emptyList()
                findViewById<TextView>(R.id.tv_record_empty).visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                adapter.setItems(data)
            }, {
                SPUtils.logE(it)
                // On failure the list keeps what it had; only the label changes.
                findViewById<TextView>(R.id.tv_record_empty).visibility = View.VISIBLE
            }))
    }
}
