/*
 * Base recycler view holder that adds a findViewById looking up child views inside itemView.
 */
package com.alsavo.app.ebusiness.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class DDBaseViewHolder extends RecyclerView.ViewHolder {
	public DDBaseViewHolder(View itemView) {
		super(itemView);
	}

	protected View findViewById(@IdRes int id) {
		// When itemView is null, this fails with a message that names the concrete holder class.
		if (itemView == null) {
			throw new NullPointerException("ViewHolder中的itemView为null，请检查。\n该ViewHolder是：" + this.getClass().getName());
		}
		return itemView.findViewById(id);
	}
}
