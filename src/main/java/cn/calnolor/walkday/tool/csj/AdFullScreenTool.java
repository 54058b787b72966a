package cn.calnolor.walkday.tool.csj;

import android.app.Activity;

import cn.calnolor.walkday.tool.ActiivtyStack;

/**
 * 全屏视频广告 over the screen on top, with no listener; it loads and shows like the interstitial,
 * from its own code id.
 */
public class AdFullScreenTool {

    public static void setFullScreen() {
        Activity activity = ActiivtyStack.getScreenManager().getTopActivity();
        if (activity != null) {
            AdHalfScreenTool4.show(activity, "full_codeid", false);
        }
    }
}
