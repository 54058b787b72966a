// Views of activity_us by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_us

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.self_view.FeedFrameLayout

/**
 * Nothing is cached: each read searches the activity's current view tree again.
 */
val Activity.tv_us: TextView get() = findViewById(R.id.tv_us)
val Activity.fl_1: FrameLayout get() = findViewById(R.id.fl_1)
/**
 * ffl_ad1 must be the app's FeedFrameLayout in the layout, or the cast fails on read.
 */
val Activity.ffl_ad1: FeedFrameLayout get() = findViewById(R.id.ffl_ad1)
/**
 * ll_p_1, iv_p_1, tv_p1 and tv_p2 are also declared for activity_wallet. The imported package
 * decides which accessor a call uses.
 */
val Activity.ll_p_1: LinearLayout get() = findViewById(R.id.ll_p_1)
val Activity.iv_p_1: ImageView get() = findViewById(R.id.iv_p_1)
val Activity.tv_p1: TextView get() = findViewById(R.id.tv_p1)
val Activity.tv_p2: TextView get() = findViewById(R.id.tv_p2)
