// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// a template (feed or banner) ad whose render reports the plain placeholder view on the main looper;
// dislike and download listeners are taken but never called.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final View expressView;
    private final float width;
    private final float height;
    private ExpressAdInteractionListener interactionListener;

    TTNativeExpressAd(View expressView, float width, float height) {
        this.expressView = expressView;
        this.width = width;
        this.height = height;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Rendering never fails here; the SDK may call onRenderFail instead.
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess(expressView, width, height);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    // The placeholder is one still view, with nothing to turn over.
    public void setSlideIntervalTime(int intervalTime) {
    }

    // The placeholder downloads nothing, so it is never a download ad (TTAdConstant.INTERACTION_TYPE_DOWNLOAD).
    public int getInteractionType() {
        return 0;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo();
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setDislikeDialog(Dialog dialog) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
