// Views of activity_test by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_test

import android.app.Activity
import cn.calnolor.walkday.R
import cn.calnolor.walkday.self_view.PillarChartView

/**
 * pcv_v must be a PillarChartView in the current layout, or the read throws.
 */
val Activity.pcv_v: PillarChartView get() = findViewById(R.id.pcv_v)
