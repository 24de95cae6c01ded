package com.alsavo.baseui.scrollview;

import com.alsavo.baseui.widget.DDOffsetLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a page's scroll view and the "more" area at its foot: while enabled, the scroll view
 * rebounds at its ends, and pulling down a page of the "more" area (a {@link SwipeRefreshLayout}
 * whose list is at its top) scrolls back up to the content above it.
 */
public class DDReboundLayoutHelper {

    private final DDReboundScrollView mScrollView;
    private final DDOffsetLinearLayout mMoreLayout;
    private final List<SwipeRefreshLayout> mPages = new ArrayList<>();
    /**
     * Also applied to pages added later.
     */
    private boolean mEnable = true;

    public DDReboundLayoutHelper(DDReboundScrollView scrollView, DDOffsetLinearLayout moreLayout) {
        mScrollView = scrollView;
        mMoreLayout = moreLayout;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        mScrollView.setReboundEnable(enable);
        for (SwipeRefreshLayout page : mPages) {
            page.setEnabled(enable);
        }
    }

    public void addSwipeRefreshLayout(final SwipeRefreshLayout page) {
        // Kept so that setEnable reaches every page.
        mPages.add(page);
        page.setEnabled(mEnable);
        page.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once; a pull-down only scrolls and reloads nothing.
                // E.g. more area top 2000, view height 800: scrolls to 1200.
                page.setRefreshing(false);
                // Back to the content just above the "more" area, its foot at the view's foot.
                mScrollView.smoothScrollTo(0, Math.max(0, mMoreLayout.getTop() - mScrollView.getHeight()));
            }
        });
    }
}
