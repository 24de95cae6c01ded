/*
 * Keeps the scroll view's height between two bounds: setHeightRange stores them and asks for a new
 * layout, and onMeasure caps the height offered to the content at the max, then raises a shorter
 * result to the min.
 */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose height follows its content but stays within a range.
 */
public class DDRangeScrollView extends ScrollView {

    private int mMaxHeight;
    private int mMinHeight;

    public DDRangeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Heights in px; 0 leaves that end open. */
    public void setHeightRange(int maxHeight, int minHeight) {
        mMaxHeight = maxHeight;
        mMinHeight = minHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified parent leaves the max as the only cap; otherwise the smaller bound
            // wins, e.g. max 600 under an exact 400 gives AT_MOST 400.
            int max = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mMaxHeight : Math.min(mMaxHeight, size);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredHeight() < mMinHeight) {
            setMeasuredDimension(getMeasuredWidth(), mMinHeight);
        }
    }
}
