package cn.calnolor.walkday.tool.csj;

/**
 * 全屏视频广告: preloads the full-screen video from its own code id and shows nothing.
 */
public class AdFullScreenTool {

    public static void setFullScreen() {
        // Preload only, with the code id stored under "full_codeid".
        AdHalfScreenTool4.preload("full_codeid");
    }
}
