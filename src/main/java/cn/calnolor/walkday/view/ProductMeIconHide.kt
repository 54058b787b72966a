/*
 * Click handler for the products icon: it hides the partner products row in the fragment held by
 * the callback.
 */
package cn.calnolor.walkday.view

import android.view.View
import android.widget.ImageView
import app.ui.web.ProductCallback
import kotlinx.android.synthetic.main.frag_main.*

class ProductMeIconHide(private val callback: ProductCallback<*>) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        callback.fragment!!.ll_product_me.visibility =
            View.GONE
    }


}
