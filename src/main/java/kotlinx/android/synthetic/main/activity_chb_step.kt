// Views of activity_chb_step by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_chb_step

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.self_view.FeedFrameLayout

/**
 * Each getter runs findViewById on every read and caches nothing, so it works only once the
 * activity's content holds this id; fl_chb_1s is a plain FrameLayout, unlike the FeedFrameLayout
 * holders below.
 */
val Activity.fl_chb_1s: FrameLayout get() = findViewById(R.id.fl_chb_1s)
/**
 * The declared type sets the cast: findViewById returns the view as FeedFrameLayout.
 */
val Activity.ffl_chb_1s: FeedFrameLayout get() = findViewById(R.id.ffl_chb_1s)
val Activity.ffl_chb_2s: FeedFrameLayout get() = findViewById(R.id.ffl_chb_2s)
val Activity.ffl_chb_3s: FeedFrameLayout get() = findViewById(R.id.ffl_chb_3s)
/**
 * There are two separate back buttons, iv_back_step and iv_back_step2, each with its own id.
 */
val Activity.iv_back_step: ImageView get() = findViewById(R.id.iv_back_step)
val Activity.iv_back_step2: ImageView get() = findViewById(R.id.iv_back_step2)
val Activity.iv_chb_1s: ImageView get() = findViewById(R.id.iv_chb_1s)
val Activity.iv_chb_2s: ImageView get() = findViewById(R.id.iv_chb_2s)
val Activity.iv_chb_3s: ImageView get() = findViewById(R.id.iv_chb_3s)
val Activity.tv_gg_step_1s: TextView get() = findViewById(R.id.tv_gg_step_1s)
val Activity.tv_chbs: TextView get() = findViewById(R.id.tv_chbs)
