/*
 * Shows the app name with a fixed version label and loads a banner and a feed ad when the stored
 * csj_switch is 1. It then asks the server for the product list. Only the first entry fills the
 * ll_p_1 row, and an empty list, a non-ok reply or an error hides that row. Tapping the row starts
 * the phone login flow when no token is stored. Otherwise it reports a view for the product and
 * opens ProductsActivity followed by Web3Activity with the product's url and title.
 */
package cn.calnolor.walkday.view

import android.view.View

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.loadDefaultImage

import kotlinx.android.synthetic.main.activity_us.*
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

class UsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_us

    override fun initViews() {
        super.initViews()
        val appName = resources.getString(R.string.app_name)
        // The version suffix is a literal and does not follow the installed version code.
        tv_us.text = appName + " v3.7"
        // Defaults to 1 when nothing is saved, so ads load until StartActivity stores a different
        // status.
        val csjSwitch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csjSwitch == 1){
            BannerTool2.setBanner(fl_1,this,0,0)
            FeedTool.setFeedRecycler(ffl_ad1,this)
        }
        loadProducts()
    }

    fun loadProducts() {
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        // The reply is handled on the main thread since every branch changes view visibility.
        RetrofitUtil.getRetrofitService().getOwnProducts("cn.calnolor.walkday",channelName,MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok"){
                    val data = it.data
                    // Only data[0] is used; with three products returned, just the first is shown.
                    if (data != null && data.size > 0){
                        val productBean = data[0]
                        ll_p_1.visibility = View.VISIBLE
                        iv_p_1.loadDefaultImage(productBean.img)
                        tv_p1.text = productBean.title
                        tv_p2.text = productBean.introduce
                        ll_p_1.clickWithTrigger {
                            // Without a login token the phone login page is opened first
                            if ((SPUtils.getData("token", "") as CharSequence?).isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(this)
                            } else {
                                // The view is reported before navigation, and the empty lambda
                                // means nothing is done with the report's outcome.
                                ProductTool {}.postUV(productBean.id)
                                // Both activities are started back to back, so Web3Activity ends
                                // up on top and leaving it returns to ProductsActivity.
                                AnkoInternals.internalStartActivity(this, ProductsActivity::class.java, arrayOf())
                                AnkoInternals.internalStartActivity(this, Web3Activity::class.java, arrayOf(Web3Activity.urlKey to productBean.url, Web3Activity.titleKey to productBean.title))
                            }
                        }
                    }else{
                        ll_p_1.visibility = View.GONE
                    }
                }else{
                    ll_p_1.visibility = View.GONE
                }
            },{
                // A failed request, such as one with no network, hides the row instead of leaving
                // it in its layout state.
                ll_p_1.visibility = View.GONE
            })
    }
}
