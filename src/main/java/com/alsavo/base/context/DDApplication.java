package com.alsavo.base.context;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base of the app's Application.
 */
public class DDApplication extends Application {

    /**
     * Static so code without a Context can reach it; it is null until onCreate has run.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /** The application context, set in onCreate. */
    public static Context getAppContext() {
        return appContext;
    }

    /** Inflates the layout (not attached to a parent). */
    public static View getView(Context context, int layout) {
        // With a null parent the root's layout_* attributes are not applied.
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
