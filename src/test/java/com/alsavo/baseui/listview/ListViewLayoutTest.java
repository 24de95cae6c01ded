package com.alsavo.baseui.listview;

import static com.alsavo.ShopTestSupport.findText;
import static com.alsavo.ShopTestSupport.idleMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListViewLayoutTest {

    private Activity activity;
    private ListViewLayout layout;
    private DataAdapter adapter;
    /** The isRefresh flags of the load calls, in order. */
    private final List<Boolean> loads = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ListViewLayout(activity, null);
        activity.setContentView(layout);
        adapter = new DataAdapter(new ViewHolderDelegate() {
            @Override
            public ViewHolder getItemView() {
                final TextView text = new TextView(activity);
                ViewHolder holder = new ViewHolder() {
                    @Override
                    public void setData(int position, Object data) {
                        text.setText(String.valueOf(data));
                    }
                };
                holder.holder = text;
                return holder;
            }
        });
        layout.getListView().setAdapter(adapter);
        layout.setListLoadCall(new DataLoadListener<ListViewLayout>() {
            @Override
            public void onLoadData(ListViewLayout view, boolean isRefresh) {
                loads.add(isRefresh);
            }
        });
    }

    @Test
    public void emptyAndFailureStatesAndRetry() {
        layout.firstLoad();
        assertTrue(shows("加载中..."));
        layout.showData(true);
        assertTrue(shows("暂无数据"));
        assertEquals(View.GONE, layout.getListView().getVisibility());

        layout.showFailure();
        assertTrue(shows("加载失败，点击重试"));
        ((View) findText(layout, "加载失败，点击重试").getParent()).performClick();
        assertEquals(Arrays.asList(true, true), loads);
        assertTrue(shows("加载中..."));

        // A failed load with rows shown keeps the rows.
        adapter.appendData(Arrays.asList("a", "b"));
        layout.showFailure();
        assertEquals(View.VISIBLE, layout.getListView().getVisibility());
    }

    @Test
    public void loadsTheNextPageOnceWhenTheLastRowShows() {
        adapter.appendData(Arrays.asList("a", "b", "c"));
        layout.showData(true);
        idleMainLooper();
        assertTrue(loads.isEmpty());

        layout.getListView().setPullLoadEnable(true);
        layout.getListView().requestLayout();
        idleMainLooper();
        layout.getListView().requestLayout();
        idleMainLooper();
        assertEquals(Arrays.asList(false), loads);

        adapter.appendData(Arrays.asList("d"));
        layout.showData(true);
        layout.getListView().setPullLoadEnable(false);
        layout.getListView().requestLayout();
        idleMainLooper();
        assertEquals(1, loads.size());
    }

    private boolean shows(String text) {
        TextView view = findText(layout, text);
        return view != null && view.isShown();
    }
}
