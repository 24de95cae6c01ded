// Stand-in for the vendored (renamed) Volley core: NetworkResponse. Wraps a real com.android.volley.NetworkResponse.
package com.bugtags.library.vender.volley;

import com.android.volley.NetworkResponse;

public class l {
    public final NetworkResponse a;
    // data
    public final byte[] b;

    public l(NetworkResponse response) {
        this.a = response;
        this.b = response.data;
    }
}
