package com.alsavo.baseui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A layer over a page's content: a progress spinner while the page loads (its first state), a
 * failure text when loading failed, or nothing once the content is shown. A tap on the failure
 * text runs the retry listener, if one is set, after showing the spinner again.
 */
public class DDCoverLayer extends FrameLayout {

    private final ProgressBar mProgress;
    private final TextView mFailure;
    private OnClickListener mRetryListener;

    public DDCoverLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque, so the page underneath does not show through while loading or after a failure.
        setBackgroundColor(Color.WHITE);
        // Holds the touches so the content under the layer is not tapped through it.
        setClickable(true);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFailure = new TextView(context);
        mFailure.setText("加载失败");
        mFailure.setTextColor(Color.GRAY);
        mFailure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the failure text stays.
                if (mRetryListener != null) {
                    // The spinner goes up before the listener runs, so a retry that fails at once
                    // can still call showFailure and end on the failure text.
                    showProgress();
                    mRetryListener.onClick(v);
                }
            }
        });
        addView(mFailure, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The layer starts visible, with the spinner.
        showProgress();
    }

    public void setProgressColor(int color) {
        // SRC_IN recolours the spinner's drawn pixels and keeps its transparent ones.
        mProgress.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setOnRetryListener(OnClickListener listener) {
        mRetryListener = listener;
        // The tap hint is shown only while a listener is set; passing null goes back to the plain
        // failure text.
        mFailure.setText(listener == null ? "加载失败" : "加载失败，点击重试");
    }

    public void showProgress() {
        // Each show method makes the layer visible again after hideAll.
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mFailure.setVisibility(View.GONE);
    }

    public void showFailure() {
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        mFailure.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        // Only the layer is hidden; the next show call decides which child is visible.
        setVisibility(View.GONE);
    }
}
