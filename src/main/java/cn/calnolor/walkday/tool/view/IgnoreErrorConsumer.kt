package cn.calnolor.walkday.tool.view

import i.a.a.f.g_2

/**
 * Swallows request errors.
 */
class IgnoreErrorConsumer : g_2<Throwable> {


  override fun accept(t: Throwable?) {
  }

  companion object {
    /**
     * Holds no state, so one shared instance serves every request.
     */
    val IGNORE_ERRORS = IgnoreErrorConsumer()
  }

}
