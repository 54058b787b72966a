package gg.popup.core.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import cn.calnolor.walkday.R

/** The stage dialog (layout dialog_gg) that init, e.g. GGClickHandler, finds and binds. */
class GGDialog(context: Context, init: (GGDialog) -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_gg)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        init(this)
    }
}
