// Views of activity_hbq2 by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_hbq2

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.R

/**
 * This is the same id as activity_hbq1's rv_q. Importing both packages makes the name ambiguous.
 */
val Activity.rv_q: RecyclerView get() = findViewById(R.id.rv_q)
