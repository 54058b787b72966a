// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// the "why am I seeing this ad" entry of the dislike dialog; the app only passes it along.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
