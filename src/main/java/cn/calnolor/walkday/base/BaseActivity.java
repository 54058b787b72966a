/*
 * Base screen. onCreate pushes the activity onto ActiivtyStack before it sets the layout and calls
 * initViews and then initData. onDestroy pops it before the framework teardown, so the stack
 * follows each screen from creation to destruction.
 */
package cn.calnolor.walkday.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.calnolor.walkday.tool.ActiivtyStack;

/**
 * Shows the screen's layout, then runs initViews() and initData(); each open screen is kept on
 * ActiivtyStack.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void initData() {
    }

    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiivtyStack.getScreenManager().pushActivity(this);
        // The layout is set before the init hooks so that they can find its views.
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActiivtyStack.getScreenManager().popActivity(this);
        super.onDestroy();
    }
}
