/*
 * Keeps small settings in SharedPreferences stores opened through the application instance, plus
 * app-wide Log.e and Toast helpers. A null store name means the store named after the package;
 * "key" and "key_csj" are other names callers pass.
 */
package cn.calnolor.walkday.tool

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import cn.calnolor.walkday.app.MyApp

/**
 * SharedPreferences by store name: the default store is named after the package; "key" holds the
 * server's config and per-phone settings. A value comes back as the type of its default.
 */
class SPUtils {
    companion object {
        private fun store(name: String?) =
            MyApp.instance.getSharedPreferences(name ?: MyApp.instance.packageName, Context.MODE_PRIVATE)

        @Suppress("UNCHECKED_CAST")
        @JvmOverloads
        fun <T> getData(key: String, default: T, name: String? = null): T {
            val sp = store(name)
            // The default's type picks the getter: getData("phone", "") goes to getString,
            // getData("callback_status", 0) to getInt, and a null default goes to getString. A
            // stored value of another type makes the getter throw ClassCastException.
            return when (default) {
                is Int -> sp.getInt(key, default)
                is Long -> sp.getLong(key, default)
                is Boolean -> sp.getBoolean(key, default)
                is Float -> sp.getFloat(key, default)
                else -> sp.getString(key, default?.toString())
            } as T
        }

        @JvmOverloads
        fun putData(key: String, value: Any, name: String? = null) {
            val editor = store(name).edit()
            // A Double or any other type is saved as its text, so it has to be read back with a
            // String default.
            when (value) {
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                else -> editor.putString(key, value.toString())
            }
            // apply() updates memory at once and writes to disk in the background, so a getData
            // right after already sees the new value.
            editor.apply()
        }

        /** Logout: the default store (token, phone, reward status) is emptied. */
        fun clearData() {
            store(null).edit().clear().apply()
        }

        @JvmOverloads
        fun logE(msg: String, tag: String = "walkday") {
            Log.e(tag, msg)
        }

        fun toastShort(msg: String) = Toast.makeText(MyApp.instance, msg, Toast.LENGTH_SHORT).show()

        fun toastLong(msg: String) = Toast.makeText(MyApp.instance, msg, Toast.LENGTH_LONG).show()

        fun toastLongCenter(msg: String) {
            val toast = Toast.makeText(MyApp.instance, msg, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
