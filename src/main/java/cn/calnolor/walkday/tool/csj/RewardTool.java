/*
 * Loads a rewarded video ad through the ad SDK into a static slot, shows it on request and reports
 * the playback result to one static listener. setReward builds an ad slot from the stored code id
 * and loads asynchronously; on load it keeps the ad and attaches listeners. The main listener
 * records complete, skip or error in the status field and in preferences, and hands status to
 * mListener when the ad closes. startReward resets listener and status, shows the loaded ad if
 * there is one, and in both branches starts loading the next. All state is static and shared by
 * every caller.
 */
package cn.calnolor.walkday.tool.csj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.calnolor.walkday.app.MyApp;
import cn.calnolor.walkday.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardTool {

    /**
     * onVideoEnd runs on each close of the main ad, and with 4 when startReward finds no loaded
     * ad.
     */
    public interface OnListener{
        void onVideoEnd(int status);
    }

    public static OnListener mListener;
    /**
     * Holds the ad between load and show; startReward clears it after showing, so each loaded ad
     * is shown at most once.
     */
    private static TTRewardVideoAd mttRewardVideoAd;
    private static RewardAdvancedInfo mRewardAdvancedInfo;
    // Last playback result passed to the listener on close: 1 complete, 2 skipped, 4 error
    private static int status = 10;

    public static void setOnListener(OnListener mListener) {
        RewardTool.mListener = mListener;
    }

    public static void setReward() {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstance());
        TTAdNative mTTAdNative = ttAdManager.createAdNative(MyApp.Companion.getInstance());

        AdSlot.Builder builder = new AdSlot.Builder()
                .setAdLoadType(TTAdLoadType.LOAD)
                .setCodeId(SPUtils.Companion.getData("reward_codeid" , "" , "key_csj"));

        AdSlot adSlot = builder.build();
        // Loading is asynchronous: the ad can only be shown once onRewardVideoAdLoad has stored
        // it.
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("onError---code=" + code + "--message=" + message, "12345");
            }

            @Override
            public void onRewardVideoCached() {
                SPUtils.Companion.logE("Callback --> onRewardVideoCached" , "12345");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd rewardVideoAd) {
                SPUtils.Companion.logE("Callback --> onRewardVideoCached" , "12345");
            }
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                SPUtils.Companion.logE("Callback --> onRewardVideoAdLoad" , "12345");
                // A new load replaces any ad stored earlier that was not yet shown.
                mttRewardVideoAd = ad;
                mRewardAdvancedInfo = new RewardAdvancedInfo();
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("Callback --> rewardVideoAd show" , "12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("rewardVideoAd bar click" , "12345");
                    }

                    @Override
                    public void onAdClose() {

                        SPUtils.Companion.logE("rewardVideoAd close" , "12345");
                        // The reported value is whichever of complete, error or skip ran last
                        // since startReward; a video that completes then closes reports 1, one
                        // with none of them reports 10.
                        if (mListener != null){
                            SPUtils.Companion.logE("rewardVideoAd close" + status , "12345");
                            mListener.onVideoEnd(status);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("rewardVideoAd complete" , "12345");
                        // The result goes to preferences as well as the field, so code without a
                        // listener can still read it under callback_status.
                        saveCallbackStatus(1);
                        status = 1;
                    }

                    @Override
                    public void onVideoError() {
                        SPUtils.Companion.logE("rewardVideoAd error" , "12345");
                        saveCallbackStatus(4);
                        // The error is reported only at close; this toast tells the user at once.
                        status = 4;
                        SPUtils.Companion.toastLong("当前广告加载失败，请重试！");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode, String errorMsg) {
                        SPUtils.Companion.logE("onRewardVerify" , "12345");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("rewardVideoAd has 跳过" , "12345");
                        saveCallbackStatus(2);
                        // Without this, a skipped video closing after no other callback would
                        // report 10 instead of 2.
                        status = 2;
                    }
                });
                // Replay callbacks only log: a replay never changes status, preferences or what
                // mListener receives.
                mttRewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        SPUtils.Companion.logE("rewardVideoAd  显示" , "12345");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        SPUtils.Companion.logE("rewardVideoAd  click" , "12345");
                    }

                    @Override
                    public void onAdClose() {
                        SPUtils.Companion.logE("rewardVideoAd  close" , "12345");
                    }

                    @Override
                    public void onVideoComplete() {
                        SPUtils.Companion.logE("rewardVideoAd  complete" , "12345");
                    }

                    @Override
                    public void onVideoError() {
                        SPUtils.Companion.logE("rewardVideoAd  error" , "12345");
                        SPUtils.Companion.toastLong("当前广告加载失败，请重试！");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode, String errorMsg) {
                        SPUtils.Companion.logE("rewardVideoAd  error" , "12345");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        SPUtils.Companion.logE("rewardVideoAd  onSkippedVideo" , "12345");
                    }
                });
            }
        });

    }

    /**
     * The parameter shadows the field, so this writes only preferences; each caller sets the field
     * itself.
     */
    private static void saveCallbackStatus(int status){
        SPUtils.Companion.putData("callback_status" , status , MyApp.Companion.getInstance().getPackageName());
    }

    public static void startReward(Activity activity){
        // Callers set their listener just after this call; an earlier screen's listener hears nothing of this video.
        mListener = null;
        // A video that closes with no result reports none, not the one an earlier video left.
        status = 10;
        // Preferences reset to 0, unlike the field's 10, so readers of callback_status see 0 until
        // a result arrives.
        SPUtils.Companion.putData("callback_status" , 0 , MyApp.Companion.getInstance().getPackageName());
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared at once so a second call cannot show the same ad; setReward then loads the
            // next ad while this one plays.
            mttRewardVideoAd = null;
            setReward();
        } else {
            SPUtils.Companion.logE("请先加载广告1234" , "12345");
            // Starts a load so a later call has an ad to show, while this call reports failure.
            setReward();
            // Posted, so that the 4 reaches the listener the caller sets just after this call.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener != null){
                    mListener.onVideoEnd(4);
                }
            });
        }
    }

}
