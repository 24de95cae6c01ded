// Stand-in for the vendored (renamed) Volley core: Request. q hands it to a real com.android.volley.Request.
package com.bugtags.library.vender.volley;

import com.android.volley.RetryPolicy;

public abstract class o<T> {
    final int method;
    final String url;
    final r.a errorListener;
    RetryPolicy retryPolicy;

    public o(int method, String url, r.a errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    // setRetryPolicy
    public o<?> a(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }

    // getUrl
    public String h() {
        return this.url;
    }

    // getPriority
    public a r() {
        return a.NORMAL;
    }

    // parseNetworkResponse, run on a network thread
    protected abstract r<T> a(l response);

    // deliverResponse, run on the main thread
    protected abstract void a(T response);

    // Priority, constants named as in com.android.volley.Request.Priority
    public enum a {
        LOW, NORMAL
    }
}
