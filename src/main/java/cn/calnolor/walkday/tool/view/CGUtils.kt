/*
 * Shows the gate-challenge reward entry points: a floating icon added to a RelativeLayout, and a
 * grid of gates in a RecyclerView. Both are built from the list returned by getGateRed("gen"), and
 * both are removed or hidden when the "csj_switch" preference is not 1. Tapping the current gate
 * opens the phone login pager if no token is stored. Otherwise it calls subUV and then showDialog,
 * whose dialogKind decides whether the dialog starts CGActivity, offers a doubled reward, or only
 * acknowledges the prize. The object keeps lastIcon and gates across calls, so later setView calls
 * depend on what earlier ones stored.
 */
package cn.calnolor.walkday.tool.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.net.AuthAwareObserver

import app.ui.common.ItemAdapter
import app.ui.dialog.FullWidthDialog

import cn.calnolor.walkday.R
import cn.calnolor.walkday.app.MyApp
import cn.calnolor.walkday.bean.Bean
import cn.calnolor.walkday.bean.CGBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.Mp3Utils
import cn.calnolor.walkday.tool.RecyclerViewTool
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.dp2px
import cn.calnolor.walkday.tool.getDoubleString
import cn.calnolor.walkday.tool.csj.BannerTool2
import cn.calnolor.walkday.tool.csj.FeedTool
import cn.calnolor.walkday.tool.csj.RewardTool
import cn.calnolor.walkday.view.CGActivity

import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.internals.AnkoInternals

/**
 * lastIcon keeps a View, and through it the View's Activity, inside a process-wide object; the
 * annotation suppresses the lint warning for that.
 */
@SuppressLint("StaticFieldLeak")
object CGUtils {

    /**
     * Icon added by the most recent RelativeLayout setView call. The next call, or a call made
     * while the switch is off, removes it from the layout passed in.
     */
    private var lastIcon: ImageView? = null


    /**
     * Last gate list received with msg "ok" by the grid setView; it starts empty. If it is
     * non-empty when the grid is built, the first binding skips the float animation.
     */
    var gates: List<CGBean.DataBean> = ArrayList()

