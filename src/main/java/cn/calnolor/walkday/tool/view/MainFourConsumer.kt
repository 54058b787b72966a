/*
 * Picks which activity icon to show from a MainFourBean reply. On an "ok" reply with data it walks
 * the list, and the first entry whose activity_name contains one of three substrings sets the
 * matching image and is stored in the shared Ref for the icon's click handler. Any other outcome
 * leaves the icon hidden.
 */
package cn.calnolor.walkday.tool.view

import android.view.View
import android.widget.ImageView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.bean.MainFourBean
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Shows the icon of the first known activity type and remembers that activity.
 */
class MainFourConsumer(
  private val imageView: ImageView,
  private val bean: Ref.ObjectRef<MainFourBean.DataBean>
) : Consumer<MainFourBean> {
  override fun accept(t: MainFourBean) {
    if (t.msg == "ok") {
      if (t.data == null || t.data.size == 0) {
        imageView.visibility = View.GONE
        return
      }
      // An entry with no match hides the icon, but the loop goes on, so a later match still shows
      // it; for example, [no match, match] ends visible.
      for (dataBean in t.data) {
        imageView.setBackgroundResource(R.mipmap.round_bg_two)
        when {
          dataBean.activity_name.contains("转盘") -> {
            imageView.setImageResource(R.mipmap.ic_main_four_1)
            bean.element = dataBean
            imageView.visibility = View.VISIBLE
            return
          }
          dataBean.activity_name.contains("刮刮") -> {
            imageView.setImageResource(R.mipmap.ic_main_four_2)
            bean.element = dataBean
            imageView.visibility = View.VISIBLE
            return
          }
          dataBean.activity_name.contains("红包") -> {
            imageView.setImageResource(R.mipmap.ic_main_four_3)
            bean.element = dataBean
            imageView.visibility = View.VISIBLE
            return
          }
          else -> {
            imageView.visibility = View.GONE
          }
        }
      }
    } else {
      imageView.visibility = View.GONE
    }
  }

}
