/*
 * Loads one express feed ad for a caller-supplied code id and places the rendered view in a
 * FeedFrameLayout. setFeedRecycler creates a loader, requests permissions and hands the size and
 * code id to loadListAd. loadListAd builds the slot and, on a successful load, keeps the first ad
 * in static state, binds its listeners and renders it. The render-success listener swaps the new
 * view into the frame, while load errors or a dislike choice clear it and hide part or all of the
 * layout. Static fields are shared by all calls, so each load replaces the kept ad and the render
 * start time.
 */
package cn.calnolor.walkday.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;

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

public class FeedTool3 {

    /**
     * Most recently loaded ad; every successful load overwrites it.
     */
    private static TTNativeExpressAd mTTAd;
    /**
     * Flipped on the first active-download callback and not reset here, so the "downloading"
     * message is logged once per process for all ads together.
     */
    private static boolean mHasShowDownloadActive = false;
    /**
     * Render start time in milliseconds, read by onRenderFail to log how long rendering took
     * before failing.
     */
    private static long startTime = 0;

    /**
     * Sets the render, show and click listener, the dislike handling and, only for download-type
     * ads, a download listener. It must run before render, which is why loadListAd calls it first.
     */
    private static void bindAdListener(TTNativeExpressAd ad, FeedFrameLayout feedLayout, Activity activity) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                SPUtils.Companion.logE("广告被点击", "12345");
            }

            @Override
            public void onAdShow(View view, int type) {
                SPUtils.Companion.logE("广告展示", "12345");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                SPUtils.Companion.logE("render fail:" + (System.currentTimeMillis() - startTime), "12345");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                SPUtils.Companion.logE("渲染成功", "12345");
                // Removing old children first leaves exactly one ad view in the frame after each
                // successful render.
                feedLayout.getFrameLayout().removeAllViews();
                feedLayout.getFrameLayout().addView(view);
            }
        });

        // false selects the SDK dislike callback branch of bindDislike.
        bindDislike(ad, false, feedLayout, activity);

        // 仅下载类广告(交互类型 4)需要监听下载状态
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                SPUtils.Companion.logE("点击开始下载", "12345");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    SPUtils.Companion.logE("下载中，点击暂停", "12345");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载暂停，点击继续", "12345");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                SPUtils.Companion.logE("下载失败，点击重新下载", "12345");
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
     * When customDislike is true and the ad has filter words, it attaches a DislikeDialog; with no
     * dislike info or an empty word list it returns without binding anything. Otherwise it
     * registers the SDK callback for the activity. A chosen reason in either branch empties the
     * frame and hides the whole layout.
     */
    private static void bindDislike(TTNativeExpressAd ad, boolean customDislike, FeedFrameLayout feedLayout, Activity activity) {
        if (customDislike) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    SPUtils.Companion.logE("点击 " + filterWord.getName(), "12345");
                    feedLayout.getFrameLayout().removeAllViews();
                    feedLayout.setVisibility(View.GONE);
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {
                    SPUtils.Companion.logE("点击了为什么看到此广告", "12345");
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                SPUtils.Companion.logE("点击 " + value, "12345");
                //用户选择不喜欢原因后，移除广告展示
                feedLayout.getFrameLayout().removeAllViews();
                // The enforce flag is not read; the view is removed for every selection.
                feedLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                SPUtils.Companion.logE("点击取消", "12345");
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Unless the caller gives it, the slot size is derived from the stored screen size converted to
     * dp. Only one ad is requested.
     */
    private static void loadListAd(FeedFrameLayout feedLayout, TTAdNative mTTAdNative, Activity activity, int w, int h, String feed_codeid) {
        // Code id comes from the argument; only the screen size is read from stored data.
        SPUtils.Companion spUtils = SPUtils.Companion;
        String codeId = feed_codeid;
        int screenWidth = spUtils.getData("screen_width", 0, "key");
        int screenHeight = spUtils.getData("screen_height", 0, "key");
        // Converted to dp and reduced by 250 for height, e.g. 1080 x 2340 px at density 3.0 gives
        // 360 x (780 - 250) = 360 x 530 dp. Stored zeros give 0 x -250.
        int dWidth = px2dip(screenWidth, activity);
        int dHeight = px2dip(screenHeight, activity) - 250;
        // A size the caller gives (in dp) is used instead.
        if (w != 0) {
            dWidth = w;
        }
        if (h != 0) {
            dHeight = h;
        }

        // One ad per request, sized to the dp values worked out above.
        mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(dWidth, dHeight)
                .build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result leaves the layout as it was.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                feedLayout.setLinearLayoutVisibility(View.VISIBLE);
                bindAdListener(mTTAd, feedLayout, activity);
                // Recorded immediately before render so the failure log measures render time only.
                startTime = System.currentTimeMillis();
                mTTAd.render();
            }

            @Override
            public void onError(int code, String message) {
                SPUtils.Companion.logE("load error : " + code + ", " + message, "12345");
                // Drops any earlier ad view and hides only the part controlled by
                // setLinearLayoutVisibility; the FeedFrameLayout itself keeps its visibility.
                feedLayout.getFrameLayout().removeAllViews();
                feedLayout.setLinearLayoutVisibility(View.GONE);
            }
        });
    }
    /**
     * Rounds px / density to the nearest whole dp for non-negative input by adding 0.5 before the
     * int cast; e.g. 1000 px at density 2.75 gives 363.6 + 0.5, truncated to 364.
     */
    private static int px2dip(int pxValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Zero width and height make loadListAd fall back to the stored screen size for both.
     */
    public static void setFeedRecycler(FeedFrameLayout feedFrameLayout, Activity activity, String feed_codeid) {
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //按需申请权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // 加载广告
        loadListAd(feedFrameLayout, mTTAdNative, activity, 0, 0, feed_codeid);
    }
    /**
     * A non-zero w or h replaces the corresponding screen-derived dp value; a zero keeps the
     * default for that side.
     */
    public static void setFeedRecycler(FeedFrameLayout feedFrameLayout, Activity activity, int w, int h, String feed_codeid) {
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
        //按需申请权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
        // 加载广告
        loadListAd(feedFrameLayout, mTTAdNative, activity, w, h, feed_codeid);
    }
}
