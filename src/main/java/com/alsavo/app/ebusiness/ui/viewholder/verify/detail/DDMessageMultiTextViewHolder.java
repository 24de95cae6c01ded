/*
 * A multi-line text field in a form, bound to one DDMessageBean. It inflates its own layout, binds
 * the EditText by field name, and draws the title through the base class. Touching the text box
 * walks up its parents to the nearest ScrollView and asks it not to intercept, so the box can
 * scroll its own lines. verify and getValue both read the same trimmed text, so a required field
 * fails when it holds only spaces.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDMessageBean;
import com.alsavo.ebusiness.R;

public class DDMessageMultiTextViewHolder extends DDMessageViewHolder {

    @InjectByName
    protected EditText et_purchase_message_text_multi;

    public DDMessageMultiTextViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initFirst() {
    }

    @Override
    protected int setContentView() {
        return R.layout.dd_eb_purchase_message_text_multi;
    }

    @Override
    protected void initView() {
        // initListener dereferences et_purchase_message_text_multi, so it relies on this binding
        // already being done.
        Injection.init(this, getContentView());
    }

    @Override
    protected void initData() {
        initTitle();
    }

    @Override
    protected void initListener() {
        et_purchase_message_text_multi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The request is sent again on every touch event, not only on the first one, so it
                // covers each event of the gesture.
                requestDisallowInterceptTouchEvent(et_purchase_message_text_multi);
                // Returning false leaves the touch to the EditText, so cursor placement, selection
                // and its own scrolling still work.
                return false;
            }
        });
    }

    // Walks up to the nearest ScrollView and stops it from stealing the edit text's scroll gestures
    private void requestDisallowInterceptTouchEvent(View view) {
        // The recursion stops when a ScrollView parent is found or the parent chain runs out at
        // null. Only the nearest ScrollView is asked directly.
        if (view != null) {
            if(view.getParent() != null && view.getParent() instanceof ScrollView) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                requestDisallowInterceptTouchEvent((View) view.getParent());
            }
        }
    }

    @Override
    protected void initOther() {
    }

    @Override
    public boolean verify() {
        boolean verify = true;
        if(mDDMessageBean != null) {
            if(mDDMessageBean.isRequired()) {// 必须添加
                // The trim in getText makes whitespace-only input count as empty here.
                boolean empty = TextUtils.isEmpty(getText());
                if(empty) {
                    // The toast shows only when the check fails. The method still returns false
                    // afterwards.
                    toastVerifyEmpty();
                }
                verify = !empty;
            }
        }
        return verify;
    }

    @Override
    public String getValue() {
        return getText();
    }

    protected String getText() {
        return et_purchase_message_text_multi.getText().toString().trim();
    }
}
