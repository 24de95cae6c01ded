/*
 * Lists promotions in the base bottom dialog, one row per DDPromotion. Each row shows the
 * promotion info, its description, an optional validity date range and a divider. Binding hides
 * the date line when either time is missing. It hides the description when EBContext.isYouZan() is
 * true. It hides the divider on the last row only.
 */
package com.alsavo.app.ebusiness.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.context.EBContext;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.ebusiness.R;

import java.util.List;

public class DDPreferentialPromotionsDialog extends DDPreferentialDialog {
    /**
     * The initializer runs after the superclass constructor returns, so the adapter exists before
     * rv.setAdapter below.
     */
    protected DataAdapter mDataAdapter = new DataAdapter();

    public DDPreferentialPromotionsDialog(Context context) {
        super(context);
        rv.setAdapter(mDataAdapter);
        setTitle(R.string.eb_preferential_promotions_title);
    }

    @Override
    public void adapterData(List<? extends Object> items) {
        // The base list is refilled first, so the notify redraws with the new items.
        super.adapterData(items);
        mDataAdapter.notifyDataSetChanged();
    }

    class DataAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {
            DDPromotion ddPromotion = (DDPromotion) items.get(position);

            vh.tv_info.setText(ddPromotion.info);

            // An empty description clears the recycled row's previous text.
            if (!TextUtils.isEmpty(ddPromotion.description)) {
                vh.tv_description.setText(ddPromotion.description);
            } else {
                vh.tv_description.setText("");
            }

            // Both times must be present. With from_time set and to_time empty, the whole date
            // line is hidden.
            if (!TextUtils.isEmpty(ddPromotion.from_time) && !TextUtils.isEmpty(ddPromotion.to_time)) {
                String fromTime = DDUtil.converIso8601Time("yyyy-MM-dd", ddPromotion.from_time);
                String toTime = DDUtil.converIso8601Time("yyyy-MM-dd", ddPromotion.to_time);
                vh.tv_valid_date.setText(getContext().getString(R.string.eb_reach_discounts_valid_data,
                        fromTime, toTime));
                // Visibility is set again here because a recycled row may have been hidden for an
                // earlier item.
                vh.tv_valid_date.setVisibility(View.VISIBLE);
            } else {
                vh.tv_valid_date.setVisibility(View.GONE);
            }

            // This check runs after the description text is set, so in this mode only the
            // visibility changes.
            if (EBContext.isYouZan()) {
                vh.tv_description.setVisibility(View.GONE);
            }
            // With three items, the row at position 2 hides its divider, and positions 0 and 1
            // show theirs.
            if (position == getItemCount() - 1) {
                vh.view_divider.setVisibility(View.GONE);
            } else {
                vh.view_divider.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching it gives the row the RecyclerView's
            // layout params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dd_eb_item_promotions, parent, false);
            return new ViewHolder(view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_info;
        TextView tv_valid_date;
        TextView tv_description;
        View view_divider;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            tv_valid_date = (TextView) itemView.findViewById(R.id.tv_valid_date);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            view_divider = itemView.findViewById(R.id.view_divider);
        }
    }

}
