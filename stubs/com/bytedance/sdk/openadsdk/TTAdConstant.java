// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// the constants the app reads: the download interaction type and the scene of a reward video.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
