package com.alsavo.baseui.webview;

import android.net.Uri;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The URLs of the JS bridge (the page side is assets/WebViewJavascriptBridge.js):
 * <ul>
 * <li>{@code yy://__QUEUE_MESSAGE__/}: the page has queued messages; the app fetches them with
 * {@code javascript:WebViewJavascriptBridge._fetchQueue();}</li>
 * <li>{@code yy://return/<function>/<data, URL-encoded>}: what the page's function returns, e.g.
 * {@code yy://return/_fetchQueue/[...]} with the queued messages.</li>
 * </ul>
 */
public class BridgeUtil {

    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    private static final String JS_PREFIX = "javascript:WebViewJavascriptBridge.";

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" -> "_fetchQueue". */
    public static String parseFunctionName(String jsUrl) {
        // A name without the prefix is taken as it stands: "_fetchQueue();" -> "_fetchQueue".
        String name = jsUrl.startsWith(JS_PREFIX) ? jsUrl.substring(JS_PREFIX.length()) : jsUrl;
        int paren = name.indexOf('(');
        return paren < 0 ? name : name.substring(0, paren);
    }

    /** "yy://return/_fetchQueue/[...]" -> "_fetchQueue". */
    public static String getFunctionFromReturnUrl(String url) {
        // The URL must start with YY_RETURN_DATA; the prefix is cut by its length, not checked.
        String rest = url.substring(YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        // Only the first slash ends the function name; the data after it may hold more slashes.
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /** "yy://return/_fetchQueue/%5B%5D" -> "[]"; null when the URL has no data. */
    public static String getDataFromReturnUrl(String url) {
        String rest = url.substring(YY_RETURN_DATA.length());
        int slash = rest.indexOf('/');
        // Decoded only after splitting, so an encoded slash (%2F) in the data cannot move the
        // split.
        return slash < 0 ? null : Uri.decode(rest.substring(slash + 1));
    }

    /** Runs the script in the asset in the page. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        // When the asset cannot be read, this loads a bare "javascript:" URL.
        view.loadUrl("javascript:" + assetFile2Str(view, path));
    }

    /**
     * The asset's lines in one line, without the lines that are "//" comments: a javascript: URL
     * loses its line breaks.
     */
    private static String assetFile2Str(WebView view, String path) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = view.getContext().getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Joined lines would let a // comment swallow the rest of the script, so
                    // whole-line comments are dropped; the asset must keep // off the end of code
                    // lines.
                    if (!line.trim().startsWith("//")) {
                        // Lines are trimmed and joined with a space, so each statement needs its
                        // own semicolon.
                        sb.append(line.trim()).append(' ');
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // A read error is only logged; whatever was read until then is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
