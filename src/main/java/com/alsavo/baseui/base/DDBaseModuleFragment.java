package com.alsavo.baseui.base;

import android.os.Bundle;
import android.view.View;

import com.alsavo.baseui.activity.DDBaseFragment;
import com.alsavo.commons.config.DDModule;

/**
 * Base of a module's screen: module and isByModuleProtocolOpen come from the arguments "module"
 * and "isByModuleProtocolOpen" before getContentView runs.
 */
public abstract class DDBaseModuleFragment extends DDBaseFragment {

    protected DDModule module;
    /** Opened through the module protocol (a uri) rather than as a module of the home screen. */
    protected boolean isByModuleProtocolOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are kept across recreation, so both fields come back after a restore.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            module = (DDModule) args.getSerializable("module");
            // A missing key reads as false.
            isByModuleProtocolOpen = args.getBoolean("isByModuleProtocolOpen");
        }
    }

    /** Shows or hides the title bar. */
    protected void enabledActionBar(boolean enabled) {
        // The bar is null until onCreateView, and before then the call does nothing.
        if (actionBar != null) {
            actionBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }
}
