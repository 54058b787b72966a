/*
 * Loads a full-screen splash ad through the ad SDK and moves the user on from the splash activity
 * once the ad fails, times out, is skipped or runs its time. loadSplashAd stores the isStart flag
 * in a static field and builds an ad slot sized from the screen, using a code id read from
 * preferences. It then asks the SDK for an ad with a 5 s load timeout. On load it shows the ad
 * view in the container, replaces the SDK countdown with a custom skip button driven by its own 5
 * s timer, and starts a separate 6 s fallback timer. The error, timeout, skip and timer exits all
 * call goToMainActivity, which either just finishes the activity (when isStart is set) or starts
 * MainActivity; several of these can fire for one splash, so it ignores calls once a non-null
 * activity is finishing.
 */
package cn.calnolor.walkday.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calnolor.walkday.R;
import cn.calnolor.walkday.app.MyApp;
import cn.calnolor.walkday.tool.SPUtils;
import cn.calnolor.walkday.view.MainActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * 开屏广告的工具类
 */
public class SplashTool {
    /**
     * Load timeout in milliseconds passed to loadSplashAd; when it passes, the SDK calls
     * onTimeout, which hands over to the main page.
     */
    private static final int AD_TIME_OUT = 5000;
    /**
     * Copied into each listener when the listener is built, so a later change to this field is not
     * seen by listeners that already exist.
     */
    private static boolean mIsSplashClickEye;

    /**
     * Written on every loadSplashAd call and read by goToMainActivity. When true, handover only
     * closes the splash and does not start MainActivity.
     */
    public static boolean isStart;


    // 跳转到主页面
    private static void goToMainActivity(Activity activity) {
        // A splash already left (Back, skip or a timer) opens nothing when a later timer or load
        // callback comes.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // With isStart set, the splash just closes and whatever activity lies beneath it shows; no
        // new activity is started.
        if (isStart) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        // When the app reports MainActivity as already open, nothing is started and the splash is
        // not finished here either.
        if (MyApp.Companion.getInstance().isMainActivityOpen()) {
            return;
        }
        // Start first, then finish, so the splash is removed from the back stack and Back in
        // MainActivity does not return to it.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 初始化开屏广告点睛数据
     */
    private static void initSplashClickEyeData(TTSplashAd ad, View view, FrameLayout hideLayout,Activity activity) {

        // With no ad or no view, no click-eye listener or manager data is registered.
        if (ad == null || view == null) {
            return;
        }
        ad.setSplashClickEyeListener(new SplashClickEyeListener(activity, ad, hideLayout, mIsSplashClickEye));
        // The manager keeps the ad, its view and the window's decor view for a later click-eye
        // animation.
        SplashClickEyeManager.getInstance().setSplashInfo(ad, view, activity.getWindow().getDecorView());
    }

    public static void loadSplashAd(Activity activity, LinearLayout linearLayout, FrameLayout container, FrameLayout hideLayout,
                                    View startView,boolean isStart) {
        // Kept static because goToMainActivity is reached from callbacks that do not get this
        // argument; a later call overwrites it for every pending callback.
        SplashTool.isStart=isStart;
        // The loader is built on the application context, not on the splash activity.
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstance());
        Context context = MyApp.Companion.getInstance();
        // 关闭开屏点睛
        SplashClickEyeManager.getInstance().setSupportSplashClickEye(false);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        float expressViewWidth = UIUtils.getScreenWidthDp(context);
        int width = UIUtils.getScreenWidthInPx(context);
        int height = UIUtils.getScreenHeight(context);

        // The template height is four fifths of the screen height in dp, and the width is the full
        // screen width in dp.
        float expressViewHeight = UIUtils.px2dip(context, height) * 4.0f / 5;

        String codeid = SPUtils.Companion.getData("splash_codeid", "", "key_csj");
        // The image size is in pixels; for example, a 1080 x 2400 px screen asks for 1080 x 1920
        // px, because 2400 * 4 / 5 = 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeid)
                //模板广告需要设置期望个性化模板广告的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, (int) (height * 4 / 5f))    //这个参数设置即可，不影响模板广告的size
                .build();

        // Built before the load so the same listener instance is attached to whichever ad arrives.
        TTSplashAd.AdInteractionListener adInteractionListener =
                new SplashAdInteractionListener(activity, mIsSplashClickEye, hideLayout);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("================onError", "12345");
                // A load error hands over at once; no second load is tried.
                goToMainActivity(activity);
            }

