package com.alsavo.commons.v2.bean;

import com.alsavo.base.utils.DDJsonUtils;

/**
 * A buyer message the product asks for: {"name": "..", "type": "text", "multiple": 0, "required": 1}.
 * type is one of text, id_no, tel, date, time, email, image; multiple 1 makes a text field
 * multi-line.
 */
public class DDMessageBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String name;
    public String type;
    public int multiple;
    public int required;

    /**
     * Only exactly 1 counts. Any other value, including 2 or a negative number, means not
     * required.
     */
    public boolean isRequired() {
        return required == 1;
    }

    /**
     * Same rule as isRequired: only exactly 1 counts.
     */
    public boolean isMultiple() {
        return multiple == 1;
    }

    public String toJson() {
        return DDJsonUtils.toJson(this);
    }
}
