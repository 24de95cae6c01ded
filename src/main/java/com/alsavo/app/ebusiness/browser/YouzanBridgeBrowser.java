/*
 * Turns a Youzan web view into a two-way JavaScript bridge between the loaded page and native
 * Android features. Native-to-page messages are held in a startup queue until the queue is
 * drained, then are sent as javascript: URLs; page-to-native messages are pulled by
 * flushMessageQueue and routed to registered handlers. The "webviewBridge" handler decodes a
 * DDJSApi request and checks the method against a per-host whitelist. That whitelist is cached in
 * SQLite and fetched again from js_sdk/api when needed. Allowed requests run the public method of
 * the same name through reflection, which answers with DDJsResultBean JSON through the
 * CallBackFunction.
 */
package com.alsavo.app.ebusiness.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.location.BDLocation;
import com.alsavo.base.db.DDSqlite;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.loc.GPS;
import com.alsavo.base.loc.OnGetLocation;
import com.alsavo.base.log.MLog;
import com.alsavo.base.utils.DDConvertUtils;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDStringUtils;
import com.alsavo.base.utils.DDSystemUtils;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.dialog.DDAlert;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.baseui.helper.v2.DDMixTextHelper;
import com.alsavo.baseui.rest.DDRest;
import com.alsavo.baseui.share.DDShareGridMenuView;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDAddressUtils;
import com.alsavo.baseui.utils.DDPay;
import com.alsavo.baseui.webview.BridgeHandler;
import com.alsavo.baseui.webview.BridgeUtil;
import com.alsavo.baseui.webview.CallBackFunction;
import com.alsavo.baseui.webview.DDJsResultBean;
import com.alsavo.baseui.webview.DefaultHandler;
import com.alsavo.baseui.webview.IJSBridgeDelegate;
import com.alsavo.baseui.webview.Message;
import com.alsavo.baseui.webview.WebViewJavascriptBridge;
import com.alsavo.commons.bean.DDJSApi;
import com.alsavo.commons.config.DDAppInfo;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.dbbean.DDValidUrl;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.dduri.DDUriController;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each bridge method below takes (DDJSApi, CallBackFunction), which is the exact parameter list
 * doAction looks up by reflection, so the page can call it by name.
 */
public class YouzanBridgeBrowser extends YouzanBrowser implements WebViewJavascriptBridge {

    /**
     * Result codes put into DDJsResultBean replies; some methods also use the bare values 1, 3 and
     * 4 for their own failure cases.
     */
    public static final int CODE_OK = 0;
    public static final int CODE_NET_ERROR = 10;
    public static final int CODE_NO_AUTH = 11;
    public static final int CODE_NO_METHOD_AUTH = 12;
    public static final int CODE_NO_METHOD_SUPPORT = 13;
    public static final int CODE_METHOD_ERROR = 14;

    /**
     * Reported to the page by checkJsApi as the bridge version.
     */
    public static final String WEBVIEW_VERSION = "1.0";

    /**
     * Set through setMixTextHelper; the content-template methods (previewImage, gotoContent and
     * the others) reply CODE_NO_METHOD_AUTH while this is null.
     */
    DDMixTextHelper mTextHelper;

    private final String TAG = "BridgeWebView";

    String toLoadJs = "WebViewJavascriptBridge.js";
    /**
     * One-shot callbacks keyed by either a generated JAVA_CB_ id or a JavaScript function name;
     * each entry is removed once its answer arrives.
     */
    Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * Handlers keyed by name; a page message whose handler name is empty or not in this map goes
     * to defaultHandler.
     */
    Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    BridgeHandler defaultHandler = new DefaultHandler();

    /**
     * Holds outgoing messages until the no-argument dispatchMessage is called; null afterwards,
     * which makes queueMessage send at once.
     */
    List<Message> startupMessage = new ArrayList<Message>();

    /**
     * Counter used in callback ids; it is pre-incremented, so the first id uses 1.
     */
    long uniqueId = 0;
    /**
     * When false, parseMethod skips the whitelist check and calls the method directly.
     */
    private boolean jssdkCheckEnable = true;

    /**
     * Receives the navigation requests (nav bar, menu, title, exit); those methods do nothing
     * while it is unset.
     */
    private IJSBridgeDelegate jsBridge;

