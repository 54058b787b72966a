// Views of activity_wallet by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_wallet

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.calnolor.walkday.R
import cn.calnolor.walkday.self_view.FeedFrameLayout

/**
 * ll_p_1, iv_p_1, tv_p1 and tv_p2 below share their names with activity_us. They also resolve
 * through the same R.id values, so either package's accessor finds the view on whichever activity
 * holds that id.
 */
val Activity.flwa_1: FrameLayout get() = findViewById(R.id.flwa_1)
/**
 * ffl_1 is the app's FeedFrameLayout, unlike the plain FrameLayout flwa_1. If the layout declares
 * another class under this id, the cast fails on read.
 */
val Activity.ffl_1: FeedFrameLayout get() = findViewById(R.id.ffl_1)
val Activity.tv_tx: TextView get() = findViewById(R.id.tv_tx)
val Activity.tv_to_m: TextView get() = findViewById(R.id.tv_to_m)
val Activity.rv_data: RecyclerView get() = findViewById(R.id.rv_data)
val Activity.ll_empty: LinearLayout get() = findViewById(R.id.ll_empty)
val Activity.ll_p_1: LinearLayout get() = findViewById(R.id.ll_p_1)
val Activity.tv_close: TextView get() = findViewById(R.id.tv_close)
val Activity.iv_p_1: ImageView get() = findViewById(R.id.iv_p_1)
val Activity.tv_p1: TextView get() = findViewById(R.id.tv_p1)
val Activity.tv_p2: TextView get() = findViewById(R.id.tv_p2)
val Activity.tv_money1: TextView get() = findViewById(R.id.tv_money1)
val Activity.tv_money2: TextView get() = findViewById(R.id.tv_money2)
