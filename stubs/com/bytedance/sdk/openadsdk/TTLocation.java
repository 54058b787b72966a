// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), an outside ad service that can't be had here:
// the location type a TTCustomController may hand the SDK; the app only ever returns null.
package com.bytedance.sdk.openadsdk;

public class TTLocation {
}
