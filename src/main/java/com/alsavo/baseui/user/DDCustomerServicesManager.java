package com.alsavo.baseui.user;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.v2.bean.DDMemberBean;

/** The shop's customer-service account, kept beside the member once it has been fetched. */
public class DDCustomerServicesManager {

    private static final String KEY_INFO = "customer_services";

    /** The saved account, or null when none has been fetched yet. */
    public static DDMemberBean getInfo() {
        return DDJsonUtils.parseBean(DDMemberManager.prefs().getString(KEY_INFO, null), DDMemberBean.class);
    }

    /**
     * Writes to the member's preferences file under its own key; apply() returns before the write
     * reaches disk.
     */
    public static void saveInfo(DDMemberBean info) {
        DDMemberManager.prefs().edit().putString(KEY_INFO, DDJsonUtils.toJson(info)).apply();
    }
}
