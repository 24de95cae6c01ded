package com.alsavo.baseui.webview;

/**
 * Serves the page's messages that name no handler: nothing serves them, so the answer is empty.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // A call without a callback wants no answer, so a null function is skipped.
        if (function != null) {
            function.onCallBack("");
        }
    }
}
