/*
 * Wraps setup of the ad SDK: init starts the SDK with a fixed config, and get returns the SDK's ad
 * manager, which SplashTool uses to create ad loaders. The sInit flag is set only in the success
 * callback, so init calls made before that callback arrives, or after a failure, call TTAdSdk.init
 * again. On a failure with code 4201, the app relaunches its launch activity, clears its own
 * activity stack and ends the process.
 */
package cn.calnolor.walkday.tool.csj;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.calnolor.walkday.tool.ActiivtyStack;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;

public class TTAdManagerHolder {

    private static final String TAG="12345";
    /**
     * Set once the SDK has started, so later init calls do not start it again.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        // Does not check sInit; callers get whatever manager the SDK returns at that moment.
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        TTAdManagerHolder.doInit(context);
    }
    //初始化穿山甲广告SDK

    private static void doInit(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    // Set only here, so a failed init leaves the next init call free to try again.
                    sInit = true;
                    Log.e(TAG,"success: "+ TTAdSdk.isInitSuccess());
                }

                @Override
                public void fail(int code, String msg) {
                    Log.e(TAG,"fail:  code = " + code + " msg = " + msg);
                    // Only this code triggers the restart; any other failure is logged and nothing
                    // else happens.
                    if (code==4201){
                        // 重启应用
                        Intent intent = context.getPackageManager()
                                .getLaunchIntentForPackage(context.getPackageName());
                        // The launch request is sent before the app's activities are cleared and
                        // the process exits with status 0.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        ActiivtyStack.getScreenManager().clearAllActivity();
                        System.exit(0);
                    }
                }
            });
        }
    }

    private static TTAdConfig buildConfig(Context context) {
        // Fixed settings: texture view on, notifications allowed, debug off, direct download on
        // network types 4 and 3, and single-process mode.
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public String getDevImei() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public TTLocation getTTLocation() {
                        return null;
                    }
                })
                .build();
    }
}
