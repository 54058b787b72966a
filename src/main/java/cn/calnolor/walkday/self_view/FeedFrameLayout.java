package cn.calnolor.walkday.self_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A feed ad slot: the ad view goes into getFrameLayout(), inside a row that is hidden while no ad
 * shows.
 */
public class FeedFrameLayout extends FrameLayout {
    private final LinearLayout linearLayout;
    private final FrameLayout frameLayout;

    public FeedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        linearLayout = new LinearLayout(context);
        frameLayout = new FrameLayout(context);
        // The ad frame sits inside the row, so setting the row to GONE hides the ad and frees its
        // space, while ads still go into getFrameLayout().
        linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(linearLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; INVISIBLE keeps the row's space.
     */
    public void setLinearLayoutVisibility(int visibility) {
        linearLayout.setVisibility(visibility);
    }
}
