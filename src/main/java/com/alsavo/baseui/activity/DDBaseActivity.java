package com.alsavo.baseui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alsavo.baseui.widget.DDActionBar;

/**
 * Base of the activities with a title bar: the content set with setContentView goes below the
 * bar, which initActionBar dresses.
 */
public class DDBaseActivity extends DDBaseSimpleActivity {

    protected DDActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView adds this bar, so subclasses call setContentView only after
        // super.onCreate. The bar exists before initActionBar dresses it.
        actionBar = new DDActionBar(this);
        initActionBar();
    }

    /** Dresses the title bar; subclasses add the title, the back button and menus. */
    protected void initActionBar() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view is inflated without a parent, so its root layout params are dropped. The
        // weighted params below replace them.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(actionBar);
        // Height 0 with weight 1 makes the content fill whatever the bar leaves.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    /** A back button showing drawableRes: a tap goes back. */
    protected View getActionView(int drawableRes) {
        return DDActionBar.newBackView(this, drawableRes);
    }
}
