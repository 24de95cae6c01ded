package com.alsavo.commons.config;

import com.alsavo.commons.v2.config.DDComponentConfig;
import com.alsavo.commons.v2.config.DDModelConfig;

import java.util.List;
import java.util.Map;

/**
 * The app config asset (assets/app_config.json), as read by DDConfig.init.
 */
public class DDAppConfig {
    /**
     * appInfo and extras may be null when the asset has no such key.
     */
    public DDAppInfo appInfo;
    public DDExtras extras;
    /** Base url of the shop server, ending with "/". */
    public String api_base;
    public String push_token = "";
    /** Name of the main UI style, e.g. "经典风格". */
    public String main_ui_name;
    /** Whether the signed-in user centre header opens the "my page" (seek-help) screen. */
    public boolean has_seekhelp;
    /** The component that serves a product's detail. */
    public DDComponentConfig detail_container;
    /**
     * Keyed by model slug. DDConfig.init turns a missing map or list into an empty one.
     */
    public Map<String, DDModelConfig> modelList;
    public List<DDModule> moduleList;
}
