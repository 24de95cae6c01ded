/*
 * A quantity stepper built entirely in code. It lays out a minus button, a text view showing the
 * count (starting at 1), and a plus button. Each click parses the shown count, steps it while
 * keeping it at least 1 and at most max, and reports to an optional listener. The listener hears
 * the new count, a blocked increase (onExceedQuota), or a blocked decrease (onExceedMin). max is
 * -1, meaning no upper limit, until setMax receives a positive value. setMax also lowers the
 * current count to the new limit without notifying the listener.
 */
package com.alsavo.app.ebusiness.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ebusiness.R;

public class DDSkuEditLayout extends LinearLayout implements View.OnClickListener {

    private Button btn_edit_subtract;
    private Button btn_edit_added;
    private TextView tv_edit;
    /**
     * -1 means unbounded. setMax only accepts positive values, so once a limit is set it can be
     * changed but not cleared.
     */
    private int max = -1;

    public DDSkuEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDSkuEditLayout(Context context) {
        this(context, null);
    }

    /**
     * The order of the addView calls sets the left-to-right order: minus, count, plus. Listeners
     * are attached only after both buttons exist.
     */
    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addSubtractView();
        addEdit();
        addAdded();
        btn_edit_subtract.setOnClickListener(this);
        btn_edit_added.setOnClickListener(this);
    }

    private void addSubtractView() {
        btn_edit_subtract = new Button(getContext());
        // The button is 30dp wide and fills the layout's height.
        LayoutParams lp_subtract = new LayoutParams(dpToPx(30), LayoutParams.MATCH_PARENT);
        btn_edit_subtract.setLayoutParams(lp_subtract);
        btn_edit_subtract.setBackgroundResource(R.color.eb_color_tag_bg);
        btn_edit_subtract.setPadding(0, 0, 0, 0);
        btn_edit_subtract.setGravity(Gravity.CENTER);
        btn_edit_subtract.setText("—");
        btn_edit_subtract.setTextColor(Color.parseColor("#c3c3c3"));
        addView(btn_edit_subtract);
    }

    private void addEdit() {
        tv_edit = new TextView(getContext());
        LayoutParams lp_edit = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // LinearLayout.LayoutParams is a MarginLayoutParams, so the 3dp side margins are applied.
        if(lp_edit instanceof ViewGroup.MarginLayoutParams) {
            lp_edit.leftMargin = dpToPx(3);
            lp_edit.rightMargin = dpToPx(3);
        }
        tv_edit.setLayoutParams(lp_edit);
        tv_edit.setGravity(Gravity.CENTER);
        tv_edit.setCursorVisible(false);
        tv_edit.setTextColor(getResources().getColor(R.color.eb_color_title));
        tv_edit.setBackgroundResource(R.color.eb_color_boder_grey);
        tv_edit.setPadding(dpToPx(15), 0, dpToPx(15), 0);
        tv_edit.setText(String.valueOf(1));
        tv_edit.setBackgroundColor(getResources().getColor(R.color.eb_color_boder_grey));
        addView(tv_edit);
    }

    private void addAdded() {
        btn_edit_added = new Button(getContext());
        LayoutParams lp_added = new LayoutParams(dpToPx(30), LayoutParams.MATCH_PARENT);
        btn_edit_added.setLayoutParams(lp_added);
        btn_edit_added.setBackgroundResource(R.color.eb_color_symbol_bg);
        btn_edit_added.setPadding(0, 0, 0, 0);
        btn_edit_added.setGravity(Gravity.CENTER);
        btn_edit_added.setText("+");
        btn_edit_added.setTextColor(getResources().getColor(R.color.eb_color_symbol_text));
        addView(btn_edit_added);
    }

    /**
     * This converts density-independent pixels to pixels and truncates the result. At density 1.5,
     * 3dp becomes 4.5 and then 4px.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * Values of zero or below are ignored. For example, with a count of 8, setMax(5) sets the
     * count to 5 and fires no callback.
     */
    public void setMax(int max) {
        if(max > 0) {
            this.max = max;
            if(getText() > max) {
                setText(max);
            }
        }
    }

    public int getText() {
        // This parses the label. It relies on the text holding an integer, which setText and the
        // click handler keep true.
        return Integer.parseInt(tv_edit.getText().toString().trim());
    }

    public void setText(int number) {
        tv_edit.setText(String.valueOf(number));
    }

    @Override
    public void onClick(View v) {
        // An empty label is treated as 0.
        String text_et_edit = tv_edit.getText().toString().trim();
        int number = 0;
        if(!TextUtils.isEmpty(text_et_edit)) {
            number = Integer.parseInt(text_et_edit);
        }
        if(v == btn_edit_subtract) {
            if(btn_edit_subtract.isEnabled()) {
                // The minimum is 1. For example, at a count of 1, 1 - 1 = 0, so onExceedMin fires
                // and the count stays 1.
                if(number - 1 <= 0) {
                    if(mOnNumberChangeListener != null) {
                        mOnNumberChangeListener.onExceedMin();
                    }
                } else {
                    --number;
                    tv_edit.setText(String.valueOf(number));
                    if(mOnNumberChangeListener != null) {
                        mOnNumberChangeListener.onNumberChanger(number);
                    }
                }
            }
        } else if(v == btn_edit_added) {
            if(btn_edit_added.isEnabled()) {
                // A negative count never increases and fires no callback.
                if(number >= 0) {
                    // For example, with max 5 and a count of 5, 6 > 5, so onExceedQuota(5)
                    // receives the current count. With max -1 the count always increases.
                    if((max == -1) || (number + 1 <= max)) {
                        ++number;
                        tv_edit.setText(String.valueOf(number));
                        if(mOnNumberChangeListener != null) {
                            mOnNumberChangeListener.onNumberChanger(number);
                        }
                    } else {// 超出库存
                        if(mOnNumberChangeListener != null) {
                            this.mOnNumberChangeListener.onExceedQuota(number);
                        }
                    }
                }
            }
        }
    }

    /**
     * There is only one listener, and each call replaces it. Passing null is allowed because every
     * callback is null-checked.
     */
    public void setOnNumberChangeListener(OnNumberChangeListener l) {
        this.mOnNumberChangeListener = l;
    }

    private OnNumberChangeListener mOnNumberChangeListener;

    /**
     * onNumberChanger is called after the label already shows the new count.
     */
    public interface OnNumberChangeListener {
        public void onNumberChanger(int number);

        public void onExceedQuota(int quota);

        public void onExceedMin();
    }
}
