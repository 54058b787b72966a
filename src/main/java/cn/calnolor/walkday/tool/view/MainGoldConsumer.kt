/*
 * Routes a MainGoldBean reply to MainGoldViewUtils. Status 200 shows a bubble and any other status
 * removes one, while gtype "gold1" picks slot 1 and every other gtype picks slot 2.
 */
package cn.calnolor.walkday.tool.view

import android.app.Activity
import android.widget.RelativeLayout
import cn.calnolor.walkday.bean.MainGoldBean
import io.reactivex.rxjava3.functions.Consumer

/**
 * Shows the gold bubble on success, removes it otherwise.
 */
class MainGoldConsumer(private val layout: RelativeLayout, private val activity: Activity) :
    Consumer<MainGoldBean> {
  override fun accept(bean: MainGoldBean) {
    if (bean.status == 200) {
      if (bean.data.gtype == "gold1") {
        MainGoldViewUtils.showView1(
            layout, activity, bean.data
        )
      } else MainGoldViewUtils.showView2(
          layout, activity, bean.data
      )
    } else {
      // The slot to remove is still chosen by data.gtype, so a failed reply must carry data.
      if (bean.data.gtype == "gold1") {
        MainGoldViewUtils.removeView1(layout)
      } else MainGoldViewUtils.removeView2(layout)
    }

  }

}
