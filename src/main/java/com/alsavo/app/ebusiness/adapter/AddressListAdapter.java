/*
 * Binds a list of delivery addresses to recycler rows and passes row actions to one
 * AddressOptionCallback. Each row holder keeps the address it was last bound to. Delete, edit, a
 * tap on the row and checking the default box all report that address to the callback. The
 * callback is set after construction and may be absent, in which case every action is ignored.
 */
package com.alsavo.app.ebusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDDeliveryAddress;
import com.alsavo.app.ebusiness.callback.AddressOptionCallback;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.ebusiness.R;

import java.util.List;

public class AddressListAdapter extends DDBaseRecyclerViewAdapter<AddressListAdapter.AddressListViewHolder> {

    /**
     * The list is kept by reference, so changes the caller makes to it show up here. A null list
     * is shown as empty by getItemCount.
     */
    List<DDDeliveryAddress> items;

    AddressOptionCallback mAddressOptionCallback;

    public AddressListAdapter(Context context, List<DDDeliveryAddress> items) {
        this.items = items;
    }



    public void setAddressOptionCallback(AddressOptionCallback addressOptionCallback) {
        mAddressOptionCallback = addressOptionCallback;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(AddressListViewHolder holder, int position) {
        // The holder's address is replaced before the views are filled, so a checked-change event
        // fired by setChecked below already sees the new address.
        DDDeliveryAddress item = items.get(position);
        holder.setData(item);
        holder.eb_tv_common_address_name.setText(item.name);
        holder.eb_tv_common_address_phone.setText(item.phone);
        holder.eb_tv_common_address.setText(item.district + " "+item.detail);
        // A default address's box is made unclickable so it cannot be unchecked by tapping. If
        // setChecked(true) fires onCheckedChanged, is_default is already true for the bound
        // address, so setDefault is not sent again during binding.
        holder.eb_cb_address_default.setClickable(!item.is_default);
        holder.eb_cb_address_default.setChecked(item.is_default);
    }

    @Override
    public AddressListAdapter.AddressListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.eb_item_rv_address_list, parent, false);
        return new AddressListViewHolder(itemView);
    }


    class AddressListViewHolder extends DDBaseViewHolder implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

        @InjectByName public Button eb_btn_address_list_delete;
        @InjectByName public Button eb_btn_address_list_edit;
        @InjectByName public TextView eb_tv_common_address_phone;
        @InjectByName public TextView eb_tv_common_address;
        @InjectByName public CheckBox eb_cb_address_default;
        @InjectByName public TextView eb_tv_common_address_name;

        DDDeliveryAddress item ;

        public  AddressListViewHolder(final View itemView) {
            super(itemView);
            // Fills the @InjectByName fields from itemView by name; the listener calls that follow
            // dereference those fields, so this call must come first.
            Injection.init(this, itemView);
            itemView.setOnClickListener(this);
            eb_cb_address_default.setOnCheckedChangeListener(this);
            eb_btn_address_list_delete.setOnClickListener(this);
            eb_btn_address_list_edit.setOnClickListener(this);
        }

        public void setData(DDDeliveryAddress item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Dispatch compares view ids: the delete button maps to onDelete and the edit button
            // maps to onEdit. Any other clicked view maps to onSelect, which in practice is the
            // row itself, because the checkbox reports through onCheckedChanged instead.
            if(v.getId() ==  eb_btn_address_list_delete.getId()) {
                if(mAddressOptionCallback != null) {
                    mAddressOptionCallback.onDelete(item);
                }
            } else if (v.getId() == eb_btn_address_list_edit.getId()) {
                if(mAddressOptionCallback != null) {
                    mAddressOptionCallback.onEdit(item);
                }
            }else {
                if(mAddressOptionCallback != null) {
                    mAddressOptionCallback.onSelect(item);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked box becomes unclickable and an unchecked one clickable again. setDefault
            // is requested only when a box turns checked for an address that is not yet the
            // default.
            buttonView.setClickable(!isChecked);
            if(mAddressOptionCallback != null && isChecked && !item.is_default) {
                mAddressOptionCallback.setDefault(item);
            }
        }
    }
}
