/*
 * Holds the app config as static state. init reads the asset app_config.json, parses it into
 * DDAppConfig with DDJsonUtils, and publishes it with its model map and module list. The getters
 * return null or false until init has run.
 */
package com.alsavo.commons.config;

import android.content.Context;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.commons.v2.config.DDModelConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app config, loaded once at start by init from the asset app_config.json.
 */
public class DDConfig {
    public static final String CONFIG_ASSET = "app_config.json";

    public static DDAppConfig appConfig;
    public static Map<String, DDModelConfig> modelList;
    public static List<DDModule> moduleList;

    /**
     * Reads the asset app_config.json into appConfig, modelList and moduleList.
     */
    public static void init(Context context) {
        DDAppConfig config = null;
        try {
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            config = DDJsonUtils.parseBean(DDStreamUtil.readStream(in), DDAppConfig.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read failure is only printed and leaves config null, so it ends here like a null parse
        // result: start-up stops with an IllegalStateException.
        if (config == null) {
            throw new IllegalStateException("app config asset missing or invalid: " + CONFIG_ASSET);
        }
        appConfig = config;
        // Empty collections stand in for absent ones, so reads of modelList and moduleList after
        // init never see null.
        modelList = config.modelList != null ? config.modelList : new HashMap<String, DDModelConfig>();
        moduleList = config.moduleList != null ? config.moduleList : new ArrayList<DDModule>();
    }

    public static DDModelConfig getModelConfig(String slug) {
        return modelList == null ? null : modelList.get(slug);
    }

    public static DDComponentConfig getDetailContainerComponentConfig() {
        return appConfig == null ? null : appConfig.detail_container;
    }

    public static String getMainUIName() {
        return appConfig == null ? null : appConfig.main_ui_name;
    }

    public static boolean isHasSeekhelp() {
        return appConfig != null && appConfig.has_seekhelp;
    }
}
