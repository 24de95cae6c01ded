package com.bugtags.library.vender.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Hands a failed request's error back to the loader under its cache key
class k implements Response.ErrorListener {
    final i a_4;
    final String b;

    k(i imageLoader, String cacheKey) {
        this.a_4 = imageLoader;
        this.b = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.a_4.a(this.b, error);
    }
}
