package cn.calnolor.walkday.tool;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Keeps one shared Toast so repeated calls reuse it rather than stacking new ones.
 */
public class ToastUtils {
    private static boolean isShow = true;
    private static android.widget.Toast mToast;

    /**
     * 直接显示文字
     */
    public static void showLargeTextToast(Context context, CharSequence text){
        if(isShow){
            if (mToast == null) {
                // The first call creates it with empty text. The visible text comes from the
                // TextView added below.
                mToast = android.widget.Toast.makeText(context, "", android.widget.Toast.LENGTH_LONG);
                // From Android 11 a text toast has no view of its own, so the text gets a layout.
                if (mToast.getView() == null) mToast.setView(new LinearLayout(context));
            }else{
               // The previous call's TextView makes way for this one's.
               ((LinearLayout) mToast.getView()).removeViewAt(0);
            }
            mToast.setGravity(Gravity.CENTER,0,0);
            LinearLayout toastLayout = (LinearLayout) mToast.getView();
            TextView tv = new TextView(context);
            // 改变显示文字的大小：
            tv.setTextSize(25);
            tv.setText(text);
            // Index 0 puts the enlarged text first inside the toast's own layout.
            toastLayout.addView(tv, 0);
            mToast.show();
        }
    }

}
