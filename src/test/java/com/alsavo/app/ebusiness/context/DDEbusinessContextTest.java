package com.alsavo.app.ebusiness.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alsavo.app.ebusiness.browser.DDEBBrowserFragment;
import com.alsavo.app.ebusiness.ui.fragment.MyOrderFragment;
import com.alsavo.app.ebusiness.ui.fragment.ShoppingTrolleyFragment;
import com.alsavo.baseui.activity.DDFragmentActivity;
import com.alsavo.baseui.activity.DDModuleActivity;
import com.alsavo.commons.config.DDModule;
import com.alsavo.dduri.DDUriContext;
import com.alsavo.dduri.DDUriController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DDEbusinessContextTest {

    private static final String CART = ShoppingTrolleyFragment.class.getName();
    private static final String ORDERS = MyOrderFragment.class.getName();
    private static final String BROWSER = DDEBBrowserFragment.class.getName();
    private static final String[] PAGES = {"sale", "totuan", "tosend", "send", "sign", "promocode",
            "coupons", "gift", "presents"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each route of alsavo://ebusiness, with member_id=1 and with no parameters: the fragment the
     * host screen shows, or the alsavo:// page asked for (which nothing in this program serves),
     * or nothing at all (null).
     */
    @Test
    public void routesOpenTheirScreens() {
        final List<String> asked = new ArrayList<>();
        DDUriContext recorder = (context, uri, cb, o) -> asked.add(uri.toString());
        for (String page : PAGES) {
            DDUriController.register(page, recorder);
        }
        String[][] table = {
                {"topay?member_id=1", CART}, {"topay", CART},
                {"shopping_cart?member_id=1", CART}, {"shopping_cart", CART},
                {"order?member_id=1", ORDERS}, {"order", ORDERS},
                {"homepage?member_id=1&url=https%3A%2F%2Fshop.test%2Fh5", BROWSER}, {"homepage", null},
                {"product_all?member_id=1", null}, {"product_all", null},
                {"category?member_id=1", null}, {"category", null},
                {"sale?member_id=1", "alsavo://sale"}, {"sale", "alsavo://sale"},
                {"totuan?member_id=1", "alsavo://totuan?member_id=1"}, {"totuan", "alsavo://totuan?member_id=null"},
                {"tosend?member_id=1", "alsavo://tosend?member_id=1"}, {"tosend", "alsavo://tosend?member_id=null"},
                {"send?member_id=1", "alsavo://send?member_id=1"}, {"send", "alsavo://send?member_id=null"},
                {"sign?member_id=1", "alsavo://sign?member_id=1"}, {"sign", "alsavo://sign?member_id=null"},
                {"promocode?member_id=1", "alsavo://promocode?member_id=1"},
                {"promocode", "alsavo://promocode?member_id=null"},
                {"coupons?member_id=1", "alsavo://coupons?member_id=1"}, {"coupons", "alsavo://coupons?member_id=null"},
                {"gift?member_id=1", "alsavo://gift?member_id=1"}, {"gift", "alsavo://gift?member_id=null"},
                {"presents?member_id=1", "alsavo://presents?member_id=1"},
                {"presents", "alsavo://presents?member_id=null"},
        };
        for (String[] row : table) {
            asked.clear();
            DDUriController.openUri(app, "alsavo://ebusiness/" + row[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            String expected = row[1];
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

    /**
     * openModule starts the launcher with its module, and without one when the module has no id.
     * It adds no FLAG_ACTIVITY_NEW_TASK, so it is called from a screen, as the routes' callers do.
     */
    @Test
    public void openModuleStartsTheLauncherWithItsModule() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        DDModule module = new DDModule();
        module.id = "m1";
        module.type = DDModule.TYPE_CART;
        DDEbusinessContext.openModule(screen, module.id, module);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DDModuleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("m1", ((DDModule) started.getSerializableExtra("module")).id);

        DDEbusinessContext.openModule(screen, "", module);
        started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DDModuleActivity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getSerializableExtra("module"));
    }
}
