/*
 * Lays a PullListView and a state panel (spinner, empty image, text) in one FrameLayout.
 * showLoading, showData and showFailure decide which of the two the user sees. The caller sets the
 * adapter through getListView and sets a DataLoadListener. After every load the caller must call
 * showData or showFailure, because those calls also release the list's next-page latch. mFailure
 * records whether the panel shows the failure text, so only that state turns a tap into a retry.
 */
package com.alsavo.baseui.listview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.ebusiness.R;

/**
 * A list with a loading, an empty and a failure state. The load listener is asked for the first
 * page by {@link #firstLoad()}, by a pull down at the top of the list, and by a tap on the failure
 * state; it is asked for the next page when the last row shows and paging is enabled.
 */
public class ListViewLayout extends FrameLayout {

    private final PullListView mListView;
    private final LinearLayout mStateView;
    private final ProgressBar mProgressBar;
    private final ImageView mEmptyImage;
    private final TextView mStateText;
    private DataLoadListener<ListViewLayout> mLoadListener;
    /**
     * True only while the failure state shows. showLoading and the empty state clear it.
     */
    private boolean mFailure;

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new PullListView(context);
        // The list is added first, so the state panel, added later, is drawn over it.
        addView(mListView, new LayoutParams(-1, -1));

        mStateView = new LinearLayout(context);
        mStateView.setOrientation(LinearLayout.VERTICAL);
        mStateView.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mStateView.addView(mProgressBar, new LinearLayout.LayoutParams(-2, -2));
        mEmptyImage = new ImageView(context);
        mStateView.addView(mEmptyImage, new LinearLayout.LayoutParams(-2, -2));
        mStateText = new TextView(context);
        mStateText.setPadding(0, DDScreenUtils.dpToPx(10), 0, 0);
        mStateView.addView(mStateText, new LinearLayout.LayoutParams(-2, -2));
        mStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailure) {
                    firstLoad();
                }
            }
        });
        addView(mStateView, new LayoutParams(-1, -1));
        // The panel stays hidden until a state is first shown.
        mStateView.setVisibility(GONE);
    }

    public PullListView getListView() {
        return mListView;
    }

    public void setListLoadCall(DataLoadListener<ListViewLayout> listener) {
        this.mLoadListener = listener;
    }

    public void setEmptyImage(int drawableRes) {
        mEmptyImage.setImageResource(drawableRes);
    }

    public void setProgressBarColor(int color) {
        // SRC_IN paints the spinner in the given color while keeping its shape.
        mProgressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Shows the loading state and asks for the first page. */
    public void firstLoad() {
        // The list is not hidden here. The loading panel is shown over whatever the list holds.
        showLoading();
        load(true);
    }

    public void showLoading() {
        showState(true, false, R.string.dd_base_list_loading);
        // Cleared so that a tap during loading does not start a second load.
        mFailure = false;
    }

    /**
     * Shows the list after a load. With checkEmpty, an empty adapter shows the empty state
     * instead.
     */
    public void showData(boolean checkEmpty) {
        // Releasing the latch lets a later visit to the footer ask for the next page.
        mListView.mLoadingMore = false;
        ListAdapter adapter = mListView.getMyAdapter();
        // With checkEmpty false, an empty adapter still shows the list, for example after a next
        // page that came back empty.
        if (checkEmpty && (adapter == null || adapter.isEmpty())) {
            mListView.setVisibility(GONE);
            showState(false, true, R.string.dd_base_list_empty);
            mFailure = false;
        } else {
            mStateView.setVisibility(GONE);
            mListView.setVisibility(VISIBLE);
        }
    }

    /** A failed load: rows already shown stay; with none, the failure state offers a retry. */
    public void showFailure() {
        mListView.mLoadingMore = false;
        ListAdapter adapter = mListView.getMyAdapter();
        // Example: rows are already shown and the next page fails, so the rows stay visible, no
        // failure panel appears, and mFailure is left as it was.
        if (adapter != null && !adapter.isEmpty()) {
            mStateView.setVisibility(GONE);
            mListView.setVisibility(VISIBLE);
        } else {
            mListView.setVisibility(GONE);
            showState(false, false, R.string.dd_base_list_failure);
            mFailure = true;
        }
    }

    private void showState(boolean progress, boolean emptyImage, int text) {
        mProgressBar.setVisibility(progress ? VISIBLE : GONE);
        mEmptyImage.setVisibility(emptyImage ? VISIBLE : GONE);
        mStateText.setText(text);
        mStateView.setVisibility(VISIBLE);
    }

    /**
     * With no listener set, nothing is asked for, and the loading state stays until the caller
     * changes it.
     */
    private void load(boolean isRefresh) {
        if (mLoadListener != null) {
            mLoadListener.onLoadData(this, isRefresh);
        }
    }

    /**
     * The list inside: a footer row shows while paging is enabled, and reaching it asks for the
     * next page once until the load ends (showData or showFailure).
     */
    public class PullListView extends ListView implements AbsListView.OnScrollListener {

        /**
         * Kept because ListView.getAdapter returns the wrapper that adds the footer, and that
         * wrapper's count includes the footer row.
         */
        private ListAdapter mMyAdapter;
        private final TextView mFooterText;
        private boolean mPullLoadEnable;
        /**
         * Package-private so the outer class can release it in showData and showFailure. While it
         * is true, onScroll asks for nothing.
         */
        boolean mLoadingMore;
        /**
         * -1 means the current gesture did not start at the top, so it cannot refresh.
         */
        private float mDownY = -1;

        PullListView(Context context) {
            super(context);
            LinearLayout footer = new LinearLayout(context);
            footer.setGravity(Gravity.CENTER);
            mFooterText = new TextView(context);
            int pad = DDScreenUtils.dpToPx(12);
            mFooterText.setPadding(pad, pad, pad, pad);
            mFooterText.setText(R.string.dd_base_list_more);
            mFooterText.setVisibility(GONE);
            footer.addView(mFooterText, new LinearLayout.LayoutParams(-2, -2));
            // The footer row cannot be selected or clicked.
            addFooterView(footer, null, false);
            setOnScrollListener(this);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            mMyAdapter = adapter;
            super.setAdapter(adapter);
        }

        /** The adapter given to setAdapter (getAdapter returns the one wrapping the footer). */
        public ListAdapter getMyAdapter() {
            return mMyAdapter;
        }

        public void setPullLoadEnable(boolean enable) {
            mPullLoadEnable = enable;
            mFooterText.setVisibility(enable ? VISIBLE : GONE);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The footer counts in totalItemCount. Example: 20 rows plus the footer give 21, so
            // with firstVisibleItem 12 and 9 rows visible, 12 + 9 = 21 triggers a load. The count
            // check keeps an empty adapter from asking for a next page.
            if (mPullLoadEnable && !mLoadingMore && mMyAdapter != null && mMyAdapter.getCount() > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount) {
                // Set before the call so the many onScroll calls that follow do not ask again.
                mLoadingMore = true;
                load(false);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The list is at the top when position 0 is first and its top edge is not above the
            // top padding. An empty list also counts as at the top.
            boolean atTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = atTop ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    // The finger must go down and come up at the top, moving more than 80 dp
                    // downward (240 px at density 3). This refresh neither shows the loading state
                    // nor checks the paging latch.
                    if (mDownY >= 0 && atTop && ev.getY() - mDownY > DDScreenUtils.dpToPx(80)) {
                        load(true);
                    }
                    mDownY = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownY = -1;
                    break;
                default:
                    break;
            }
            // Every event still goes to ListView, so normal scrolling and clicks keep working
            // alongside the pull check.
            return super.onTouchEvent(ev);
        }
    }
}
