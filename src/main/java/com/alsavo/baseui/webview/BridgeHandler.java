package com.alsavo.baseui.webview;

/**
 * Serves a call that the page makes through the JS bridge; the answer goes to function.
 */
public interface BridgeHandler {

    /**
     * DefaultHandler checks function for null before answering; an implementation should do the
     * same.
     */
    void handler(String data, CallBackFunction function);
}
