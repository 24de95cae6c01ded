/*
 * Wraps one shared Volley queue for all app requests: each public verb method picks a method, body
 * and content type and calls send, which creates the queue if needed and enqueues a DDRequest
 * against the configured base URL. DDRequest hands the raw response text to the callback's
 * onResponse and turns failures into a NetCode through toNetCode. PATCH falls back to POST with an
 * override header when the platform's HttpURLConnection rejects it; this is probed once and
 * remembered in patchSupported.
 */
package com.alsavo.baseui.rest;

import android.content.Context;

import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.http.v2.res.RCB;
import com.alsavo.base.http.v2.volley.DDParamter;
import com.alsavo.commons.config.DDConfig;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：路径相对于 DDConfig.appConfig.api_base，回调在主线程上执行。
 * DDParamter 在 GET 时为查询字段，其它请求为 JSON 请求体；JSONObject、JSONArray、JSON 字符串原样发送。
 * HTTP 状态 >= 400 且响应为 {"code":N,"msg":"..."} 时回调 NetCode(N, msg)，网络失败为 NetCode(-1, 原因)。
 */
public class DDRest {

    static final String JSON = "application/json; charset=utf-8";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Created once by init and shared by every request; null until the first init or send.
     */
    private static RequestQueue queue;
    /**
     * Null until isPatchSupported first probes, then holds the remembered result.
     */
    private static Boolean patchSupported;

