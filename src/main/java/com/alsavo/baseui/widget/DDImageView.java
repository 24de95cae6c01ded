package com.alsavo.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The framework's image view, the target of DDImageLoader.
 */
public class DDImageView extends ImageView {

    /**
     * Only the XML constructor, so it is built from a layout, not in code.
     */
    public DDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
