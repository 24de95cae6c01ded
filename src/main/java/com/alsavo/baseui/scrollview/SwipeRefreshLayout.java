package com.alsavo.baseui.scrollview;

import android.content.Context;

/**
 * A page of a rebound layout: the support library's pull-down layout holding the page's list.
 * {@link DDReboundLayoutHelper} decides what a pull-down does.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /**
     * Only constructor: pages are created in code.
     */
    public SwipeRefreshLayout(Context context) {
        super(context);
    }
}
