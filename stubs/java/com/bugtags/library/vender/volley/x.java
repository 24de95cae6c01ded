// Stand-in for the vendored (renamed) Volley core: VolleyLog. Hands on to com.android.volley.VolleyLog.
package com.bugtags.library.vender.volley;

import com.android.volley.VolleyLog;

public class x {
    // VolleyLog.e
    public static void c(String format, Object... args) {
        VolleyLog.e(format, args);
    }
}