    /** 创建唯一的请求队列（不缓存响应） */
    public static synchronized void init(Context context) {
        if (queue == null) {
            // NoCache here and setShouldCache(false) on each request send every call to the
            // network.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
    }

    public static <T> void GET(String path, ObjectRCB<T> orcb) {
        send(Request.Method.GET, path, null, null, orcb);
    }

    public static <T> void GET(String path, ArrayRCB<T> arcb) {
        send(Request.Method.GET, path, null, null, arcb);
    }

    public static <T> void GET(String path, DDParamter params, ObjectRCB<T> orcb) {
        // Parameters go into the URL, so no body and no content type are sent.
        send(Request.Method.GET, withQuery(path, params), null, null, orcb);
    }

    public static <T> void GET(String path, DDParamter params, ArrayRCB<T> arcb) {
        send(Request.Method.GET, withQuery(path, params), null, null, arcb);
    }

    public static <T> void POST(String path, DDParamter params, ObjectRCB<T> orcb) {
        // Parameters become one JSON object body; see json for what a failing entry does.
        send(Request.Method.POST, path, JSON, json(params), orcb);
    }

    public static <T> void POST(String path, JSONObject body, ObjectRCB<T> orcb) {
        send(Request.Method.POST, path, JSON, bytes(body.toString()), orcb);
    }

    public static <T> void POST(String path, JSONArray body, ObjectRCB<T> orcb) {
        send(Request.Method.POST, path, JSON, bytes(body.toString()), orcb);
    }

    /** body: JSON 文本，原样发送 */
    public static <T> void POST(String path, String body, ObjectRCB<T> orcb) {
        send(Request.Method.POST, path, JSON, bytes(body), orcb);
    }

    public static <T> void PUT(String path, DDParamter params, ObjectRCB<T> orcb) {
        send(Request.Method.PUT, path, JSON, json(params), orcb);
    }

    public static <T> void PUT(String path, JSONArray body, ObjectRCB<T> orcb) {
        send(Request.Method.PUT, path, JSON, bytes(body.toString()), orcb);
    }

    public static <T> void PUT(String path, JSONArray body, ArrayRCB<T> arcb) {
        send(Request.Method.PUT, path, JSON, bytes(body.toString()), arcb);
    }

    public static <T> void PATCH(String path, ObjectRCB<T> orcb) {
        // Sent with no body; when PATCH is unsupported it becomes a POST carrying the override
        // header.
        send(Request.Method.PATCH, path, null, null, orcb);
    }

    public static <T> void DELETE(String path, ObjectRCB<T> orcb) {
        send(Request.Method.DELETE, path, null, null, orcb);
    }

    /** Volley 的 DELETE 不带请求体，参数因此不会发出；要删除的对象由路径指明 */
    public static <T> void DELETE(String path, DDParamter params, ObjectRCB<T> orcb) {
        send(Request.Method.DELETE, path, JSON, json(params), orcb);
    }

    static void send(int method, String path, String contentType, byte[] body, RCB callback) {
        // init never reads the context, so passing null creates the queue on the first request
        // when no caller ran init.
        init(null);
        queue.add(new DDRequest(method, DDConfig.appConfig.api_base + path, contentType, body, callback));
    }

    static byte[] bytes(String text) {
        return text == null ? null : text.getBytes(UTF8);
    }

    private static byte[] json(DDParamter params) {
        JSONObject body = new JSONObject();
        try {
            // A JSONException from any put stops the loop; the entries put before it are still
            // sent.
            for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
                body.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bytes(body.toString());
    }

    private static String withQuery(String path, DDParamter params) {
        StringBuilder url = new StringBuilder(path);
        // Keeps any query already in the path. For example, path a/?x=1 with b = c d gives
        // a/?x=1&b=c+d; entries follow the parameter map's iteration order.
        char sep = path.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
                url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    /**
     * Android 的 HttpURLConnection 支持 PATCH；JDK 的不支持（如在 JVM 上运行测试时），
     * 这时以 POST 加 X-HTTP-Method-Override: PATCH 发送。
     */
    private static synchronized boolean isPatchSupported() {
        if (patchSupported == null) {
            try {
                ((HttpURLConnection) new URL("http://127.0.0.1/").openConnection()).setRequestMethod("PATCH");
                patchSupported = true;
            } catch (IOException e) {
                patchSupported = false;
            }
        }
        return patchSupported;
    }

    private static NetCode toNetCode(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Responses below 400, and errors with no response such as timeouts, fall through to code
        // -1.
        if (response != null && response.statusCode >= 400) {
            String text = response.data == null ? "" : new String(response.data, UTF8);
            try {
                JSONObject obj = new JSONObject(text);
                // For example, a 404 with {"code":1001,"msg":"gone"} gives NetCode(1001, gone);
                // missing fields fall back to the status and the raw text.
                return new NetCode(obj.optInt("code", response.statusCode), obj.optString("msg", text));
            } catch (JSONException e) {
                // A non-JSON body, such as an HTML page, gives NetCode(status, body text).
                return new NetCode(response.statusCode, text);
            }
        }
        String msg = error.getMessage();
        // A null message gets a fixed text, so the callback always receives a non-null message.
        return new NetCode(-1, msg != null ? msg : "网络连接失败");
    }

    private static class DDRequest extends Request<String> {

        private final String contentType;
        private final byte[] body;
        private final RCB callback;
        private final boolean patchOverride;

        DDRequest(int method, String url, String contentType, byte[] body, RCB callback) {
            // Request fixes its method in the constructor, so the PATCH fallback is decided here.
            super(method == Method.PATCH && !isPatchSupported() ? Method.POST : method, url, null);
            // True only for a PATCH that was turned into a POST; getHeaders then adds the override
            // header.
            this.patchOverride = method == Method.PATCH && getMethod() == Method.POST;
            this.contentType = contentType;
            this.body = body;
            this.callback = callback;
            setShouldCache(false);
            // A 15 second timeout with no retries, so a failed request reports its error once.
            setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            if (patchOverride) {
                headers.put("X-HTTP-Method-Override", "PATCH");
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            // Null, as for GET and for body-less PATCH or DELETE, leaves Volley's default content
            // type.
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Decodes with the charset from the Content-Type header, or UTF-8 when none is given;
            // the null cache entry keeps nothing cached.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            return Response.success(new String(response.data, Charset.forName(charset)), null);
        }

        @Override
        protected void deliverResponse(String response) {
            // Passes the raw response text; any parsing into objects or arrays is left to the
            // callback.
            callback.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            callback.onError(toNetCode(error));
        }
    }
}
