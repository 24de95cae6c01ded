package com.alsavo.commons.v2.bean;

import com.alsavo.commons.v2.config.DDComponentConfig;

import org.json.JSONObject;

/**
 * A component and the content item it shows. The server's component JSON is
 * {"id": "<component id>", "item": {<content>}}.
 */
public class DDComponentBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public DDComponentConfig config;
    public DDContentBean item;

    public DDComponentBean(DDComponentConfig config) {
        // config may be null; item stays null for the caller to set.
        this.config = config;
    }

    public DDComponentBean(JSONObject object, DDComponentConfig config) {
        this(config);
        // A null object, or an "item" that is missing or not an object, leaves item null.
        JSONObject itemObject = object == null ? null : object.optJSONObject("item");
        if (itemObject != null) {
            item = new DDContentBean(itemObject);
        }
    }

    public DDContentBean getItem() {
        return item;
    }
}
