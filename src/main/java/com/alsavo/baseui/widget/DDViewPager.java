/*
 * Wraps the support ViewPager, adding only the constructor used for layout inflation.
 */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The framework's ViewPager.
 */
public class DDViewPager extends ViewPager {

    public DDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
