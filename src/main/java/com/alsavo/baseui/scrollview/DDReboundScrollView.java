package com.alsavo.baseui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alsavo.baseui.utils.DDScreenUtils;

/**
 * A ScrollView that, while rebound is on, lets the user drag its content a little past either end;
 * it springs back on release.
 */
public class DDReboundScrollView extends ScrollView {

    private boolean mReboundEnable = true;
    /**
     * Distance the content can be dragged past either end while rebound is on.
     */
    private final int mMaxOverScroll = DDScreenUtils.dpToPx(80);

    public DDReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReboundEnable(boolean enable) {
        mReboundEnable = enable;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only touch drags get the extra range; flings, and drags with rebound off, keep the
        // platform limit.
        int maxY = mReboundEnable && isTouchEvent ? mMaxOverScroll : maxOverScrollY;
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxY, isTouchEvent);
    }
}
