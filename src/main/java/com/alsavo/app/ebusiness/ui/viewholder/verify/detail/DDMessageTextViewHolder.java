/*
 * A single-line text field for one DDMessageBean. It inflates its layout, binds the EditText by
 * name, and draws the title with the required marker. verify fails and shows a toast only when the
 * bean is required and the trimmed text is empty. getValue returns that same trimmed text.
 * DDMessageNumberViewHolder extends this class and reuses its field.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDMessageBean;
import com.alsavo.ebusiness.R;

public class DDMessageTextViewHolder extends DDMessageViewHolder {

    /**
     * This field is filled by Injection.init in initView. The subclass also changes its input type
     * there.
     */
    @InjectByName
    protected EditText et_purchase_message_text;

    public DDMessageTextViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initFirst() {
    }

    @Override
    protected int setContentView() {
        return R.layout.dd_eb_purchase_message_text;
    }

    @Override
    protected void initView() {
        Injection.init(this, getContentView());
    }

    @Override
    protected void initData() {
        initTitle();
        initMultiple();
    }

    private void initMultiple() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
    }

    @Override
    public boolean verify() {
        boolean verify = true;
        if(mDDMessageBean != null) {
            if(mDDMessageBean.isRequired()) {// 必须添加
                // Leading and trailing spaces are dropped, so "  " counts as empty.
                boolean empty = TextUtils.isEmpty(getText());
                if(empty) {
                    toastVerifyEmpty();
                }
                verify = !empty;
            }
        }
        return verify;
    }

    @Override
    public String getValue() {
        // The submitted value is trimmed the same way as the one verify checks.
        return getText();
    }

    protected String getText() {
        return et_purchase_message_text.getText().toString().trim();
    }
}
