/*
 * Opens the VIP center through DDController for every URI request and returns null. It ignores the
 * URI, the callback and the data.
 */
package com.alsavo.app.usercenter.context;

import android.content.Context;
import android.net.Uri;

import com.alsavo.commons.control.DDController;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.callback.DDUriCallback;

public class DDUserCenterContext implements DDUriContext {

    @Override
    public Object openUri(Context context, Uri uri, DDUriCallback callback, Object data) {
        DDController.goToVipCenter(context);
        return null;
    }

}