    /**
     * Starts an endless ObjectAnimator on scaleX between the two given values, taking 1500 ms per
     * cycle.
     */
    private fun floatAnim(view: View) {
        val animator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1f)
        animator.duration = 1500
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
    }


    /**
     * Sends getGateRed with action "get", the given kind and the id as a string. The request runs
     * on the io scheduler and delivers on the main thread. Both callbacks only call toString, so
     * the response changes nothing here. showDialog passes kind "" for dialogKind 2 and "d" for
     * dialogKind 3.
     */
    fun getJb( id:Int,kind:String) {
        RetrofitUtil.getRetrofitService().getGateRed("get",kind,id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AuthAwareObserver<CGBean>({ baseBaen ->
                    baseBaen.toString()
                }, { e ->
                    e.toString()
                }))
    }

    fun setView(viewLL: RelativeLayout, activity: Activity){
        // The preference is read with default 1 and cast to Int. Any other value removes the
        // previous icon and returns before any view is built or request is sent.
        if((SPUtils.getData("csj_switch", 1,"key") as Int) != 1){
            lastIcon?.let { viewLL.removeView(it) }
            return
        }

        // Builds a 60×60 dp icon with 12 dp padding, placed 280 dp from the left and 70 dp from
        // the top of the RelativeLayout.
        val imageView = ImageView(activity)
        imageView.setBackgroundResource(R.mipmap.ic_square)
        val ppx = activity.dp2px(12)
        imageView.setPadding(ppx, ppx, ppx, ppx)
        imageView.setImageResource(R.mipmap.ic_cai)
        val layoutParams2 = RelativeLayout.LayoutParams(activity.dp2px(60), activity.dp2px(60))
        layoutParams2.setMargins(activity.dp2px(280), activity.dp2px(70), 0, 0)
        imageView.layoutParams = layoutParams2
        viewLL.addView(imageView)
        AnimatorUtils().floatAnim(imageView, 1)

        // The new icon is added before the old one is removed. lastIcon is then replaced, so the
        // next call can remove this one.
        if (lastIcon!=null){
            viewLL.removeView(lastIcon)
        }
        lastIcon = imageView

        // The icon is already on screen and visible while this request runs. The callback decides
        // whether it stays visible.
        RetrofitUtil.getRetrofitService().getGateRed("gen","","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AuthAwareObserver<CGBean>(success@{ baseBaen ->
                    if (baseBaen.msg == "ok"){
                        // Picks the first entry whose status is not 1, since status 1 is drawn as
                        // finished in the grid. An empty list, or one where every entry has status
                        // 1, leaves bean null and hides the icon.
                        var  bean: CGBean.DataBean? =null
                        for (cc in baseBaen.data) {
                            if(cc.status !=1){
                                bean = cc
                                break
                            }
                        }

                        if (bean ==null){
                            imageView.visibility =View.GONE
                            return@success
                        }
                        imageView.visibility =View.VISIBLE

                        // Maps status to a dialog kind: status 2 gives 1, and status 1 with
                        // isdouble 1 gives 2. Because the loop only picks entries whose status is
                        // not 1, this icon always opens the dialog with dialogKind 1.
                        var aa =1
                        if(bean.status ==2){
                            aa =1
                        }else if(bean.status ==1 && bean.isdouble ==1){
                            aa =2
                        }else if(bean.status ==1 && bean.isdouble ==1){
                            aa =3
                        }

                        imageView.clickWithTrigger{
                            // A missing or empty token opens the phone login pager instead of the
                            // dialog. Nothing is reported in that case.
                            val token = SPUtils.getData("token", "") as String?
                            if (token.isNullOrEmpty()) {
                                GetPhoneTool().initPhonePager(activity)
                            } else {
                                subUV()
                                showDialog(activity,bean,aa)
                            }
                        }
                    }
                }, { e ->
                    imageView.visibility =View.GONE
                }))
    }


    /**
     * Plays a sound through the application instance, then fills R.layout.content_cgbc inside the
     * FullWidthDialog initializer. The close button and btn2 share isClose, so for kinds 1 and 2
     * only the first of them to fire launches CGActivity.
     */
    fun showDialog(activity: Activity,bean:CGBean.DataBean, dialogKind:Int) {
        var isClose = false
        Mp3Utils.audioPlayer(MyApp.instance)
        val dialog = FullWidthDialog(activity, R.layout.content_cgbc) { bbb: FullWidthDialog ->
            val title: TextView = bbb.findViewById(R.id.tv_title)
            val content2: TextView = bbb.findViewById(R.id.tv_tip)
            val btn: TextView = bbb.findViewById(R.id.tv_jb)

            val btn2: TextView = bbb.findViewById(R.id.tv_sub)
            val btnClose: ImageView = bbb.findViewById(R.id.iv_close)

            val mAdContainer: FrameLayout = bbb.findViewById(R.id.mAdContainer)
            var feedLayout: FeedFrameLayout = bbb.findViewById(R.id.feedLayout)

            // Banner (300×60) and feed (300×200) ads are loaded only when the same switch that
            // controls the entry points is 1.
            if ((SPUtils.getData("csj_switch", 1,"key") as Int) == 1){
                BannerTool2.setBanner(mAdContainer,activity,300,60) //banner
                FeedTool.setFeedRecycler(feedLayout,activity,300,200)
            }

            // Closing marks isClose first, so a later btn2 tap does nothing. It then dismisses the
            // dialog and calls ProductUtils.setView with the activity.
            btnClose.clickWithTrigger{
                isClose =true
                bbb.dismiss()
                ProductUtils.setView(activity)
            }

            // The close button is made visible about 2 s after the dialog is built, through the
            // CountDownTimer in startTime.
            startTime(2000){
                btnClose.visibility =View.VISIBLE
            }

            // Gates 1 to 10 use fixed titles. Any other value is concatenated, so gate 12 gives
            // "第12关".
            val cnt = when(bean.gate){
                1-> "第一关"
                2-> "第二关"
                3-> "第三关"
                4-> "第四关"
                5-> "第五关"
                6-> "第六关"
                7-> "第七关"
                8-> "第八关"
                9-> "第九关"
                10-> "第十关"
                else->"第"+bean.gate+"关"
            }

            title.text =cnt

            // dialogKind scales the prize: prize 0.5 with dialogKind 2 gives 1.0. Mode 3 uses prize × 2 instead of
            // × 3.
            var reward = bean.prize * dialogKind
            if (dialogKind ==3){
                content2.text = "恭喜您获得本次奖励"
                reward = bean.prize*2
            }

            // A prize_type of "cash" gets the 元 suffix; any other type, including null, gets 金币.
            // For example, prize 0.5 with dialogKind 2 shows "+" followed by getDoubleString of
            // 1.0 and 元.
            if (bean.prize_type =="cash"){
                btn.text = "+" + reward.getDoubleString() + "元"
            }else{
              btn.text = "+" + reward.getDoubleString() + "金币"
            }

            RewardTool.setReward()

            // Kind 1 launches CGActivity and dismisses the dialog, leaving the current activity
            // open.
            if(dialogKind ==1){
                btn2.text ="开始闯关"
                btn2.clickWithTrigger{
                    if(!isClose ){
                        isClose =true
                        // typeKey gets dialogKind + 1, so CGActivity receives 2 from the start dialog and
                        // 3 from the double-reward dialog.
                        val bundle2 = arrayOf<Pair<String, Any>>(CGActivity.getBeanKey() to bean, CGActivity.getTypeKey() to dialogKind + 1)
                        AnkoInternals.internalStartActivity(activity, CGActivity::class.java, bundle2)
                        bbb.dismiss()
                    }
                }

            }else if(dialogKind ==2){
                // Kind 2 sends getJb with kind "" as soon as the dialog is built, before any tap.
                // The button then launches CGActivity, finishes the current activity and dismisses
                // the dialog.
                btn2.text ="双倍奖励"
                getJb( bean.id,"")
                btn2.clickWithTrigger{
                    if(!isClose ){
                        isClose =true
                        val bundle2 = arrayOf<Pair<String, Any>>(CGActivity.getBeanKey() to bean, CGActivity.getTypeKey() to dialogKind + 1)
                        AnkoInternals.internalStartActivity(activity, CGActivity::class.java, bundle2)
                        activity.finish()
                        bbb.dismiss()
                    }
                }

            }else if(dialogKind ==3){
                // Kind 3 sends getJb with kind "d" when the dialog is built. Its button only
                // dismisses the dialog, and its compound drawables are cleared.
                getJb( bean.id,"d")
                btn2.text ="开心收下"
                btn2.clickWithTrigger{
                    bbb.dismiss()
                }
                btn2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

            }
        }
        dialog.show()
    }



    /**
     * Runs funtion once after l milliseconds. The timer ticks every 1000 ms, but onTick does
     * nothing. onFinish runs on the looper of the thread that created the timer, so a call from a
     * click handler runs the callback on the main thread. For example, l = 2000 fires after about
     * 2 s.
     */
    fun startTime(l : Long,funtion : () -> Unit){

        object : CountDownTimer(l, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                when (millisUntilFinished / 1000) {
                    1L -> {

                    }
                }
            }

            override fun onFinish() {
                funtion()
            }
        }.start()

    }


    /**
     * Reports a "uv" event through reportGateRedPvuv and ignores both the result and the error. It
     * runs on every tap that passes the token check, just before showDialog.
     */
    fun subUV(){

        RetrofitUtil.getRetrofitService().reportGateRedPvuv("uv")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AuthAwareObserver<Bean>({ baseBaen ->

                }, { e ->

                }))
    }




    /**
     * Grid variant. When the switch is off, it hides the whole LinearLayout and returns before
     * building an adapter or sending a request.
     */
    fun setView(viewLL: LinearLayout,view:RecyclerView, activity: Activity){
        if((SPUtils.getData("csj_switch", 1,"key") as Int) != 1){
            viewLL.visibility = View.GONE
            return
        }

        // The highest-gate finished item (status 1) seen so far during binding. The lambda
        // captures it, so it lasts across rebinds of this adapter. The gate numbered bean.gate + 1
        // is treated as the current one. This relies on earlier items being bound before later
        // ones.
        var  bean: CGBean.DataBean? =null
        var isStart = true
        if(gates.isNotEmpty()){
            isStart =false
        }

        // The adapter starts with the cached gates and is refilled by setItems when the request
        // below succeeds.
        val adapter = ItemAdapter<CGBean.DataBean>(activity, R.layout.item_cgbc, gates) { itemView: View, index: Int, item: CGBean.DataBean ->
            val constr: ImageView = itemView.findViewById(R.id.constr)
            val reward: TextView = itemView.findViewById(R.id.reward)
            val problem: TextView = itemView.findViewById(R.id.problem)
            reward.visibility =View.INVISIBLE
            // Finished gates show a check mark and their pass text. For example, with gates 1 and
            // 2 finished and gate 3 not, binding items 0 and 1 leaves bean at gate 2, so item 2
            // becomes the current gate.
            if (item.status ==1){
                constr.setImageResource(R.mipmap.ic_check)
                if(bean !=null){
                    if(bean!!.gate < item.gate){
                        bean = item
                    }
                }else{
                    bean = item
                }
                problem.text = item.pass

            }else{
                problem.text = "第"+item.gate+"关"
                // The last item always shows ic_ooo. It shows its reward and becomes clickable
                // only when it directly follows bean.
                if( index == gates.size-1){


                    constr.setImageResource(R.mipmap.ic_ooo)

                    if(bean != null){
                        if( (bean!!.gate+1) == item.gate){
                            if (item.prize_type =="cash"){
                                reward.text = item.prize.getDoubleString() + "元"
                            }else{
                                // Non-cash prizes are shown with toInt, which truncates toward
                                // zero, so 12.7 becomes "12金币".
                                reward.text = item.prize.toInt().toString() + "金币"
                            }
                            reward.visibility = View.VISIBLE
                            problem.text ="当前关卡"
                            if(isStart){
                                AnimatorUtils().floatAnim(constr,1)
                            }

                            var aa =1
                            if(item.status ==2){
                                aa =1
                            }else if(item.status ==1 && item.isdouble ==1){
                                aa =2
                            }else if(item.status ==1 && item.isdouble ==1){
                                aa =3
                            }

                            itemView.clickWithTrigger{
                                val token = SPUtils.getData("token", "") as String?
                                if (token.isNullOrEmpty()) {
                                    GetPhoneTool().initPhonePager(activity)
                                } else {
                                    subUV()
                                    showDialog(activity,item,aa)
                                }
                            }

                        }
                    }


                }else{

                    // With no finished gate bound yet, only gate 1 is shown as current. Every
                    // other unfinished gate gets the locked image.
                    if(bean == null){
                        //第一个箱子
                        if(item.gate ==1){
                            constr.setImageResource(R.mipmap.ic_cai)
                            if (item.prize_type =="cash"){
                                reward.text = item.prize.getDoubleString() + "元"
                            }else{
                                reward.text = item.prize.toInt().toString() + "金币"
                            }
                            reward.visibility = View.VISIBLE
                            problem.text ="当前关卡"
                            if(isStart){
                                AnimatorUtils().floatAnim(constr,1)
                            }

                            var aa =1
                            if(item.status ==2){
                                aa =1
                            }else if(item.status ==1 && item.isdouble ==1){
                                aa =2
                            }else if(item.status ==1 && item.isdouble ==1){
                                aa =3
                            }

                            itemView.clickWithTrigger{
                                val token = SPUtils.getData("token", "") as String?
                                if (token.isNullOrEmpty()) {
                                    GetPhoneTool().initPhonePager(activity)
                                } else {
                                    subUV()
                                    showDialog(activity,item,aa)
                                }
                            }
                        }else{
                            constr.setImageResource(R.mipmap.ic_ooo22)
                        }
                    }else{
                        // Once bean is set, only the gate right after it is shown as current and
                        // clickable. Later unfinished gates stay locked.
                        if( (bean!!.gate+1) == item.gate){
                            constr.setImageResource(R.mipmap.ic_cai)
                            if (item.prize_type =="cash"){
                                reward.text = item.prize.getDoubleString() + "元"
                            }else{
                                reward.text = item.prize.toInt().toString() + "金币"
                            }
                            reward.visibility = View.VISIBLE
                            problem.text ="当前关卡"

                            if(isStart){
                                AnimatorUtils().floatAnim(constr,1)
                            }

                            var aa =1
                            if(item.status ==2){
                                aa =1
                            }else if(item.status ==1 && item.isdouble ==1){
                                aa =2
                            }else if(item.status ==1 && item.isdouble ==1){
                                aa =3
                            }

                            itemView.clickWithTrigger{
                                val token = SPUtils.getData("token", "") as String?
                                if (token.isNullOrEmpty()) {
                                    GetPhoneTool().initPhonePager(activity)
                                } else {
                                    subUV()
                                    showDialog(activity,item,aa)
                                }
                            }

                        }else{
                            constr.setImageResource(R.mipmap.ic_ooo22)
                        }
                    }

                }
            }
        }
        // Installs the adapter on the RecyclerView through RecyclerViewTool, passing 7.
        RecyclerViewTool.setGridAdapter(adapter, activity, view, 7)



            // The request is sent even when cached gates already filled the grid. A non-"ok" msg
            // or an error hides the LinearLayout.
            RetrofitUtil.getRetrofitService().getGateRed("gen", "", "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AuthAwareObserver<CGBean>({ baseBaen ->
                        if (baseBaen.msg == "ok"){
                            viewLL.visibility = View.VISIBLE
                            gates = baseBaen.data
                            // isStart is set before setItems, so the rebind triggered by fresh
                            // data animates the current gate even when the first binding from the
                            // cache did not.
                            isStart =true
                            adapter.setItems(baseBaen.data)

                        }else{
                            viewLL.visibility = View.GONE
                        }
                    }, { e ->
                        viewLL.visibility = View.GONE
                    }))

    }



}
