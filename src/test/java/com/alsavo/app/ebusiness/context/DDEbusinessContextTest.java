package com.alsavo.app.ebusiness.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.app.ebusiness.ui.fragment.MyOrderFragment;
import com.alsavo.app.ebusiness.ui.fragment.ShoppingTrolleyFragment;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.DDUriController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDEbusinessContextTest {

    /**
     * The started intent names its fragment by full class name, so the expected values are class
     * names too.
     */
    private static final String CART = ShoppingTrolleyFragment.class.getName();
    private static final String ORDERS = MyOrderFragment.class.getName();
    private static final String BROWSER = DDEBBrowserFragment.class.getName();
    /**
     * The hosts the recorder is registered for, so routes forwarded to them are captured.
     */
    private static final String[] PAGES = {"sale", "totuan"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each route of alsavo://ebusiness once (totuan stands for the eight member pages, which share
     * one path): the fragment the host screen shows, or the alsavo:// page asked for (which nothing
     * in this program serves), or nothing at all (null).
     */
    @Test
    public void routesOpenTheirScreens() {
        final List<String> asked = new ArrayList<>();
        // The recorder keeps each forwarded URI as text. It is cleared for every row, so each row
        // sees only its own forwarding.
        DDUriContext recorder = (context, uri, cb, o) -> asked.add(uri.toString());
        for (String page : PAGES) {
            DDUriController.register(page, recorder);
        }
        String[][] table = {
                {"topay?member_id=1", CART}, {"shopping_cart?member_id=1", CART}, {"order?member_id=1", ORDERS},
                {"homepage?member_id=1&url=https%3A%2F%2Fshop.test%2Fh5", BROWSER},
                {"product_all?member_id=1", null}, {"category?member_id=1", null},
                {"sale?member_id=1", "alsavo://sale"}, {"totuan?member_id=1", "alsavo://totuan?member_id=1"},
        };
        for (String[] row : table) {
            asked.clear();
            DDUriController.openUri(app, "alsavo://ebusiness/" + row[0]);
            // getNextStartedActivity also takes the intent off Robolectric's list, so a row never
            // sees an activity started by an earlier row.
            Intent started = shadowOf(app).getNextStartedActivity();
            String expected = row[1];
            // A forwarded row must start no activity, so its expectation becomes null and falls
            // through to the assertNull check.
            if (expected != null && expected.startsWith("alsavo://")) {
                assertEquals(row[0], "[" + expected + "]", asked.toString());
                expected = null;
            } else {
                assertEquals(row[0], "[]", asked.toString());
            }
            if (expected == null) {
                assertNull(row[0], started);
                continue;
            }
            assertEquals(row[0], DDFragmentActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(row[0], expected, started.getStringExtra(DDFragmentActivity.EXTRA_FRAGMENT));
            if (expected.equals(BROWSER)) {
                assertEquals("https://shop.test/h5", started.getStringExtra(DDEBBrowserFragment.EXTRA_URL));
            }
        }
    }
}
