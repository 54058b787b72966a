/*
 * Serves as a one-argument callback on a CenterDialog. It fills the dialog's feed slot when
 * csj_switch is 1 and wires the close icon. Closing either finishes state.activity or advances its
 * step as CHBActivity.advanceStep does, calling onBackPressed once step passes 2.
 */
package cn.calnolor.walkday.view

import android.widget.ImageView
import cn.calnolor.walkday.R
import cn.calnolor.walkday.self_view.FeedFrameLayout
import cn.calnolor.walkday.tool.SPUtils
import cn.calnolor.walkday.tool.clickWithTrigger
import cn.calnolor.walkday.tool.csj.FeedTool
import app.ui.dialog.CenterDialog

class GGClickHandler(val state:GGFlow) : Function1<CenterDialog, Unit> {


    override fun invoke(dialog:CenterDialog) {

        val iv_close=dialog.findViewById<ImageView>(R.id.iv_close_dc)
        val feed=dialog.findViewById<FeedFrameLayout>(R.id.ffl_gg_dialog)
        if (SPUtils.getData("csj_switch",1,"key")==1){
            FeedTool.setFeedRecycler(feed,state.activity.getCurrentActivity())
        }
        iv_close.clickWithTrigger {
            dialog.dismiss()
            if (state.finishOnly){
                state.activity.finish()
            }else{
                // As in the activities, this step change must be followed by refreshStepViews so
                // the views match.
                state.activity.step++
                state.activity.refreshStepViews()
                if (state.activity.step>2){
                    state.activity.onBackPressed()
                }
            }
        }
    }

}
