/*
 * Stretches a header view while the content is dragged down at scroll 0. On the first such move,
 * onTouchEvent records the finger's start and the header height, grows the header by half the
 * drag, and restores the recorded height on up or cancel. An mStartY of -1 means no stretch is in
 * progress.
 */
package com.alsavo.baseui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose target view (the header) grows while the content is pulled down at the top,
 * and goes back to its height on release.
 */
public class TopZoomScrollView extends ScrollView {

    private View mTargetView;
    private int mTargetHeight;
    private float mStartY = -1;

    public TopZoomScrollView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setTargetView(View targetView) {
        this.mTargetView = targetView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTargetView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        if (mStartY < 0) {
                            mStartY = ev.getY();
                            mTargetHeight = mTargetView.getHeight();
                        }
                        float dy = ev.getY() - mStartY;
                        if (dy > 0) {
                            // Half the drag: pulling 80 px grows a 200 px header to 240 px.
                            // Returning true keeps the drag from reaching the scroll view's own
                            // scrolling.
                            setTargetHeight(mTargetHeight + (int) (dy / 2));
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mStartY >= 0) {
                        // Restores the height read at the start of the stretch, then clears
                        // mStartY so the next pull records afresh.
                        setTargetHeight(mTargetHeight);
                        mStartY = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setTargetHeight(int height) {
        ViewGroup.LayoutParams lp = mTargetView.getLayoutParams();
        // A height of zero or less, or a view without layout params, leaves the header as it is.
        if (lp != null && height > 0) {
            lp.height = height;
            mTargetView.setLayoutParams(lp);
        }
    }
}
