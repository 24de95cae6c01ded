package com.alsavo.baseui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.DDThemeColorUtils;
import com.alsavo.commons.config.DDModule;
import com.alsavo.commons.config.DDNavBar;
import com.alsavo.commons.config.DDNavButtonCmp;
import com.alsavo.ebusiness.R;

/**
 * The screens' title bar: an action view on the left (the back button), the title in the middle
 * and menus on the right. A tap on a menu added with addCustomerMenu goes to the menu listener
 * with the menu's id.
 */
public class DDActionBar extends RelativeLayout {

    public interface OnMenuClickListener {
        void onMenuClick(int mid, View v);
    }

    private final LinearLayout mActionContainer;
    private final TextView mTitleView;
    private final LinearLayout mMenuContainer;
    private OnMenuClickListener mMenuClickListener;

    public DDActionBar(Context context) {
        super(context);
        // Starts in the theme colour; setNavbarBg can set it again later.
        setBackgroundColor(DDThemeColorUtils.getThemeColor(null));
        int height = getResources().getDimensionPixelSize(R.dimen.dd_base_actionbar_height);
        // The fixed height is also given to both side containers, so their items centre on the
        // same line as the title.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setMinimumHeight(height);

        mActionContainer = new LinearLayout(context);
        mActionContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        left.addRule(ALIGN_PARENT_LEFT);
        addView(mActionContainer, left);

        mMenuContainer = new LinearLayout(context);
        mMenuContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        right.addRule(ALIGN_PARENT_RIGHT);
        addView(mMenuContainer, right);

        // The title is added last so it draws above the side containers where they overlap; it
        // centres on the whole bar, not on the space between them.
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(mTitleView, center);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /** Title size in sp. */
    public void setTitleTextSize(int size) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Puts view on the left, in place of the one there. */
    public void setActionView(View view) {
        mActionContainer.removeAllViews();
        if (view != null) {
            mActionContainer.addView(view);
        }
    }

    /** Adds a menu on the right; a tap reports id to the menu listener. */
    public void addCustomerMenu(final int id, final View view) {
        // The id replaces any id the view had.
        view.setId(id);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuClickListener != null) {
                    // The listener is read at tap time, so it may be set before or after the menu
                    // is added; with none set, a tap does nothing.
                    mMenuClickListener.onMenuClick(id, view);
                }
            }
        });
        // Menus are appended, so they sit left to right in the order added; this class never
        // removes them.
        mMenuContainer.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.mMenuClickListener = listener;
    }

    /** Dresses the bar as the module's navBar says: its title and its right buttons. */
    public void setDDNavBar(DDNavBar navBar, DDModule module) {
        // A null navBar leaves the bar as it is; the module title is only a fallback when the
        // navBar has none.
        if (navBar == null) {
            return;
        }
        if (!TextUtils.isEmpty(navBar.title)) {
            setTitle(navBar.title);
        } else if (module != null && !TextUtils.isEmpty(module.title)) {
            setTitle(module.title);
        }
        if (navBar.right != null) {
            // Buttons are appended after any menus already there, so calling this twice adds them
            // twice.
            for (DDNavButtonCmp cmp : navBar.right) {
                DDButton button = new DDButton(getContext());
                button.setDDNavButtonCmp(cmp);
                button.setGravityCenter();
                // Must follow setDDNavButtonCmp, since initWidget builds from the cmp set before.
                button.initWidget();
                button.addInto(mMenuContainer, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /** A back button showing drawableRes: a tap goes back in activity, unless it is closing. */
    public static View newBackView(final Activity activity, int drawableRes) {
        ImageView view = new ImageView(activity);
        view.setImageResource(drawableRes);
        // E.g. 12 dp at density 2 is 24 px on each side.
        int pad = DDScreenUtils.dpToPx(12);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the activity is finishing, a tap does nothing more.
                if (!activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        });
        return view;
    }
}
