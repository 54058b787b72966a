/*
 * Loads one feed template ad into a FeedFrameLayout, which gives an inner FrameLayout for the ad
 * view and a linear layout whose visibility is set separately. setFeedRecycler sizes the slot, and
 * loadListAd requests one ad with the code id stored under feed_codeid. On load the ad is stored
 * in a static field, the linear layout is shown, callbacks are bound and rendering starts. A
 * successful render places the view in the inner frame. A load error clears the frame and hides
 * the linear layout, while a dislike clears the frame and hides the whole FeedFrameLayout.
 */
package cn.calnolor.walkday.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.calnolor.walkday.self_view.FeedFrameLayout;
import cn.calnolor.walkday.tool.SPUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class FeedTool {
    /**
     * Last loaded feed ad, shared by all callers; each successful load overwrites it.
     */
    private static TTNativeExpressAd mTTAd;
    /**
     * Set the first time any download reports progress and never reset in this file, so the
     * progress log appears once per process rather than once per ad or per download.
     */
    private static boolean mHasShowDownloadActive = false;
    /**
     * Time in ms when the latest render began, read by onRenderFail to log how long rendering
     * took; each load overwrites it.
     */
    private static long startTime = 0;

    /**
     * Shorthand for zero width and zero height, so both defaults of the full overload apply.
     */
    public static void setFeedRecycler(FeedFrameLayout layout,Activity activity){
        setFeedRecycler(layout, activity, 0, 0);
    }

    /**
     * A zero width fits the screen less a 30 dp margin, as in FeedTool2; a zero height lets the
     * template choose.
     */
    public static void setFeedRecycler(FeedFrameLayout layout, Activity activity, int widthInput, int heightInput) {
        // Here the loader is built from the activity itself, unlike in the banner tool.
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(activity);
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // There is no lower bound here: a 1080 px screen at density 3.0 gives 360 - 30 = 330 dp,
        // but a missing stored width gives 0 - 30 = -30 dp.
        int adWidth = widthInput == 0 ? px2dip(SPUtils.Companion.getData("screen_width", 0, "key"), activity) - 30 : widthInput;
        loadListAd(layout, ttAdNative, activity, adWidth, heightInput);
    }

    private static void loadListAd(FeedFrameLayout layout, TTAdNative ttAdNative, Activity activity, int adWidth, int adHeightInput) {
        // Requests a single ad; the height, including 0, goes to the SDK unchanged.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SPUtils.Companion.getData("feed_codeid", "", "key_csj"))
                .setAdCount(1)
                .setExpressViewAcceptedSize(adWidth, adHeightInput) //期望模板广告view的size,单位dp
                .build();
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("load error : " + code + ", " + message,"12345");
                // A load error empties the frame and hides the linear layout, so no blank slot is
                // left on screen.
                FrameLayout frameLayout = layout.getFrameLayout();
                frameLayout.removeAllViews();
                layout.setLinearLayoutVisibility(View.GONE);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result returns without touching the frame or either visibility.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // The linear layout is shown before rendering finishes, so it is already visible
                // while the frame is still empty.
                layout.setLinearLayoutVisibility(View.VISIBLE);
                // Listeners are bound before render so the render callbacks reach them, and
                // startTime is taken just before render so the failure log measures only
                // rendering.
                bindAdListener(mTTAd, layout,activity);
                startTime = System.currentTimeMillis();
                mTTAd.render();//调用render开始渲染广告

            }
        });
    }

    /**
     * Rounds pixels to the nearest dp: 100 px at density 2.75 gives 36.36 + 0.5 = 36.86, truncated
     * to 36.
     */
    private static int px2dip(int pxValue,Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private static void bindAdListener(final TTNativeExpressAd ad, FeedFrameLayout feedLayout, Activity activity) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                SPUtils.Companion.logE("广告被点击","12345");
            }

            @Override
            public void onAdShow(View view, int type) {
                SPUtils.Companion.logE("广告展示","12345");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // Logs the milliseconds since startTime and leaves the frame untouched, so nothing
                // is shown for this ad.
                SPUtils.Companion.logE("render fail:" + (System.currentTimeMillis() - startTime),"12345");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                SPUtils.Companion.logE("渲染成功","12345");
                // Replaces whatever is in the frame, so it holds at most one ad view.
                FrameLayout frameLayout = feedLayout.getFrameLayout();
                frameLayout.removeAllViews();
                frameLayout.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false, feedLayout, activity);

        // Ads that are not downloads get no download listener, and binding ends here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SPUtils.Companion.logE("点击开始下载","12345");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Only the first progress report, across all ads, gets logged.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    SPUtils.Companion.logE("下载中，点击暂停","12345");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载暂停，点击继续","12345");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载失败，点击重新下载","12345");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * Offers the same two dislike paths as the banner tool, but both clear the frame and hide the
     * whole FeedFrameLayout; this file only calls it with customStyle false.
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customStyle, FeedFrameLayout feedLayout, Activity activity) {
        if (customStyle) {
            //使用自定义样式--
            DislikeInfo info = ad.getDislikeInfo();
            // With no filter words no dialog is set, and the ad keeps no custom dislike handler.
            if (null == info || null == info.getFilterWords() || info.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(activity, info);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterword) {
                    SPUtils.Companion.logE("点击 " + filterword.getName(),"12345");
                    FrameLayout frameLayout = feedLayout.getFrameLayout();
                    frameLayout.removeAllViews();
                    feedLayout.setVisibility(View.GONE);
                }
            });

            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                    SPUtils.Companion.logE("点击了为什么看到此广告","12345");
                }
            });
            ad.setDislikeDialog(dislikeDialog);

        } else {
            //使用默认模板中默认dislike弹出样式
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    SPUtils.Companion.logE("点击 " + value,"12345");
                    //用户选择不喜欢原因后，移除广告展示
                    FrameLayout frameLayout = feedLayout.getFrameLayout();
                    frameLayout.removeAllViews();
                    feedLayout.setVisibility(View.GONE);
                    // enforce only adds a log line; the view is removed and hidden either way.
                    if (enforce) {
                        SPUtils.Companion.logE("模版信息流 sdk强制移除View","12345");
                    }
                }

                @Override
                public void onCancel() {
                    SPUtils.Companion.logE("点击取消","12345");
                }

                @Override
                public void onShow() {

                }
            });
        }
    }

}
