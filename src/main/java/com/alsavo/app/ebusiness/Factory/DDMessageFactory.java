/*
 * Turns one message bean into the verify-detail view holder that matches its type constant. It
 * builds the holder with the caller's context and bean and calls init() on it before returning.
 * Text messages are split further by isMultiple(). A type not listed in the switch gets no holder,
 * so the caller receives null and init() is never run.
 */
package com.alsavo.app.ebusiness.Factory;

import android.content.Context;

import com.alsavo.app.ebusiness.constants.DDConstants;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageDateViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageEmailViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageIdCardViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageImageViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageMultiTextViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageNumberViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageTextViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageTimeViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageViewHolder;
import com.alsavo.commons.v2.bean.DDMessageBean;

public class DDMessageFactory {


    public static DDMessageViewHolder createMessageViewHolder(Context context, DDMessageBean messagesBean) {
        DDMessageViewHolder mDDMessageViewHolder = null;

        // The bean's type is read before anything else, so callers must pass a non-null bean.
        switch (messagesBean.type) {
            case DDConstants.TYPE_MESSAGE_TEXT:
                // A text message flagged as multiple gets the multi-line text holder; any other
                // text message gets the single-line one.
                if (messagesBean != null && messagesBean.isMultiple()) {
                    mDDMessageViewHolder = new DDMessageMultiTextViewHolder(context, messagesBean);
                } else {
                    mDDMessageViewHolder = new DDMessageTextViewHolder(context, messagesBean);
                }
                break;
            case DDConstants.TYPE_MESSAGE_ID_NO:
                mDDMessageViewHolder = new DDMessageIdCardViewHolder(context, messagesBean);
                break;
            case DDConstants.TYPE_MESSAGE_TEL:
                mDDMessageViewHolder = new DDMessageNumberViewHolder(context, messagesBean);
                break;

            case DDConstants.TYPE_MESSAGE_DATE:
                mDDMessageViewHolder = new DDMessageDateViewHolder(context, messagesBean);
                break;

            case DDConstants.TYPE_MESSAGE_TIME:
                mDDMessageViewHolder = new DDMessageTimeViewHolder(context, messagesBean);
                break;
            case DDConstants.TYPE_MESSAGE_E_MAIL:
                mDDMessageViewHolder = new DDMessageEmailViewHolder(context, messagesBean);
                break;
            case DDConstants.TYPE_MESSAGE_IMAGE:
                mDDMessageViewHolder = new DDMessageImageViewHolder(context, messagesBean);
                break;
        }

        // The switch has no default branch, so an unknown type leaves the holder null here. Only a
        // holder that was actually created is initialised, and callers must handle a null return.
        if (mDDMessageViewHolder != null) {
            mDDMessageViewHolder.init();
        }

        return mDDMessageViewHolder;
    }
}
