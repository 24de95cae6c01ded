/*
 * A single-line text field that keeps the parent's checks and value as they are but limits the
 * keyboard to digits.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.text.InputType;

import com.alsavo.commons.v2.bean.DDMessageBean;

public class DDMessageNumberViewHolder extends DDMessageTextViewHolder {

    public DDMessageNumberViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initView() {
        // This must run first, because the parent's injection fills et_purchase_message_text.
        super.initView();
        et_purchase_message_text.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
