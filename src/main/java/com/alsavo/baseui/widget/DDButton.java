/*
 * Builds a tappable vertical button from a DDNavButtonCmp: an optional drawable, looked up by
 * name, above an optional coloured title. Callers set the cmp, may centre the content, call
 * initWidget, and then add the button with addInto; DDActionBar does this for each right-hand
 * navBar entry. initWidget rebuilds the children from scratch on each call. The click handler
 * reads the current cmp at tap time.
 */
package com.alsavo.baseui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.commons.config.DDNavButtonCmp;
import com.alsavo.dduri.DDUriController;

/**
 * A button built from a DDNavButtonCmp: its icon (a drawable name) over its title; a tap opens
 * its uri, or goes back when it has none.
 */
public class DDButton extends LinearLayout {

    /**
     * Drawables are looked up in this package, so icon names must match resources there.
     */
    private static final String RES_PACKAGE = "com.alsavo.ebusiness";

    /**
     * Null until setDDNavButtonCmp is called; while it is null, initWidget leaves the button empty
     * and without a click handler.
     */
    private DDNavButtonCmp mCmp;

    public DDButton(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setDDNavButtonCmp(DDNavButtonCmp cmp) {
        this.mCmp = cmp;
    }

    public void setGravityCenter() {
        setGravity(Gravity.CENTER);
    }

    /** Builds the icon and the title from the DDNavButtonCmp set before. */
    public void initWidget() {
        // Clearing first lets initWidget run again without stacking duplicate icons and titles.
        removeAllViews();
        if (mCmp == null) {
            return;
        }
        int pad = DDScreenUtils.dpToPx(8);
        setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(mCmp.icon)) {
            // getIdentifier returns 0 for an unknown name; that case is logged and only the title
            // is shown.
            int res = getResources().getIdentifier(mCmp.icon, "drawable", RES_PACKAGE);
            if (res != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(res);
                addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                DDLog.w("DDButton icon not found: " + mCmp.icon);
            }
        }
        if (!TextUtils.isEmpty(mCmp.title)) {
            TextView title = new TextView(getContext());
            title.setText(mCmp.title);
            title.setGravity(Gravity.CENTER);
            // titleColor must be a string that Color.parseColor accepts, such as "#333333"; an
            // empty value means dark grey.
            title.setTextColor(TextUtils.isEmpty(mCmp.titleColor) ? Color.DKGRAY : Color.parseColor(mCmp.titleColor));
            // titleSize is taken in sp, as TextView.setTextSize(float) uses; 0 or below keeps the
            // default size.
            if (mCmp.titleSize > 0) {
                title.setTextSize(mCmp.titleSize);
            }
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A uri takes precedence over going back; with no uri and a context that is not an
                // Activity, a tap does nothing.
                if (!TextUtils.isEmpty(mCmp.uri)) {
                    DDUriController.openUri(getContext(), mCmp.uri);
                } else if (getContext() instanceof Activity) {
                    // a button with no uri, like the user centre's left one, is the way back
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void addInto(ViewGroup parent, ViewGroup.LayoutParams lp) {
        parent.addView(this, lp);
    }
}
