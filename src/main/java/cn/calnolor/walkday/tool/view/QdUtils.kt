/*
 * Drives the daily sign-in feature: it asks the server through RetrofitUtil for today's sign state
 * and the sign-day list, posts the sign-in, and binds the results to views, dialogs and a grid.
 * Each request runs on the IO scheduler and delivers on the Android main thread, so callbacks can
 * touch views directly. Failures mostly fall back to hiding the entry or doing nothing. Each
 * setView overload first checks the main_qiandao setting. When a token is stored, taps lead to the
 * web sign-in page, the sign dialog or the step page; without one they open the phone login flow.
 * The grid overload keeps signDays and adapter as object-wide state that later list responses
 * replace.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.QdBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.TimeTool
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.view.QDStepActivity
import cn.calnolor.walkday.view.WebActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import app.ui.dialog.CenterDialog
import app.ui.common.ItemAdapter

/**
 * A singleton, so signDays and adapter are shared by every caller. The latest grid setView call
 * decides which adapter later list responses update.
 */
object QdUtils {
    /**
     * The last sign-day list received by the grid setView. It starts empty and is replaced, not
     * merged, on each ok response.
     */
    var signDays:List<QdBean.DataBean> = ArrayList()
    /**
     * Assigned only by the grid setView before its request starts, so that request's response
     * handler always finds it initialised.
     */
    private lateinit var adapter : ItemAdapter<QdBean.DataBean>

