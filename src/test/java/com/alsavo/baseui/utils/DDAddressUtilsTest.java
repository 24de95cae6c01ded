package com.alsavo.baseui.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The region picker: province, city and district lists in turn, the current text preselected. */
@RunWith(RobolectricTestRunner.class)
public class DDAddressUtilsTest {

    @Test
    public void choosesProvinceCityDistrict() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] got = new String[1];
        DDAddressUtils.selectLocation(activity, "广东省 深圳市 宝安区", new DDAddressUtils.SelectorListener() {
            @Override
            public void onSelect(String province, String city, String district) {
                got[0] = province + "/" + city + "/" + district;
            }
        });
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, provinces.getListView().getCheckedItemPosition());
        shadowOf(provinces).clickOnItem(1);
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("广州市", cities.getListView().getAdapter().getItem(0));
        shadowOf(cities).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("广东省/广州市/天河区", got[0]);
    }
}
