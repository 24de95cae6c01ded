/*
 * Classifies the running app by the app_type string in the global DDConfig.appConfig.appInfo.
 * isYouZan accepts either of two type names, isEC accepts one, and the media type matches neither.
 * Both read the config on every call, so it must already be loaded.
 */
package com.alsavo.app.ebusiness.context;

import android.text.TextUtils;

import com.alsavo.commons.config.DDConfig;

public class EBContext {

    /**
     * EB电商版
     */
    private static final String APP_TYPE_STANDARD = "standard";
    /**
     * EB有赞轻框架版
     */
    private static final String APP_TYPE_YOUZAN_LITE = "youzanlite";
    /**
     * EB有赞重框架版
     */
    private static final String APP_TYPE_YOUZAN = "ecommerce";
    /**
     * EB媒体版本
     */
    private static final String APP_TYPE_MEDIA = "media";

    /**
     * 是否是有赞版本
     */
    public static boolean isYouZan() {
        // TextUtils.equals treats null and a string as unequal, so a null app_type makes both
        // checks false.
        return TextUtils.equals(DDConfig.appConfig.appInfo.app_type, APP_TYPE_YOUZAN)
                || TextUtils.equals(DDConfig.appConfig.appInfo.app_type, APP_TYPE_YOUZAN_LITE);
    }

    /**
     * 是否是EC版本
     */
    public static boolean isEC() {
        return TextUtils.equals(DDConfig.appConfig.appInfo.app_type, APP_TYPE_STANDARD);
    }
}
