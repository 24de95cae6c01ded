package com.bugtags.library.vender.volley.toolbox;

import com.bugtags.library.vender.volley.r;
import com.bugtags.library.vender.volley.w;

// Hands a failed request's error back to the loader under its cache key
class k implements r.a {
    final i a_4;
    final String b;

    k(i imageLoader, String cacheKey) {
        this.a_4 = imageLoader;
        this.b = cacheKey;
    }

    @Override
    public void a(w error) {
        this.a_4.a(this.b, error);
    }
}
