package com.alsavo.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The area of a page that {@link com.alsavo.baseui.scrollview.DDReboundLayoutHelper} reveals when the
 * user scrolls past the content above it.
 */
public class DDOffsetLinearLayout extends LinearLayout {

    /**
     * Only the XML constructor; the layout behaviour is plain LinearLayout.
     */
    public DDOffsetLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
