/*
 * Exercises the shop browser's JS bridge from end to end. A page call reaches the "webviewBridge"
 * handler, which checks the page's host and method against a whitelist fetched from the shop
 * server and cached in DDSqlite. The handler then runs the JS API method and answers with a JSON
 * object whose code the tests read: 0 when done, and 3, 4, 11, 12 or 14 for the refusals and
 * errors each test provokes. open() must run first, because it sets the activity and web fields
 * that call(), send() and lastJs() use. call() waits for the asynchronous answer; send() passes no
 * callback, so it relies on a whitelist that an earlier call() has already cached.
 */
package com.alsavo.app.ebusiness.browser;

import static com.alsavo.ShopTestSupport.idleMainLooper;
import static com.alsavo.ShopTestSupport.signIn;
import static com.alsavo.ShopTestSupport.texts;
import static com.alsavo.ShopTestSupport.viewsOfType;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.app.ebusiness.manager.DDYouzanManager;
import com.alsavo.base.db.DDSqlite;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.dbbean.DDValidUrl;
import com.alsavo.commons.v3.exception.DDException;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.DDUriController;
import com.alsavo.dduri.callback.DDUriCallback;
import com.youzan.sdk.YouzanSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 20: the shop browser, its JS bridge, the per-host whitelist, JS API methods, the Youzan member. */
@RunWith(RobolectricTestRunner.class)
public class YouzanBridgeBrowserTest {

    /**
     * The rule's base URL gives the browser a page host whose whitelist the server can answer, and
     * stop() lets a test cut it off.
     */
    @Rule
    public final ShopServerRule server = new ShopServerRule();
    /**
     * Both fields are replaced on each open(), so a test that opens a second page works on the
     * newest screen only.
     */
    private Activity activity;
    private EBusinessBrowserView web;

    @After
    public void tearDown() {
        // Logs the Youzan member out after each test, so a later test does not start with a member
        // already registered.
        DDYouzanManager.getInstance().userLogout(null);
    }

