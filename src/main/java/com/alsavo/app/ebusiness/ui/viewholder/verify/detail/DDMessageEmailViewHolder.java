/*
 * Email variant of the text message field. It switches the keyboard to email input and adds a
 * format check after the parent's verify.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

import com.alsavo.commons.v2.bean.DDMessageBean;

/**
 * 邮箱留言：必填时不能为空，填写了就必须是邮箱格式
 */
public class DDMessageEmailViewHolder extends DDMessageTextViewHolder {

    public DDMessageEmailViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initView() {
        super.initView();
        et_purchase_message_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public boolean verify() {
        // A parent failure ends verify before the format check runs.
        if (!super.verify()) {
            return false;
        }
        String text = getText();
        if (!TextUtils.isEmpty(text) && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            toastVerifyError();
            return false;
        }
        return true;
    }
}
