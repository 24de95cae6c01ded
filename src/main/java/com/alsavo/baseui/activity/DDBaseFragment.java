package com.alsavo.baseui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsavo.baseui.widget.DDActionBar;

/**
 * Base of the screens' fragments: a title bar (dressed by initActionBar) and the content made by
 * getContentView, below the bar or under it (isBelowActionBar). The argument
 * "isNotHaveActionbar" hides the bar.
 */
public abstract class DDBaseFragment extends Fragment implements DDActionBar.OnMenuClickListener {

    protected Context mContext;
    protected Activity mActivity;
    /**
     * The handler is bound to the main looper, so posted work always runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected DDActionBar actionBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // Falls back to the given context while getActivity is still null.
        mContext = mActivity != null ? mActivity : context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // From here on both fields hold the host activity, which builds the views below.
        mContext = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new bar is made on every onCreateView, so a view rebuilt from the back stack gets a
        // fresh bar, dressed again by initActionBar.
        actionBar = new DDActionBar(mContext);
        if (getArguments() != null && getArguments().getBoolean("isNotHaveActionbar")) {
            // The bar stays in the layout while GONE, so enabledActionBar can show it again.
            actionBar.setVisibility(View.GONE);
        }
        // This runs before getContentView, so content code finds the bar already dressed.
        initActionBar();
        View content = getContentView(inflater);
        ViewGroup root;
        if (isBelowActionBar()) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(actionBar);
            // A null content leaves only the bar.
            if (content != null) {
                layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            root = layout;
        } else {
            // The content is added first and the bar last, so the bar draws over the top of the
            // content.
            FrameLayout layout = new FrameLayout(mContext);
            if (content != null) {
                // -1 is MATCH_PARENT for both width and height.
                layout.addView(content, new FrameLayout.LayoutParams(-1, -1));
            }
            layout.addView(actionBar);
            root = layout;
        }
        return root;
    }

    /** Makes the content view. */
    protected abstract View getContentView(LayoutInflater inflater);

    /** Dresses the title bar; runs before getContentView. */
    protected void initActionBar() {
    }

    /** True: the content goes below the title bar; false: under it. */
    protected boolean isBelowActionBar() {
        return true;
    }

    /** A tap on a title-bar menu added with addCustomerMenu. */
    @Override
    public void onMenuClick(int mid, View v) {
    }

    /** A back button showing drawableRes: a tap goes back. */
    protected View getActionView(int drawableRes) {
        return DDActionBar.newBackView(mActivity, drawableRes);
    }

    protected View findViewById(@IdRes int id) {
        View view = getView();
        // Null before onCreateView has returned and after the view is destroyed.
        return view == null ? null : view.findViewById(id);
    }

    /** True when the host activity is gone or going, so callbacks must not touch the views. */
    protected boolean activityIsNULL() {
        Activity activity = getActivity();
        // isAdded turns false once the fragment is detached, even while the activity lives.
        return activity == null || activity.isFinishing() || !isAdded();
    }
}
