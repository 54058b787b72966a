// Views of activity_login_phone by id, as the retired kotlin-android-extensions plugin generated them.
package kotlinx.android.synthetic.main.activity_login_phone

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.calnolor.walkday.R

/**
 * Each getter runs findViewById on each read and keeps nothing, so it needs the activity's content
 * set to a layout with the id, and a value read often is worth holding in a local.
 */
val Activity.tv_check: TextView get() = findViewById(R.id.tv_check)
val Activity.iv_check: ImageView get() = findViewById(R.id.iv_check)
val Activity.ed_phone: EditText get() = findViewById(R.id.ed_phone)
val Activity.tv_delete_phone: TextView get() = findViewById(R.id.tv_delete_phone)
val Activity.ed_code: EditText get() = findViewById(R.id.ed_code)
val Activity.tv_code: TextView get() = findViewById(R.id.tv_code)
val Activity.tv_login: TextView get() = findViewById(R.id.tv_login)
