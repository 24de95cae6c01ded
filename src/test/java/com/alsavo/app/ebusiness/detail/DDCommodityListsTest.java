/*
 * Checks the paging of the comments list and the trade-records list under both app types. Each
 * list is opened with its product id as an intent extra, the first page is awaited by row count,
 * and then the list is scrolled to its end to make it load the next page. Row counts come from the
 * adapter that the pull list exposes.
 */
package com.alsavo.app.ebusiness.detail;

import static com.alsavo.ShopTestSupport.idleMainLooper;
import static com.alsavo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavo.ShopTestSupport.ShopServerRule;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ebusiness.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12: the comments and trade-record lists, EC and YZ, first page then the next on scrolling. */
@RunWith(RobolectricTestRunner.class)
public class DDCommodityListsTest {

    @Rule
    public final ShopServerRule server = new ShopServerRule();

    @After
    public void tearDown() {
        // Each test switches the static app type, so it is put back to "standard" for later tests.
        DDConfig.appConfig.appInfo.app_type = "standard";
    }

    @Test
    public void commentsListPages() throws Exception {
        // product 102 gets 20 more comments through its finished order: 21 in all, pages of 20
        JSONArray orders = new JSONArray(server.request("GET", "pay/orders/", null));
        for (int i = 0; i < orders.length(); i++) {
            if ("success".equals(orders.getJSONObject(i).getString("status"))) {
                JSONArray comments = new JSONArray();
                for (int c = 0; c < 20; c++) {
                    comments.put(new JSONObject().put("content_id", "102").put("comment", "好评" + c));
                }
                server.request("POST", "orders/" + orders.getJSONObject(i).getString("order_no") + "/comment/", comments.toString());
            }
        }
        for (String type : new String[]{"standard", "ecommerce"}) {
            ListView list = open(type, DDCommodityEvaluationActivity.class, "data_id", "102", 20);
            // Row 0 holds the last comment posted, so the list shows the newest first.
            assertEquals("好评19", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_text)).getText());
            // 21 = the 20 of the first page + the one left for the second.
            scrollToEnd(list, 21);
        }
    }

    @Test
    public void recordsListPages() throws Exception {
        for (String type : new String[]{"standard", "ecommerce"}) {
            // 1 header row + a first page of 18 records.
            ListView list = open(type, DDCommodityRecordActivity.class, "product_id", "101", 1 + 18);
            // Row 1 is the first record, because row 0 is the header.
            assertEquals("小红", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText());
            scrollToEnd(list, 1 + 21);
        }
    }

    private static ListView open(String type, Class<? extends Activity> screen, String extra, String id, final int rows) throws Exception {
        DDConfig.appConfig.appInfo.app_type = type;
        Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra(extra, id)).setup().get();
        final ListView list = ((ListViewLayout) activity.findViewById(R.id.list_view_layout)).getListView();
        // Opening is complete only when the adapter holds exactly the expected rows, which also
        // means that no extra page has been loaded.
        waitFor(() -> adapter(list).getCount() == rows);
        return list;
    }

    /** Scrolls to the last row, which asks for the next page, and waits for it. */
    private static void scrollToEnd(final ListView list, final int rows) throws Exception {
        // Selecting the second-to-last row and then measuring and laying the list out 480 by 800
        // puts the end of the list on screen, which is what starts the next-page request.
        list.setSelection(list.getCount() - 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Runs the work posted during layout before polling for the new count.
        idleMainLooper();
        waitFor(() -> adapter(list).getCount() == rows);
    }

    private static ListAdapter adapter(ListView list) {
        // Counts are read from the adapter that PullListView returns through getMyAdapter, not
        // from the one ListView.getAdapter returns.
        return ((ListViewLayout.PullListView) list).getMyAdapter();
    }
}
