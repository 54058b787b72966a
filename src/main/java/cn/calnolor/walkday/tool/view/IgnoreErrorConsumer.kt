/*
 * Does nothing with any error it gets; IGNORE_ERRORS is one shared instance for reuse.
 */
package cn.calnolor.walkday.tool.view

import io.reactivex.rxjava3.functions.Consumer

/**
 * Swallows request errors.
 */
class IgnoreErrorConsumer : Consumer<Throwable> {


  override fun accept(t: Throwable) {
  }

  companion object {
    val IGNORE_ERRORS = IgnoreErrorConsumer()
  }

}
