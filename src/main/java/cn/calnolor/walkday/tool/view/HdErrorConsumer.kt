package cn.calnolor.walkday.tool.view

import android.view.View
import android.widget.ImageView
import io.reactivex.rxjava3.functions.Consumer

/**
 * Hides the activity icon when the request fails.
 */
class HdErrorConsumer(private val imageView: ImageView) : Consumer<Throwable> {
  /**
   * Only hides the icon. The activity holder is left unchanged.
   */
  override fun accept(t: Throwable) {
    imageView.visibility = View.GONE
  }

}
