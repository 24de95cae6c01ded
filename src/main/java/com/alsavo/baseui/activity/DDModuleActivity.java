package com.alsavo.baseui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsavo.app.ebusiness.ui.fragment.ShoppingTrolleyFragment;
import com.alsavo.app.usercenter.DDUserCenterFragment;
import com.alsavo.base.log.DDLog;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ebusiness.R;

/**
 * The launcher: shows the module given in the extra "module", else the first module of the app
 * config. The module's type picks the fragment; a module given in the extra counts as opened by
 * the module protocol.
 */
public class DDModuleActivity extends DDBaseSimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_detail_layout);
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the fragment with its arguments.
            return;
        }
        DDModule module = (DDModule) getIntent().getSerializableExtra("module");
        // This is decided before the fallback, so the first configured module counts as not opened
        // by protocol.
        boolean byProtocol = module != null;
        // With no extra and an empty config, module stays null and the activity finishes below.
        if (module == null && !DDConfig.moduleList.isEmpty()) {
            module = DDConfig.moduleList.get(0);
        }
        Fragment fragment = module == null ? null : getModuleFragment(module);
        if (fragment == null) {
            // A missing module or an unknown type is logged and the activity closes with nothing
            // shown.
            DDLog.w("DDModuleActivity", "no screen for module " + (module == null ? null : module.type));
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("module", module);
        // The title bar is shown.
        args.putBoolean("isNotHaveActionbar", false);
        args.putBoolean("isByModuleProtocolOpen", byProtocol);
        fragment.setArguments(args);
        replaceFragment(R.id.detail_container, fragment);
    }

    private static Fragment getModuleFragment(DDModule module) {
        // equals is called on the constant, so a null type gives no fragment instead of throwing.
        if (DDModule.TYPE_USERCENTER.equals(module.type)) {
            return new DDUserCenterFragment();
        }
        if (DDModule.TYPE_CART.equals(module.type)) {
            return new ShoppingTrolleyFragment();
        }
        return null;
    }
}
