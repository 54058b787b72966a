// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// one "not interested" reason, by its name.
package com.bytedance.sdk.openadsdk;

public interface FilterWord {
    String getName();
}
