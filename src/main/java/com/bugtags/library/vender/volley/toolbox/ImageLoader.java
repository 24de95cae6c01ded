/*
 * Loads bitmaps through a Volley RequestQueue, keyed by URL, size and scale type. get first asks
 * imageCache; on a miss it gives the listener an empty container at once, then joins the request
 * already in flight for that key or queues a new one. The success and error listeners call back
 * into onGetImageSuccess or onGetImageError, which move the request from inFlightRequests to
 * batchedResponses. BatchedResponseDelivery later hands the results to every waiting container.
 */
package com.bugtags.library.vender.volley.toolbox;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Loads images through requestQueue, answers from imageCache when it can, shares one request among all
 * callers asking for the same key, and hands finished results to listeners in batches on the main
 * thread.
 */
public class ImageLoader {
    private final RequestQueue requestQueue;
    /**
     * Delay in milliseconds before a batch is delivered; requests finishing within 100 ms of the
     * first one in a batch are delivered in the same run.
     */
    private int batchResponseDelayMs = 100;
    private final ImageCache imageCache;
    // Requests in flight, by cache key
    private final HashMap<String, BatchedImageRequest> inFlightRequests = new HashMap<>();
    // Finished requests waiting for batched delivery, by cache key
    final HashMap<String, BatchedImageRequest> batchedResponses = new HashMap<>();
    Runnable batchRunnable;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.requestQueue = queue;
        this.imageCache = imageCache;
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        StringBuilder builder = new StringBuilder(url.length() + 12);
        builder.append("#W").append(maxWidth).append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url);
        return builder.toString();
    }

    /**
     * The maps inFlightRequests and batchedResponses are plain HashMaps, so every public entry
     * point must run on the main thread.
     */
    private void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    // Queues a finished request and schedules one delivery for all queued requests
    private void batchResponse(String cacheKey, BatchedImageRequest request) {
        this.batchedResponses.put(cacheKey, request);
        // Only the first result of a batch posts the runnable. Later results join batchedResponses until
        // BatchedResponseDelivery runs and sets batchRunnable back to null.
        if (this.batchRunnable == null) {
            this.batchRunnable = new BatchedResponseDelivery(this);
            this.handler.postDelayed(this.batchRunnable, this.batchResponseDelayMs);
        }
    }

    /**
     * Protected, so a subclass may override it. The listeners built here route the outcome back
     * under cacheKey, and RGB_565 is the decode config passed on.
     */
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, String cacheKey) {
        return new ImageRequest(requestUrl, new ImageSuccessListener(this,cacheKey), maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new ImageErrorListener(this,cacheKey));
    }

    public ImageContainer get(String requestUrl, ImageLoader.ImageListener imageListener) {
        // Passes sizes 0 by 0 and CENTER_INSIDE as the defaults.
        return this.get(requestUrl, imageListener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageLoader.ImageListener imageListener, int maxWidth, int maxHeight) {
        return this.get(requestUrl, imageListener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    public ImageContainer get(String requestUrl, ImageLoader.ImageListener imageListener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        this.throwIfNotOnMainThread();
        String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cachedBitmap = this.imageCache.getBitmap(cacheKey);
        ImageContainer imageContainer;
        if (cachedBitmap != null) {
            // On a hit the container has no key or listener, and the listener gets the bitmap at
            // once with isImmediate true; no request is made.
            imageContainer = new ImageContainer(cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(imageContainer, true);
            return imageContainer;
        } else {
            imageContainer = new ImageContainer(null, requestUrl, cacheKey, imageListener);
            // On a miss the listener is called at once with a null bitmap; the bitmap or error
            // comes later through batched delivery.
            imageListener.onResponse(imageContainer, true);
            BatchedImageRequest request = this.inFlightRequests.get(cacheKey);
            // Another caller has already asked for this key, so this container waits on the same
            // request instead of queuing a second one.
            if (request != null) {
                request.addContainer(imageContainer);
            } else {
                Request<Bitmap> newRequest = this.makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
                this.requestQueue.add(newRequest);
                this.inFlightRequests.put(cacheKey, new BatchedImageRequest(newRequest, imageContainer));
            }
        }
        return imageContainer;
    }
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        // The bitmap is cached before delivery, so any later get for this key is a cache hit.
        this.imageCache.putBitmap(cacheKey, response);
        // Removing the entry means a later miss for this key starts a new request. When no entry
        // exists, nothing is delivered.
        BatchedImageRequest request = this.inFlightRequests.remove(cacheKey);
        if (request != null) {
            request.responseBitmap = response;
            this.batchResponse(cacheKey, request);
        }
    }
    protected void onGetImageError(String cacheKey, VolleyError error) {
        // Nothing is cached on error, so a later get for this key queues a fresh request.
        BatchedImageRequest request = this.inFlightRequests.remove(cacheKey);
        if (request != null) {
            request.setError(error);
            this.batchResponse(cacheKey, request);
        }
    }
    
    public interface ImageCache {
        Bitmap getBitmap(String cacheKey);

        void putBitmap(String cacheKey, Bitmap bitmap);
    }

    /**
     * An inner, not static, class, so each container belongs to a loader instance. bitmap is
     * filled in by BatchedResponseDelivery on success.
     */
    public class ImageContainer {
        private final String cacheKey;
        Bitmap bitmap;
        final ImageListener listener;
        private final String requestUrl;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, ImageListener imageListener) {
            this.bitmap = bitmap;
            this.cacheKey = cacheKey;
            this.requestUrl = requestUrl;
            this.listener = imageListener;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageLoader.ImageContainer imageContainer,
                        boolean isImmediate);
    }
    
    /**
     * One queued request and every container waiting for it. Before batching, either responseBitmap
     * holds the bitmap or error holds the error.
     */
    class BatchedImageRequest {
    	private final Request<Bitmap> request;
        Bitmap responseBitmap;
        private VolleyError error;
        final LinkedList<ImageContainer> containers = new LinkedList<>();

        public BatchedImageRequest(Request<Bitmap> request, ImageLoader.ImageContainer container) {
            this.request = request;
            this.containers.add(container);
        }

        public VolleyError getError() {
            return this.error;
        }

        public void addContainer(ImageLoader.ImageContainer container) {
            this.containers.add(container);
        }

        public void setError(VolleyError error) {
            this.error = error;
        }
    }
}
