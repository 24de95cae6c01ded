// Stand-in for the vendored (renamed) Volley core: RequestQueue. Wraps a real com.android.volley.RequestQueue.
package com.bugtags.library.vender.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class q {
    private final RequestQueue queue;

    public q(RequestQueue queue) {
        this.queue = queue;
    }

    // add
    @SuppressWarnings("unchecked")
    public o a(o request) {
        this.queue.add(new Adapter((o<Object>) request));
        return request;
    }

    private static class Adapter extends Request<Object> {
        private final o<Object> request;

        Adapter(final o<Object> request) {
            super(request.method, request.url, error -> {
                if (request.errorListener != null) {
                    request.errorListener.a(error instanceof w ? (w) error : new w(error));
                }
            });
            this.request = request;
            if (request.retryPolicy != null) {
                setRetryPolicy(request.retryPolicy);
            }
        }

        @Override
        public Priority getPriority() {
            return Priority.valueOf(this.request.r().name());
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            return this.request.a(new l(response)).c;
        }

        @Override
        protected void deliverResponse(Object response) {
            this.request.a(response);
        }
    }
}
