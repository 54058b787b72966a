package cn.calnolor.walkday.tool.csj;

import android.app.Activity;

import cn.calnolor.walkday.app.MyApp;
import cn.calnolor.walkday.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * 插屏广告（半屏）: loads one interstitial and shows it once it is cached; with a listener, reports
 * how it ended when it closes: 1 played to the end, 2 skipped, 4 error or no ad.
 */
public class AdHalfScreenTool4 {

    public interface OnListener {
        void onVideoEnd(int status);
    }

    /**
     * One static listener serves every load. A later setOnListener replaces it, and it stays set
     * after the screen that set it has gone.
     */
    private static OnListener mListener;

    public static void setOnListener(OnListener listener) {
        mListener = listener;
    }

    /**
     * Loads the ad whose code id is stored under codeIdKey in "key_csj" ahead of its use, the way
     * RewardTool.setReward loads, and shows nothing.
     */
    static void preload(String codeIdKey) {
        AdSlot adSlot = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(SPUtils.Companion.getData(codeIdKey, "", "key_csj"))
                .build();
        TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstance()).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("预加载 onError---code=" + code + "--message=" + message, "12345");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The loaded ad is only logged, neither kept nor shown.
                SPUtils.Companion.logE("预加载 " + codeIdKey, "12345");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    /**
     * Loads the interstitial whose code id is stored under "half_codeid" in "key_csj" and shows it
     * in the given activity.
     */
    public static void startHalfScreen(Activity activity) {
        // An array so the anonymous listeners can change it. It starts at 4, so a close with no
        // complete or skip reports 4.
        int[] status = {4};
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPUtils.Companion.getData("half_codeid", "", "key_csj"))
                .build();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("插屏 onError---code=" + code + "--message=" + message, "12345");
                // Load errors, no fill and a finishing activity all end here with 4, and no close
                // follows.
                if (mListener != null) {
                    mListener.onVideoEnd(4);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("插屏 show", "12345");
                    }

                    @Override
                    public void onAdClose() {
                        if (mListener != null) {
                            // Reports the last of complete (1) or skip (2) seen before the close.
                            mListener.onVideoEnd(status[0]);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        status[0] = 1;
                    }

                    @Override
                    public void onSkippedVideo() {
                        status[0] = 2;
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Showing into a finishing activity is avoided; this is reported like a load
                // error, so the listener gets 4.
                if (activity.isFinishing()) {
                    onError(-1, "activity finished");
                    return;
                }
                // Shown only once the video is cached, so playback does not wait on the network.
                ad.showFullScreenVideoAd(activity);
            }
        });
    }
}
