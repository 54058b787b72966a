/*
 * Sets callback_status to 0 through SPUtils, with the app's package name as the store name, then
 * starts DrawVideoActivity from the given activity.
 */
package cn.calnolor.walkday.tool.csj;

import android.app.Activity;
import android.content.Intent;

import cn.calnolor.walkday.app.MyApp;
import cn.calnolor.walkday.tool.SPUtils;
import cn.calnolor.walkday.view.DrawVideoActivity;

public class DrawTool {
    public static void startDraw(Activity activity){
        //列表广告视频
        SPUtils.Companion.putData("callback_status",0,MyApp.Companion.getInstance().getPackageName());
        activity.startActivity(new Intent(activity,DrawVideoActivity.class));
    }
}
