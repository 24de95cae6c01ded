/*
 * Shows a paged list of trade records for an item named by the product_id extra, under a fixed
 * header row. onLoadData picks the page, and getTransRecords sends the request to the standard or
 * Youzan endpoint by app type. Both callbacks pass cached and live results through the same
 * doResult, which clears on refresh, appends the rows, toggles pull-to-load and advances the page
 * counter. MyAdapter shifts every data row down by one to make room for the header.
 */
package com.alsavo.app.ebusiness.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.ebusiness.base.DDListBaseActivity;
import com.alsavo.app.ebusiness.bean.DDTransRecord;
import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.listview.DataAdapter;
import com.alsavo.baseui.listview.ListViewLayout;
import com.alsavo.baseui.listview.ViewHolder;
import com.alsavo.baseui.listview.ViewHolderDelegate;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.ebusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 */
public class DDCommodityRecordActivity extends DDListBaseActivity {

	private DataAdapter mDataAdapter;
	private String id;
	private int page = 1;
	private List<DDTransRecord> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList<DDTransRecord>();
		mDataAdapter = new MyAdapter(new ViewHolderDelegate() {

			@Override
			public ItemView getItemView() {
				return new ItemView();
			}
		});
		id = getIntent().getStringExtra("product_id");
		// The adapter is only installed when an id exists; otherwise the activity closes.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			setAdapter(mDataAdapter);
			firstLoad();
		}
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.eb_commodity_title_record));
	}

	@Override
	public void onLoadData(final ListViewLayout listView, final boolean isRefresh) {
		int p = page;
		// A refresh restarts at page 1; otherwise the stored next page is requested.
		if (isRefresh) {
			p = 1;
		}
		getTransRecords(id, p, listView, isRefresh);

	}

	public void getTransRecords(String id, int p, final ListViewLayout listView, final boolean isRefresh) {
		if (EBContext.isEC()) {
			getTransRecordsByNative(id, p, listView, isRefresh);
		} else if (EBContext.isYouZan()) {
			getTransRecordsByYouzan(id, p, listView, isRefresh);
		}
	}

	/**
	 * 电商版本的交易记录，从服务器请求数据
	 */
	public void getTransRecordsByNative(String id, int p, final ListViewLayout listView, final boolean isRefresh) {
		DDCommodityRest.getTransRecords(id, p, new ArrayRCB<DDTransRecord>() {
			@Override
			public void onSuccess(ArrayList<DDTransRecord> t) {
				doResult(t);
			}

			@Override
			public void onError(NetCode netCode) {
				// Failure only switches the list to its failure state; no message is shown, and
				// page stays unchanged.
				listView.showFailure();
			}

			// Cached results go through doResult like live ones, so each delivery appends rows and
			// moves page forward.
			@Override
			public void onCache(ArrayList<DDTransRecord> t) {
				doResult(t);
			}

			private void doResult(ArrayList<DDTransRecord> t) {
				if (isRefresh) {
					mDataAdapter.clearData();
				}
				mDataAdapter.appendData(t);
				listView.showData(true);
				// 18 rows or more keeps pull-to-load enabled; fewer rows turn it off.
				listView.getListView().setPullLoadEnable(t.size() >= 18);
				if (isRefresh) {
					page = 2;
				} else {
					page++;
				}
			}
		});

	}

	/**
	 * 有赞版本的交易记录，从服务器请求数据
	 */
	public void getTransRecordsByYouzan(String id, int p, final ListViewLayout listView, final boolean isRefresh) {

		DDCommodityRest.getTransRecordsByYouzan(id, p, new ArrayRCB<DDTransRecord>() {
			@Override
			public void onSuccess(ArrayList<DDTransRecord> t) {
				doResult(t);
			}

			@Override
			public void onError(NetCode netCode) {
				listView.showFailure();
			}

			@Override
			public void onCache(ArrayList<DDTransRecord> t) {
				doResult(t);
			}

			private void doResult(ArrayList<DDTransRecord> t) {
				if (isRefresh) {
					mDataAdapter.clearData();
				}
				mDataAdapter.appendData(t);
				listView.showData(true);
				listView.getListView().setPullLoadEnable(t.size() >= 18);
				if (isRefresh) {
					page = 2;
				} else {
					page++;
				}
			}
		});
	}

	class ItemView extends ViewHolder {
		@InjectByName
		private TextView tv_name;
		@InjectByName
		private TextView tv_property;
		@InjectByName
		private TextView tv_time;

		public ItemView() {
			holder = DDUIApplication.getView(mContext, R.layout.dd_eb_item_commodity_record);
			Injection.init(this, holder);
		}

		@Override
		public void setData(int position, Object data) {
			DDTransRecord record = (DDTransRecord) data;
			tv_name.setText(record.nick_name);
			// Builds text such as "Red/2"; with no property name, only the number is shown.
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(record.property_name)) {
				sb.append(record.property_name);
				sb.append("/");
			}
			sb.append(record.number);
			tv_property.setText(sb.toString());
			tv_time.setText(DDUtil.getTimeByTimeZone(record.action_time));
		}
	}

	class MyAdapter extends DataAdapter {
		/**
		 * One header view is inflated per adapter and returned for position 0 every time, without
		 * using convertView.
		 */
		View view_header = LayoutInflater.from(mContext).inflate(R.layout.dd_eb_item_commodity_record_header, null,
				false);

		public MyAdapter(ViewHolderDelegate itemViewDelegate) {
			super(itemViewDelegate);
		}

		@Override
		public int getCount() {
			// Adds one slot for the header, so 5 records give a count of 6.
			return super.getCount() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 has header type 0 and every other position has row type 1, matching the
			// two view types.
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row positions are shifted back by one before the base adapter sees them, so list
			// position 3 shows record index 2.
			return getItemViewType(position) == 0 ? view_header : super.getView(position - 1, convertView, parent);
		}
	}
}
