/*
 * Hosts the user center screen by placing a DDUserCenterFragment into the detail layout's
 * container.
 */
package com.alsavo.app.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alsavo.baseui.activity.DDBaseSimpleActivity;

public class DDUserCenterActivity extends DDBaseSimpleActivity {


    /**
     * Starts the activity from any Context.
     */
    public static void move(Context context) {
        context.startActivity(new Intent(context, DDUserCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dd_detail_layout);
        // Passes true as the module-protocol flag, so the fragment treats itself as opened by that
        // route.
        replaceFragment(R.id.detail_container, DDUserCenterFragment.newInstance(true));
    }

}
