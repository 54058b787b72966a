/*
 * Click handler for the partner products row. Using the callback's fragment, which must be set
 * first, it opens the phone login page when no token is stored and otherwise starts
 * Products2Activity.
 */
package cn.calnolor.walkday.view

import android.widget.RelativeLayout
import app.ui.web.ProductCallback
import cn.calnolor.walkday.tool.GetPhoneTool
import cn.calnolor.walkday.tool.SPUtils
import org.jetbrains.anko.internals.AnkoInternals

class ProductMeRowClick(private val callback: ProductCallback<*>) : (RelativeLayout) -> Unit {
    override fun invoke(layout: RelativeLayout) {
        val token = SPUtils.getData("token", "") as String?

        if (token.isNullOrEmpty()) {
            GetPhoneTool().initPhonePager(callback.fragment!!.baseActivity)
        } else {
            AnkoInternals.internalStartActivity(callback.fragment!!.baseActivity, Products2Activity::class.java, arrayOf())
        }

    }


}
