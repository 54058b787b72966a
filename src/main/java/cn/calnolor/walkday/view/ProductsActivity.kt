/*
 * Loads this app's product list from the server and shows the first product as a header row and
 * the rest in a list. initViews starts the request, may add a feed ad, and builds an adapter over
 * products. When the response arrives, the header ll_p_1 is filled and shown, and the remaining
 * items go into the adapter. The header and every row record a view through ProductTool before
 * opening Web3Activity with that product's url and title. Pressing back exits in two steps.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.common.ItemAdapter

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadRoundCornerImage
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.view.ProductUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import org.jetbrains.anko.startActivity

class ProductsActivity : BaseActivity() {
    var products: MutableList<ProductBean.DataBean> = mutableListOf()
    private var adapter: ItemAdapter<ProductBean.DataBean>? = null
    /**
     * Stays a default bean until getProduct succeeds; the header ll_p_1 stays hidden until then.
     */
    var selectedProduct=ProductBean.DataBean()

    @SuppressLint("NewApi")
    override fun initViews() {
        super.initViews()
        // The adapter is built after this call, but the callback that uses it is posted to the
        // main thread, so it runs only after initViews has returned and adapter is set.
        getProduct()
        var csj_switch = SPUtils.getData("csj_switch", 1, "key") as Int
        if (csj_switch == 1) {
            FeedTool.setFeedRecycler(findViewById(R.id.ffl_1), currentActivity)

        }

        adapter = ItemAdapter(
            this,
            R.layout.item_product1,
            products,
            fun(itemView: View, index: Int, bean: ProductBean.DataBean) {
                val tvTitle = itemView.findViewById<View>(R.id.tv_item_product1_title) as TextView
                val tvIntro = itemView.findViewById<View>(R.id.tv_item_product1_intro) as TextView
                val ivIcon = itemView.findViewById<View>(R.id.iv_item_product1_icon) as ImageView
                var ad_fl = itemView.findViewById<View>(R.id.fl_ad) as FrameLayout
                var csj_switch = SPUtils.getData("csj_switch", 1, "key") as Int
                // One row in three gets a 320x80 banner, at index 2, 5, 8 and so on, when (index +
                // 1) % 3 == 0. Every other row hides fl_ad explicitly.
                if (csj_switch == 1 && ((index + 1) % 3) == 0) {
                    ad_fl.visibility = View.VISIBLE
                    BannerTool2.setBanner(ad_fl, this, 320, 80)
                } else {
                    ad_fl.visibility = View.GONE
                }
                tvTitle.text = bean.title
                tvIntro.text = bean.introduce
                ivIcon.loadRoundCornerImage(bean.img)
                // A tap records a view for the bean id and then opens the product's url with its
                // title.
                itemView.clickWithTrigger {
                    ProductTool {}.postUV(bean.id)
                    startActivity<Web3Activity>(
                        Web3Activity.urlKey to bean.url, Web3Activity.titleKey to bean.title
                    )
                }
            }
        )

        RecyclerViewTool.setListAdapter(adapter, currentActivity, findViewById(R.id.rv_pro))
        // selectedProduct is read when the header is tapped, so the tap opens whatever getProduct
        // last chose.
        findViewById<LinearLayout>(R.id.ll_p_1).clickWithTrigger {
            ProductTool {}.postUV(selectedProduct.id)
            startActivity<Web3Activity>(
                Web3Activity.urlKey to selectedProduct.url, Web3Activity.titleKey to selectedProduct.title
            )
        }


    }

    private  fun getProduct(){
        var channel = ChannelTool.getChannelName(MyApp.instance)
        RetrofitUtil.getRetrofitService().getOwnProducts(
            "cn.calnolor.walkday",
            channel,
            MyApp.instance.getVersionCode(MyApp.instance)
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Only "ok" responses are used. The error callback is empty, so a failure leaves
                // the header hidden and the list empty.
                if ("ok" == it.msg) {
                    products = it.data

                    if (products != null && products.size > 0) {
                        // For example, five items put item 0 in the header and leave four in the
                        // list.
                        selectedProduct = products.get(0)
                        findViewById<ImageView>(R.id.iv_p_1).loadRoundCornerImage(selectedProduct.img)
                        findViewById<TextView>(R.id.tv_p1).text = selectedProduct.title
                        findViewById<TextView>(R.id.tv_p2).text = selectedProduct.introduce
                        findViewById<LinearLayout>(R.id.ll_p_1).visibility = View.VISIBLE
                        // The header product is removed before the list is handed to the adapter,
                        // so it does not appear twice.
                        products.removeAt(0)
                        adapter!!.items = products
                    }

                }

            }, {

            })
    }


    /**
     * Set by the first back press and never cleared, so every later press finishes the activity.
     */
    private var exitArmed = false

    override fun onBackPressed() {
        if (exitArmed) {
            // 第二次按返回：正常退出
            finish()
        } else {
            exitArmed = true
            // The first press shows the ProductUtils view instead of leaving.
            ProductUtils.setView(this)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_products
    }
}
