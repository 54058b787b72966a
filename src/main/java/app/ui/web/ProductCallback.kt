/*
 * Abstract RxJava Consumer of Product2Bean that carries an optional MainFragment reference.
 */
package app.ui.web

import cn.calnolor.walkday.bean.Product2Bean
import cn.calnolor.walkday.view.MainFragment

import io.reactivex.rxjava3.functions.Consumer

abstract class ProductCallback<T> : Consumer<Product2Bean> {
     var fragment:MainFragment?=null
}
