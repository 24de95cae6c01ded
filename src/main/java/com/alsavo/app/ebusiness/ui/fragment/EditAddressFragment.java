/*
 * Lets the user create a delivery address or edit an existing one, and save the result to the
 * server. initData reads an optional serialized "address" extra from the host activity's intent.
 * When that extra is present, the form is prefilled and the delete button is shown; when it is
 * absent, the screen creates a new address. The action-bar save item validates the form, then
 * sends an add or edit request, or just finishes when an edit changed nothing. Each server success
 * broadcasts the address under a create, update or delete action and closes the activity. initView
 * must run before initData and initListener, because both use the views it binds.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.rest.DDAddressRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.log.MLog;
import com.alsavo.baseui.utils.DDAddressUtils;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.ebusiness.R;

import org.json.JSONObject;

public class EditAddressFragment extends DDEBBaseFragment implements View.OnClickListener {

	@Override
	protected void initOnCreate(Bundle savedInstanceState) {

	}

	@Override
	protected void initActivityCreated(Bundle savedInstanceState) {

	}
	/**
	 * The form views are bound in initView and stay null until then.
	 */
	private EditText	eb_et_edit_address_consignee;

	private EditText	eb_et_edit_address_phone;

	private TextView	tv_edit_address_district;

	private EditText	eb_et_edit_address_detail;

	private Button		eb_btn_edit_address_delete;

	private ToggleButton eb_tb_edit_address_is_default;

	/**
	 * Holds the address passed in, or null in create mode; it is the baseline for isUpdate, the
	 * source of the id for edits, and the object sent on delete.
	 */
	DDDeliveryAddress	mDDDeliveryAddress;

	@Override
	protected int setContentView() {
		return R.layout.eb_fragment_edit_address;

	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		actionBar.setTitle(getString(R.string.eb_confirm_order_title));

		// The save button is built in code and registered under R.id.eb_btn_save, so its taps
		// arrive through onMenuClick rather than onClick.
		Button btn_save = new Button(getActivity());
		// Clearing the background makes the button show as plain text in the action bar.
		btn_save.setBackgroundDrawable(null);
		btn_save.setText(R.string.eb_edit_address_save);
		btn_save.setTextColor(getResources().getColor(R.color.eb_color_title));
		btn_save.setGravity(Gravity.CENTER);
		btn_save.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		actionBar.addCustomerMenu(R.id.eb_btn_save, btn_save);
		actionBar.setMenuClickListener(this);
	}

	@Override
	protected void initView() {
		eb_et_edit_address_consignee = (EditText) findViewById(R.id.eb_et_edit_address_consignee);
		eb_et_edit_address_phone = (EditText) findViewById(R.id.eb_et_edit_address_phone);
		tv_edit_address_district = (TextView) findViewById(R.id.tv_edit_address_district);
		eb_et_edit_address_detail = (EditText) findViewById(R.id.eb_et_edit_address_detail);
		eb_btn_edit_address_delete = (Button) findViewById(R.id.eb_btn_edit_address_delete);
		eb_tb_edit_address_is_default = (ToggleButton) findViewById(R.id.eb_tb_edit_address_is_default);
	}

	@Override
	protected void initData() {
		// The key "address" is the same one notifyEvent uses for broadcasts.
		mDDDeliveryAddress = (DDDeliveryAddress) getActivity().getIntent().getSerializableExtra("address");
		if (mDDDeliveryAddress != null) {
			eb_btn_edit_address_delete.setVisibility(View.VISIBLE);
			setAddressInfo();
		} else {
			eb_btn_edit_address_delete.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListener() {
		tv_edit_address_district.setOnClickListener(this);
		eb_btn_edit_address_delete.setOnClickListener(this);
	}

	@Override
	protected void initOther() {
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		if (mid == R.id.eb_btn_save) {
			saveAddress();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_edit_address_district) {
			openDistrictSelector();
		} else if (v.getId() == R.id.eb_btn_edit_address_delete) {
			deleteAddress();
		}
	}

	/**
	 * Validation runs first; isUpdate is true for a new address or a changed edit, and the null
	 * check then picks add or edit. For example, flipping only the default toggle on an existing
	 * address calls editAddress, while changing nothing shows success and finishes with no
	 * request.
	 */
	private void saveAddress() {
		if (isValid()) {
			if (isUpdate()) {
				if (mDDDeliveryAddress != null) {
					editAddress();
				} else {
					addAddress();
				}
			} else {
				Toast.makeText(mContext, R.string.eb_save_success, Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}
	}

	/**
	 * Fields are checked in screen order, and checking stops at the first empty one.
	 * TextUtils.isEmpty only rejects null or zero length, so input of a single space passes.
	 */
	private boolean isValid() {
		String name = eb_et_edit_address_consignee.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(mContext, R.string.eb_edit_address_consignee_empty, Toast.LENGTH_SHORT).show();
			eb_et_edit_address_consignee.requestFocus();
			return false;
		}
		String phone = eb_et_edit_address_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(mContext, R.string.eb_edit_address_phone_empty, Toast.LENGTH_SHORT).show();
			eb_et_edit_address_phone.requestFocus();
			return false;
		}
		String district = tv_edit_address_district.getText().toString();
		if (TextUtils.isEmpty(district)) {
			Toast.makeText(mContext, R.string.eb_edit_address_district_empty, Toast.LENGTH_SHORT).show();
			// The district cannot be typed, so an empty district opens the selector instead of
			// taking focus.
			openDistrictSelector();
			return false;
		}
		String detail = eb_et_edit_address_detail.getText().toString();
		if (TextUtils.isEmpty(detail)) {
			Toast.makeText(mContext, R.string.eb_edit_address_detail_empty, Toast.LENGTH_SHORT).show();
			eb_et_edit_address_detail.requestFocus();
			return false;
		}
		return true;
	}

	// A new address always counts as changed
	private boolean isUpdate() {
		// Each form value is compared with the stored field, and the first difference returns
		// true.
		if (mDDDeliveryAddress != null) {
			String name = eb_et_edit_address_consignee.getText().toString();
			if (!TextUtils.equals(mDDDeliveryAddress.name, name)) {
				return true;
			}
			String phone = eb_et_edit_address_phone.getText().toString();
			if (!TextUtils.equals(mDDDeliveryAddress.phone, phone)) {
				return true;
			}
			String district = tv_edit_address_district.getText().toString();
			if (!TextUtils.equals(mDDDeliveryAddress.district, district)) {
				return true;
			}
			String detail = eb_et_edit_address_detail.getText().toString();
			if (!TextUtils.equals(mDDDeliveryAddress.detail, detail)) {
				return true;
			}
			boolean isDefault = eb_tb_edit_address_is_default.isChecked();
			if (!(mDDDeliveryAddress.is_default == isDefault)) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds a fresh object instead of changing mDDDeliveryAddress, so a failed request leaves the
	 * baseline for isUpdate intact. Only edit mode copies the id.
	 */
	private DDDeliveryAddress getEditDDDeliveryAddress() {
		DDDeliveryAddress address = new DDDeliveryAddress();
		if (mDDDeliveryAddress != null) {
			address.id = mDDDeliveryAddress.id;
		}
		address.name = eb_et_edit_address_consignee.getText().toString();
		address.phone = eb_et_edit_address_phone.getText().toString();
		address.district = tv_edit_address_district.getText().toString();
		address.detail = eb_et_edit_address_detail.getText().toString();
		address.is_default = eb_tb_edit_address_is_default.isChecked();
		return address;
	}

	private void editAddress() {
		DDDeliveryAddress address = getEditDDDeliveryAddress();
		// The address returned by the server, not the local copy, is what gets broadcast. Both
		// callbacks act only while activityIsNULL() returns false.
		DDAddressRest.editDeliveryAddress(address, new ObjectRCB<DDDeliveryAddress>() {

			@Override
			public void onSuccess(DDDeliveryAddress t) {
				if (!activityIsNULL()) {
					Toast.makeText(mContext, R.string.eb_save_success, Toast.LENGTH_SHORT).show();
					notifyEvent(t, DDConstants.ACTION_ADDRESS_UPDATE);
					getActivity().finish();
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					MLog.logE("edit address error:" + netCode.msg);
					Toast.makeText(mContext, R.string.eb_edit_address_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void addAddress() {
		DDDeliveryAddress address = getEditDDDeliveryAddress();
		// Works the same as editAddress but calls the add endpoint and broadcasts
		// ACTION_ADDRESS_CREATE.
		DDAddressRest.addDeliveryAddress(address, new ObjectRCB<DDDeliveryAddress>() {

			@Override
			public void onSuccess(DDDeliveryAddress t) {
				if (!activityIsNULL()) {
					Toast.makeText(mContext, R.string.eb_save_success, Toast.LENGTH_SHORT).show();
					notifyEvent(t, DDConstants.ACTION_ADDRESS_CREATE);
					getActivity().finish();
				}
			}

			@Override
			public void onError(NetCode netCode) {
				if (!activityIsNULL()) {
					MLog.logE("edit address error:" + netCode.msg);
					Toast.makeText(mContext, R.string.eb_edit_address_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Receivers tell create, update and delete apart by the action, and read the address from the
	 * "address" extra.
	 */
	private void notifyEvent(DDDeliveryAddress address, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("address", address);
		mActivity.sendBroadcast(intent);
	}

	/**
	 * Filling every field from the stored address makes the initial form equal the baseline, so
	 * isUpdate reports no change until the user edits something.
	 */
	private void setAddressInfo() {
		if (mDDDeliveryAddress != null) {
			eb_et_edit_address_consignee.setText(mDDDeliveryAddress.name);
			eb_et_edit_address_phone.setText(mDDDeliveryAddress.phone);
			tv_edit_address_district.setText(mDDDeliveryAddress.district);
			eb_et_edit_address_detail.setText(mDDDeliveryAddress.detail);
			eb_tb_edit_address_is_default.setChecked(mDDDeliveryAddress.is_default);
		}

	}

	/**
	 * The current district text is passed to the selector as its starting value.
	 */
	private void openDistrictSelector() {

		String district = tv_edit_address_district.getText().toString();
		DDAddressUtils.selectLocation(mContext, district, new DDAddressUtils.SelectorListener() {

			@Override
			public void onSelect(String province, String city, String district) {
				// For province "A", city "B" and district "C" the text becomes "A B C". When
				// province equals city, for example "A", "A", "C", the repeated name is dropped
				// and the text becomes "A C". This formatted string is what gets saved and
				// compared.
				String ddAddress = province + " " + city + " " + district;
				if (province.equals(city)) {
					ddAddress = province + " " + district;
				}
				tv_edit_address_district.setText(ddAddress);
			}
		});
	}

	private void deleteAddress() {
		if (mDDDeliveryAddress != null) {
			// Sends the stored address rather than the form values, and on success broadcasts that
			// same stored object with ACTION_ADDRESS_DELETE.
			DDAddressRest.deleteDeliveryAddress(mDDDeliveryAddress, new ObjectRCB<JSONObject>() {

				@Override
				public void onSuccess(JSONObject t) {
					Toast.makeText(mActivity, R.string.eb_edit_address_delete_success, Toast.LENGTH_SHORT).show();
					notifyEvent(mDDDeliveryAddress, DDConstants.ACTION_ADDRESS_DELETE);
					mActivity.finish();
				}

				@Override
				public void onError(NetCode netCode) {
					Toast.makeText(mActivity, R.string.eb_edit_address_delete_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
