/*
 * Shows a list of groups fetched from the server and opens Hbq2Activity for the tapped one.
 * initData builds an ItemAdapter over groups, whose row binder fills the icon, name and last
 * message and attaches the click. It hands the adapter to RecyclerViewTool and then calls
 * loadGroups. loadGroups requests the list on the io scheduler and, back on the main thread,
 * replaces groups and the adapter's items.
 */
package cn.calnolor.walkday.view

import android.widget.ImageView
import android.widget.TextView

import app.ui.common.ItemAdapter
import cn.calnolor.walkday.R
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.GroupBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadDefaultImage
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_hbq1.*
import org.jetbrains.anko.startActivity
import cn.calnolor.walkday.net.AuthAwareObserver

//红包群列表页面
class Hbq1Activity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_hbq1
    }

    private var adapter: ItemAdapter<GroupBean.DataBean>? = null

    override fun initData() {
        super.initData()

        // groups starts as an empty list, so the !! holds here. The adapter must exist before
        // loadGroups, whose callback uses adapter!!.
        adapter = ItemAdapter(
            this,
            R.layout.item_hbq1_rv_item,
            groups!!
        ) { view, i, item ->
            run {
                val icon = view.findViewById<ImageView>(R.id.iv_item_hbq1)
                icon.loadDefaultImage(
                    item.group_icon
                )
                view.findViewById<TextView>(R.id.tv_item_hbq1_title).text = item.group_name
                view.findViewById<TextView>(R.id.tv_item_hbq1_msg).text = item.group_thumb_msg
                // The group's id goes to Hbq2Activity under its groupIdKey extra.
                view.clickWithTrigger {

                    startActivity<Hbq2Activity>(
                        Hbq2Activity.groupIdKey to item.id
                    )
                }
            }
        }

        RecyclerViewTool.setListAdapter(
            adapter!!,
            this,
            rv_q
        )

        loadGroups()
    }

    fun loadGroups() {
        (RetrofitUtil.getRetrofitService().getRedGroupList()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                AuthAwareObserver<GroupBean>({
                    // Only a reply whose msg is "ok" changes the screen; other replies, and the
                    // empty error callback, leave the title and the current rows as they were.
                    if (it.msg == "ok") {
                        // The count in the title is the server's groupNum, not the size of data.
                        tv_title.text = "红包群(${it.groupNum})"
                        groups = it.data
                        adapter!!.setItems(groups)
                    }
                }, {
                }))
    }

    private var groups: List<GroupBean.DataBean>? = ArrayList()

}
