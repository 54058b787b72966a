// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// a reward video that, when shown, reports on the main looper that it showed, played to the end and
// earned its reward (or, when a test asks, was skipped, failed or closed with no result), then closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /**
     * Set by a test's own call: the next video shown is skipped (2), fails (4) or closes with no result (3); otherwise
     * it plays to the end.
     */
    public static int nextEnding;

    private RewardAdInteractionListener listener;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    // The stand-in never offers a second play.
    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Reset on each show, so it applies to one video only; the SDK has no such switch.
                int ending = nextEnding;
                nextEnding = 0;
                listener.onAdShow();
                if (ending == 2) {
                    listener.onSkippedVideo();
                } else if (ending == 4) {
                    listener.onVideoError();
                } else if (ending != 3) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, 1, "", 0, "");
                    listener.onRewardArrived(true, 0, new Bundle());
                }
                listener.onAdClose();
            }
        });
    }
}
