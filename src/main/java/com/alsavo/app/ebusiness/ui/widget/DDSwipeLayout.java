/*
 * A swipe-to-reveal row. The first child is the content and the second is an action view, which
 * stays hidden until the first drag. ViewDragHelper lets either child be dragged, and
 * onViewPositionChanged shifts the other child by the same dx so the two move together. On release
 * the content slides to -dragDistance (open) or 0 (closed), chosen by fling speed or, for a slow
 * release, by whether it passed halfway. computeScroll drives that slide frame by frame. A touch
 * that moves less than the touch slop horizontally is treated as a click.
 */
package com.alsavo.app.ebusiness.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class DDSwipeLayout extends LinearLayout {

	/**
	 * Fling threshold in pixels per second, the unit of the velocity ViewDragHelper reports on
	 * release.
	 */
	private final double AUTO_OPEN_SPEED_LIMIT = 800.0;  
	private ViewDragHelper viewDragHelper;
	private View contentView, actionView;
	/**
	 * This is the action view's measured width, refreshed on every onMeasure. It is the full open
	 * distance.
	 */
	private int dragDistance;
	private float oldX;  
	private float oldY;  
	private float newX;  
	private float newY;  
	/**
	 * The content's left edge after the latest move. onViewReleased uses it to decide open or
	 * closed.
	 */
	private int draggedX;  
	
	public DDSwipeLayout(Context context) {
		this(context, null);
	}

	public DDSwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public DDSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		viewDragHelper = ViewDragHelper.create(this, new DragHelperCallback());
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs at least two inflated children. With fewer, actionView is null and the
		// hide below throws.
		contentView = getChildAt(0);
		actionView = getChildAt(1);
		actionView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		dragDistance = actionView.getMeasuredWidth();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The event is taken from the children only once the helper detects a drag. Otherwise the
		// normal LinearLayout decision applies.
		boolean ret = viewDragHelper.shouldInterceptTouchEvent(ev);
		ret = ret ? ret : super.onInterceptTouchEvent(ev);
		return ret;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		// Every event is fed to the helper. Returning true keeps this view receiving the rest of
		// the gesture.
		viewDragHelper.processTouchEvent(event);  
		switch (event.getAction()) {  
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();  
			newX = 0;  
			break;
		case MotionEvent.ACTION_UP:
			newX = event.getX();  
			float resultX = Math.abs(newX - oldX);  
			// Only the horizontal distance is checked. For example, with an 8px slop, a touch down
			// at 100 and up at 105 moves 5px, so it counts as a click.
			if (resultX < ViewConfiguration.get(getContext()).getScaledTouchSlop()) { 
				performClick();  
			}
			break;
			default:  
			break;
		}  
		return true;  
    } 
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// continueSettling stays true while smoothSlideViewTo is still moving the content, so
		// another animation frame is requested.
		if (viewDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(DDSwipeLayout.this);
		}
	}
	
	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == contentView || child == actionView;
		}
		
		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Holds the content's left after this move, whichever child is dragged; the release
			// check reads it.
			draggedX = changedView == contentView ? left : contentView.getLeft() + dx;
			if (changedView == contentView) {
				// This keeps the action view attached to the content's right edge while the
				// content moves.
				actionView.offsetLeftAndRight(dx); // 通过偏移量来修改View的left,right
			} else {
				contentView.offsetLeftAndRight(dx);
			}
			if (actionView.getVisibility() == View.GONE) {
				actionView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int newLeft;
			if (child == contentView) {
				final int leftBound = getPaddingLeft();
				// With padding 0 and dragDistance 200, the content's left stays within -200 to 0.
				final int newLeftBound = -leftBound - dragDistance;
				newLeft = Math.min(Math.max(newLeftBound, left), 0);
			} else {
				// With padding 0, a content width of 600 and dragDistance 200, the action view's
				// left stays within 400 to 600.
				final int minLeftBound = getPaddingLeft() + contentView.getMeasuredWidth() - dragDistance;
				final int maxLeftBound = getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight();
				newLeft = Math.min(Math.max(left, minLeftBound), maxLeftBound);
			}
			return newLeft;
		}
		
		@Override
		public int getViewHorizontalDragRange(View child) {
			// This is reported to ViewDragHelper as the horizontal range either child can be
			// dragged.
			return dragDistance;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
			boolean leftOrRight;
			// With dragDistance 200: a velocity of 1000 closes and -900 opens. A slow release at
			// -120 is at or below -100, so it opens, while one at -80 closes. The halfway mark
			// uses integer division, so 201 also gives -100.
			if (xvel > AUTO_OPEN_SPEED_LIMIT) {
				leftOrRight = false;
			} else if (xvel < -AUTO_OPEN_SPEED_LIMIT) {
				leftOrRight = true;
			} else if (draggedX <= -dragDistance / 2) {
				leftOrRight = true;
			} else if (draggedX > -dragDistance / 2) {
				leftOrRight = false;
			} else {
				leftOrRight = false;
			}
			
			final int finalLeft = leftOrRight ? -dragDistance : 0;
			// The content is always the view that slides, even when the action view was released.
			// The action view follows through onViewPositionChanged.
			viewDragHelper.smoothSlideViewTo(contentView, finalLeft, 0);
			ViewCompat.postInvalidateOnAnimation(DDSwipeLayout.this);
		}

	}
}
