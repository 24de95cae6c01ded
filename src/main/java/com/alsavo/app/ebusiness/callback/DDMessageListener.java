package com.alsavo.app.ebusiness.callback;

import java.util.List;

/**
 * Gets the buyer-message values, in the order of the messages, or the reason they failed.
 */
public interface DDMessageListener {
    /**
     * Values come by position, as DDProductParamBean.setMsg keys them.
     */
    void onResultValues(List<String> values);

    void onError(String error);
}
