package com.alsavo.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that shows HTML pages and players in place: scripts on, links kept in the view.
 */
public class DDWebView extends WebView {

    public DDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link loads in this view rather than handing them to another
        // app.
        setWebViewClient(new WebViewClient());
        // A WebChromeClient is set so pages get the default JS dialogs.
        setWebChromeClient(new WebChromeClient());
    }
}
