// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// how an ad is loaded; the stand-in loads every ad at once.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
