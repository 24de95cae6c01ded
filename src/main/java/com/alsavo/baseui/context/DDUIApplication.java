package com.alsavo.baseui.context;

import android.app.Application;

import com.alsavo.app.ebusiness.constants.DDConstants;
import com.alsavo.app.ebusiness.context.DDEbusinessContext;
import com.alsavo.app.ebusiness.uri.DDProductUriContext;
import com.alsavo.app.ebusiness.uri.DDUriYouzanContext;
import com.alsavo.app.usercenter.context.DDUserCenterContext;
import com.alsavo.base.context.DDApplication;
import com.alsavo.baseui.rest.DDRest;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.dduri.DDUriController;

/**
 * The Application: loads the app config, starts the request queue and registers the URI
 * contexts.
 */
public class DDUIApplication extends DDApplication {

    private static DDUIApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getApp returns null only before this line.
        sApp = this;
        // initPush reads DDConfig.appConfig, which is loaded here.
        DDConfig.init(this);
        DDRest.init(this);
        DDUriController.register("usercenter", new DDUserCenterContext());
        DDUriController.register("product", new DDProductUriContext());
        DDUriController.register("youzan", new DDUriYouzanContext());
        DDUriController.register(DDConstants.MODULE_NAME, new DDEbusinessContext());
    }

    public static Application getApp() {
        return sApp;
    }

    /** The id of the drawable with this name, 0 when there is none. */
    public static int getDrawableResId(String name) {
        // sApp must be set, so a call before onCreate fails. getIdentifier gives 0 when no
        // drawable has the name.
        return sApp.getResources().getIdentifier(name, "drawable", sApp.getPackageName());
    }

    /** The push token; this build has no push service, so it is the configured one. */
    public String initPush() {
        return DDConfig.appConfig.push_token;
    }
}
