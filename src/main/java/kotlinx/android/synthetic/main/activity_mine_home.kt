// Views of activity_mine_home by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_mine_home

import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import cn.calnolor.walkday.R

/**
 * This is a Fragment getter through requireView(), so it throws before the view is created or
 * after it is destroyed.
 */
val Fragment.rl_top: RelativeLayout get() = requireView().findViewById(R.id.rl_top)
