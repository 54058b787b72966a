package app.ui.web

import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.view.MainFragment

import i.a.a.f.g_2

/**
 * Typed to Product2Bean; fragment stays null until a caller sets it.
 */
abstract class ProductCallback<T> : g_2<Product2Bean> {
     var fragment:MainFragment?=null
}
