package cn.calnolor.walkday.tool.csj;

import android.app.Activity;

import cn.calnolor.walkday.tool.ActiivtyStack;

/**
 * 插屏广告（半屏）over the screen on top, with no listener: the one AdHalfScreenTool4 shows.
 */
public class AdHalfScreenTool {

    public static void setHalfScreen() {
        Activity activity = ActiivtyStack.getScreenManager().getTopActivity();
        if (activity != null) {
            AdHalfScreenTool4.show(activity, "half_codeid", false);
        }
    }
}
