/*
 * Builds plain dialogs from a layout. showLayout drops the title bar, sets the content, makes the
 * window background transparent, and sets the gravity and the width with a wrap-content height.
 * Each class's init runs it and then hands the dialog to bind. The three classes differ only in
 * gravity and width.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window

/** Dialogs that show a layout; bind finds and fills its views. */
private fun Dialog.showLayout(layoutId: Int, gravity: Int, width: Int) {
    // requestWindowFeature has to come before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(layoutId)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setGravity(gravity)
    window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}

class CenterDialog(context: Context, layoutId: Int, bind: (CenterDialog) -> Unit) : Dialog(context) {
    init {
        showLayout(layoutId, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT)
        bind(this)
    }
}

class FullWidthDialog(context: Context, layoutId: Int, bind: (FullWidthDialog) -> Unit) : Dialog(context) {
    init {
        showLayout(layoutId, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT)
        bind(this)
    }
}

class BottomDialogPlain(context: Context, layoutId: Int, bind: (BottomDialogPlain) -> Unit) : Dialog(context) {
    init {
        showLayout(layoutId, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT)
        bind(this)
    }
}
