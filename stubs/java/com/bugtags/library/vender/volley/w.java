// Stand-in for the vendored (renamed) Volley core: VolleyError, a real com.android.volley.VolleyError.
package com.bugtags.library.vender.volley;

import com.android.volley.VolleyError;

public class w extends VolleyError {
    public w(l response) {
        super(response.a);
    }

    public w(Throwable cause) {
        super(cause);
    }
}
