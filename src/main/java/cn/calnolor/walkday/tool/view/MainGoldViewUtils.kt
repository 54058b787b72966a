/*
 * Puts up to two floating gold bubbles on a RelativeLayout and keeps each slot's current bubble in
 * a field. setView asks the server to collect gold of the given type and hands the reply to
 * MainGoldConsumer, which calls showView1/showView2 or removeView1/removeView2; errors are
 * dropped. Each show call builds a fresh bubble, adds it and then takes out the slot's earlier
 * bubble, so a slot holds at most one.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.MainGoldBean
import cn.calnolor.walkday.net.RetrofitUtil
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.dp2px
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

object MainGoldViewUtils {
  private var slot1Bubble: TextView? = null
  private var slot2Bubble: TextView? = null

  private var lastType = "gen1"

  fun setView(viewLL: RelativeLayout, activity: Activity, type: String) {
    lastType = type
    // The request runs on the io scheduler and the result lands on the main thread, where the
    // consumer touches views.
    RetrofitUtil.getRetrofitService().collectSuspensionGold(type, "", "", "", "")
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            MainGoldConsumer(viewLL, activity),
            IgnoreErrorConsumer.IGNORE_ERRORS
        )
  }

  fun showView1(
    viewLL: RelativeLayout,
    activity: Activity, bean: MainGoldBean.DataBean
  ) {
    val view = TextView(activity)
    view.setBackgroundResource(R.mipmap.round_bg_that)
    view.setTextColor(Color.parseColor("#eeFFFEDE"))
    view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 12sp.
    view.setTextSize(2, 12f)
    view.gravity = Gravity.CENTER
    view.text = bean.value.toInt().toString()
    val lp = RelativeLayout.LayoutParams(
        activity.dp2px(60),
        activity.dp2px(60)
    )
    // Slot 1 sits 80dp from the left and 40dp from the top; slot 2 uses the same left margin at
    // 120dp, so the two 60dp bubbles leave 20dp between them.
    lp.setMargins(activity.dp2px(80), activity.dp2px(40), 0, 0)
    view.layoutParams = lp
    viewLL.addView(view)
    AnimatorUtils().floatAnim(view, -1)
    // Removing the earlier bubble after adding the new one keeps the slot filled throughout; the
    // field then points at the new view.
    slot1Bubble?.let { viewLL.removeView(it) }
    slot1Bubble = view
    // A tap sends "gen1" to MainGoldUtils.setView; slot 2's bubble sends "gen2".
    view.clickWithTrigger {
      MainGoldUtils.setView(viewLL, activity, "gen1")
    }
  }

  fun showView2(
    viewLL: RelativeLayout, activity: Activity, bean: MainGoldBean.DataBean
  ) {
    val view = TextView(activity)
    view.setBackgroundResource(R.mipmap.round_bg_that)
    view.setTextColor(Color.parseColor("#eeFFFEDE"))
    view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    view.setTextSize(2, 12f)
    view.gravity = (Gravity.CENTER)
    view.text = (bean.value.toInt().toString())
    val lp = RelativeLayout.LayoutParams(
        activity.dp2px(60),
        activity.dp2px(60)
    )
    lp.setMargins(activity.dp2px(80), activity.dp2px(120), 0, 0)
    view.layoutParams = lp
    viewLL.addView(view)
    AnimatorUtils().floatAnim(view, 1)
    slot2Bubble?.let { viewLL.removeView(it) }
    slot2Bubble = view
    view.clickWithTrigger {
      MainGoldUtils.setView(viewLL, activity, "gen2")
    }
  }


  /**
   * removeView1 and removeView2 only remove the slot's bubble. The field keeps the removed view, so a
   * later removal finds no child to drop.
   */
  fun removeView1(viewLL: RelativeLayout) {
    slot1Bubble?.let {
      viewLL.removeView(it)
    }
  }

  fun removeView2(viewLL: RelativeLayout) {
    slot2Bubble?.let {
      viewLL.removeView(it)
    }
  }
}
