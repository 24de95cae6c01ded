// Stand-in for the vendored (renamed) Volley core: DefaultRetryPolicy, a real com.android.volley.DefaultRetryPolicy.
package com.bugtags.library.vender.volley;

import com.android.volley.DefaultRetryPolicy;

public class e extends DefaultRetryPolicy {
    public e(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
