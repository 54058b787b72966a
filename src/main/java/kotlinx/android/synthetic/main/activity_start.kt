// Views of activity_start by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_start

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import cn.calnolor.walkday.R

/**
 * Each getter runs findViewById again on every read, with no caching. It works only after
 * setContentView has put these views in place. A missing id or a view of another type fails at the
 * read.
 */
val Activity.splash_half_size_layout: LinearLayout get() = findViewById(R.id.splash_half_size_layout)
val Activity.splash_container_half_size: FrameLayout get() = findViewById(R.id.splash_container_half_size)
val Activity.splash_container: FrameLayout get() = findViewById(R.id.splash_container)
val Activity.rl_start: RelativeLayout get() = findViewById(R.id.rl_start)
