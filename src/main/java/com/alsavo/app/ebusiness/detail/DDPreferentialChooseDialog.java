/*
 * Single-choice coupon dialog built on DDPreferentialDialog: rows show the inherited items as
 * DDCoupon names with a check image. A tap marks the tapped row and unmarks the others, closes the
 * dialog, and tells OnItemChangeListener about the coupon when it differs from the one found
 * selected at bind time.
 */
package com.alsavo.app.ebusiness.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDCoupon;
import com.alsavo.ebusiness.R;

import java.util.HashMap;

public class DDPreferentialChooseDialog extends DDPreferentialDialog {

    /**
     * Check image for each bound row position, kept so a tap can unmark the other rows; positions
     * not bound yet have no entry and are skipped.
     */
    private HashMap<Integer,ImageView> checkViews;
    /**
     * Records the position of the last bound row whose coupon is selected; -1 while none is, so a
     * tap on any row, row 0 included, reports the coupon.
     */
    private int currItem = -1;
    private OnItemChangeListener  listener;

    public void setOnItemChangeListener(OnItemChangeListener listener){
        this.listener = listener;
    }

    public interface OnItemChangeListener{
        public void onItemChange(DDCoupon item);
    }

    public DDPreferentialChooseDialog(Context context) {
        super(context);
        rv.setAdapter(new DataAdapter());
        checkViews = new HashMap<>();
        setTitle(R.string.eb_preferential_choose_title);
    }

    class DataAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder vh, final int position) {
            final DDCoupon ddCoupon = (DDCoupon) items.get(position);
            if (!TextUtils.isEmpty(ddCoupon.name)) {
                vh.tv_coupon_name.setText(ddCoupon.name);
            }
            vh.eb_cb_select.setSelected(ddCoupon.selected);
            if (ddCoupon.selected) {
                // With two coupons flagged selected, currItem holds whichever was bound last.
                currItem = position;
            }
            checkViews.put(position,vh.eb_cb_select);
            vh.v_coupon_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vh.eb_cb_select.setSelected(true);
                    // Walks every position and sets each known check image so only the tapped one
                    // stays marked.
                    for(int i =0; i<items.size(); i++){
                        ImageView cb = checkViews.get(i);
                        if(cb != null && i != position){
                            cb.setSelected(false);
                        }
                        if(cb != null && i == position){
                            cb.setSelected(true);
                        }
                    }
                    dismiss();
                    // With currItem 2, tapping row 2 only closes the dialog and tapping row 0
                    // reports row 0's coupon. The coupon's selected flag is not changed here, so a
                    // rebind shows the flags the caller supplies.
                    if(currItem != position && listener != null){
                        listener.onItemChange(ddCoupon);
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dd_eb_item_preferential, parent, false);
            return new ViewHolder(view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_coupon_name;
        ImageView eb_cb_select;
        View v_coupon_root ;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_coupon_name = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            eb_cb_select = (ImageView) itemView.findViewById(R.id.eb_cb_select);
            v_coupon_root = itemView.findViewById(R.id.ll_coupon_root);
        }
    }
}
