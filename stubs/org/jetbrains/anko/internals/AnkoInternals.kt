// Stand-in for Anko's commons (org.jetbrains.anko), not served by any registry: only what the app calls.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val extras = Bundle()
        for ((key, value) in params) {
            // Takes fewer value types than Anko, which also accepts Parcelable, Bundle, arrays,
            // Char, Short and Byte, and throws AnkoException rather than IllegalArgumentException
            // for others.
            when (value) {
                null -> extras.putSerializable(key, null)
                is Int -> extras.putInt(key, value)
                is Long -> extras.putLong(key, value)
                is Boolean -> extras.putBoolean(key, value)
                is Double -> extras.putDouble(key, value)
                is Float -> extras.putFloat(key, value)
                is String -> extras.putString(key, value)
                is CharSequence -> extras.putCharSequence(key, value)
                is Serializable -> extras.putSerializable(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        intent.putExtras(extras)
        ctx.startActivity(intent)
    }
}
