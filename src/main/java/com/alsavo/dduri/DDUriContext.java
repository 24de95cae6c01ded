package com.alsavo.dduri;

import android.content.Context;
import android.net.Uri;

import com.alsavo.dduri.callback.DDUriCallback;

/**
 * A target of alsavo://&lt;context&gt;/&lt;route&gt; URIs, registered by host with DDUriController.
 * Its named routes are public methods
 * {@code route(Context, Map<String, Object> query, DDUriCallback, Object data)}; a URI whose route
 * names none of them comes to openUri.
 */
public interface DDUriContext {

    /**
     * Gets URIs with no path, and URIs whose first segment names no route method. Whatever it
     * returns goes back unchanged to DDUriController.openUri's caller.
     */
    Object openUri(Context context, Uri uri, DDUriCallback callback, Object data);
}
