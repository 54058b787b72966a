package cn.calnolor.walkday.tool.csj;

/**
 * 插屏广告（半屏）: preloads the interstitial beside the reward video and shows nothing; the product
 * dialogs show theirs through AdHalfScreenTool4.startHalfScreen.
 */
public class AdHalfScreenTool {

    public static void setHalfScreen() {
        // Uses the same "half_codeid" code id that startHalfScreen reads.
        AdHalfScreenTool4.preload("half_codeid");
    }
}
