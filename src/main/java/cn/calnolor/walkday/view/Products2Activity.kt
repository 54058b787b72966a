/*
 * Shows a product list fetched from the server in a RecyclerView and opens a chosen product's link
 * in Web3Activity. initData builds the adapter and its row binder, then calls loadProducts, which
 * replaces the shared products list and pushes it to the adapter. A tap goes through openProduct:
 * without a stored token it opens the phone pager; otherwise it reports the product and either
 * opens the link or, for a locked product, shows the unlock dialog. In that dialog an optional
 * rewarded video gates the unlock, appends the id to a per-phone stored list and reloads the list.
 */
package cn.calnolor.walkday.view

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.ItemAdapter
import app.ui.dialog.CenterDialog
import com.bumptech.glide.Glide
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.base.BaseActivity
import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.ChannelTool
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.ProductTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.loadRoundCornerImage
import cn.calnolor.walkday.tool.csj.RewardTool
import org.jetbrains.anko.startActivity
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class Products2Activity : BaseActivity() {

    override fun getLayoutId() : Int {
        return R.layout.activity_products2
    }

    /**
     * Product data source
     */
    var products: List<Product2Bean.DataBean> = ArrayList()

    /**
     * Product list adapter
     */
    private var productAdapter: ItemAdapter<Product2Bean.DataBean>? = null

    /**
     * The adapter starts on the initial empty products list and must exist before loadProducts
     * runs, because the load callback dereferences productAdapter with !!.
     */
    @SuppressLint("NewApi")
    override fun initData() {
        super.initData()

        // Initialize RecyclerView and setup its adapter
        productAdapter = ItemAdapter<Product2Bean.DataBean>(
            this,
            R.layout.item_product_new,
            products
        ) { view, pos, item ->
            val tvProductName = view.findViewById<TextView>(R.id.tv_product_name)
            val tvProductType1 = view.findViewById<TextView>(R.id.tv_product_type1)
            val tvProductType2 = view.findViewById<TextView>(R.id.tv_product_type2)
            val ivProductIcon = view.findViewById<ImageView>(R.id.iv_product_icon)
            val tvBtnUnlock = view.findViewById<TextView>(R.id.tv_btn_unlock)
            val tvProductRate = view.findViewById<TextView>(R.id.tv_product_rate)
            val tvProductAmount = view.findViewById<TextView>(R.id.tv_product_amount)
            val tvProductTime = view.findViewById<TextView>(R.id.tv_product_time)
            // Both tag views are hidden first so a reused row never keeps tags from an earlier
            // item; then at most two tags are shown, e.g. tags ["a"] shows only the first view.
            tvProductType1.setVisibility(View.GONE)
            tvProductType2.setVisibility(View.GONE)

            item.tags?.let {
                if (it.size > 0) {
                    tvProductType1?.visibility = View.VISIBLE
                    tvProductType1?.text = it[0]
                    if (it.size > 1) {
                        tvProductType2?.visibility = View.VISIBLE
                        tvProductType2?.text = it[1]
                    }
                }
            }

            tvProductName.text = item.name
            ivProductIcon.loadRoundCornerImage(item.icon)

            // An unlockable item shows the fixed gold-rate drawable instead of its icon; the icon
            // load started above is cleared first so it can't replace it when it completes. The
            // other branch reloads the real icon so a reused row never keeps that drawable.
            val locked = ProductTool {}.isLocked(item)
            tvBtnUnlock.isSelected = locked
            if (locked) {
                tvBtnUnlock.text = "立即解锁"
                Glide.with(ivProductIcon).clear(ivProductIcon)
                ivProductIcon.setImageResource(R.drawable.ic_gold_rate)
            }else{
                tvBtnUnlock.text = "去拿钱"
                ivProductIcon.loadRoundCornerImage(item.icon)
            }
            // toInt drops any fractional part before display, so 5000.9 would show as "5000".
            tvProductAmount.text = item.max_amount.toInt().toString()
            // The rate is shown with a percent sign appended, e.g. 1.5 becomes "1.5%".
            tvProductRate.text = item.rate.toString() + "%"
            tvProductTime.text = item.perid
            // The click always goes through openProduct, which checks the login state and lock
            // state again at tap time.
            view.clickWithTrigger {
                openProduct(item)
            }
        }

        RecyclerViewTool.setListAdapter(productAdapter, this, findViewById<RecyclerView>(R.id.rv_product_all))

        loadProducts()
    }

    /**
     * Load product list
     */
    fun loadProducts() {
        // The request carries the channel name, the stored phone (empty string if none), the
        // package name, the app version code and the fixed value 10.
        val channel = ChannelTool.getChannelName(MyApp.instance)

        val phone = SPUtils.getData("phone", "") as String

        RetrofitUtil.getRetrofitService()
            .getProductList(10, "cn.calnolor.walkday", channel, phone, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only a reply whose msg is "ok" is used; an empty data list leaves the adapter
                // showing its previous rows, and request errors are ignored.
                if (it.msg == "ok") {
                    products = it.data
                    if (products.size > 0) {
                        productAdapter!!.setItems(products)
                    }
                }
            },{

            })
    }

    /**
     * Acts as a login gate: a missing or empty token opens the phone pager and returns before any
     * report or navigation.
     */
    fun openProduct(bean: Product2Bean.DataBean) {
        val phone = SPUtils.getData("phone", "") as String
        val token = SPUtils.getData("token", "") as CharSequence?
        if (token.isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(this)
            return
        }
        // Every tap by a logged-in user is reported, whether or not the product is locked.
        reportUnlock(bean.id)
        val locked = ProductTool {}.isLocked(bean)
        if (locked) {
            showDialogUnlock(this, bean)
        } else {
            startActivity<Web3Activity>(
                Web3Activity.urlKey to bean.link,
                Web3Activity.titleKey to bean.name
            )
        }
    }


    /**
     * Sends the product id with the same channel, phone, package and version values as
     * loadProducts; the reply is not used.
     */
    fun reportUnlock(productId: Int) {
        val channel = ChannelTool.getChannelName(MyApp.instance)


        val phone = SPUtils.getData("phone", "") as String

        RetrofitUtil.getRetrofitService()
            .addPubUv(productId, "cn.calnolor.walkday", channel, phone, MyApp.instance.getVersionCode(MyApp.instance))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.msg == "ok") {
                }
            },{})
    }


    /**
     * 显示解锁弹框
     */
    fun showDialogUnlock(activity: Activity, bean: Product2Bean.DataBean) {
        // The builder lambda receives the dialog as bbb so its buttons can dismiss it; show is
        // called on the built dialog.
        CenterDialog(activity, R.layout.dialog_unlock) { bbb ->
            val tvCancel = bbb.findViewById<TextView>(R.id.tv_cancel)
            val tvBtnUnlockImmediate = bbb.findViewById<TextView>(R.id.tv_btn_unlock_immediate)

            tvCancel.clickWithTrigger {
                bbb.dismiss()
            }

            tvBtnUnlockImmediate.clickWithTrigger {
                // csj_switch defaults to 1, so the rewarded-video path is taken unless a different
                // value has been stored.
                val csjSwitch: Int = SPUtils.getData("csj_switch", 1, "key") as Int
                if (csjSwitch == 1) {
                    RewardTool.startReward(activity)
                    // The listener is registered right after the video is started and receives an
                    // int result.
                    RewardTool.setOnListener {
                        if (it != 1) return@setOnListener // only a video watched to the end unlocks
                        reportUnlock(bean.id)
                        SPUtils.putData("callback_status", 0)
                        // The stored key ends with the phone number, so the "#id#" list belongs to
                        // that phone; this id is appended to the ones unlocked before.
                        val unlockKey = "unlock_all_id${SPUtils.getData("phone", "")}"
                        // Example: a stored value "#3#" and product id 7 become "#3##7#", the id
                        // wrapped in # on both sides.
                        SPUtils.putData(unlockKey, SPUtils.getData(unlockKey, "", "key") + "#${bean.id}#", "key")
                        startActivity<Web3Activity>(
                            Web3Activity.urlKey to bean.link,
                            Web3Activity.titleKey to bean.name
                        )
                        // Reloading refetches the list so rows are rebound and their lock state is
                        // computed again after this unlock.
                        loadProducts()
                        bbb.dismiss()
                    }
                } else {
                    // With the switch off, the product is reported and opened directly, and
                    // nothing is added to the stored unlock list.
                    reportUnlock(bean.id)
                    startActivity<Web3Activity>(
                        Web3Activity.urlKey to bean.link,
                        Web3Activity.titleKey to bean.name
                    )
                    bbb.dismiss()
                }
            }
        }.show()
    }
}
