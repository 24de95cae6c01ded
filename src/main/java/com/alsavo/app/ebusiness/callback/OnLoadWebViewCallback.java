package com.alsavo.app.ebusiness.callback;

/**
 * Shows a page in the screen's web view.
 */
public interface OnLoadWebViewCallback {
    /**
     * Takes a full URL for the screen's web view to load.
     */
    void loadUrl(String url);
}
