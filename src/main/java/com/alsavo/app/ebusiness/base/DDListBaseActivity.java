/*
 * Base screen for list pages. onCreate inflates the list layout, finds the ListViewLayout, styles
 * its divider, registers this activity as its load listener, sets the empty-state image and turns
 * off pull-to-load-more. A subclass then attaches its DataAdapter through setAdapter and starts
 * loading with firstLoad. Both of those use list_view_layout, which is only set in onCreate, so
 * they must run after super.onCreate in the subclass. The DataLoadListener callbacks are left for
 * subclasses to implement.
 */
package com.alsavo.app.ebusiness.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.alsavo.baseui.activity.DDBaseActivity;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.DataLoadListener;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.utils.DDThemeColorUtils;
import com.alsavo.ebusiness.R;

public abstract class DDListBaseActivity extends DDBaseActivity implements DataLoadListener<ListViewLayout> {
	protected ListViewLayout list_view_layout;
	private DataAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_eb_list_layout);
		list_view_layout = (ListViewLayout) findViewById(R.id.list_view_layout);
		list_view_layout.getListView().setDividerHeight(100);
		list_view_layout.getListView().setDivider(new ColorDrawable(Color.RED));
		// Load requests from the list layout come back to this activity through its
		// DataLoadListener methods.
		list_view_layout.setListLoadCall(this);
		list_view_layout.setEmptyImage(R.drawable.dd_tip_empty_comment_2x);
		// Only the first load and pull-to-refresh remain; the list never asks for a further page
		// on scroll.
		list_view_layout.getListView().setPullLoadEnable(false);
	}
	
	@Override
	protected void initActionBar() {
		DDThemeColorUtils.setNavbarBg(mContext, actionBar);
		actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
	}
	
	/**
	 * Keeps the adapter in a field as well as handing it to the list view, so it stays reachable
	 * from this class.
	 */
	protected void setAdapter(DataAdapter mAdapter){
		this.mAdapter = mAdapter;
		list_view_layout.getListView().setAdapter(mAdapter);
	}

	protected void firstLoad() {
		list_view_layout.firstLoad();
	}

}
