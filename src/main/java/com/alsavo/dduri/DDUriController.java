/*
 * Routes a URI string or Uri to the target registered under its host, looked up in one static map
 * shared by the process. If the target has a public method named by the first path segment with
 * the route signature, it is called by reflection with the query as a map. With no path, or no
 * such method, the target's openUri gets the URI instead. The scheme is not examined.
 */
package com.alsavo.dduri;

import android.content.Context;
import android.net.Uri;

import com.alsavo.base.exception.DDException;
import com.alsavo.base.log.DDLog;
import com.alsavo.dduri.callback.DDUriCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens alsavo://&lt;context&gt;/&lt;route&gt;?k=v URIs: the context registered under the host gets
 * the call of its public method named by the route, with the query as a map, or else its openUri.
 */
public class DDUriController {
    private static final String TAG = "DDUriController";

    /**
     * Filled by register; a later register with the same host replaces the earlier target.
     */
    private static final Map<String, DDUriContext> sContexts = new HashMap<>();

    public static void register(String host, DDUriContext uriContext) {
        sContexts.put(host, uriContext);
    }

    public static Object openUri(Context context, String uri) {
        return openUri(context, uri, (Object) null);
    }

    public static Object openUri(Context context, String uri, Object data) {
        if (uri == null) {
            DDLog.w(TAG, "uri == null");
            return null;
        }
        return openUri(context, Uri.parse(uri), null, data);
    }

    public static Object openUri(Context context, Uri uri, DDUriCallback callback) {
        return openUri(context, uri, callback, null);
    }

    private static Object openUri(Context context, Uri uri, DDUriCallback callback, Object data) {
        DDUriContext uriContext = sContexts.get(uri.getHost());
        if (uriContext == null) {
            DDLog.w(TAG, "no context for " + uri);
            if (callback != null) {
                callback.error(new DDException("不支持的链接: " + uri));
            }
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (!segments.isEmpty()) {
            Method route;
            try {
                route = uriContext.getClass().getMethod(segments.get(0),
                        Context.class, Map.class, DDUriCallback.class, Object.class);
            } catch (NoSuchMethodException e) {
                route = null;
            }
            if (route != null) {
                Map<String, Object> query = new HashMap<>();
                // getQueryParameter gives the first decoded value, so a key repeated in the query
                // keeps only its first value.
                for (String key : uri.getQueryParameterNames()) {
                    query.put(key, uri.getQueryParameter(key));
                }
                try {
                    return route.invoke(uriContext, context, query, callback, data);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // The route's own exception becomes the cause of the RuntimeException thrown
                    // to the caller.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
        return uriContext.openUri(context, uri, callback, data);
    }
}
