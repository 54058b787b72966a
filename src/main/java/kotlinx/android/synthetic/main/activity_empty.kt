// Views of activity_empty by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_empty

import android.app.Activity
import android.widget.TextView
import cn.calnolor.walkday.R

/**
 * tv_to_m is also declared for activity_wallet with the same R.id, so both getters find the same
 * view.
 */
val Activity.tv_to_m: TextView get() = findViewById(R.id.tv_to_m)
