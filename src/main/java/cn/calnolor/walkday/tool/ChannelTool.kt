package cn.calnolor.walkday.tool

import android.content.Context
import android.content.pm.PackageManager

/**
 * Gives an empty string when the manifest has no meta-data or no CHANNEL entry.
 */
object ChannelTool {
    /** The distribution channel, from the manifest's CHANNEL meta-data. */
    fun getChannelName(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""
}
