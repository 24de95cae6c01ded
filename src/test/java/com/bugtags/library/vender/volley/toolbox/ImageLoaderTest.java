/*
 * Exercises ImageLoader against a local HttpServer that serves a 400x200 red PNG at /red.png,
 * answers 404 for any other path, and counts every request in hits. Requests go through a real
 * RequestQueue with NoCache, and the loader's ImageCache is a plain map, so a later get for the
 * same key is answered from that map without a request. The local waitFor advances the main looper
 * by a chosen step and then sleeps, which lets network threads finish while the test controls when
 * main-thread callbacks run. Listener keeps the immediate answer apart from later deliveries and
 * errors.
 */
package com.bugtags.library.vender.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /**
     * The counter is atomic because the server's handler thread increments it while the test
     * thread reads it.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private RequestQueue queue;
    private ImageLoader loader;
    private String base;

    @Before
    public void setUp() throws Exception {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The PNG is encoded once and captured by the handler, so every hit returns the same
        // bytes.
        final byte[] png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/red.png");
            byte[] body = found ? png : "not found".getBytes("UTF-8");
            // The declared length is taken from the body, so the 404 also sends its "not found"
            // bytes in full.
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client's read can return.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // NoCache is Volley's no-op cache, so every fetch reaches the server and shows up in hits.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        final Map<String, Bitmap> cache = new HashMap<>();
        loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String cacheKey) {
                return cache.get(cacheKey);
            }

            @Override
            public void putBitmap(String cacheKey, Bitmap bitmap) {
                cache.put(cacheKey, bitmap);
            }
        });
    }

    @After
    public void tearDown() {
        queue.stop();
        server.stop(0);
    }

    @Test
    public void loadsScaledBitmapThenAnswersFromCache() throws Exception {
        Listener first = new Listener();
        loader.get(base + "red.png", first, 100, 100);
        // On a cache miss, get calls back at once without a bitmap, so immediate stays null.
        assertNull(first.immediate);
        waitFor(first::done, Duration.ofMillis(50));
        // The first later delivery holds the decoded bitmap; fitting 400x200 into 100x100 uses the
        // smaller factor, min(100/400, 100/200) = 0.25, which gives 100x50.
        Bitmap bitmap = first.delivered.get(0);
        // 400x200 inside 100x100 (CENTER_INSIDE)
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());

        Listener second = new Listener();
        loader.get(base + "red.png", second, 100, 100);
        // The same URL and size give the same cache key, so the second get answers at once with
        // the very Bitmap cached before, and hits stays at 1.
        assertSame(bitmap, second.immediate);
        assertEquals(1, hits.get());
    }

    @Test
    public void sharesRequestInFlightAndDeliversOneBatch() throws Exception {
        Listener a = new Listener();
        Listener b = new Listener();
        // Both gets use the same URL and 0x0, meaning no size limit, so they share one cache key
        // and one fetch.
        loader.get(base + "red.png", a, 0, 0);
        loader.get(base + "red.png", b, 0, 0);
        // The response has reached the loader, but the batch waits for its 100 ms delay
        waitFor(() -> !loader.batchedResponses.isEmpty(), Duration.ZERO);
        assertTrue(a.delivered.isEmpty() && b.delivered.isEmpty());
        // Advancing exactly 100 ms runs the delayed batch, which delivers one bitmap to both
        // listeners and empties batchedResponses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, a.delivered.size());
        assertSame(a.delivered.get(0), b.delivered.get(0));
        // With no size limit, the full 400 px width is kept.
        assertEquals(400, a.delivered.get(0).getWidth());
        assertTrue(loader.batchedResponses.isEmpty());
        assertEquals(1, hits.get());
    }

    @Test
    public void errorReachesErrorListener() throws Exception {
        Listener listener = new Listener();
        loader.get(base + "missing.png", listener, 0, 0);
        waitFor(listener::done, Duration.ofMillis(50));
        assertTrue(listener.delivered.isEmpty());
        assertNotNull(listener.error);
        // The 404 reaches onErrorResponse with the server's status in networkResponse.
        assertEquals(404, listener.error.networkResponse.statusCode);
    }

    private static void waitFor(BooleanSupplier condition, Duration step) throws InterruptedException {
        // The loop runs at most 500 rounds with a 10 ms sleep in each, about five seconds of wall
        // time, before the final assert fails the test.
        for (int n = 0; n < 500 && !condition.getAsBoolean(); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static class Listener implements ImageLoader.ImageListener {
        Bitmap immediate;
        final List<Bitmap> delivered = new ArrayList<>();
        VolleyError error;

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            // get answers immediately with isImmediate true, and the bitmap comes in a later call,
            // so only the later calls count as deliveries.
            if (isImmediate) {
                immediate = container.getBitmap();
            } else {
                delivered.add(container.getBitmap());
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }

        /**
         * The request is finished once either a bitmap has been delivered or an error has arrived.
         */
        boolean done() {
            return !delivered.isEmpty() || error != null;
        }
    }
}
