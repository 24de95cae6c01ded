package com.alsavo.baseui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the activities without a title bar: it shows fragments in its containers.
 */
public class DDBaseSimpleActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so mContext is null before that call returns.
        mContext = this;
    }

    /** Shows fragment in the container containerId, in place of the one there. */
    protected void replaceFragment(int containerId, Fragment fragment) {
        // Committing after onSaveInstanceState does not throw. The change may be lost if the
        // activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** True when this activity is gone or going, so callbacks must not touch its views. */
    public boolean activityIsNULL() {
        // Only isFinishing is checked here, with no check for the activity being destroyed.
        return isFinishing();
    }
}
