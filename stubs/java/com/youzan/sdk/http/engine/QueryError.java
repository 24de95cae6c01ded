// Stand-in for the Youzan SDK's request error (not available here).
package com.youzan.sdk.http.engine;

/**
 * Stand-in for the Youzan SDK's request error, which this program does not have: its message.
 */
public class QueryError {

    private final String msg;

    public QueryError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
