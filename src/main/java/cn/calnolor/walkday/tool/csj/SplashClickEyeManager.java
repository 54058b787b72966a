package cn.calnolor.walkday.tool.csj;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 开屏点睛: whether the splash may shrink into a small window when it ends, and the shrinking
 * itself, which is handed the splash view by its caller.
 */
public class SplashClickEyeManager {
    private static final int ANIMATION_TIME = 300;
    private static final SplashClickEyeManager instance = new SplashClickEyeManager();

    /**
     * False until setSupportSplashClickEye(true).
     */
    private boolean supportSplashClickEye;

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    public static SplashClickEyeManager getInstance() {
        return instance;
    }

    public void setSupportSplashClickEye(boolean isSupport) {
        supportSplashClickEye = isSupport;
    }

    public boolean isSupportSplashClickEye() {
        return supportSplashClickEye;
    }

    // Nothing is kept: the shrinking gets its views from its caller.
    public void setSplashInfo(TTSplashAd splashAd, View splashView, View decorView) {
    }

    /**
     * Shrinks the splash to a third of its size towards its bottom-right corner.
     */
    public void startSplashClickEyeAnimation(View splash, ViewGroup decorView, ViewGroup contentView, AnimationCallBack callBack) {
        // The caller gets the duration before the animation starts, so it can time its own work to
        // match.
        callBack.animationStart(ANIMATION_TIME);
        // The pivot at the bottom-right keeps that corner fixed. Before layout the width and
        // height are 0, which puts the pivot at the top-left.
        splash.setPivotX(splash.getWidth());
        splash.setPivotY(splash.getHeight());
        // withEndAction does not run if the animation is cancelled, so animationEnd is then never
        // called.
        splash.animate().scaleX(1 / 3f).scaleY(1 / 3f).setDuration(ANIMATION_TIME).withEndAction(callBack::animationEnd).start();
    }

    public void clearSplashStaticData() {
    }
}
