package com.alsavo.app.ebusiness.adapter;

import android.widget.BaseAdapter;

/**
 * Base of the shop's ListView adapters.
 */
public abstract class DDBaseAdapter extends BaseAdapter {
}
