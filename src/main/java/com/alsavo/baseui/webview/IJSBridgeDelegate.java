package com.alsavo.baseui.webview;

import com.alsavo.commons.bean.DDJSApi;

/**
 * The screen hosting a bridge web view: what the page's calls do to it.
 */
public interface IJSBridgeDelegate {

    /** params.enable: show (true) or hide (false) the title bar. */
    void enableNavBar(DDJSApi api);

    /** params.enable: show (true) or hide (false) the title bar's menu. */
    void enableNavMenu(DDJSApi api);

    /** params.title: the title. */
    void setNavTitle(DDJSApi api);

    /** Closes the screen. */
    void exit(DDJSApi api);
}
