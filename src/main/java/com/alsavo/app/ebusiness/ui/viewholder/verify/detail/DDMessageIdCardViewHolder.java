/*
 * Text message field for an ID card number. It sets the matching hint and, for required fields,
 * rejects text that is empty or not 18 characters long.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.commons.v2.bean.DDMessageBean;
import com.alsavo.ebusiness.R;

public class DDMessageIdCardViewHolder extends DDMessageTextViewHolder {

    /**
     * Only the length is checked; e.g. 17 or 19 characters show the error toast and return false.
     */
    private static final int LENGTH_ID_CARD = 18;

    public DDMessageIdCardViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }


    @Override
    protected void initView() {
        super.initView();
        et_purchase_message_text.setHint(R.string.eb_hint_message_id_card);
    }

    //身份证固定18位 校验
    @Override
    public boolean verify() {
        // Optional fields pass unchecked, whatever their length.
        if (mDDMessageBean != null && mDDMessageBean.isRequired()) {
            boolean isEmpty = TextUtils.isEmpty(getText());
            if (isEmpty) {
                toastVerifyEmpty();
            } else {
                //长度判断
                boolean isVerify = getText().length() == LENGTH_ID_CARD;
                if (!isVerify) {
                    toastVerifyError();
                } else {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
