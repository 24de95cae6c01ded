package com.alsavo.baseui.slide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.os.Looper;

import com.alsavo.baseui.scrollview.*;
import com.alsavo.baseui.share.DDShareGridMenuView;
import com.alsavo.baseui.tab.DDPagerTabStrip;
import com.alsavo.baseui.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsScratchTest {
    @Test
    public void all() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        a.setContentView(root);
        SlideImagesWidget slide = new SlideImagesWidget(a);
        slide.setSize(640, 600);
        slide.setTitleVisiable(false);
        slide.setIndexNorBg("#EEEEEE");
        slide.setIndexSelBg("#FFFFFF");
        slide.setIndexGravityCenter(true);
        slide.setAutoSwitchTime(3000);
        slide.inflate();
        root.addView(slide, new LinearLayout.LayoutParams(-1, -2));
        final int[] clicked = {-1};
        List<SlideImageBean> l = new ArrayList<>();
        l.add(new SlideImageBean("0", "", "", "http://127.0.0.1:1/a.png"));
        l.add(new SlideImageBean("1", "", "", "http://127.0.0.1:1/b.png"));
        slide.setImages(l);
        slide.setItemClickListener((b, p) -> clicked[0] = Integer.parseInt(b.id));
        final DDViewPager pager = new DDViewPager(a);
        DDPagerTabStrip tab = new DDPagerTabStrip(a);
        root.addView(tab, new LinearLayout.LayoutParams(-1, 100));
        DDReboundScrollView sv = new DDReboundScrollView(a);
        DDOffsetLinearLayout more = new DDOffsetLinearLayout(a);
        DDReboundLayoutHelper h = new DDReboundLayoutHelper(sv, more);
        final SwipeRefreshLayout p0 = new SwipeRefreshLayout(a);
        p0.addView(new TextView(a));
        h.addSwipeRefreshLayout(p0);
        h.setEnable(false);
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        pager.setAdapter(new PagerAdapter() {
            public CharSequence getPageTitle(int p) { return "t" + p; }
            public int getCount() { return 2; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int p) { View v = p == 0 ? p0 : new TextView(a); c.addView(v); return v; }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        tab.setIndicatorStyle(1);
        tab.setShouldExpand(true);
        tab.setTextSize(13);
        tab.setViewPager(pager);
        DDCoverLayer cover = new DDCoverLayer(a);
        cover.setProgressColor(0xFF00FF00);
        root.addView(cover);
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 640, 3000);
        System.out.println("slide h=" + slide.getMeasuredHeight() + " tabs=" + tab.getChildCount());
        assertEquals(600, slide.getMeasuredHeight());
        ViewGroup vp = (ViewGroup) slide.getChildAt(0);
        System.out.println("vp children=" + vp.getChildCount());
        vp.getChildAt(0).performClick();
        assertEquals(0, clicked[0]);
        tab.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((android.widget.CheckedTextView) tab.getChildAt(1)).isChecked());
        assertFalse(p0.isEnabled());
        cover.showFailure(); cover.hideAll();
        assertEquals(View.GONE, cover.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        assertEquals(1, ((android.support.v4.view.ViewPager) vp).getCurrentItem());
        DDRangeScrollView rs = new DDRangeScrollView(a);
        rs.setHeightRange(300, 120);
        View big = new View(a); big.setMinimumHeight(1000); rs.addView(big, new ViewGroup.LayoutParams(-1, 1000));
        rs.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        assertEquals(300, rs.getMeasuredHeight());
        rs.removeAllViews();
        rs.addView(new View(a), new ViewGroup.LayoutParams(-1, 10));
        rs.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        assertEquals(120, rs.getMeasuredHeight());
        DDShareGridMenuView.showMenu(a, "t", "u", "u", "p");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent s = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("u", s.getStringExtra(Intent.EXTRA_TEXT));
        DDWebView w = new DDWebView(a);
        w.loadUrl("about:blank");
    }
}
