/*
 * Row callbacks raised by the cart adapter. Each gets the DDCommodityInfo of the touched row,
 * except onClearInvalidCommodity, which takes no row, and onItemClickListener, which gets a list
 * position.
 */
package com.alsavo.app.ebusiness.callback;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;

/**
 * What the user does on the cart rows.
 */
public interface StrollerAdapterListener {
    void onCheck(DDCommodityInfo info);

    void onUnCheck(DDCommodityInfo info);

    void onNumberChanged(DDCommodityInfo info);

    void onDeleteCommodity(DDCommodityInfo info);

    void onClearInvalidCommodity();

    void onItemClickListener(int position);
}
