// Stand-in for the Youzan SDK's sign-in callback (not available here).
package com.youzan.sdk.http.engine;

/**
 * Stand-in for the Youzan SDK's sign-in callback, which this program does not have.
 */
public interface OnRegister {

    void onFailed(QueryError queryError);

    void onSuccess();
}
