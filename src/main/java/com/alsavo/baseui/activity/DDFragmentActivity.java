package com.alsavo.baseui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.ebusiness.R;

/**
 * The host of the screens DDController opens: it shows the fragment whose class is named in the
 * extra EXTRA_FRAGMENT, with the caller's extras as its arguments.
 */
public class DDFragmentActivity extends DDBaseSimpleActivity {

    public static final String EXTRA_FRAGMENT = "dd_fragment_class";

    /** Opens fragmentClass in this host; extras (may be null) become its arguments. */
    public static void start(Context context, Intent extras, Class<? extends Fragment> fragmentClass) {
        // The extras are copied so that setClass and putExtra leave the caller's intent unchanged.
        Intent intent = extras == null ? new Intent() : new Intent(extras);
        intent.setClass(context, DDFragmentActivity.class);
        // Only the class name travels, and the fragment is built by reflection, so it needs a
        // public no-argument constructor.
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        DDUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_detail_layout);
        // On recreation the fragment manager restores the fragment. Making a new one would add a
        // second.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();
            // Every extra, EXTRA_FRAGMENT included, becomes the fragment's arguments.
            Fragment fragment = Fragment.instantiate(this, args.getString(EXTRA_FRAGMENT), args);
            replaceFragment(R.id.detail_container, fragment);
        }
    }
}
