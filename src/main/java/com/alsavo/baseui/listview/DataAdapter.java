/*
 * Keeps every item in one list that grows through appendData and is emptied through clearData;
 * each change refreshes the attached list. getView reuses a recycled row when that row's tag is a
 * ViewHolder. Otherwise it asks the delegate for a new holder, then binds the position and item to
 * it.
 */
package com.alsavo.baseui.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the appended items; rows come from the delegate's view holders.
 */
public class DataAdapter extends BaseAdapter {

    private final ViewHolderDelegate mDelegate;
    private final List<Object> mData = new ArrayList<>();

    public DataAdapter(ViewHolderDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * The items are added after the ones already held. A null list throws NullPointerException
     * from ArrayList.addAll.
     */
    public void appendData(List<?> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after clearData a new item at the same position has the same
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row tagged with anything else is not reused, and a new holder is made for it.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = mDelegate.getItemView();
            // The tag ties the row view to its holder, so the reuse check above finds the holder
            // when the row comes back.
            holder.holder.setTag(holder);
        }
        holder.setData(position, mData.get(position));
        return holder.holder;
    }
}
