/*
 * Process-wide instance that forwards a picked photo path to the one listener set last; onResult
 * drops the path when none is set.
 */
package com.alsavo.app.ebusiness.manager;

import com.alsavo.app.ebusiness.callback.DDEBPhotosListener;

public class DDEBPhotosManager {

    private DDEBPhotosManager() {}

    public static DDEBPhotosManager getInstance() {
        return DDEBPhotosManagerHolder.INSTANCE;
    }

    private DDEBPhotosListener mDDEBPhotosListener;

    public void setDDEBPhotosListener(DDEBPhotosListener listener) {
        mDDEBPhotosListener = listener;
    }

    public void onResult(String path) {
        if (mDDEBPhotosListener != null) {

            mDDEBPhotosListener.onResult(path);
        }
    }

    /**
     * Built by JVM class initialization the first time getInstance reads it.
     */
    private static final class DDEBPhotosManagerHolder {
        private static final DDEBPhotosManager INSTANCE = new DDEBPhotosManager();
    }

}
