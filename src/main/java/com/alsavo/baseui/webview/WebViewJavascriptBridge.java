package com.alsavo.baseui.webview;

/**
 * A web view with the JS bridge: send hands data to the page's default message handler.
 */
public interface WebViewJavascriptBridge {

    void send(String data);

    /**
     * responseCallback receives the answer of the page's handler through the bridge.
     */
    void send(String data, CallBackFunction responseCallback);
}
