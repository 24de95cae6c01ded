package com.alsavo.app.ebusiness.browser;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shop's bridge browser under the name the product pages' layouts and the browser screen use.
 */
public class EBusinessBrowserView extends YouzanBridgeBrowser {

    public EBusinessBrowserView(Context context) {
        super(context);
    }

    /**
     * Needed so layouts can inflate the view from XML.
     */
    public EBusinessBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
