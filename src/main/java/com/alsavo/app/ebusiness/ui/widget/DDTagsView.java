/*
 * Lays out child views left to right in rows, wrapping to a new row when the next child, margins
 * included, would pass the container's width. The children come from a ListAdapter: setAdapter
 * registers an observer, and each onChanged callback rebuilds every child view from the adapter.
 * onMeasure and onLayout run the same wrapping walk, the first to size the container and the
 * second to place each child where that walk puts it.
 */
package com.alsavo.app.ebusiness.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class DDTagsView extends ViewGroup {

	/**
	 * Adapter whose items supply the child views; while it is null no children are built.
	 */
	private ListAdapter							mAdapter;
	/**
	 * Kept so setAdapter can unregister it from the old adapter before switching.
	 */
	private AdapterDataSetObserver				mDataSetObserver;

	public DDTagsView(Context context) {
		super(context);
		init();
	}

	public DDTagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The super call sets a provisional size; setMeasuredDimension below replaces it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int calculateTotalWidth = 0;
		int calculateTotalHeight = 0;
		int calculateLineWidth = 0;
		int calculateLineHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == View.GONE)
				continue;
			// Margins are not passed to measureChild and are added by hand below; the cast on the
			// next line needs MarginLayoutParams, which generateLayoutParams and reloadData
			// supply.
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
			int realChildWidth = childWidth + lp.leftMargin + lp.rightMargin;
			int realChildHeight = childHeight + lp.topMargin + lp.bottomMargin;
			// 当前行放不下，换行
			if (calculateLineWidth + realChildWidth > selfWidth) {
				// For a 300px-wide container holding a row at 250px, a 60px child gives 310 > 300,
				// so the row closes and the child opens the next one. A first child wider than the
				// container also takes this branch, closing an empty row of height 0.
				calculateTotalWidth = Math.max(calculateTotalWidth, calculateLineWidth);
				// On a wrap, the row just closed adds its tallest child's height to the total.
				calculateTotalHeight += calculateLineHeight;
				calculateLineWidth = realChildWidth;
				calculateLineHeight = realChildHeight;
			} else {
				calculateLineWidth += realChildWidth;
				// A row is as tall as its tallest child, so a single row of heights 40 and 60
				// gives 60.
				calculateLineHeight = Math.max(calculateLineHeight, realChildHeight);
			}
		}
		// 最后一行的宽度也计入
		calculateTotalWidth = Math.max(calculateTotalWidth, calculateLineWidth);
		// The last row never reaches the wrap branch, so its height is added here; with no visible
		// children both totals stay 0.
		calculateTotalHeight += calculateLineHeight;

		int measureWidth = selfWidth;
		int measureHeight = selfHeight;
		// Only an EXACTLY spec keeps the given size; AT_MOST and UNSPECIFIED take the computed
		// content size as it is.
		if (modeWidth != MeasureSpec.EXACTLY) {
			measureWidth = calculateTotalWidth;
		}

		if (modeHeight != MeasureSpec.EXACTLY) {
			measureHeight = calculateTotalHeight;
		}

		setMeasuredDimension(measureWidth, measureHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int viewContainWidth = getWidth();
		int currentWidth = 0;
		int currentHeight = 0;
		int currentLineHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// GONE children are skipped here as in onMeasure, so the two passes wrap alike.
			if (childView.getVisibility() == View.GONE)
				continue;
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();
			final ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
			int topMargin = lp.topMargin;
			int bottomMargin = lp.bottomMargin;
			int leftMargin = lp.leftMargin;
			int rightMargin = lp.rightMargin;

			// 当前行放不下，换行
			if (currentWidth + leftMargin + childWidth + rightMargin > viewContainWidth) {
				currentWidth = 0;
				// Each new row starts below the tallest view of the row above, margins included.
				currentHeight += currentLineHeight;
				currentLineHeight = 0;
			}

			// The child's box sits inside its margins: a child 80px wide with left margin 10 at
			// currentWidth 0 spans 10 to 90, and the next child starts after this one's right
			// margin.
			int childLeft = currentWidth + leftMargin;
			int childTop = currentHeight + topMargin;
			int childRight = childLeft + childWidth;
			int childBottom = childTop + childHeight;

			childView.layout(childLeft, childTop, childRight, childBottom);

			currentWidth += (leftMargin + childWidth + rightMargin);
			// Row height includes vertical margins, as in onMeasure, so rows stack without
			// overlap.
			currentLineHeight = Math.max(currentLineHeight, topMargin + childHeight + bottomMargin);
		}
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Lets children inflated with XML attributes carry margins, which the casts in onMeasure
		// and onLayout require.
		return new MarginLayoutParams(getContext(), attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		// The old observer is detached first so the old adapter no longer triggers rebuilds here;
		// passing null leaves the view empty.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// Views are cleared, then built again from the new adapter's items.
		removeAllViews();
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			reloadData();
		}

	}

	private void reloadData() {
		// Every child is discarded and getView gets a null convertView, so no view is reused; each
		// new child gets WRAP_CONTENT params with zero margins, replacing any params it carried.
		removeAllViews();
		// mAdapter is dereferenced without a check, so this runs only from setAdapter with an
		// adapter or through the observer of a registered adapter.
		int adapterCount = mAdapter.getCount();
		for (int i = 0; i < adapterCount; i++) {
			View v = mAdapter.getView(i, null, DDTagsView.this);
			addView(v, new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
		}
	}

	@SuppressWarnings("unused")
	private class AdapterDataSetObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			super.onChanged();
			// Any data change rebuilds all children from scratch.
			reloadData();
		}

		@Override
		public void onInvalidated() {
			// Invalidation only calls the base method, so the children stay as they are.
			super.onInvalidated();
		}

	}
}
