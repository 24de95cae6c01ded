/*
 * An abstract base for the message form fields. It holds the DDMessageBean the holder was built
 * with, draws the field title with a red asterisk when the bean is required, and forwards toast
 * requests to DDVerifyViewHolder along with the bean's name. Subclasses supply the layout and the
 * field binding, and call initTitle after their views are injected.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alsavo.app.ebusiness.ui.viewholder.verify.DDVerifyViewHolder;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.commons.v2.bean.DDMessageBean;

/**
 * 基类
 */
public abstract class DDMessageViewHolder extends DDVerifyViewHolder {

    @InjectByName
    protected TextView tv_purchase_msg_title;

    /**
     * This may be null. initTitle and both toast helpers check it before use.
     */
    protected DDMessageBean mDDMessageBean;

    public DDMessageViewHolder(Context context, DDMessageBean messagesBean) {
        super(context);
        mDDMessageBean = messagesBean;
    }

    protected void initTitle() {
        // The title is skipped quietly when the view was not injected or there is no bean.
        if(tv_purchase_msg_title != null && mDDMessageBean != null) {
            // For a name "Phone", a required field gives "*Phone" and an optional one gives "
            // Phone". Either way one extra character comes before the name.
            StringBuilder titleStrB = new StringBuilder(mDDMessageBean.name);
            String required = "*";
            if(mDDMessageBean.isRequired()) {// 必须添加
                titleStrB.insert(0, required);
            } else {
                titleStrB.insert(0, " ");
            }
            Spannable mSpannable = new SpannableString(titleStrB.toString());
            if(mDDMessageBean.isRequired()) {// 必须添加
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // Only the first character is colored, which is the length of "*". The name keeps
                // the view's own color.
                mSpannable.setSpan(span, 0, required.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_purchase_msg_title.setText(mSpannable);
        }
    }

    /**
     * This passes the bean's name to the DDVerifyViewHolder overload. It does nothing when the
     * bean is null.
     */
    public void toastVerifyError() {
        if(mDDMessageBean != null) {
            toastVerifyError(mDDMessageBean.name);
        }
    }

    /**
     * The subclasses call this when a required value is empty.
     */
    public void toastVerifyEmpty() {
        if(mDDMessageBean != null) {
            toastVerifyEmpty(mDDMessageBean.name);
        }
    }
}
