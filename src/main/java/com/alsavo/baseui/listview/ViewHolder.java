package com.alsavo.baseui.listview;

import android.view.View;

/**
 * One row of a {@link DataAdapter}: the subclass sets holder to its row view.
 */
public abstract class ViewHolder {
    /**
     * Row view shown for this holder; each subclass must set it before the row is used.
     */
    public View holder;

    /**
     * Binds one row: position is its index, data its item.
     */
    public abstract void setData(int position, Object data);
}
