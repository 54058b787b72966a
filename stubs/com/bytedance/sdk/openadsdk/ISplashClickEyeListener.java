// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// the splash "click-eye" listener the app implements; the stand-in never calls it.
package com.bytedance.sdk.openadsdk;

public interface ISplashClickEyeListener {
    boolean isSupportSplashClickEye(boolean isSupport);

    void onSplashClickEyeAnimationStart();

    void onSplashClickEyeAnimationFinish();
}
