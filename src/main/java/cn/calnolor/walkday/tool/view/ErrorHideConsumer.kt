/*
 * Error handler for the gift list request that hides the gift section.
 */
package cn.calnolor.walkday.tool.view

import android.view.View
import android.widget.LinearLayout

import io.reactivex.rxjava3.functions.Consumer

class ErrorHideConsumer(private val linearLayout: LinearLayout) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        linearLayout.visibility = View.GONE
    }
}
