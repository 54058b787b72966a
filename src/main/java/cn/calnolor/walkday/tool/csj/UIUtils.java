/*
 * Reads the display metrics of the context's resources; density is pixels per dp, so 1080 px at
 * density 3 is 360 dp.
 */
package cn.calnolor.walkday.tool.csj;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for the ad slots, in px or dp.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * px转dp, rounded to the nearest dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values: 1000 px at density 3 is
        // 333.33 + 0.5, which truncates to 333.
        return (int) (pxValue / scale + 0.5f);
    }
}
