package com.alsavo.app.ebusiness.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alsavo.baseui.webview.BridgeUtil;

/**
 * The WebViewClient of YouzanBridgeBrowser: when a page has loaded it loads the page side of the
 * bridge (the asset toLoadJs) and sends the messages queued until then; it takes the bridge's
 * URLs (see BridgeUtil) away from navigation.
 */
public class YouzanBridgeWebViewClient extends WebViewClient {

    private final YouzanBridgeBrowser webView;

    public YouzanBridgeWebViewClient(YouzanBridgeBrowser webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridge URLs are handled here and return true, so the WebView never navigates to them.
        if (url.startsWith(BridgeUtil.YY_RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith(BridgeUtil.YY_OVERRIDE_SCHEMA)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Every finished page is a fresh document without the bridge script, so it is loaded again
        // before the queued messages go out.
        BridgeUtil.webViewLoadLocalJs(view, webView.toLoadJs);
        webView.dispatchMessage();
    }
}