            @Override
            public void onTimeout() {
                SPUtils.Companion.logE("================onTimeout", "12345");
                // A load that takes longer than AD_TIME_OUT is treated like an error.
                goToMainActivity(activity);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                SPUtils.Companion.logE("================onSplashAdLoad", "12345");
                if (ad == null) {
                    return;
                }
                // A second timer running 6 s from load; when it finishes it leaves the splash even
                // if the skip button timer never started.
                startTime(activity,6000);

                //获取SplashView
                View view = ad.getSplashView();
                // Without a view, a container or a live activity there is nothing to show, so the
                // splash is left at once (a finishing one is already being left).
                if (view == null || container == null || activity.isFinishing()) {
                    goToMainActivity(activity);
                } else {
                    // The row and the container become visible, and the hidden layout and
                    // startView are hidden only when hideLayout is given.
                    linearLayout.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    if (hideLayout != null) {
                        hideLayout.setVisibility(View.GONE);
                        startView.setVisibility(View.GONE);
                    }

                    // Clearing first keeps a single ad view in the container if a load callback
                    // runs again.
                    container.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    container.addView(view);
                }

                //自定义倒计时跳过按钮
                if (ad != null) {
                    // The skip button is added after the ad view, so the FrameLayout draws it on
                    // top of the ad.
                    useCustomCountdownButton(activity,ad,container);
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(adInteractionListener);
            }
        }, AD_TIME_OUT);
    }

    /**
     * Forwards SDK show, click, skip and timeout events; skip and time over hand over like the
     * custom skip button.
     */
    public static class SplashAdInteractionListener implements TTSplashAd.AdInteractionListener {
        private boolean mIsSplashClickEye;
        private ViewGroup mSplashContainer;
        private Activity activity;

        public SplashAdInteractionListener(Activity activity, boolean isSplashClickEye, ViewGroup splashContainer) {
            this.activity = activity;
            mContextRef = new WeakReference<Activity>(activity);
            mIsSplashClickEye = isSplashClickEye;
            mSplashContainer = splashContainer;
        }

        public WeakReference<Activity> mContextRef;

        @Override
        public void onAdClicked(View view, int type) {
            SPUtils.Companion.logE("开屏广告点击", "12345");
        }

        @Override
        public void onAdShow(View view, int type) {
            SPUtils.Companion.logE("开屏广告展示", "12345");
        }

        @Override
        public void onAdSkip() {
            SPUtils.Companion.logE("开屏广告跳过", "12345");
            // Same handover as the custom skip button; later timers find the activity finishing
            // and do nothing.
            goToMainActivity(activity);
        }

        @Override
        public void onAdTimeOver() {
            SPUtils.Companion.logE("开屏广告倒计时结束", "12345");
            goToMainActivity(activity);
        }

        private void showToast(Context context, String msg) {
            if (context != null) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
            }
        }
    }







    /**
     * 开屏广告点睛的监听器
     */
    public static class SplashClickEyeListener implements com.bytedance.sdk.openadsdk.ISplashClickEyeListener {
        private boolean mIsFromSplashClickEye = false;
        private TTSplashAd mSplashAd;
        /**
         * Each use calls get() again, because the soft reference can be cleared once the activity
         * is only softly reachable.
         */
        private SoftReference<Activity> mActivity;
        private View mSplashContainer;

        public SplashClickEyeListener(Activity activity, TTSplashAd splashAd, View splashContainer, boolean fromSplashClickEye) {
            mActivity = new SoftReference<Activity>(activity);
            mSplashAd = splashAd;
            mSplashContainer = splashContainer;
            mIsFromSplashClickEye = fromSplashClickEye;
        }

        private void finishActivity() {
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().finish();
        }

        private void startSplashAnimationStart() {
            if (mActivity.get() == null || mSplashAd == null || mSplashContainer == null) {
                return;
            }

            SplashClickEyeManager manager = SplashClickEyeManager.getInstance();
            // The activity's content view serves as both the target container and the parent for
            // the animation.
            ViewGroup contentView = (ViewGroup) mActivity.get().findViewById(android.R.id.content);
            manager.startSplashClickEyeAnimation(mSplashContainer, contentView, contentView, new
                    SplashClickEyeManager.AnimationCallBack() {
                @Override
                public void animationStart(int animationTime) {

                }

                @Override
                public void animationEnd() {
                    if (mSplashAd != null) {
                        // Tells the SDK that the click-eye animation has ended.
                        mSplashAd.splashClickEyeAnimationFinish();
                    }
                }
            });

        }

        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            //设置是否支持SplashView点睛
            SplashClickEyeManager.getInstance().setSupportSplashClickEye(isSupport);
            // Returns false whatever is passed in; the flag itself is kept in the manager and read
            // later in onSplashClickEyeAnimationFinish.
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            if (mIsFromSplashClickEye) {
                //处理开屏view动效
                startSplashAnimationStart();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            SplashClickEyeManager manager = SplashClickEyeManager.getInstance();
            boolean isSupportSplashClickEye = manager.isSupportSplashClickEye();

            // The activity is finished only when both the click-eye origin and support flags are
            // true.
            if (mIsFromSplashClickEye && isSupportSplashClickEye) {
                //点睛成功，处理结束页面动画
                finishActivity();
            }
            //无论成功与否，都清理静态数据
            manager.clearSplashStaticData();
        }
    }
    /**
     * sp转px
     */
    public static int sp2px(int sp,Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().scaledDensity;

        // Rounds to the nearest pixel; for example, 45 sp at scaledDensity 2.75 gives 123.75 + 0.5
        // = 124.25, which becomes 124 px.
        return (int) (sp * scale + 0.5f);
    }



    private static void useCustomCountdownButton(Activity activity, TTSplashAd ad, FrameLayout container) {
        //设置不开启开屏广告倒计时功能以及不显示跳过按钮
        ad.setNotAllowSdkCountdown();
        //自定义布局
        TextView textView = new TextView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout
                .LayoutParams.WRAP_CONTENT);
        // Pinned to the top end corner, 45 sp down and 20 sp in, with the sp values converted to
        // pixels by sp2px.
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = sp2px(45, activity);
        params.rightMargin = sp2px(20, activity);
        textView.setPadding(sp2px(20, activity), sp2px(4, activity), sp2px(20, activity), sp2px(4, activity));
        textView.setTextColor(activity.getResources().getColor(R.color.splash_skip_text));
        textView.setTextSize(14);
        textView.setText("跳过");
        textView.setLayoutParams(params);
        textView.setBackgroundResource(R.drawable.splash_skip_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hands over at once; the running timers still fire later but find the
                // activity finishing.
                goToMainActivity(activity);
            }
        });

        if (container != null) {
            container.addView(textView);
        }
        // The label reads just "跳过" until the first tick replaces it with the seconds left.
        startTime(activity,textView);
    }
    // 倒计时结束后进入app 主页面
    public static void startTime(Activity activity, TextView textView) {
        // Five seconds with one tick per second; the label counts down and the splash is left in
        // onFinish.
        new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so a late tick with under 1000 ms left gives
                // 0, which is not shown.
                int seconds = (int) millisUntilFinished / 1000;
                if (seconds != 0) {
                    textView.setText("跳过(" + seconds + "s)");
                }
            }

            @Override
            public void onFinish() {
                // Hands over when the 5 s are up, unless a tap or an SDK event has already left
                // the splash.
                goToMainActivity(activity);
            }
        }.start();
    }


    /**
     * A fallback timer with no label; time is in milliseconds, and the 1000 ms interval has no
     * effect because onTick is empty.
     */
    private static void startTime(Activity activity, int time) {
        new CountDownTimer(time, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Same rule as the labelled timer: the splash is left when the time is up.
                goToMainActivity(activity);
            }
        }.start();
    }
}
