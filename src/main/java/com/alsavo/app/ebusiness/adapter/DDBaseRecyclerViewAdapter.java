package com.alsavo.app.ebusiness.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the shop's RecyclerView adapters.
 */
public abstract class DDBaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
