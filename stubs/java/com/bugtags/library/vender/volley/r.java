// Stand-in for the vendored (renamed) Volley core: Response. Holds a real com.android.volley.Response.
package com.bugtags.library.vender.volley;

import com.android.volley.Cache;
import com.android.volley.Response;

public class r<T> {
    final Response<T> c;

    private r(Response<T> response) {
        this.c = response;
    }

    // success
    public static <T> r<T> a(T result, Cache.Entry cacheEntry) {
        return new r<>(Response.success(result, cacheEntry));
    }

    // error
    public static <T> r<T> a(w error) {
        return new r<>(Response.<T>error(error));
    }

    // ErrorListener
    public interface a {
        void a(w error);
    }

    // Listener
    public interface b<T> {
        void a(T response);
    }
}
