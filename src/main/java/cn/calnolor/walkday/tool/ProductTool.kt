/*
 * Shows product and exit dialogs from a product list the class fetches from the server, and
 * reports product opens. displayExit and displayProduct call getData: types 2 to 6 then open the
 * four-item exit dialog (displayExit2), any other type except 1 opens the one-product dialog
 * (displayExit3), and type 1 only refreshes the list. Both list and adapter are shared by every
 * dialog and request, so a response feeds whichever adapter was assigned last. Banner and feed ads
 * load only when the stored csj_switch value is 1, which is also its default. The exit dialogs
 * hand the chosen type back through onContinue.
 */
package cn.calnolor.walkday.tool

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.Bean
import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.bean.ProductBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.view.MainActivity
import cn.calnolor.walkday.view.ProductsActivity
import cn.calnolor.walkday.view.Web3Activity
import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.startActivity
import kotlin.random.Random
import app.ui.dialog.CenterDialog
import app.ui.common.ItemAdapter

/**
 * Dialogs that show products from the shared list. onContinue is called with the dialog type when the
 * user chooses to go on exiting or deregistering.
 */
class ProductTool(val onContinue:(type:Int)->Unit) {
    /**
     * Replaced outright, not copied into, when the server sends fewer than five items, so a view
     * holding the old reference keeps the old contents until setItems is called.
     */
    var list: MutableList<ProductBean.DataBean> = ArrayList()
    /**
     * Assigned by displayProduct and displayProduct4; stays null until one of them runs, and
     * getData or getData4 skip the refresh while it is null.
     */
    private var adapter: ItemAdapter<ProductBean.DataBean>? = null

    //退出插屏
    fun displayExit(type: Int, activity: Activity){
        // The dialog only opens after the request succeeds with a non-empty list; type 1 only
        // refreshes the list and adapter.
        getData(type,activity)
    }