    /**
     * Reports whether today is already signed: true only when isSign equals 1. On a request error
     * the callback is never called.
     */
    fun getDataDaily(result: (Boolean) -> Unit){
        RetrofitUtil.getRetrofitService().getDailyActivity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result(it.isSign == 1) }, {  })
    }

    /**
     * Fetches the sign-day list with the lst argument. It answers with the list when msg is ok and
     * the list holds at least one entry, and with null otherwise or on a request error. The try
     * also wraps the callback, so an exception thrown inside the callback leads to a further call
     * with null.
     */
    fun getDataList(data: (List<QdBean.DataBean>?) -> Unit){
        RetrofitUtil.getRetrofitService().getSignRed("lst")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ try { if (it.msg == "ok" && it.data != null && it.data?.size!! > 0){ data(it.data) }else{ data(null) } }catch (e: Exception){ data(null) } }, { data(null) })
    }

    /**
     * Posts the sign-in and calls result only when the response status is 0. Any other status, an
     * exception while reading it, or a request error leaves result uncalled.
     */
    fun signIn(result:() -> Unit){
        RetrofitUtil.getRetrofitService().signIn()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ try { if (it.status == 0){ result() } }catch (e: Exception){ } }, {  })
        // Started right after the sign-in request without waiting for it; its success or error is
        // ignored.
        RetrofitUtil.getRetrofitService().reportSpvuv()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({  }, {  })
    }

    /**
     * Controls a single entry view. It is hidden when today is already signed and shown when not
     * signed or when the check fails. For users with a token, a click opens the web sign-in page.
     */
    fun setView(view: View, activity: Activity){
        // With the feature off, nothing is changed, neither visibility nor the click handler, so
        // the view keeps the state the layout gave it.
        if (SPUtils.getData("main_qiandao",0,"key") as Int == 0){
            return
        }
        // Visibility is set asynchronously, so until the response arrives the view keeps its
        // current state.
        RetrofitUtil.getRetrofitService().getDailyActivity()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.isSign == 1){ view.visibility = View.GONE }else{ view.visibility = View.VISIBLE } }, { view.visibility = View.VISIBLE })
        view.clickWithTrigger{
            // A missing or empty token routes the tap to the phone login flow instead of the page.
            if ((SPUtils.getData("token","")).isNullOrEmpty()){
                GetPhoneTool().initPhonePager(activity)
            }else{
                // The URL is the stored main_qiandao_url with phone and token appended as query
                // parameters. For example, base, phone P and token T give base?phone=P&token=T.
                activity.startActivity<WebActivity>(
                    WebActivity.urlKey to
                            SPUtils.getData("main_qiandao_url","","key") as String + "?phone=" + (SPUtils.getData("phone","")) + "&token=" + (SPUtils.getData("token","")),
                    WebActivity.fullScreenKey to true,
                    WebActivity.hideBarKey to true
                )
            }

        }

    }

    /**
     * Reward dialog for coin amounts. Confirming posts the sign-in; result runs and the dialog
     * closes only after signIn reports success, so a failed sign-in leaves the dialog open. The
     * close image dismisses it without signing in.
     */
    fun showView2(activity: Activity, amount: String, result: () -> Unit){
        CenterDialog(activity, R.layout.view_qd_big3_dia){ bbb ->
            val imgClose = bbb.findViewById<ImageView>(R.id.img_close_view_qd_big3_dia)
            val tvMoney = bbb.findViewById<TextView>(R.id.tv_money_view_qd_big3_dia)
            val tvSure = bbb.findViewById<TextView>(R.id.tv_sure_view_qd_big3_dia)
            val fragment = bbb.findViewById<FeedFrameLayout>(R.id.frame_view_qd_big3_dia)
            // The feed frame is filled only when csj_switch reads 1; otherwise it stays empty.
            if (SPUtils.getData("csj_switch",1,"key") as Int == 1){
                FeedTool.setFeedRecycler(fragment, activity, 300, 200)
            }
            imgClose.clickWithTrigger{
                bbb.dismiss()
            }
            tvSure.clickWithTrigger{
                signIn{
                    result()
                    bbb.dismiss()
                }
            }

            // The amount is inserted as given, with no formatting; amount 50 shows +50金币.
            tvMoney.text = "+${amount}金币"
        }.show()
    }

    /**
     * Same layout and flow as showView2; only the unit text differs, showing the amount in yuan
     * instead of coins.
     */
    fun showView3(activity: Activity, amount: String, result: () -> Unit){
        CenterDialog(activity, R.layout.view_qd_big3_dia){ bbb ->
            val imgClose = bbb.findViewById<ImageView>(R.id.img_close_view_qd_big3_dia)
            val tvMoney = bbb.findViewById<TextView>(R.id.tv_money_view_qd_big3_dia)
            val tvSure = bbb.findViewById<TextView>(R.id.tv_sure_view_qd_big3_dia)
            val fragment = bbb.findViewById<FeedFrameLayout>(R.id.frame_view_qd_big3_dia)
            if (SPUtils.getData("csj_switch",1,"key") as Int == 1){
                FeedTool.setFeedRecycler(fragment, activity, 300, 200)
            }
            imgClose.clickWithTrigger{
                bbb.dismiss()
            }
            tvSure.clickWithTrigger{
                signIn{
                    result()
                    bbb.dismiss()
                }
            }
            // For example, amount 0.3 shows +0.3元.
            tvMoney.text = "+${amount}元"
        }.show()
    }

    /**
     * Sign dialog entry. When the feature is on, a tap on textView opens a dialog listing up to
     * seven sign days, the count of signed ones, and a button leading to the step page for the
     * first unsigned day.
     */
    fun setView(linearLayout: LinearLayout, textView: TextView, activity: Activity){
        // Unlike the single-view overload, the off state actively hides the container and attaches
        // no click handler.
        if (SPUtils.getData("main_qiandao",0,"key") as Int == 0){
            linearLayout.visibility = View.GONE
            return
        }
        linearLayout.visibility = View.VISIBLE

        textView.clickWithTrigger{
            if ((SPUtils.getData("token","")).isNullOrEmpty()){
                GetPhoneTool().initPhonePager(activity)
            }else{
                // The list request starts from the dialog's setup block, so its views are filled
                // only when the response arrives on the main thread. A null answer closes the
                // dialog and also hides the entry container.
                CenterDialog(activity, R.layout.dia_sign_layout_big3){ it1 ->
                    getDataList{
                        if (it == null){
                            it1.dismiss()
                            linearLayout.visibility = View.GONE
                            return@getDataList
                        }
                        val imgClose = it1.findViewById<ImageView>(R.id.img_close_dia_sign_big3)
                        val imgGet = it1.findViewById<ImageView>(R.id.img_get_dia_show_big3)

                        imgClose.clickWithTrigger{
                            it1.dismiss()
                        }

                        val tvDays = it1.findViewById<TextView>(R.id.tv_days_dia_sign_big3)
                        // The first unsigned entry in list order; the get button takes the reward
                        // for the step page from it.
                        var bean: QdBean.DataBean?= null
                        // Counts every entry among the first seven whose is_sign is not 0, whether
                        // or not they are adjacent. For example, is_sign values 1, 1, 0, 1 give 3.
                        var sDays = 0
                        // getDataList answers null for an empty list, so this check always passes
                        // here. Each block below binds list index n to a fixed slot of views. With
                        // fewer entries, the later slots stay as the layout defines them, and
                        // entries past the seventh are ignored.
                        if (it.size > 0){
                            val imgChoose01 = it1.findViewById<ImageView>(R.id.img_day1_select_item_sign_qd_big3)
                            val imgEnve01 = it1.findViewById<ImageView>(R.id.img_envelop_status_select_item_sign_qd_big1)
                            val tvAward01 = it1.findViewById<TextView>(R.id.tv_sign_award_select_item_sign_qd_big1)
                            val beanTemp = it[0]
                            // Any non-zero is_sign counts as signed. A signed day shows its check
                            // image; the first unsigned day becomes bean.
                            val isSignTemp01 = beanTemp.is_sign != 0
                            if (isSignTemp01 ){
                                sDays += 1
                                imgChoose01.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp
                            }
                            // Entries whose note contains 红包 are red envelopes: the envelope image
                            // is marked selected and the award shows in yuan. All other entries
                            // are coin awards.
                            imgEnve01.isSelected = beanTemp.note.contains("红包")

                            if (beanTemp.note.contains("红包")){
                                // Red-envelope amounts are shown as received; for example, 0.30
                                // gives +0.30元.
                                tvAward01.text = "+" + beanTemp.envelop_money + "元"
                            }else{
                                // Coin amounts are truncated to whole numbers: 50.0 gives 50金币 and
                                // 12.9 gives 12金币. A value that does not parse throws, and
                                // getDataList's try then calls this block again with null, which
                                // closes the dialog.
                                tvAward01.text = beanTemp.envelop_money.toDouble().toInt().toString() + "金币"
                            }
                        }

                        // The second slot follows the same rules as the first, using list index 1;
                        // the slots after it repeat the pattern.
                        if (it.size > 1){
                            val imgChoose02 = it1.findViewById<ImageView>(R.id.img_day2_select_item_sign_qd_big3)
                            val imgEnve02 = it1.findViewById<ImageView>(R.id.img_envelop_status_select_item_sign_qd_big2)
                            val tvAward02 = it1.findViewById<TextView>(R.id.tv_sign_award_select_item_sign_qd_big2)
                            val beanTemp = it[1]
                            val isSignTemp02 = beanTemp.is_sign != 0
                            if (isSignTemp02 ){
                                sDays += 1
                                imgChoose02.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp
                            }
                            imgEnve02.isSelected = beanTemp.note.contains("红包")

                            if (beanTemp.note.contains("红包")){
                                tvAward02.text = "+" + beanTemp.envelop_money + "元"
                            }else{
                                tvAward02.text = beanTemp.envelop_money.toDouble().toInt().toString() + "金币"
                            }
                        }
                        if (it.size > 2){
                            val imgChoose03 = it1.findViewById<ImageView>(R.id.img_day3_select_item_sign_qd_big3)
                            val imgEnve03 = it1.findViewById<ImageView>(R.id.img_envelop_status_select_item_sign_qd_big3)
                            val tvAward03 = it1.findViewById<TextView>(R.id.tv_sign_award_select_item_sign_qd_big3)
                            val beanTemp = it[2]
                            val isSignTemp03 = beanTemp.is_sign != 0
                            if (isSignTemp03 ){
                                sDays += 1
                                imgChoose03.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp
                            }
                            imgEnve03.isSelected = beanTemp.note.contains("红包")

                            if (beanTemp.note.contains("红包")){
                                tvAward03.text = "+" + beanTemp.envelop_money + "元"
                            }else{
                                tvAward03.text = beanTemp.envelop_money.toDouble().toInt().toString() + "金币"
                            }
                        }

                        if (it.size > 3){
                            val imgChoose04 = it1.findViewById<ImageView>(R.id.img_day4_select_item_sign_qd_big3)
                            val imgEnve04 = it1.findViewById<ImageView>(R.id.img_envelop_status_select_item_sign_qd_big4)
                            val tvAward04 = it1.findViewById<TextView>(R.id.tv_sign_award_select_item_sign_qd_big4)
                            val beanTemp = it[3]
                            val isSignTemp04 = beanTemp.is_sign != 0
                            if (isSignTemp04 ){
                                sDays += 1
                                imgChoose04.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp
                            }
                            imgEnve04.isSelected = beanTemp.note.contains("红包")

                            if (beanTemp.note.contains("红包")){
                                tvAward04.text = "+" + beanTemp.envelop_money + "元"
                            }else{
                                tvAward04.text = beanTemp.envelop_money.toDouble().toInt().toString() + "金币"
                            }
                        }

                        if (it.size > 4){
                            val imgChoose05 = it1.findViewById<ImageView>(R.id.img_day5_select_item_sign_qd_big3)
                            val imgEnve05 = it1.findViewById<ImageView>(R.id.img_envelop_status_select_item_sign_qd_big5)
                            val tvAward05 = it1.findViewById<TextView>(R.id.tv_sign_award_select_item_sign_qd_big5)
                            val beanTemp = it[4]
                            val isSignTemp05 = beanTemp.is_sign != 0
                            if (isSignTemp05){
                                sDays += 1
                                imgChoose05.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp
                            }
                            imgEnve05.isSelected = beanTemp.note.contains("红包")

                            if (beanTemp.note.contains("红包")){
                                tvAward05.text = "+" + beanTemp.envelop_money + "元"
                            }else{
                                tvAward05.text = beanTemp.envelop_money.toDouble().toInt().toString() + "金币"
                            }
                        }
                        if (it.size > 5){

                            val imgChoose06 = it1.findViewById<ImageView>(R.id.img_day6_select_item_sign_qd_big3)
                            val imgEnve06 = it1.findViewById<ImageView>(R.id.img_envelop_status_select_item_sign_qd_big6)
                            val tvAward06 = it1.findViewById<TextView>(R.id.tv_sign_award_select_item_sign_qd_big6)
                            val beanTemp = it[5]
                            val isSignTemp06 = beanTemp.is_sign != 0
                            if (isSignTemp06 ){
                                sDays += 1
                                imgChoose06.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp
                            }
                            imgEnve06.isSelected = beanTemp.note.contains("红包")

                            if (beanTemp.note.contains("红包")){
                                tvAward06.text = "+" + beanTemp.envelop_money + "元"
                            }else{
                                tvAward06.text = beanTemp.envelop_money.toDouble().toInt().toString() +"金币"
                            }
                        }
                        // The seventh slot only updates its check image, the signed count and
                        // bean; it sets no award text.
                        if (it.size > 6){
                            val imgChoose07 = it1.findViewById<ImageView>(R.id.img_day7_select_item_sign_qd_big3)
                            val imgEnve07 = it1.findViewById<ImageView>(R.id.img_day7_select_item_sign_qd_big3)
                            val beanTemp = it[6]
                            val isSignTemp07 = beanTemp.is_sign != 0
                            if (isSignTemp07){
                                sDays += 1
                                imgChoose07.visibility = View.VISIBLE
                            }else{
                                if (bean == null) bean = beanTemp

                            }
                        }
                        // Today's sign state is fetched again on tap instead of using the list.
                        // Only when the user has not signed does this open the step page, passing
                        // the reward as a Double for red-envelope entries and as an integer for coin
                        // entries.
                        imgGet.clickWithTrigger{
                            getDataDaily{isSign ->
                                if (!isSign){
                                    if (bean!!.note.contains("红包")){
                                        activity.startActivity<QDStepActivity>(
                                            QDStepActivity.moneyKey to bean!!.envelop_money.toDouble(),
                                        )
                                    }else{
                                        activity.startActivity<QDStepActivity>(
                                            QDStepActivity.coinKey to bean!!.envelop_money.toDouble().toInt(),
                                        )
                                    }
                                }else{
                                    Toast.makeText(activity,"今日已签到", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // The dialog closes right on tap, before the daily check returns. The
                            // step page or the already-signed toast appears afterwards, and
                            // nothing appears if that check fails.
                            it1.dismiss()
                        }
                        // Set after all slots are bound; for example, three signed entries give
                        // 已经连续签到 3 天.
                        tvDays.text = "已经连续签到 $sDays 天"
                    }

                }.show()
            }
        }
    }

    /**
     * Binds the sign-day list to a grid through ItemAdapter and wires textView_go to the web
     * sign-in page. It then loads the list and shows linearLayout only when the server answers ok.
     * The adapter is built with the current signDays and refreshed with setItems once the response
     * arrives.
     */
    fun setView(linearLayout: LinearLayout, textView: TextView, recyclerView: RecyclerView,activity: Activity,textView_go: TextView){
        // With the feature off, it returns before binding anything, leaving linearLayout, the grid
        // and both text views untouched.
        if (SPUtils.getData("main_qiandao",0,"key") as Int == 0){
            return
        }
        // Shared by the row binder and the row click handlers. It starts at 0 and changes only
        // while signed rows are bound, so a click reads the value left by the latest bind pass.
        var lastSignedDay = 0
        textView_go.clickWithTrigger{
            if ((SPUtils.getData("token","")).isNullOrEmpty()){
                GetPhoneTool().initPhonePager(activity)
            }else{
                activity.startActivity<WebActivity>(
                    WebActivity.urlKey to
                            SPUtils.getData("main_qiandao_url","","key") as String + "?phone=" + (SPUtils.getData("phone","")) + "&token=" + (SPUtils.getData("token","")),
                    WebActivity.fullScreenKey to true,
                    WebActivity.hideBarKey to true
                )
            }

        }
        var bean: QdBean.DataBean?= null
        // The row binder, called for each row with the row view, its position and its entry.
        adapter = ItemAdapter(activity,R.layout.item_sign_qd,signDays){
                item,position1,data ->
            val textView_6 = item.findViewById<View>(R.id.textView_item_sign_qds2) as TextView
            val imageView_red_envelope = item.findViewById<View>(R.id.imageView_red_envelope_is_can_get_item_sign_qds2) as ImageView
            val imageView_1_6 = item.findViewById<View>(R.id.imageView_item_sign_qds2_bg_1_6) as ImageView
            val imageView_7 = item.findViewById<View>(R.id.imageView_item_sign_qds2_bg_7) as ImageView

            // The row with sort 1 hides imageView_1_6, and the row with sort 7 hides imageView_7;
            // every other row shows both images.
            imageView_1_6.visibility = if (data.sort == "1"){ View.INVISIBLE }else{ View.VISIBLE }
            imageView_7.visibility = if (data.sort == "7"){ View.INVISIBLE }else{ View.VISIBLE }

            textView_6.text = "第${data.sort}天"
            // The day label is drawn selected only when is_sign is exactly 1. Rows with 0 take the
            // can-get branch, and any other value falls to the already-got branch.
            textView_6.isSelected = data.is_sign == 1
            if (data.is_sign == 0){
                imageView_red_envelope.apply {
                    // An unsigned row shows the red-envelope image for 红包 entries and the gold
                    // image for coin entries.
                    if (data.note.contains("红包")){
                        setImageResource(R.mipmap.redevelop_can_get)
                    }else{
                        setImageResource(R.mipmap.gold)
                    }
                }
                if (bean != null)bean = null
                item.clickWithTrigger{
                    if (lastSignedDay == position1){
                        // Opens the same web page as textView_go, using the same URL built from
                        // the stored settings.
                        activity.startActivity<WebActivity>(
                            WebActivity.urlKey to
                                    SPUtils.getData("main_qiandao_url","","key") as String + "?phone=" + (SPUtils.getData("phone","")) + "&token=" + (SPUtils.getData("token","")),
                            WebActivity.fullScreenKey to true,
                            WebActivity.hideBarKey to true
                        )
                    }

                }
            }else{
                imageView_red_envelope.setImageResource(R.mipmap.redevelop_already_get)
                // lastSignedDay follows the bind order. After the pass it holds the sort of the last signed
                // day bound, and a tap on an unsigned row starts the sign-in page only when that
                // row's position equals lastSignedDay. Example: days 1 and 2 signed gives lastSignedDay = 2, so only
                // position 2, the third day, responds.
                lastSignedDay = data.sort.toInt() //当前已经连续签到天数
                // Each signed row overwrites this text, so it ends with the value from the last
                // signed row bound. Sort 1 gives 2天, sort 3 gives 0天, and a sort above 3 gives a
                // negative number.
                textView.text = "${3 - data.sort.toInt()}天" //距离连续签到至差多少天
                val date2Time = System.currentTimeMillis().toString()
                val daysTime = TimeTool().timestampToTime(date2Time,"yyyyMMdd")
                if (data.signDate == daysTime){ //今天是否已签到
                    bean = data
                }
            }

        }
        // Attaches the adapter to recyclerView through RecyclerViewTool, with 7 as the last
        // argument, before the list arrives. Until then the grid shows whatever signDays already
        // holds.
        RecyclerViewTool.setGridAdapter(adapter,activity,recyclerView, 7)
        // A non-ok msg or a request error hides linearLayout, and the rows keep their previous
        // items.
        RetrofitUtil.getRetrofitService().getSignRed("lst")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.msg == "ok"){ linearLayout.visibility = View.VISIBLE
                // The new list is stored in the shared signDays before it is handed to the
                // adapter, so a later grid starts from it.
                signDays = it.data!!
                adapter.setItems(signDays)
            }else{
                linearLayout.visibility = View.GONE
            } }, { linearLayout.visibility = View.GONE })
    }
}
