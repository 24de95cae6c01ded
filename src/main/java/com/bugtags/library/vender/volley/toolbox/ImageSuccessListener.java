package com.bugtags.library.vender.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Response;

// Hands a decoded bitmap back to the loader under its cache key
class ImageSuccessListener implements Response.Listener<Bitmap> {
    final ImageLoader imageLoader;
    final String cacheKey;

    ImageSuccessListener(ImageLoader imageLoader, String cacheKey) {
        this.imageLoader = imageLoader;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onResponse(Bitmap response) {
        // Volley delivers on the main thread by default, which is where ImageLoader's maps may be
        // touched.
        this.imageLoader.onGetImageSuccess(this.cacheKey, response);
    }
}
