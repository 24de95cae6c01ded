/*
 * Shows the user's delivery addresses in a RecyclerView backed by one shared list, which
 * loadAddress refills from the server. Row actions arrive through AddressOptionCallback: selecting
 * broadcasts the address and closes the screen, editing opens the edit screen, and deleting or
 * setting a default calls the address REST API. Success handlers do not touch the list directly.
 * They broadcast an address action, and the receiver registered here answers create, update and
 * delete broadcasts with a full reload, so changes sent from other screens show up too.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.alsavo.app.ebusiness.adapter.AddressListAdapter;
import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.callback.AddressOptionCallback;
import com.alsavo.app.ebusiness.rest.DDAddressRest;
import com.alsavo.base.http.v2.res.ArrayRCB;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.ebusiness.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表（DDController.goToAddressList）：选择后广播 ACTION_ADDRESS_SELECT 并关闭；
 * 编辑打开 EditAddressFragment；删除、设为默认直接调用接口。地址增删改的广播到来时重新加载。
 */
public class AddressListFragment extends DDEBBaseFragment implements AddressOptionCallback {

    @InjectByName
    private RecyclerView eb_rv_address_list;

    /**
     * The adapter holds this same list, so it is cleared and refilled in place; assigning a new
     * list would leave the adapter showing the old rows.
     */
    private final List<DDDeliveryAddress> items = new ArrayList<>();
    private AddressListAdapter mAdapter;
    private BroadcastReceiver mEventReceiver;

    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initActivityCreated(Bundle savedInstanceState) {
        // Any of the three actions causes a full reload; the address carried in the intent is not
        // read.
        mEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadAddress();
            }
        };
        IntentFilter filter = new IntentFilter(DDConstants.ACTION_ADDRESS_CREATE);
        filter.addAction(DDConstants.ACTION_ADDRESS_UPDATE);
        filter.addAction(DDConstants.ACTION_ADDRESS_DELETE);
        // Registered on the activity, so onDestroy has to unregister it from that same activity.
        getActivity().registerReceiver(mEventReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check stops a second onDestroy, or one that runs before initActivityCreated,
        // from unregistering a receiver that is not registered.
        if (mEventReceiver != null) {
            getActivity().unregisterReceiver(mEventReceiver);
            mEventReceiver = null;
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.eb_fragment_address_list;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getString(R.string.eb_address_list_title));
    }

    @Override
    protected void initView() {
        eb_rv_address_list.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AddressListAdapter(mContext, items);
        mAdapter.setAddressOptionCallback(this);
        eb_rv_address_list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        loadAddress();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initOther() {
    }

    /**
     * Replaces the whole list with the server's reply; on failure the old rows stay and a toast is
     * shown.
     */
    private void loadAddress() {
        DDAddressRest.getDeliveryAddress(new ArrayRCB<DDDeliveryAddress>() {
            @Override
            public void onSuccess(ArrayList<DDDeliveryAddress> list) {
                // Replies can arrive after the screen has closed, so the list and toasts are
                // touched only while the activity exists.
                if (!activityIsNULL()) {
                    items.clear();
                    items.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(NetCode code) {
                if (!activityIsNULL()) {
                    Toast.makeText(mContext, R.string.eb_confirm_order_address_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void notifyEvent(DDDeliveryAddress address, String action) {
        // The address goes out in the extra named address, under the given action.
        Intent intent = new Intent(action);
        intent.putExtra("address", address);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onSelect(DDDeliveryAddress address) {
        // The broadcast is sent before finishing, while getActivity still returns the activity.
        notifyEvent(address, DDConstants.ACTION_ADDRESS_SELECT);
        getActivity().finish();
    }

    @Override
    public void onEdit(DDDeliveryAddress address) {
        Intent intent = new Intent();
        // The edit screen gets the address under the same extra name, address, that the broadcasts
        // use.
        intent.putExtra("address", address);
        DDController.goToEditAddress(mActivity, intent);
    }

    @Override
    public void onDelete(final DDDeliveryAddress address) {
        DDAddressRest.deleteDeliveryAddress(address, new ObjectRCB<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                if (!activityIsNULL()) {
                    Toast.makeText(mContext, R.string.eb_edit_address_delete_success, Toast.LENGTH_SHORT).show();
                    // 本页随广播重新加载
                    notifyEvent(address, DDConstants.ACTION_ADDRESS_DELETE);
                }
            }

            @Override
            public void onError(NetCode code) {
                if (!activityIsNULL()) {
                    Toast.makeText(mContext, R.string.eb_edit_address_delete_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setDefault(DDDeliveryAddress address) {
        // The row's own object is marked as default before the request, so the edit call sends it
        // as the default address.
        address.is_default = true;
        DDAddressRest.editDeliveryAddress(address, new ObjectRCB<DDDeliveryAddress>() {
            @Override
            public void onSuccess(DDDeliveryAddress t) {
                if (!activityIsNULL()) {
                    // Broadcasts the server's copy, which also reloads this screen, so every row's
                    // default flag then comes from the server.
                    notifyEvent(t, DDConstants.ACTION_ADDRESS_UPDATE);
                }
            }

            @Override
            public void onError(NetCode code) {
                if (!activityIsNULL()) {
                    Toast.makeText(mContext, R.string.eb_edit_address_error, Toast.LENGTH_SHORT).show();
                    // Reloading discards the default flag set on the local object above and shows
                    // the server's state again.
                    loadAddress();
                }
            }
        });
    }
}
