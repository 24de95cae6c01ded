// Stand-in for the vendored (renamed) Volley core: toolbox HttpHeaderParser. Hands on to com.android.volley.toolbox.HttpHeaderParser.
package com.bugtags.library.vender.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bugtags.library.vender.volley.l;

public class f {
    // parseCacheHeaders
    public static Cache.Entry a(l response) {
        return HttpHeaderParser.parseCacheHeaders(response.a);
    }
}
