package com.alsavo.baseui.webview;

import com.alsavo.base.utils.DDJsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message over the JS bridge: a call (handlerName, data, and callbackId when an answer is
 * wanted) or an answer (responseId = the call's callbackId, responseData).
 */
public class Message {

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /** The message as a JSON object without its empty fields. */
    public String toJson() {
        return DDJsonUtils.toJson(this);
    }

    /** The messages of the page's queue, a JSON array; a data that is not text is taken as its JSON. */
    public static List<Message> toArrayList(String json) throws JSONException {
        // Throws JSONException when json is not an array.
        JSONArray array = new JSONArray(json);
        List<Message> list = new ArrayList<Message>();
        for (int i = 0; i < array.length(); i++) {
            // Throws if any element is not an object, so one bad entry fails the whole list.
            JSONObject obj = array.getJSONObject(i);
            Message m = new Message();
            m.callbackId = text(obj, "callbackId");
            m.responseId = text(obj, "responseId");
            m.responseData = text(obj, "responseData");
            m.data = text(obj, "data");
            m.handlerName = text(obj, "handlerName");
            list.add(m);
        }
        return list;
    }

    private static String text(JSONObject obj, String key) {
        // isNull is true for a missing key and for JSON null, so both become null rather than the
        // text "null"; objects and arrays become their JSON text.
        return obj.isNull(key) ? null : obj.optString(key);
    }
}
