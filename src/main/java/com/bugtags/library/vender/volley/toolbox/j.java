package com.bugtags.library.vender.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Response;

// Hands a decoded bitmap back to the loader under its cache key
class j implements Response.Listener<Bitmap> {
    final i a_4;
    final String b;

    j(i imageLoader, String cacheKey) {
        this.a_4 = imageLoader;
        this.b = cacheKey;
    }

    @Override
    public void onResponse(Bitmap response) {
        this.a_4.a(this.b, response);
    }
}
