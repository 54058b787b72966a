/*
 * Checks and requests runtime permissions for an activity; a check with no permissions returns
 * true.
 */
package cn.calnolor.walkday.tool

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsUtils {
    /** True when every permission is granted. */
    fun checkPermissions(activity: Activity, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * The user's answer arrives later in the activity's onRequestPermissionsResult with this
     * requestCode.
     */
    fun requestPermissions(activity: Activity, requestCode: Int, vararg permissions: String) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
