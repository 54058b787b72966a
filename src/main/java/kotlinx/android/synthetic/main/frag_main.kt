// Views of frag_main by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.frag_main

import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.self_view.FeedFrameLayout

/**
 * Each getter calls requireView(), so it throws IllegalStateException whenever the fragment has no
 * view. That happens before onCreateView returns and after onDestroyView. A callback that outlives
 * the view fails here rather than getting null.
 */
val Fragment.sv_top_main: ScrollView get() = requireView().findViewById(R.id.sv_top_main)
/**
 * Nothing is cached: each read searches the fragment's view tree again, so repeated reads repeat
 * the search.
 */
val Fragment.tv_top_main: TextView get() = requireView().findViewById(R.id.tv_top_main)
val Fragment.ll_5349534: LinearLayout get() = requireView().findViewById(R.id.ll_5349534)
val Fragment.tv_tx_go1: TextView get() = requireView().findViewById(R.id.tv_tx_go1)
val Fragment.tv_tx_go2: TextView get() = requireView().findViewById(R.id.tv_tx_go2)
val Fragment.tv_step_all: TextView get() = requireView().findViewById(R.id.tv_step_all)
/**
 * AdToolsTest taps this view to open the rules dialog.
 */
val Fragment.tv_rule: TextView get() = requireView().findViewById(R.id.tv_rule)
val Fragment.rv_h5: RecyclerView get() = requireView().findViewById(R.id.rv_h5)
/**
 * rv_h5_1 is typed TextView, unlike rv_h5 above. The cast follows the declared type, so the view
 * with this id has to be a TextView.
 */
val Fragment.rv_h5_1: TextView get() = requireView().findViewById(R.id.rv_h5_1)
/**
 * This is the home tab's feed ad slot. AdToolsTest reads its frameLayout to check whether an ad
 * label was placed in it.
 */
val Fragment.ffl_ad2mm: FeedFrameLayout get() = requireView().findViewById(R.id.ffl_ad2mm)
val Fragment.ll_cg: LinearLayout get() = requireView().findViewById(R.id.ll_cg)
val Fragment.rv_cg: RecyclerView get() = requireView().findViewById(R.id.rv_cg)
val Fragment.rl_con1: RelativeLayout get() = requireView().findViewById(R.id.rl_con1)
val Fragment.ll_chb: LinearLayout get() = requireView().findViewById(R.id.ll_chb)
val Fragment.rv_hb: RecyclerView get() = requireView().findViewById(R.id.rv_hb)
val Fragment.ll_qd_new: LinearLayout get() = requireView().findViewById(R.id.ll_qd_new)
val Fragment.qd_new_go: TextView get() = requireView().findViewById(R.id.qd_new_go)
val Fragment.rl_con: RelativeLayout get() = requireView().findViewById(R.id.rl_con)
val Fragment.tv_step: TextView get() = requireView().findViewById(R.id.tv_step)
val Fragment.tv_d1: TextView get() = requireView().findViewById(R.id.tv_d1)
val Fragment.tv_d2: TextView get() = requireView().findViewById(R.id.tv_d2)
val Fragment.tv_d3: TextView get() = requireView().findViewById(R.id.tv_d3)
val Fragment.wv_walk: WebView get() = requireView().findViewById(R.id.wv_walk)
val Fragment.rl_h5: RelativeLayout get() = requireView().findViewById(R.id.rl_h5)
val Fragment.wv_h5: WebView get() = requireView().findViewById(R.id.wv_h5)
val Fragment.tv_h5: TextView get() = requireView().findViewById(R.id.tv_h5)
val Fragment.tv_jb: TextView get() = requireView().findViewById(R.id.tv_jb)
val Fragment.tv_money: TextView get() = requireView().findViewById(R.id.tv_money)
val Fragment.ll_product_me: LinearLayout get() = requireView().findViewById(R.id.ll_product_me)
val Fragment.rl_product_me: RelativeLayout get() = requireView().findViewById(R.id.rl_product_me)
val Fragment.iv_product_me: ImageView get() = requireView().findViewById(R.id.iv_product_me)
