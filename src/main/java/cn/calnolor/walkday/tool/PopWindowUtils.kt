/*
 * Builds a white-text label in code, wraps it in a PopupWindow sized to its text and drops it
 * below the anchor, with a delayed dismiss posted on the anchor.
 */
package cn.calnolor.walkday.tool

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** A short note (e.g. where the SMS code went) shown under a view for three seconds. */
class PopWindowUtils {
    fun showPopwindow(activity: Activity, anchor: View, msg: String) {
        // Skips a finishing activity, whose window is going away, and an empty message.
        if (activity.isFinishing || msg.isEmpty()) return
        val text = TextView(activity)
        text.text = msg
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        val padding = activity.dp2px(10)
        text.setPadding(padding, padding, padding, padding)
        val popupWindow = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // #CC000000 is black at about 80% opacity (0xCC = 204 of 255).
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#CC000000")))
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(anchor)
        anchor.postDelayed({ popupWindow.dismiss() }, 3000)
    }
}
