/*
 * Builds one CheckedTextView tab per page of a ViewPager's adapter and draws an underline and a
 * moving indicator under them. setViewPager registers a page listener that stores the current page
 * and scroll offset, which onDraw uses to slide the indicator between tabs; the listener also
 * checks the selected tab. Setters that change how tabs look rebuild the tabs through
 * notifyDataSetChanged, which does nothing until a pager with an adapter is set.
 */
package com.alsavo.baseui.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.alsavo.baseui.utils.DDScreenUtils;

/**
 * A row of tabs over a ViewPager, one per page title. The current tab is checked and marked by an
 * indicator line; a thin underline runs along the bottom. Tapping a tab shows its page.
 */
public class DDPagerTabStrip extends LinearLayout {

    private ViewPager mPager;
    private boolean mShouldExpand;
    private int mTextSize = 14;
    private ColorStateList mTextColor;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnderlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The leftmost visible page and its scroll fraction from 0 to 1, both set by the page
     * listener.
     */
    private int mCurrent;
    private float mOffset;

    public DDPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default when it has no background, so the lines would not
        // show without this.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(0xFFFF4444);
        mUnderlinePaint.setColor(0xFFDDDDDD);
    }

    /** This strip draws one indicator style, a line under the current tab, whatever is asked. */
    public void setIndicatorStyle(int style) {
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /** true: the tabs share the width equally; false: each tab is as wide as its title. */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Before setViewPager this only stores the value; the rebuild happens when the pager is
        // set.
        notifyDataSetChanged();
    }

    /** Text size in sp. */
    public void setTextSize(int sp) {
        mTextSize = sp;
        notifyDataSetChanged();
    }

    public void setTabTextColor(ColorStateList color) {
        mTextColor = color;
        notifyDataSetChanged();
    }

    public void setUnderlineColorResource(int colorRes) {
        mUnderlinePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ViewPager reports the page left of the drag and how far it has moved toward the
                // next, so the indicator follows the finger.
                mCurrent = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                // A settled page has no offset, so the indicator sits on the selected tab.
                mOffset = 0;
                checkTab(position);
            }
        });
        // Takes the current page before building, so the right tab starts out checked.
        mCurrent = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's page titles. */
    public void notifyDataSetChanged() {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int padding = DDScreenUtils.dpToPx(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            CheckedTextView tab = new CheckedTextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            if (mTextColor != null) {
                tab.setTextColor(mTextColor);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            LayoutParams params = mShouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, params);
        }
        checkTab(mCurrent);
    }

    private void checkTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((CheckedTextView) getChildAt(i)).setChecked(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The 1 dp underline spans the full width and is drawn before the children, so the tabs
        // paint over it.
        canvas.drawRect(0, height - DDScreenUtils.dpToPx(1), getWidth(), height, mUnderlinePaint);
        // With no tabs yet, or a current page past the last tab, only the underline is drawn.
        if (mCurrent >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mCurrent);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mOffset > 0 && mCurrent + 1 < getChildCount()) {
            View next = getChildAt(mCurrent + 1);
            // For example, tabs spanning 0 to 100 and 100 to 180 at offset 0.5 give an indicator
            // from 50 to 140.
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        // The indicator is 2 dp tall at the bottom edge and covers the underline there.
        canvas.drawRect(left, height - DDScreenUtils.dpToPx(2), right, height, mIndicatorPaint);
    }
}
