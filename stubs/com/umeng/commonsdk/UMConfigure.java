// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk), an outside service that can't be had here:
// it only records that the app started analytics.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initialized;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = context != null;
    }

    public static boolean isInit() {
        return initialized;
    }
}
