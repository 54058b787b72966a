/*
 * Loads one banner template ad from the ad SDK into a caller's FrameLayout. setBanner works out
 * the size in dp and requests the ad with the code id stored under banner_codeid. On load it keeps
 * the first ad in a static field and hands it to bindAdListener, which attaches render, dislike
 * and download callbacks and starts rendering. The ad view appears only when rendering succeeds
 * and is swapped into the layout; errors, dislikes and empty results leave the layout empty.
 * Because the ad sits in one static field, each load replaces the ad from the call before.
 */
package cn.calnolor.walkday.tool.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.calnolor.walkday.app.MyApp;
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

public class BannerTool2 {
    /**
     * Last loaded banner ad, shared by every caller of setBanner; the load callback assigns it
     * just before bindAdListener runs and renders it.
     */
    private static TTNativeExpressAd mTTAd;

    /**
     * Attaches the interaction and dislike callbacks to a freshly loaded ad, and the download
     * callbacks for download ads; the layout and activity are captured by these listeners.
     */
    private static void bindAdListener(TTNativeExpressAd ad, FrameLayout layout, Activity activity) {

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
                // A failed render only logs; setBanner already cleared the layout, so it stays
                // empty.
                SPUtils.Companion.logE(msg + " code:" + code,"12345");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                SPUtils.Companion.logE("渲染成功","12345");
                // Clearing first keeps at most one ad view in the layout if this fires again for
                // the same layout.
                layout.removeAllViews();
                layout.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, layout, activity, false);

        // This renders the static field, not the parameter ad. setBanner assigns both the same ad just before
        // calling here, so they match. Rendering is started only after the interaction listener is
        // set, so the render callbacks have a receiver.
        mTTAd.render();     //调用render方法才会发起了渲染
        // Only ads whose interaction type is a download get a download listener; every other type
        // falls through the switch with no callbacks attached.
        int creativeType = ad.getInteractionType();
        switch (creativeType) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD: {
                ad.setDownloadListener(new TTAppDownloadListener() {

                    @Override
                    public void onIdle() {
                        SPUtils.Companion.logE("点击开始下载","12345");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        SPUtils.Companion.logE("下载中，点击暂停","12345");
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
                    public void onInstalled(String fileName, String appName) {
                        SPUtils.Companion.logE("安装完成，点击图片打开","12345");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        SPUtils.Companion.logE("点击安装","12345");
                    }
                });
            }
        }
    }

    /**
     * With customStyle true, a DislikeDialog built from the ad's filter words replaces the SDK
     * popup; with false, the default template popup reports the choice through a callback. This
     * file only calls it with false.
     */
    private static void bindDislike(TTNativeExpressAd ad, FrameLayout layout, Activity activity, boolean customStyle) {
        if(customStyle) {
            //使用自定义样式
            DislikeInfo info = ad.getDislikeInfo();
            // With no filter words there is nothing to offer, so no dialog is set and the ad gets
            // no custom dislike handler.
            if(null == info || null == info.getFilterWords() || info.getFilterWords().isEmpty()) {
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(activity, info);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    layout.removeAllViews();
                }
            });
            dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
                @Override
                public void onClick(PersonalizationPrompt personalizationPrompt) {

                }
            });
            ad.setDislikeDialog(dislikeDialog);
        }else {
            //使用默认模板中默认dislike弹出样式
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {

                    // Removes the ad view but leaves the layout visible, so its space stays on
                    // screen; FeedTool hides its layout in the same case.
                    layout.removeAllViews();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Converts pixels to dp, rounding to the nearest whole dp: with density 3.0, 1080 px gives 360
     * + 0.5 = 360.5, truncated to 360.
     */
    private static int px2dip(int pxValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setBanner(FrameLayout layout, Activity activity, int adWidth, int adHeight){
        // Without an activity nothing is loaded, so the container is hidden and no request is
        // made.
        if (activity == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        // The ad loader is built from the application instance, while the activity is still used
        // for the density and the dislike popup.
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(MyApp.Companion.getInstance());
        TTAdManagerHolder.get().requestPermissionIfNecessary(MyApp.Companion.getInstance());

        // Clears any earlier ad before loading, so a failed or empty load leaves the layout empty
        // rather than showing a stale ad.
        layout.removeAllViews();
        // Screen width in pixels as saved by the app, or 0 when nothing was saved.
        int realWidth = SPUtils.Companion.getData("screen_width", 0, "key") ;
        if(adWidth==0){
            // Fits the screen less 30 dp: a 1080 px width at density 3.0 gives 360 - 30 = 330 dp.
            // A missing width gives 0 - 30 = -30, which is below 100, so the 400 dp fallback
            // applies.
            adWidth = px2dip(realWidth,activity)-30;
            if(adWidth<100){
                adWidth = 400;
            }
        }

        int adh = adHeight;
        if (adHeight == 0) {
            // A zero height keeps a 4:1 ratio with integer division, so 330 dp wide gives 82 dp
            // high.
            adh = adWidth / 4;
        }
        // Asks for two ads, but only the first one in the result is used.
        AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(SPUtils.Companion.getData("banner_codeid", "", "key_csj"))
                        .setAdCount(2)
                        .setExpressViewAcceptedSize(adWidth, adh) //期望模板广告view的size,单位dp 传入view的宽高，单位为dp
                        .build();
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On failure the layout stays empty but visible.
                layout.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result returns quietly, leaving the layout as cleared above.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                mTTAd = ads.get(0);
                // Slide interval in milliseconds: 30 * 1000 is 30 seconds.
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(mTTAd, layout, activity);
            }
        });
    }

    /**
     * px转dp
     *
     */
    public static int px2dip(Context context, float pxValue) {
        // Same pixel-to-dp rounding as the private overload, but it takes a float, so fractional
        // pixel values are accepted.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
