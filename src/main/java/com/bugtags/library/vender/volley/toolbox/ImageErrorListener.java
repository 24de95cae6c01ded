package com.bugtags.library.vender.volley.toolbox;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Hands a failed request's error back to the loader under its cache key
class ImageErrorListener implements Response.ErrorListener {
    final ImageLoader imageLoader;
    final String cacheKey;

    ImageErrorListener(ImageLoader imageLoader, String cacheKey) {
        this.imageLoader = imageLoader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley delivers on the main thread by default, which is where ImageLoader's maps may be
        // touched.
        this.imageLoader.onGetImageError(this.cacheKey, error);
    }
}
