// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// the reasons an ad offers for "not interested"; the placeholder ad offers none.
package com.bytedance.sdk.openadsdk;

import java.util.Collections;
import java.util.List;

public class DislikeInfo {

    DislikeInfo() {
    }

    public List<FilterWord> getFilterWords() {
        return Collections.emptyList();
    }
}
