package com.alsavo.app.ebusiness.callback;

import com.alsavo.app.ebusiness.ui.viewholder.verify.DDVerifyViewHolder;

/**
 * A form field's value is ready (e.g. after its image is uploaded), or could not be made ready.
 */
public interface DDVerifyVHValuePrepareListener {
    /**
     * onPrepareFail carries a message to show in place of a ready holder.
     */
    void onPrepared(DDVerifyViewHolder verifyViewHolder);

    void onPrepareFail(String message);
}
