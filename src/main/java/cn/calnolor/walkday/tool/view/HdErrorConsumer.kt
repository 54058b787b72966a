package cn.calnolor.walkday.tool.view

import android.view.View
import android.widget.ImageView
import i.a.a.f.g_2

/**
 * Hides the activity icon when the request fails.
 */
class HdErrorConsumer(private val imageView: ImageView) : g_2<Throwable> {
  /**
   * Only hides the icon. The activity holder is left unchanged.
   */
  override fun accept(t: Throwable?) {
    imageView.visibility = View.GONE
  }

}
