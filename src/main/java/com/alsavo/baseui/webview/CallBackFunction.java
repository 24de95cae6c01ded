package com.alsavo.baseui.webview;

/**
 * Takes an answer that goes over the JS bridge.
 */
public interface CallBackFunction {

    /**
     * data is the answer as text; DefaultHandler passes an empty string.
     */
    void onCallBack(String data);
}
