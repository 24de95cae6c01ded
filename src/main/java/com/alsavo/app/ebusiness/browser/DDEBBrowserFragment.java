package com.alsavo.app.ebusiness.browser;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.app.ebusiness.manager.DDYouzanManager;
import com.alsavo.baseui.activity.DDBaseFragment;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.webview.IJSBridgeDelegate;
import com.alsavo.commons.bean.DDJSApi;
import com.alsavo.ebusiness.R;

/**
 * The shop browser: the page at the argument "url" in an EBusinessBrowserView, under a title bar
 * with a back button and a refresh menu. The page's bridge calls show or hide the bar and the
 * menu, set the title and close the screen. In the Youzan flavour the signed-in member is first
 * registered with the Youzan shop (DDYouzanManager).
 */
public class DDEBBrowserFragment extends DDBaseFragment implements IJSBridgeDelegate {

    public static final String EXTRA_URL = "url";
    private static final int MENU_REFRESH = 1;

    private EBusinessBrowserView mBrowser;
    private TextView mMenu;

    @Override
    protected void initActionBar() {
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
        mMenu = new TextView(mContext);
        mMenu.setText("刷新");
        mMenu.setTextColor(Color.WHITE);
        mMenu.setGravity(Gravity.CENTER);
        mMenu.setPadding(DDScreenUtils.dpToPx(12), 0, DDScreenUtils.dpToPx(12), 0);
        // MENU_REFRESH is the id onMenuClick matches to reload the page.
        actionBar.addCustomerMenu(MENU_REFRESH, mMenu);
        actionBar.setMenuClickListener(this);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        mBrowser = new EBusinessBrowserView(mContext);
        mBrowser.setJSBridge(this);
        if (EBContext.isYouZan()) {
            // The page load does not wait for this; no callback is passed, so the outcome is not
            // followed here.
            DDYouzanManager.getInstance().asyncRegisterUser(mContext, null);
        }
        // Without arguments or a url the browser stays blank.
        String url = getArguments() == null ? null : getArguments().getString(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            mBrowser.loadUrl(url);
        }
        return mBrowser;
    }

    @Override
    public void onMenuClick(int mid, View v) {
        if (mid == MENU_REFRESH) {
            mBrowser.reload();
        }
    }

    @Override
    public void enableNavBar(DDJSApi api) {
        // Hides the whole title bar, back button included.
        actionBar.setVisibility(isEnable(api) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableNavMenu(DDJSApi api) {
        // Hides only the refresh menu; the bar stays.
        mMenu.setVisibility(isEnable(api) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNavTitle(DDJSApi api) {
        Object title = api.params == null ? null : api.params.get("title");
        // A missing title clears the bar's title; other values show as text, e.g. 12 as "12".
        actionBar.setTitle(title == null ? "" : String.valueOf(title));
    }

    @Override
    public void exit(DDJSApi api) {
        // The bridge can call after the screen has gone, so finish only with a live activity.
        if (!activityIsNULL()) {
            mActivity.finish();
        }
    }

    /** params.enable, true unless it is false. */
    private static boolean isEnable(DDJSApi api) {
        // Only "false" disables: a missing enable becomes "null" and stays enabled; boolean false
        // and "false" both disable.
        return api.params == null || !"false".equals(String.valueOf(api.params.get("enable")));
    }
}
