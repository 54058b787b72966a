// Views of activity_hbq1 by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_hbq1

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.calnolor.walkday.R

/**
 * rv_q is also declared for activity_hbq2; the imported package picks the declaration.
 */
val Activity.rv_q: RecyclerView get() = findViewById(R.id.rv_q)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
