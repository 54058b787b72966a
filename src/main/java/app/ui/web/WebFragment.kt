package app.ui.web

import app.ui.dialog.CenterDialog
import cn.calnolor.walkday.view.DbsShowDialogAction

/** The "dbs" tab: FlzxWebFragment's page on the address stored under "inbiaosai". */
class WebFragment : FlzxWebFragment() {
    override val key = "inbiaosai"

    /**
     * Each call builds a new action holding this fragment.
     */
    override fun loadingDialogInit(): (CenterDialog) -> Unit = DbsShowDialogAction().also { it.webFragment = this }
}
