package com.alsavo.commons.v2.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One content item, e.g. a product: {"id": "..", "title": "..", "indexpic": {..}, ...}. The whole
 * object is kept as JSON text (so the bean stays Serializable) for getValue and for
 * DDCommodityBean.parse.
 */
public class DDContentBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String json;

    public DDContentBean(JSONObject object) {
        if (object != null) {
            // With a null default, a missing "id" or "title" leaves the field null. A null object
            // leaves all three fields null, so getValue returns null for every key.
            id = object.optString("id", null);
            title = object.optString("title", null);
            json = object.toString();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The value under key as text (an object or array as its JSON); null when absent.
     */
    public String getValue(String key) {
        if (json == null) {
            return null;
        }
        try {
            // The text is parsed again on every call, so the bean holds only Strings. Text that no
            // longer parses gives null, the same as an absent key.
            JSONObject object = new JSONObject(json);
            // A JSON null is reported as null, the same as a missing key.
            return object.has(key) && !object.isNull(key) ? object.optString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
