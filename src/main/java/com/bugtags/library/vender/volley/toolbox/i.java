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
 * Loads images through queue a_4, answers from cache c when it can, shares one request among all
 * callers asking for the same key, and hands finished results to listeners in batches on the main
 * thread.
 */
public class i {
    private final RequestQueue a_4;
    /**
     * Batch delay in milliseconds, passed to Handler.postDelayed.
     */
    private int b = 100;
    private final b c;
    // Requests in flight, by cache key
    private final HashMap d = new HashMap();
    // Finished requests waiting for batched delivery, by cache key
    final HashMap e = new HashMap();
    Runnable g;
    private final Handler f = new Handler(Looper.getMainLooper());

    public i(RequestQueue queue, b imageCache) {
        this.a_4 = queue;
        this.c = imageCache;
    }

    /**
     * Width, height and scale type go into the key, so one URL at two sizes is cached and fetched
     * separately. Example: url "u", 100 x 50 gives "#W100#H50#S" + scaleType.ordinal() + "u".
     */
    private static String a(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        StringBuilder builder = new StringBuilder(url.length() + 12);
        builder.append("#W").append(maxWidth).append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url);
        return builder.toString();
    }

    /**
     * The maps d and e are plain HashMaps, so every public entry point must run on the main
     * thread.
     */
    private void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    // Queues a finished request and schedules one delivery for all queued requests
    private void a(String cacheKey, a request) {
        this.e.put(cacheKey, request);
        // Only the first result of a batch posts the runnable. Later results join map e until l
        // runs and sets g back to null.
        if (this.g == null) {
            this.g = new l(this);
            this.f.postDelayed(this.g, (long) this.b);
        }
    }

    protected Request a(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, String cacheKey) {
        return new m(requestUrl, new j(this,cacheKey), maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, new k(this,cacheKey));
    }

    public c a(String requestUrl, i.d imageListener) {
        return this.a(requestUrl, imageListener, 0, 0);
    }

    public c a(String requestUrl, i.d imageListener, int maxWidth, int maxHeight) {
        return this.a(requestUrl, imageListener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The listener is always called once right away. A cache hit passes the bitmap; a miss passes
     * a container whose bitmap is null.
     */
    public c a(String requestUrl, i.d imageListener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        this.a();
        String cacheKey = a(requestUrl, maxWidth, maxHeight, scaleType);
        Bitmap cachedBitmap = this.c.a(cacheKey);
        c imageContainer;
        if (cachedBitmap != null) {
            imageContainer = new c(cachedBitmap, requestUrl, (String) null, (d) null);
            imageListener.a(imageContainer, true);
            return imageContainer;
        } else {
            imageContainer = new c((Bitmap) null, requestUrl, cacheKey, imageListener);
            imageListener.a(imageContainer, true);
            // If a request for the same key is already in flight, this container waits on it and
            // no second request is queued.
            a request = (a) this.d.get(cacheKey);
            if (request != null) {
                request.a(imageContainer);
            } else {
                Request newRequest = this.a(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
                this.a_4.add(newRequest);
                this.d.put(cacheKey, new a(newRequest, imageContainer));
            }
        }
        return imageContainer;
    }
    /**
     * The bitmap is cached before the in-flight entry is removed. If no entry exists for the key,
     * nothing is delivered.
     */
    protected void a(String cacheKey, Bitmap response) {
        this.c.a(cacheKey, response);
        a request = (a) this.d.remove(cacheKey);
        if (request != null) {
            request.c = response;
            this.a(cacheKey, request);
        }
    }
    /**
     * Nothing is cached on failure, so the next call for this key queues a fresh request.
     */
    protected void a(String cacheKey, VolleyError error) {
        a request = (a) this.d.remove(cacheKey);
        if (request != null) {
            request.a(error);
            this.a(cacheKey, request);
        }
    }
    
    public interface b {
        Bitmap a(String cacheKey);

        void a(String cacheKey, Bitmap bitmap);
    }

    public class c {
        private final String d;
        Bitmap b;
        final d c;
        private final String e;

        public c(Bitmap bitmap, String requestUrl, String cacheKey, d imageListener) {
            this.b = bitmap;
            this.d = cacheKey;
            this.e = requestUrl;
            this.c = imageListener;
        }

        public Bitmap a() {
            return this.b;
        }
    }

    public interface d extends Response.ErrorListener {
        void a(i.c imageContainer,
                        boolean isImmediate);
    }
    
    /**
     * One queued request and every container waiting for it. Before batching, either c holds the
     * bitmap or d holds the error.
     */
    class a {
    	private final Request b;
        Bitmap c;
        private VolleyError d;
        final LinkedList e = new LinkedList();

        public a(Request request, i.c container) {
            this.b = request;
            this.e.add(container);
        }

        public VolleyError a() {
            return this.d;
        }

        public void a(i.c container) {
            this.e.add(container);
        }

        public void a(VolleyError error) {
            this.d = error;
        }
    }
}