    /**
     * Called from getData after the list is filled, with type 2 to 6.
     */
    fun displayExit2(type:Int,activity:Activity){
        CenterDialog(activity, R.layout.dialog_exit2){ dialog ->
            val feedContainer = dialog.findViewById<FeedFrameLayout>(R.id.feedExpress)
            val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
            val tvTip = dialog.findViewById<TextView>(R.id.tv_tip)
            val tvLeft = dialog.findViewById<TextView>(R.id.tv_left)
            val ivP1 = dialog.findViewById<ImageView>(R.id.iv_p1)
            val ivP2 = dialog.findViewById<ImageView>(R.id.iv_p2)
            val ivP3 = dialog.findViewById<ImageView>(R.id.iv_p3)
            var type2 = 0

            val llLeft = dialog.findViewById<LinearLayout>(R.id.ll_left)
            val stickerContainer = dialog.findViewById<FrameLayout>(R.id.fl_banner)
            // Reads the stored ad switch with a default of 1, so ads load unless the value was
            // saved as something else.
            val csjSwitch = SPUtils.getData("csj_switch",1,"key")
            if(csjSwitch==1){
                BannerTool2.setBanner(stickerContainer, activity,300,60)
                FeedTool.setFeedRecycler(feedContainer, activity,300,300)
            }
            // The selected images mark videos already watched, and the tip gives the remaining
            // count: type 5 selects ivP1 and asks for 2 more of 3, type 3 selects ivP1 and hides
            // ivP3, asking for 1 more of 2. Any type outside 2 to 6 keeps the layout's own text.
            if(type==2){
                ivP3.visibility = View.GONE
                tvLeft.text = "继续退出"
                tvTip.text = "看2个完整视频即可退出"
            }else if(type==3){
                ivP1.isSelected = true
                ivP3.visibility = View.GONE
                tvLeft.text = "继续退出"
                tvTip.text = "看1个完整视频即可退出"
            }else if(type==4){
                tvLeft.text = "继续注销"
                tvTip.text = "看3个完整视频即可退出"
            }else if(type==5){
                ivP1.isSelected = true
                tvLeft.text = "继续注销"
                tvTip.text = "看2个完整视频即可退出"
            }else if(type==6){
                ivP1.isSelected = true
                ivP2.isSelected = true
                tvLeft.text = "继续注销"
                tvTip.text = "看1个完整视频即可退出"
            }
            ivClose.clickWithTrigger {//关闭
                dialog.dismiss()
            }
            // Dismisses before onContinue, so the callback runs with this dialog already closing.
            llLeft.clickWithTrigger {//继续
                type2 = 1
                dialog.dismiss()
                onContinue(type)
            }

            val llRight = dialog.findViewById<LinearLayout>(R.id.ll_right)
            llRight.clickWithTrigger {
                type2 = 1
                // The main_flzx value only chooses the MainActivity item: 0 when it is null or
                // empty, 1 otherwise.
                val flzxUrl = SPUtils.getData("main_flzx","","key")
                if(flzxUrl.isNullOrEmpty()){
                    activity.startActivity<MainActivity>(MainActivity.itemKey to 0)
                }else{
                    activity.startActivity<MainActivity>(MainActivity.itemKey to 1)
                }
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Called from getData for any type outside 1 to 6 once the list is non-empty.
     */
    fun displayExit3(type: Int, activity: Activity){
        CenterDialog(activity, R.layout.dialog_exit3){dialog ->
            val iv = dialog.findViewById<ImageView>(R.id.iv)
            val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
            val tvIntroduce = dialog.findViewById<TextView>(R.id.tv_slogin)
            val tvClose = dialog.findViewById<TextView>(R.id.tv_exit)
            val tvGo = dialog.findViewById<TextView>(R.id.tv_go)
            val bannerContainer = dialog.findViewById<FrameLayout>(R.id.fl_dialog_banner)
            // Stays a default DataBean when the list is empty, so the views keep their layout
            // content and the click handlers use the default's id, url and title.
            var bean:ProductBean.DataBean = ProductBean.DataBean()
            if(list.size>0){
                bean = list[Random.nextInt(list.size)]//随机取一个产品
                tvTitle.text = bean.title
                tvIntroduce.text = bean.introduce
                val ih = bean.img
                iv.loadRoundCornerImage(ih)
            }

            // Reports the open, then opens the product page in Web3Activity.
            tvGo.clickWithTrigger {
                postUV(bean.id)//打开web3activity时增加uv
                // From any other activity, ProductsActivity is started before the product page.
                if(activity !is Web3Activity){
                    activity.startActivity<ProductsActivity>()
                }
                activity.startActivity<Web3Activity>(Web3Activity.urlKey to bean.url, Web3Activity.titleKey to bean.title)
                // When already inside Web3Activity, that instance finishes after the new one is
                // launched.
                if(activity is Web3Activity){//这种情况在退出时在关闭
                    activity.finish()
                }
                dialog.dismiss()
            }
            // Here onContinue runs before dismiss, the opposite order from displayExit2.
            tvClose.clickWithTrigger {
                onContinue(type)
                dialog.dismiss()
            }
            val csjSwitch = SPUtils.getData("csj_switch",1,"key")
            if(csjSwitch==1){
                bannerContainer.visibility = View.VISIBLE
                BannerTool2.setBanner(bannerContainer,activity,300,60)
            }

        }.show()
    }

    //产品推荐主页弹窗
    fun displayProduct(activity: Activity){
        CenterDialog(activity, R.layout.dialog_product){dialog->
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler)
            val tvQd = dialog.findViewById<TextView>(R.id.tv_qd)
            val tvClose = dialog.findViewById<TextView>(R.id.tv_close)
            val bannerContainer = dialog.findViewById<FrameLayout>(R.id.fl_dialog_banner)
            // Banner here is 300 by 80, taller than the 300 by 60 used in the exit dialogs.
            val csjSwitch = SPUtils.getData("csj_switch",1,"key")
            if(csjSwitch==1){
                bannerContainer.visibility = View.VISIBLE
                BannerTool2.setBanner(bannerContainer,activity,300,80)
            }

            tvClose.clickWithTrigger {
                dialog.dismiss()
            }
            tvQd.clickWithTrigger {
                activity.startActivity<ProductsActivity>()
                dialog.dismiss()
            }
            //请求产品列表
            getData(1,activity)
            // Built from the current list right away; the request above delivers its result
            // through the main thread later, after this assignment, so its setItems call reaches
            // this adapter.
            adapter = ItemAdapter(activity, R.layout.item_product,list) { viewHolder, _, item ->
                val tvTitle = viewHolder.findViewById<TextView>(R.id.tv_title)
                val tvDes = viewHolder.findViewById<TextView>(R.id.tv_des)
                val iv = viewHolder.findViewById<ImageView>(R.id.iv)
                tvTitle.text = item.title
                tvDes.text = item.introduce
                val ih = item.img
                iv.loadRoundCornerImage(ih)
                // Each row reports its own product id and opens its url, then closes the dialog.
                viewHolder.clickWithTrigger {
                    postUV(item.id)//打开web3activity时增加uv
                    activity.startActivity<Web3Activity>(Web3Activity.urlKey to item.url, Web3Activity.titleKey to item.title)
                    dialog.dismiss()
                }
            }
            RecyclerViewTool.setListAdapter(adapter,activity,recyclerView)
        }.show()
    }

    //产品推荐主页弹窗4个
    fun displayProduct4(activity: Activity){
        // Same rows as displayProduct but without ads or a button to the full product page.
        CenterDialog(activity, R.layout.dialog_product2){dialog->
            val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycler)
            val iv = dialog.findViewById<ImageView>(R.id.iv_close)

            iv.clickWithTrigger {
                dialog.dismiss()
            }
            adapter = ItemAdapter(activity, R.layout.item_product,list) { viewHolder, _, item ->
                val tvTitle = viewHolder.findViewById<TextView>(R.id.tv_title)
                val tvDes = viewHolder.findViewById<TextView>(R.id.tv_des)
                val iv = viewHolder.findViewById<ImageView>(R.id.iv)
                tvTitle.text = item.title
                tvDes.text = item.introduce
                val ih = item.img
                iv.loadRoundCornerImage(ih)
                viewHolder.clickWithTrigger {
                    postUV(item.id)//打开web3activity时增加uv
                    activity.startActivity<Web3Activity>(Web3Activity.urlKey to item.url, Web3Activity.titleKey to item.title)
                    dialog.dismiss()
                }
            }
            RecyclerViewTool.setListAdapter(adapter,activity,recyclerView)
        }.show()
        // Requested after show(), so the dialog first appears with whatever the list already
        // holds.
        getData4()
    }



    /**
     * The request sends the fixed package name, the channel name and the app version code; a reply
     * whose msg is not ok changes nothing.
     */
    fun getData(type:Int,activity: Activity){
        val context = MyApp.instance
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        val packageName = "cn.calnolor.walkday"
        val versionCode = context.getVersionCode(context)

        RetrofitUtil.getRetrofitService().getOwnProducts(packageName,channelName,versionCode)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({bb->
                if(bb.msg=="ok"){
                    // With 5 or more items, the first four replace what the list held. With
                    // fewer, the server list replaces it whole, so 3 items gives 3 rows.
                    if(type==1){
                        val dataList = bb.data
                        if(dataList!=null&&dataList.size>=5){
                            list.clear()
                            list.add(dataList[0])
                            list.add(dataList[1])
                            list.add(dataList[2])
                            list.add(dataList[3])
                        }else{
                            list = dataList
                        }
                        adapter?.setItems(list)
                    }else if(type in 2..6){//退出弹窗4个
                        list = bb.data
                        if(list.size>0){
                            displayExit2(type,activity)
                        }
                    }else{//退出弹窗1个
                        // Every other type, including 0 or 7, takes the whole list and opens the
                        // one-product dialog.
                        list = bb.data
                        if(list.size>0){
                            displayExit3(type,activity)
                        }
                    }
                }
            },GetDataErrorHandler.instance)
    }
    /**
     * Its accept does nothing, so a failed request leaves the list as it was and opens no dialog.
     */
    private class GetDataErrorHandler<in T>:Consumer<Throwable>{
        override fun accept(t: Throwable) {

        }
        companion object{
            /**
             * One shared instance, created on first use under a lock.
             */
            val instance by lazy (mode= LazyThreadSafetyMode.SYNCHRONIZED){
                GetDataErrorHandler<Any>()
            }
        }
    }


    /**
     * Does the same request and trimming as getData with type 1, without needing an activity or
     * type.
     */
    fun getData4(){
        val context = MyApp.instance
        val channelName = ChannelTool.getChannelName(MyApp.instance)
        val packageName = "cn.calnolor.walkday"
        val versionCode = context.getVersionCode(context)

        RetrofitUtil.getRetrofitService().getOwnProducts(packageName,channelName,versionCode)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({bb->
                if(bb.msg=="ok"){
                    val dataList = bb.data
                    // Same trimming as type 1. For example, 7 products give items 0 to 3, while 4
                    // products replaces the list.
                    if(dataList!=null&&dataList.size>=5){
                        list.clear()
                        list.add(dataList[0])
                        list.add(dataList[1])
                        list.add(dataList[2])
                        list.add(dataList[3])
                    }else{
                        list = dataList
                    }
                    adapter?.setItems(list)
                }
            },GetData4ErrorHandler.instance)
    }
    private class GetData4ErrorHandler<in T>:Consumer<Throwable>{
        override fun accept(t: Throwable) { }
        companion object{
            val instance by lazy (mode= LazyThreadSafetyMode.SYNCHRONIZED){
                GetData4ErrorHandler<Any>()
            }
        }
    }

    /**
     * A product is locked only when is_lock is 1 and its id is absent from the unlock list saved
     * for the stored phone value.
     */
    fun isLocked(bean:Product2Bean.DataBean):Boolean{
        val phone = SPUtils.getData("phone","")
        // The key joins unlock_all_id with the phone value, so each phone has its own list of
        // unlocked ids.
        val unlockAllId = SPUtils.getData("unlock_all_id$phone","","key")
        return if(bean.is_lock==1){//首先是加锁了
            // Ids are matched with # on both sides so one id cannot match part of another: with
            // "#3#12#", id 12 is unlocked, while a locked id 1 stays locked.
            if(unlockAllId.contains("#${bean.id}#")){//然后看列表是否含有此id
                false
            }else{
                true
            }
        }else{
            false
        }
    }

    /**
     * Sends the label uv with the product id as text; both the result and any error are dropped by
     * empty consumers.
     */
    fun postUV(id:Int){
        RetrofitUtil.getRetrofitService().reportOwnUv("uv",id.toString())
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(PostUvResultConsumer.instance,PostUvErrorConsumer.instance)
    }
    /**
     * Receives the reply to postUV and does nothing with it; like the others, one instance is
     * shared.
     */
    private class PostUvResultConsumer<in T> :Consumer<Bean> {
        override fun accept(t: Bean) { }
        companion object{
            val instance by lazy (mode= LazyThreadSafetyMode.SYNCHRONIZED){
                PostUvResultConsumer<Any>()
            }
        }
    }
    private class PostUvErrorConsumer<in T> :Consumer<Throwable> {
        override fun accept(t: Throwable) { }
        companion object{
            val instance by lazy (mode= LazyThreadSafetyMode.SYNCHRONIZED){
                PostUvErrorConsumer<Any>()
            }
        }
    }

    /**
     * Counts down six seconds in one-second ticks on the given view, then hides the view and runs
     * init.
     */
    fun startTime(tv: TextView, init:()->Unit){
        val totalTime: Long = 6*1000 //毫秒
        val countDownTimer = object : CountDownTimer(totalTime, 1000) {
            //倒计时结束执行方法
            override fun onFinish() {
                tv.visibility = View.GONE
                init.invoke()
            }
            //倒计时实时变化操作
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 5999 ms left shows 5 and the last ticks can
                // show 0.
                val s = millisUntilFinished / 1000 //转s
                tv.text = "($s"+ "s后自动领取)" //修改计时器时间

            }
        }
        //启动计时器
        countDownTimer.start()
    }
}