    public void setJSBridge(IJSBridgeDelegate bridge) {
        jsBridge = bridge;
    }

    /**
     * All five constructors end with init(), so every instance gets JavaScript, the bridge web
     * view client and the webviewBridge handler.
     */
    public YouzanBridgeBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public YouzanBridgeBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouzanBridgeBrowser(Context context) {
        super(context);
        init();
    }

    public YouzanBridgeBrowser(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    public YouzanBridgeBrowser(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * JavaScript must be on for the javascript: URLs this class loads. The client is given this
     * view so it can hand return URLs back to handlerReturnData.
     */
    private void init() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebViewClient(new YouzanBridgeWebViewClient(this));
        // Every page call to "webviewBridge" goes through parseMethod and therefore through the
        // host whitelist.
        registerHandler("webviewBridge", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                parseMethod(data, function);
            }
        });
    }

    /**
     * Handles a return URL from the page: it finds the callback registered under the URL's
     * function name, passes it the URL's data, then removes it so it fires only once. An unknown
     * name is ignored.
     */
    public void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        CallBackFunction f = responseCallbacks.get(functionName);
        String data = BridgeUtil.getDataFromReturnUrl(url);
        if (f != null) {
            f.onCallBack(data);
            responseCallbacks.remove(functionName);
        }
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    /**
     * Builds one Message. Data and handler name are set only when non-empty. A callback gets an id
     * such as "JAVA_CB_3_1520" (counter 3, thread time 1520 ms), which the page sends back as
     * responseId.
     */
    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }
        if (responseCallback != null) {
            String callbackStr = String
                    .format("JAVA_CB_%s", ++uniqueId + "_" + SystemClock.currentThreadTimeMillis());
            responseCallbacks.put(callbackStr, responseCallback);
            m.setCallbackId(callbackStr);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        queueMessage(m);
    }

    /**
     * Before the startup queue is drained, messages collect in order; afterwards each one is
     * dispatched immediately.
     */
    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Sends the queued messages in their original order and then nulls the list, so a second call
     * does nothing and later messages skip the queue.
     */
    public void dispatchMessage() {
        if (startupMessage != null) {
            for (Message m : startupMessage) {
                dispatchMessage(m);
            }
            startupMessage = null;
        }
    }

    /**
     * Serialises the message and escapes it so it can be embedded in a JavaScript string literal
     * inside the javascript: URL.
     */
    private void dispatchMessage(Message m) {
        String messageJson = m.toJson();
        // "\\\\" 如下中处理了转义字符的情况
        messageJson = messageJson.replaceAll("(\\\\)([^utrn])", "\\\\\\\\$1$2");
        // Adds a backslash before each double quote that has no backslash in front of it; together
        // with the step above, {"a":"x\"y"} becomes {\"a\":\"x\\\"y\"}.
        messageJson = messageJson.replaceAll("(?<=[^\\\\])(\")", "\\\\\"");
        String javascriptCommand = String
                .format("javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');", messageJson);

        // The URL is loaded only on the main thread; a call from any other thread sends nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        }
    }

    /**
     * Asks the page for its pending messages; the answer comes back through a return URL to
     * handlerReturnData, which runs the callback below. Only runs on the main thread.
     */
    public void flushMessageQueue() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();", new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    List<Message> list = null;
                    // A payload that cannot be parsed is logged and the whole batch is dropped.
                    try {
                        list = Message.toArrayList(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Message m = list.get(i);
                        String responseId = m.getResponseId();
                        // A responseId means this is the page's answer to an earlier native send;
                        // the matching callback is run and its entry removed, even when no
                        // callback was found.
                        if (!TextUtils.isEmpty(responseId)) {
                            CallBackFunction function = responseCallbacks.get(responseId);
                            String responseData = m.getResponseData();
                            if (function != null) {
                                function.onCallBack(responseData);
                            }
                            responseCallbacks.remove(responseId);
                        } else {
                            // Otherwise this is a request from the page. If it carries a
                            // callbackId, the reply is queued back as a message whose responseId
                            // is that id; if not, the reply is discarded.
                            CallBackFunction responseFunction = null;
                            final String callbackId = m.getCallbackId();
                            if (!TextUtils.isEmpty(callbackId)) {
                                responseFunction = new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        Message responseMsg = new Message();
                                        responseMsg.setResponseId(callbackId);
                                        responseMsg.setResponseData(data);
                                        queueMessage(responseMsg);
                                    }
                                };
                            } else {
                                responseFunction = new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        //do nothing
                                    }
                                };
                            }
                            BridgeHandler handler;
                            if (!TextUtils.isEmpty(m.getHandlerName())
                                    && messageHandlers.containsKey(m.getHandlerName())) {
                                handler = messageHandlers.get(m.getHandlerName());
                            } else {
                                handler = defaultHandler;
                            }
                            // An exception from one handler is only printed, so the remaining
                            // messages in the batch are still handled.
                            try {
                                handler.handler(m.getData(), responseFunction);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Loads the JavaScript URL and registers the callback under the function name parsed from it,
     * which handlerReturnData later uses to find it. A second call with the same name replaces the
     * earlier callback.
     */
    public void loadUrl(String jsUrl, CallBackFunction returnCallback) {
        this.loadUrl(jsUrl);
        responseCallbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
    }

    /**
     * 注册handler,方便web端调用,主要是在{@link YouzanBridgeBrowser#init()} 中进行注册； 我们调用web
     * 中注册的类也是在web端主要是在webJS中提供了注册功能
     *
     * @param handlerName
     * @param handler
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        // A null handler is ignored; registering an existing name replaces its handler.
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    /**
     * 调用Js端方法，
     * 
     * @param handlerName 方法名称
     * @param data 传递给js端的数据
     * @param callBack 回调函数
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        // Same path as send, but names the page-side handler that should receive the data.
        doSend(handlerName, data, callBack);
    }

    /**
     * 调用方法
     */
    private void parseMethod(String data, final CallBackFunction callback) {
        final DDJSApi api = DDJsonUtils.parseBean(data, DDJSApi.class);
        if (!jssdkCheckEnable) {
            doAction(api, callback);
            return;
        }
        final String host = "http://" + DDUtil.getHost(getUrl());
        MLog.log("data : " + data);
        final DDSqlite db = DDSqlite.create(getContext());
        final DDValidUrl vurl = db.findByWhere(DDValidUrl.class,
                "url=" + DatabaseUtils.sqlEscapeString(host));
        // The whitelist is fetched again in three cases: a debug request with no row or a zero
        // lifetime, a missing or expired row, or a debug request for a method the row lacks. For
        // example, validtime 1,000,000 ms and expireIn 7200 s stay valid until 8,200,000 ms. The
        // null checks ensure allows is called only when a row exists.
        boolean debugNeedFetch = api.api.debug && (vurl == null || vurl.expireIn == 0);
        boolean expired = vurl == null || vurl.validtime + vurl.expireIn * 1000L < System
                .currentTimeMillis();
        boolean debugMethodMissing = api.api.debug && vurl != null && !allows(vurl, api.api.method);
        if (debugNeedFetch || expired || debugMethodMissing) {
            String urlHost = "js_sdk/api/?link=" + host;
            DDRest.GET(urlHost, new ObjectRCB<String>() {

                @Override
                public void onSuccess(String res) {

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onBadData();
                        return;
                    }

                    DDValidUrl newVurl = new DDValidUrl();
                    // apiList arrives as a JSON array text; removing its first and last characters
                    // turns ["alert","toast"] into "alert","toast", keeping the quotes that allows
                    // relies on.
                    String apilist = DDJsonUtils.parseJsonBykey(obj, "apiList");
                    newVurl.validtime = System.currentTimeMillis();
                    // The lifetime is in seconds and falls back to 7200 when expire_in is missing
                    // or not a number.
                    newVurl.expireIn = DDConvertUtils
                            .toLong(DDJsonUtils.parseJsonBykey(obj, "expire_in"), 7200L);
                    newVurl.url = host;
                    newVurl.apilist = apilist.substring(1, apilist.length() - 1);

                    // Save or update depends on whether the earlier lookup found a row for this
                    // host.
                    if (vurl == null) {
                        db.save(newVurl);
                    } else {
                        db.update(newVurl);
                    }
                    // Checks the request against the fresh record rather than the stale one.
                    doMethod(newVurl, api, callback);
                }

                @Override
                public void onError(NetCode code) {
                    // A failed fetch stores a row with zero lifetime and no apilist. The row is
                    // already expired on the next call, so it is fetched again, and meanwhile
                    // allows matches nothing.
                    DDValidUrl newVurl = new DDValidUrl();
                    newVurl.validtime = System.currentTimeMillis();
                    newVurl.expireIn = 0;
                    newVurl.url = host;
                    try {
                        if (vurl == null) {
                            db.save(newVurl);
                        } else {
                            db.update(newVurl);
                        }
                    } catch (Exception e) {
                        MLog.logE("添加DDValidUrl error，host：" + host);
                    }
                    // The page gets CODE_NO_AUTH with the network message; the requested method is
                    // not run.
                    DDJsResultBean respon = new DDJsResultBean(CODE_NO_AUTH,
                            "URL校验失败:" + code.msg);
                    callback.onCallBack(DDJsonUtils.toJson(respon));
                }
            });
        } else {
            doMethod(vurl, api, callback);
        }
    }

    /**
     * Looks up the public method whose name equals api.api.method with the parameter list
     * (DDJSApi, CallBackFunction), then invokes it on this view. An unknown name replies
     * CODE_NO_METHOD_SUPPORT. Any other failure, including an exception thrown inside the invoked
     * method, replies CODE_METHOD_ERROR.
     */
    private void doAction(DDJSApi api, CallBackFunction callback) {
        String method = api.api.method;
        try {
            Method rMethod = getClass().getMethod(api.api.method, DDJSApi.class,
                    CallBackFunction.class);
            if (rMethod == null) {
                DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_SUPPORT, method
                        + "方法暂不支持，请升级客户端");
                callback.onCallBack(DDJsonUtils.toJson(res));
            } else {
                rMethod.invoke(this, api, callback);
            }
        } catch (NoSuchMethodException e) {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_SUPPORT, method
                    + "方法暂不支持，请升级客户端");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } catch (Exception e) {
            e.printStackTrace();
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, method + "处理失败");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }
    }

    /**
     * The whitelist holds quoted method names, so a method is allowed only under its whole name.
     */
    private static boolean allows(DDValidUrl vurl, String method) {
        // With apilist "alert","toast", "toast" matches but "toas" does not; a null apilist turns
        // into the text "null" and matches no method.
        return (vurl.apilist + "").contains("\"" + method + "\"");
    }

    /**
     * Runs the method only if the host record allows it, and otherwise replies
     * CODE_NO_METHOD_AUTH.
     */
    private void doMethod(DDValidUrl vurl, final DDJSApi api, final CallBackFunction callback) {
        String method = api.api.method;
        if (allows(vurl, method)) {
            doAction(api, callback);
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH, "无权限调用"
                    + method + "方法");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }

    }

    /**
     * 用于测试
     */
    public void test(final DDJSApi api, final CallBackFunction callback) {
        // Always answers CODE_OK with a fixed result object, which lets a page confirm the round
        // trip works.
        DDJsResultBean res = new DDJsResultBean(CODE_OK, "success",
                "{\"result\":\"This is Test msg\"}");
        callback.onCallBack(DDJsonUtils.toJson(res));
    }

    /**
     * 判度是否支持Bridge方法
     */
    public void checkJsApi(final DDJSApi api, final CallBackFunction callback) {
        // Reads only the cached row for the current host and never fetches, so the list may be
        // empty or old.
        String host = "http://" + DDUtil.getHost(getUrl());
        DDSqlite db = DDSqlite.create(getContext());
        DDValidUrl vurl = db.findByWhere(DDValidUrl.class,
                "url=" + DatabaseUtils.sqlEscapeString(host));
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("version", WEBVIEW_VERSION);
        if (vurl != null) {
            try {
                // Strips the quotes and splits on commas, so "alert","toast" becomes [alert,
                // toast]. A null apilist throws here and the reply carries only the version.
                data.put("apilist", Arrays.asList(vurl.apilist.replace("\"", "").split(",")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", data);
        callback.onCallBack(DDJsonUtils.toJson(res));
    }

    /**
     * This and the other navigation methods forward to jsBridge and never call the callback, so
     * the page gets no reply.
     */
    public void enableNavBar(final DDJSApi api, CallBackFunction callback) {
        if (jsBridge != null) {
            jsBridge.enableNavBar(api);
        }
    }

    public void enableNavMenu(final DDJSApi api, CallBackFunction callback) {
        if (jsBridge != null) {
            jsBridge.enableNavMenu(api);
        }
    }

    public void setNavTitle(final DDJSApi api, CallBackFunction callback) {
        if (jsBridge != null) {
            jsBridge.setNavTitle(api);
        }
    }

    /**
     * Goes back only when there is history; otherwise nothing happens.
     */
    public void goBack(DDJSApi api, CallBackFunction callback) {
        if (canGoBack()) {
            goBack();
        }
    }

    /**
     * Reloads the current page; no reply is sent.
     */
    public void refresh(DDJSApi api, CallBackFunction callback) {
        reload();
    }

    public void exit(final DDJSApi api, CallBackFunction callback) {
        if (jsBridge != null) {
            jsBridge.exit(api);
        }
    }

    /**
     * 打开链接或页面
     */
    public void loadUrl(DDJSApi api, CallBackFunction callback) {
        // The prefixes are tested in order, so "tel:123" dials "123" and never reaches the http
        // branch. http and https links open in the in-app web view when they contain
        // _ddtarget=push and in the browser otherwise. Any other text goes to switchWindow.
        String url = Objects.toString(api.params.get("url"), "");
        if (TextUtils.isEmpty(url)) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else if (url.startsWith("tel:")) {
            String tel = url.substring(4, url.length());
            DDUtil.makeCall(getContext(), tel);
        } else if (url.startsWith("mailto:")) {
            String mail = url.substring(7, url.length());
            DDUtil.sendEmail(getContext(), mail, null, null);
        } else if (url.startsWith("smsto:")) {
            String tel = url.substring(6, url.length());
            DDUtil.sendMessage(getContext(), tel, null);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            if (url.contains("_ddtarget=push")) {
                DDController.goToWebView(getContext(), url);
            } else {
                DDController.goToBrowser(getContext(), url);
            }

        } else if ("weather#".equals(url)) {
            DDController.goToWeather(getContext());
        } else if ("userLogin#".equals(url) || "userCenter#".equals(url)) {
            if (DDMemberManager.isLogin()) {
                DDController.goToUserCenter((Activity) getContext());
            } else {
                DDController.goToLogin((Activity) getContext());
            }
        } else if (url.startsWith("alsavo://")) {
            DDUriController.openUri(getContext(), url);
        } else {
            DDController.switchWindow(getContext(), "", "", "", url);
        }
    }

    /**
     * 显示alert框
     */
    public void alert(final DDJSApi api, final CallBackFunction callback) {
        // Values are made with "" + get, so a missing key shows the text "null". Cancel replies
        // code 1 and OK replies CODE_OK.
        if (api.params == null) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else {
            String title = "" + api.params.get("title");
            String msg = "" + api.params.get("msg");
            String btnOk = "" + api.params.get("btnOk");
            String btnCancel = "" + api.params.get("btnCancel");
            DDAlert.showAlertDialog(getContext(), title, msg, btnCancel, btnOk,
                    new DDAlert.OnAlertDialogCancelListener() {

                        @Override
                        public void onCancel(Dialog dialog) {
                            DDJsResultBean res = new DDJsResultBean(1, "点击btnCancel");
                            callback.onCallBack(DDJsonUtils.toJson(res));
                        }
                    }, new DDAlert.OnAlertDialogOkListener() {

                        @Override
                        public void onOK(Dialog dialog) {
                            DDJsResultBean res = new DDJsResultBean(CODE_OK, "点击btnOk");
                            callback.onCallBack(DDJsonUtils.toJson(res));
                        }
                    });
        }
    }

    /**
     * 获取当前用户信息
     */
    public void getUserInfo(final DDJSApi api, final CallBackFunction callback) {
        // Replies code 3 when no member is logged in.
        DDMemberBean user = DDMemberManager.getMember();
        if (user == null) {
            DDJsResultBean res = new DDJsResultBean(3, "用户未登录");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", user.getId());
            map.put("userName", user.getNick_name());
            map.put("avatarUrl", user.getAvatar());
            map.put("telephone", user.getMobile());
            map.put("memberId", DDMemberManager.getMemberId());
            // Combines the app id and the user id, so app 12 and user 34 give "Alsavo1234" with an
            // underscore between, i.e. "Alsavo12_34".
            map.put("alsaVoUid", "Alsavo" + DDConfig.appConfig.appInfo.id + "_" + user.getId());
            DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", map);
            callback.onCallBack(DDJsonUtils.toJson(res));
        }
    }

    /**
     * 获取APP信息
     */
    public void getAppInfo(final DDJSApi api, final CallBackFunction callback) {
        DDAppInfo info = DDConfig.appConfig.appInfo;
        HashMap<String, String> app = new HashMap<String, String>();
        app.put("name", info.name);
        // Both appid and guid carry info.guid.
        app.put("appid", info.guid + "");
        app.put("guid", info.guid + "");
        app.put("copyright", info.copyright);
        app.put("versionName", DDSystemUtils.getAppVersionNumber());
        app.put("versionCode", DDSystemUtils.getAppVersionCode());
        // Reports "debug" only when info.debug equals 1; any other value gives "release".
        app.put("versionType", info.debug == 1 ? "debug" : "release");
        DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", app);
        callback.onCallBack(DDJsonUtils.toJson(res));
    }

    /**
     * 获取当前地理位置
     */
    public void getLocation(final DDJSApi api, final CallBackFunction callback) {
        // The reply is sent from the location callback; a null location gives code 4.
        GPS.request(new OnGetLocation() {

            @Override
            public void getLocation(BDLocation info) {
                if (info == null) {
                    DDJsResultBean res = new DDJsResultBean(4, "未能获取位置，请打开GPS或网络");
                    callback.onCallBack(DDJsonUtils.toJson(res));
                } else {
                    HashMap<String, String> location = new HashMap<String, String>();
                    location.put("address", info.getAddrStr());
                    location.put("latitude", info.getLatitude() + "");
                    location.put("longitude", info.getLongitude() + "");
                    DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", location);
                    callback.onCallBack(DDJsonUtils.toJson(res));
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    public void getDevice(final DDJSApi api, final CallBackFunction callback) {
        Map<String, String> map = new HashMap<String, String>();
        // The device strings are UTF-8 encoded; siteId and appId are sent as they are.
        map.put("system", DDStringUtils.utf8Encode(DDSystemUtils.getSystem()));
        map.put("types", DDStringUtils.utf8Encode(DDSystemUtils.getTypes()));
        map.put("programName", DDStringUtils.utf8Encode(DDSystemUtils.getProgramName()));
        map.put("programVersion", DDStringUtils.utf8Encode(DDSystemUtils.getAppVersionNumber()));
        map.put("devicesToken", DDStringUtils.utf8Encode(DDSystemUtils.getDeviceToken()));
        map.put("imei", DDStringUtils.utf8Encode(DDSystemUtils.getIMEI()));
        map.put("iccid", DDStringUtils.utf8Encode(DDSystemUtils.getICCID()));
        map.put("siteId", DDConfig.appConfig.appInfo.siteId);
        map.put("appId", DDConfig.appConfig.appInfo.id + "");
        DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", map);
        callback.onCallBack(DDJsonUtils.toJson(res));
    }

    /**
     * 获取推送token
     */
    public void getPushToken(final DDJSApi api, final CallBackFunction callback) {
        // Calls initPush on the application, which must be a DDUIApplication; a null or empty
        // token is sent as "".
        String pt = ((DDUIApplication) DDUIApplication.getApp()).initPush();
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(pt)) {
            pt = "";
        }
        map.put("pushToken", pt);
        DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", map);
        callback.onCallBack(DDJsonUtils.toJson(res));
    }

    /**
     * 获取网络情况
     */
    public void getNetwork(final DDJSApi api, final CallBackFunction callback) {
        String nettype = DDSystemUtils.getNetType();
        Map<String, String> map = new HashMap<String, String>();
        // An empty network type is reported as "NONE".
        if (TextUtils.isEmpty(nettype)) {
            nettype = "NONE";
        }
        map.put("network", nettype);
        DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", map);
        callback.onCallBack(DDJsonUtils.toJson(res));
    }

    /**
     * 图片预览
     */
    public void previewPic(final DDJSApi api, final CallBackFunction callback) {
        // This check alone cannot catch an empty list, because its text form "[]" is not empty;
        // the size check below handles that.
        if (api.params == null || TextUtils.isEmpty(Objects.toString(api.params.get("pics"), ""))) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else {
            // Casts require "pics" to be an ArrayList of strings and "position" to be a Double.
            ArrayList<String> items = (ArrayList<String>) api.params.get("pics");
            if (items.size() == 0) {
                DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR,
                        "参数错误:至少传入一张图片");
                callback.onCallBack(DDJsonUtils.toJson(res));
                return;
            }
            String[] pics = new String[items.size()];
            items.toArray(pics);
            int position = 0;
            Double pos = (Double) api.params.get("position");
            if (pos != null) {
                position = pos.intValue();
            }
            // Clamps the start index into the list: with 5 pictures, position 7 becomes 4 and -2
            // becomes 0.
            if (position < 0) {
                position = 0;
            }
            if (position >= items.size()) {
                position = items.size() - 1;
            }
            // The pager opens only when the context is an Activity; no reply is sent on success.
            if (getContext() instanceof Activity) {
                DDController.goToImagePager((Activity) getContext(), position, pics);
            }
        }
    }

    /**
     * 分享
     */
    public void share(final DDJSApi api, final CallBackFunction callback) {
        if (api.params == null) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else {
            // The share menu is shown only for an Activity context; missing keys become the text
            // "null".
            if (getContext() instanceof Activity) {
                String title = "" + api.params.get("title");
                String content = "" + api.params.get("content");
                String url = "" + api.params.get("url");
                String picurl = "" + api.params.get("picurl");
                DDShareGridMenuView.showMenu(getContext(), title, content, url, picurl, "");
            }
        }
    }

    /**
     * 显示Toast
     */
    public void toast(final DDJSApi api, final CallBackFunction callback) {
        if (api.params == null) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else {
            String msg = "" + api.params.get("msg");
            // The duration defaults to 2 and stays 2 when the value cannot be converted.
            int duration = 2;
            if (api.params.containsKey("duration")) {
                try {
                    duration = DDConvertUtils.toInt("" + api.params.get("duration"),
                            2);
                } catch (Exception e) { }
            }
            DDToast.makeText(getContext(), msg, duration).show();
        }
    }

    /**
     * Logs the requested event name, then sends a fixed two-key map to the page through send
     * without a callback, so it goes through the startup queue like any other message.
     */
    public void testEvent(final DDJSApi api, final CallBackFunction callback) {
        if (api.params == null) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
        } else {
            String eventName = "" + api.params.get("eventName");
            MLog.log("eventName: " + eventName);
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("eventName", "aaaaa");
            message.put("data", "dddd");
            send(DDJsonUtils.toJson(message));
        }
    }

    /**
     * 打开支付界面
     */
    public void startPay(final DDJSApi api, final CallBackFunction callback) {
        // A missing params map or a pPrice that is not a Double throws here and is answered with
        // CODE_METHOD_ERROR; success sends no reply.
        try {
            String pName = "" + api.params.get("pName");
            String pBrief = "" + api.params.get("pBrief");
            Double pPrice = (Double) api.params.get("pPrice");
            String outTradNo = "" + api.params.get("outTradNo");
            String ddPayType = "" + api.params.get("ddPayType");
            DDPay.get().startPay(getContext(), pName, pBrief, pPrice, outTradNo, ddPayType);
        } catch (Exception e) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
            MLog.logE("startPay-error");
            e.printStackTrace();
        }
    }

    /**
     * 打开支付方式选择界面
     */
    public void showPaySheet(DDJSApi api, CallBackFunction callback) {
        // Same parameter rules as startPay, minus ddPayType.
        try {
            String pName = "" + api.params.get("pName");
            String pBrief = "" + api.params.get("pBrief");
            Double pPrice = (Double) api.params.get("pPrice");
            String outTradNo = "" + api.params.get("outTradNo");
            DDPay.get().showPaySheet(getContext(), pName, pBrief, pPrice, outTradNo);
        } catch (Exception e) {
            DDJsResultBean res = new DDJsResultBean(CODE_METHOD_ERROR, "参数错误");
            callback.onCallBack(DDJsonUtils.toJson(res));
            MLog.logE("showPaySheet-error");
            e.printStackTrace();
        }
    }

    public void selectLocation(DDJSApi api, final CallBackFunction callback) {
        DDAddressUtils.selectLocation(getContext(), "",
                new DDAddressUtils.SelectorListener() {
                    @Override
                    public void onSelect(String province, String city,
                            String district) {
                        // Replies code 3 unless province, city and district are all non-empty.
                        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                                || TextUtils.isEmpty(district)) {
                            DDJsResultBean res = new DDJsResultBean(3, "选择地理位置数据有误");
                            callback.onCallBack(DDJsonUtils.toJson(res));
                        } else {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("province", province);
                            map.put("city", city);
                            map.put("district", district);
                            DDJsResultBean res = new DDJsResultBean(CODE_OK, "success", map);
                            callback.onCallBack(DDJsonUtils.toJson(res));
                        }
                    }

                });
    }

    /**
     * js接口：预览图片
     */
    public void previewImage(DDJSApi api, CallBackFunction callback) {
        // Without the helper or with an empty imgUrl the page gets CODE_NO_METHOD_AUTH. A
        // non-empty imgUrl still opens the photo viewer URI afterwards.
        String imgUrl = Objects.toString(api.params.get("imgUrl"), "");
        if (mTextHelper != null && !TextUtils.isEmpty(imgUrl)) {
            mTextHelper.openImageUrl(getContext(), imgUrl);
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH,
                    "无权限或参数错误，不能执行正文模板中的此方法!");
            callback.onCallBack(DDJsonUtils.toJson(res));
            if (!TextUtils.isEmpty(imgUrl)) {
                DDUriController.openUri(getContext(), "alsavo://photos/viewer", new String[]{imgUrl});
            }
        }
    }

    /**
     * js接口：打开正文模板
     */
    public void gotoContent(DDJSApi api, CallBackFunction callback) {
        // Works only after setMixTextHelper has supplied a helper.
        if (mTextHelper != null) {
            mTextHelper.gotoContent();
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH,
                    "无权限，不能执行正文模板中的此方法!");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }
    }

    /**
     * js接口：打开富文本
     */
    public void gotoRichText(DDJSApi api, CallBackFunction callback) {
        if (mTextHelper != null) {
            // A missing fieldId is passed on as the text "null".
            String fieldId = "" + api.params.get("fieldId");
            mTextHelper.gotoRichText(fieldId);
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH,
                    "无权限或参数错误，不能执行正文模板中的此方法!");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }
    }

    /**
     * js接口：打开评论列表
     */
    public void gotoCommentsList(DDJSApi api, CallBackFunction callback) {
        if (mTextHelper != null) {
            mTextHelper.gotoCommentsList();
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH,
                    "无权限或参数错误，不能执行正文模板中的此方法!");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }
    }

    /**
     * js接口：打开视频页面
     */
    public void gotoVideo(DDJSApi api, CallBackFunction callback) {
        // Needs both the helper and a non-empty contentId.
        String contentId = Objects.toString(api.params.get("contentId"), "");
        if (mTextHelper != null && !TextUtils.isEmpty(contentId)) {
            mTextHelper.openVideoUrl(contentId);
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH,
                    "无权限或参数错误，不能执行正文模板中的此方法!");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }

    }

    /**
     * js接口：打开相册
     */
    public void gotoPhotos(DDJSApi api, CallBackFunction callback) {
        // Same rule as gotoVideo: helper present and contentId non-empty.
        String contentId = Objects.toString(api.params.get("contentId"), "");
        if (mTextHelper != null && !TextUtils.isEmpty(contentId)) {
            mTextHelper.openImageUrls(contentId);
        } else {
            DDJsResultBean res = new DDJsResultBean(CODE_NO_METHOD_AUTH,
                    "无权限或参数错误，不能执行正文模板中的此方法!");
            callback.onCallBack(DDJsonUtils.toJson(res));
        }
    }

    /**
     * Opens whatever "uri" holds; a missing key is passed as the text "null", and no reply is
     * sent.
     */
    public void openByUri(DDJSApi api, CallBackFunction callback) {
        DDUriController.openUri(getContext(), "" + api.params.get("uri"));
    }

    /**
     * Passing null disables the content-template methods again.
     */
    public void setMixTextHelper(DDMixTextHelper helper) {
        mTextHelper = helper;
    }
}