    @Test
    public void pageCallGoesThroughBridgeAndCachedWhitelist() throws Exception {
        // The page lives on the rule's server, so the host check fetches the whitelist from that
        // same server.
        String page = server.baseUrl() + "shop/";
        open(page);
        assertEquals(page, web.getUrl());
        signIn();

        // the page loads: the client injects the page side of the bridge
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(page);
        shadowOf(web).performNoPageLoadClientCallbacks();
        // Idling the main looper lets the injection posted by the page-load callback run before
        // lastJs() is read.
        idleMainLooper();
        assertTrue(lastJs().startsWith("javascript:(function ()"));
        assertTrue(lastJs().contains("_handleMessageFromNative"));

        // the page pings, the app fetches the queue, the page returns it
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The ping URL is swallowed (true) and answered by a javascript: load asking the page for
        // its queue.
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", lastJs());
        web.loadUrl(page); // Robolectric's WebView takes a javascript: URL for the page's URL; a real one does not
        // The queue is a JSON array holding one message for the webviewBridge handler, with
        // callbackId cb_1. Its data is the API request quoted as a JSON string, which is how the
        // page sends it.
        String queue = "[{\"handlerName\":\"webviewBridge\",\"callbackId\":\"cb_1\",\"data\":"
                + JSONObject.quote(api("getUserInfo", "{}")) + "}]";
        assertTrue(client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + Uri.encode(queue)));
        // The answer arrives later, after the whitelist request to the server, so the test polls
        // instead of idling once.
        waitFor(() -> lastJs().contains("_handleMessageFromNative("));
        String js = lastJs();
        // The answer is a JS call of the form _handleMessageFromNative('...'). The text between ('
        // and ') is a JS string literal, which jsString unescapes into the message JSON.
        JSONObject message = new JSONObject(jsString(js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"))));
        assertEquals("cb_1", message.getString("responseId"));
        // responseData is itself a JSON string, so it is parsed a second time.
        JSONObject answer = new JSONObject(message.getString("responseData"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("1001", answer.getJSONObject("data").getString("userId"));
        assertEquals("Alsavo1_1001", answer.getJSONObject("data").getString("alsaVoUid"));

        // The cached whitelist row is keyed by scheme and host only, with no port or path.
        DDValidUrl cached = DDSqlite.create(activity).findByWhere(DDValidUrl.class, "url='http://127.0.0.1'");
        assertTrue(cached.apilist.contains("\"getUserInfo\""));
        web.loadUrl(page);
        // With the server gone, the following calls can pass the host check only through the
        // cached row.
        server.stop(); // the cached whitelist serves the next calls
        assertEquals(0, call("getAppInfo", "{}").getInt("code"));
        DDMemberManager.saveMember(null);
        // Once the member is cleared, getUserInfo still passes the whitelist but answers 3.
        assertEquals(3, call("getUserInfo", "{}").getInt("code"));
    }

    @Test
    public void hostOrMethodNotAllowedAnswers11Or12() throws Exception {
        // The whitelist request for an unknown host fails, so the host is refused with 11 and a
        // message starting with URL校验失败.
        open("http://unknown.example/page");
        JSONObject answer = call("getUserInfo", "{}");
        assertEquals(11, answer.getInt("code"));
        assertTrue(answer.getString("msg").startsWith("URL校验失败"));

        // The Youzan host passes the host check, but "test" is not among its methods, which gives
        // 12.
        web.loadUrl("http://h5.youzan.com/shop");
        assertEquals(12, call("test", "{}").getInt("code"));

        // a host whose cached whitelist allows testEvent only may not call test
        DDValidUrl allowed = new DDValidUrl();
        allowed.url = "http://shop.example";
        allowed.apilist = "\"testEvent\"";
        // A validtime of now and an expireIn of 7200 keep this row fresh, so the browser uses it
        // instead of asking the server.
        allowed.validtime = System.currentTimeMillis();
        allowed.expireIn = 7200;
        DDSqlite.create(activity).save(allowed);
        web.loadUrl("http://shop.example/page");
        assertEquals(12, call("test", "{}").getInt("code"));

        // the whitelist's request gets an HTML page instead of JSON
        DDConfig.appConfig.api_base = server.baseUrl() + "video/1?";
        web.loadUrl("http://other.example/page");
        assertEquals(11, call("getUserInfo", "{}").getInt("code"));
    }

    @Test
    public void loadUrlAndOpenByUriTakeTheirBranches() throws Exception {
        open(server.baseUrl() + "shop/");
        // This first call caches the whitelist, which the answerless send() calls below depend on.
        assertEquals(0, call("getNetwork", "{}").getInt("code")); // fetches the whitelist
        assertEquals(14, call("loadUrl", "{}").getInt("code")); // no url: 参数错误
        Recorder recorder = new Recorder();
        DDUriController.register("bridgetest", recorder);
        try {
            send("loadUrl", "{\"url\":\"alsavo://bridgetest/route?id=7\"}");
            send("openByUri", "{\"uri\":\"alsavo://bridgetest/route?id=8\"}");
        } finally {
            DDUriController.register("bridgetest", null);
        }
        assertEquals("7", recorder.routed.get(0).get("id"));
        assertEquals("8", recorder.routed.get(1).get("id"));

        // An http URL opens a new browser screen instead of loading in this one, with the URL
        // passed in the "url" extra.
        send("loadUrl", "{\"url\":\"http://h5.youzan.com/goods/1\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(DDEBBrowserFragment.class.getName(), browser.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
        assertEquals("http://h5.youzan.com/goods/1", browser.getStringExtra("url"));

        // A tel: URL becomes an ACTION_DIAL intent carrying the same URI.
        send("loadUrl", "{\"url\":\"tel:10086\"}");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void pageDrivesNavBarTitleAndExit() throws Exception {
        open(server.baseUrl() + "shop/");
        // The navigation bar is the first child of the browser view's parent.
        View bar = ((ViewGroup) web.getParent()).getChildAt(0);
        assertEquals(0, call("getNetwork", "{}").getInt("code")); // fetches the whitelist
        send("setNavTitle", "{\"title\":\"订单\"}");
        assertTrue(texts(bar).contains("订单"));
        // Passing enable false hides the bar with GONE, not INVISIBLE.
        send("enableNavBar", "{\"enable\":false}");
        assertEquals(View.GONE, bar.getVisibility());
        send("exit", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getLocationAnswersTheNewestFixOrCode4() throws Exception {
        open(server.baseUrl() + "shop/");
        // Before the permission is granted and the providers are enabled, there is no fix, so the
        // call answers 4.
        assertEquals(4, call("getLocation", "{}").getInt("code")); // no fix

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network fix is newer (time 2000) than the GPS fix (time 1000). The answer's latitude
        // of 1.0 shows that the newest fix wins over the GPS provider.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1.0, 2000L));
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.23, 1000L));
        JSONObject answer = call("getLocation", "{}");
        assertEquals(0, answer.getInt("code"));
        assertEquals("1.0", answer.getJSONObject("data").getString("latitude")); // the newer fix
    }

    /**
     * Builds a fix with only the provider, latitude and time set, which is all the newest-fix
     * choice is expected to depend on.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setTime(time);
        return l;
    }

    @Test
    public void youzanFlavourRegistersSignedInMember() throws Exception {
        // The "ecommerce" app type makes opening the browser register the signed-in member with
        // the Youzan SDK asynchronously.
        DDConfig.appConfig.appInfo.app_type = "ecommerce";
        signIn();
        open(server.baseUrl() + "shop/");
        waitFor(() -> YouzanSDK.getUser() != null);
        assertEquals("1001", YouzanSDK.getUser().getUserId());
        DDYouzanManager youzan = DDYouzanManager.getInstance();
        assertEquals(DDYouzanManager.USER_STATE.USER_LOGIN, youzan.getState());

        // the same member again registers nothing, and a later registration does not answer that call
        final List<String> heard = new ArrayList<>();
        // Asking again for the member already registered returns false and starts nothing. The
        // callback is kept only to prove that it stays silent.
        assertFalse(youzan.asyncRegisterUser(activity, new DDYouzanManager.OnRegisterUserCallback() {
            public void onProgress() { heard.add("progress"); }
            public void onSuccess() { heard.add("success"); }
            public void onFailed(DDException e) { heard.add("failed"); }
        }));
        youzan.userLogout(activity);
        // After logout, reopening the browser registers the member again. heard staying empty
        // shows that this later registration does not answer the earlier call's callback.
        open(server.baseUrl() + "shop/");
        waitFor(() -> YouzanSDK.getUser() != null);
        assertTrue(heard.isEmpty());

        // Clearing the member is enough to move the Youzan manager to USER_LOGOUT.
        DDMemberManager.saveMember(null);
        assertEquals(DDYouzanManager.USER_STATE.USER_LOGOUT, youzan.getState());
    }

    // ---- helpers

    public static class Recorder implements DDUriContext {
        /**
         * The parameter maps the router hands to route(), in call order.
         */
        final List<Map<String, Object>> routed = new ArrayList<>();

        /**
         * Returns null and records nothing; the routed calls in this test are recorded by route()
         * instead.
         */
        @Override
        public Object openUri(Context context, Uri uri, DDUriCallback callback, Object obj) {
            return null;
        }

        public void route(Context context, Map<String, Object> param, DDUriCallback cb, Object obj) {
            routed.add(param);
        }
    }

    /** Opens the browser screen as DDController does: the host activity with the fragment and "url". */
    private void open(String url) {
        Context app = RuntimeEnvironment.getApplication();
        DDFragmentActivity.start(app, new Intent().putExtra("url", url), DDEBBrowserFragment.class);
        // start() only records the intent under Robolectric. The test takes that intent back and
        // builds the host activity from it, so the fragment reads the same extras it would in the
        // app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(DDFragmentActivity.class, intent).setup().get();
        List<EBusinessBrowserView> browsers = viewsOfType(activity.getWindow().getDecorView(), EBusinessBrowserView.class);
        // Fails early if the fragment did not add its browser view.
        assertFalse(browsers.isEmpty());
        web = browsers.get(0);
    }

    /** A call the page makes, handed to the bridge handler as the flushed queue hands it; its answer. */
    private JSONObject call(String method, String params) throws Exception {
        final List<String> answers = new ArrayList<>();
        // The request goes straight to the handler, bypassing the queue round trip. The answer
        // list's add serves as the response callback.
        web.messageHandlers.get("webviewBridge").handler(api(method, params), answers::add);
        waitFor(() -> !answers.isEmpty());
        // Only the first answer counts; the handler is expected to answer each call once.
        return new JSONObject(answers.get(0));
    }

    /** A call the page makes that answers nothing when it is done, with the whitelist cached. */
    private void send(String method, String params) {
        // A null callback means no answer is sent. The method's effect shows only in the views,
        // intents or recorder afterwards.
        web.messageHandlers.get("webviewBridge").handler(api(method, params), null);
        // Idling runs the main-thread work the method posts, so the assertions after send() see
        // its effect.
        idleMainLooper();
    }

    /**
     * The params text is inserted as it is, so it must already be a valid JSON value. For example,
     * api("getNetwork", "{}") gives {"api":{"method":"getNetwork","debug":false},"params":{}}.
     */
    private static String api(String method, String params) {
        return "{\"api\":{\"method\":\"" + method + "\",\"debug\":false},\"params\":" + params + "}";
    }

    private String lastJs() {
        // Robolectric records the last URL passed to loadUrl, which includes the javascript: URLs
        // the bridge runs.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A JS string literal's text, as the page's JS reads it. */
    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // After a backslash, the next character is kept as it is. For example, \" yields " and
            // \\ yields one backslash.
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
