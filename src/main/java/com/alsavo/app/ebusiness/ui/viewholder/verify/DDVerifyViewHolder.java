/*
 * Adds a verify-then-prepare flow to DDViewHolder. verify() checks the input, and prepareValue()
 * stores a listener that onPrepared() or onPrepareFail() later reports to.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify;

import android.content.Context;

import com.alsavo.app.ebusiness.callback.DDVerifyVHValuePrepareListener;
import com.alsavo.app.ebusiness.ui.viewholder.DDViewHolder;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.ebusiness.R;

/**
 * 1、验证 2、获取数据
 *
 */

public abstract class DDVerifyViewHolder extends DDViewHolder {

    public DDVerifyViewHolder(Context context) {
        super(context);
    }

    protected DDVerifyVHValuePrepareListener mValuePrepareListener;

    /**
     * 验证数据是否合法
     */
    public abstract boolean verify();

    /**
     * 准备当前value 是通过此值上传服务器或者添加customTitle
     *
     * @param prepareListener
     */
    public void prepareValue(DDVerifyVHValuePrepareListener prepareListener) {
        // This default has nothing to prepare, so it reports ready at once; subclasses can
        // override it to report later.
        mValuePrepareListener = prepareListener;
        onPrepared();
    }

    /**
     * String可以是null
     */
    public abstract String getValue();

    public void onPrepared() {
        // Both reports do nothing when no listener has been stored.
        if (mValuePrepareListener != null) {
            mValuePrepareListener.onPrepared(this);
        }
    }

    public void onPrepareFail(String message) {
        if (mValuePrepareListener != null) {
            mValuePrepareListener.onPrepareFail(message);
        }
    }

    public void toastVerifyError(String tips) {
        // tips fills the placeholder of the error string resource; the empty-value toast below
        // works the same way with its own string.
        DDToast.showToast(getContext(), getContext().getString(R.string.eb_tips_message_error,tips));
    }

    public void toastVerifyEmpty(String tips) {
        DDToast.showToast(getContext(), getContext().getString(R.string.eb_tips_message_empty,tips));
    }
}
