package com.alsavo.baseui.webview;

/**
 * The answer to a JS bridge call, sent as JSON: code (0 = done), msg and, when there is one, data.
 */
public class DDJsResultBean {

    public int code;
    public String msg;
    /**
     * Stays null when built with the two-argument constructor.
     */
    public Object data;

    public DDJsResultBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public DDJsResultBean(int code, String msg, Object data) {
        this(code, msg);
        this.data = data;
    }
}
