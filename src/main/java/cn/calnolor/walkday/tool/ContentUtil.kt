package cn.calnolor.walkday.tool

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object ContentUtil {
    /** The file behind a file: uri or a MediaStore content: uri (its data column); else null. */
    fun getPath(context: Context?, uri: Uri): String? {
        if ("file" == uri.scheme) return uri.path
        if (context == null || "content" != uri.scheme) return null
        // use closes the cursor. The result is null when the query gives no cursor or no row.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
