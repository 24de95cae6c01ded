/*
 * Shows a bottom dialog that lists coupons, one row per DDPromotion, each with a button to claim
 * that coupon. The constructor attaches the adapter to the inherited RecyclerView and sets the
 * title. adapterData refills the base list and then tells the adapter to redraw. A row's button
 * moves between available, getting, limit, no-more and date states. A click disables the button
 * and calls DDCommodityRest.getCoupon, and the callback picks the final state, mapping known error
 * codes to states and restoring the available state after a toast for any other code.
 */
package com.alsavo.app.ebusiness.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDPromotion;
import com.alsavo.app.ebusiness.rest.DDCommodityRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.ebusiness.R;

import java.util.List;

import org.json.JSONObject;

public class DDPreferentialCouponDialog extends DDPreferentialDialog {
    protected DataAdapter mDataAdapter;

    /**
     * These three codes are checked against NetCode.code in onError. Any other code is treated as
     * a network failure that makes the button clickable again.
     */
    private final int ERROR_TO_LIMIT = 7024;//已到上限
    private final int ERROR_NO_MORE_COUPON = 7025;//没有多余的电子卡卷
    private final int ERROR_STALE_DATE=7026; //领取日期不正确

    public DDPreferentialCouponDialog(Context context) {
        super(context);
        // rv is read only after the superclass constructor has run, so it already exists here.
        mDataAdapter = new DataAdapter();
        rv.setAdapter(mDataAdapter);
        setTitle(R.string.eb_preferential_coupon_title);
    }

    @Override
    public void adapterData(List<? extends Object> items) {
        super.adapterData(items);
        // The base list is refilled before the notify, so the adapter counts and binds the new
        // items.
        mDataAdapter.notifyDataSetChanged();
    }

    class DataAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder vh, final int position) {
            // Every item in the list must be a DDPromotion, or this cast throws
            // ClassCastException.
            final DDPromotion ddPromotion = (DDPromotion) items.get(position);

            vh.tv_info.setText(ddPromotion.info);
            // Concatenating with "" passes a String, so the text overload of setText is used.
            vh.tv_worth.setText(ddPromotion.worth + "");
            String fromTime = DDUtil.converIso8601Time("yyyy-MM-dd", ddPromotion.from_time);
            String toTime = DDUtil.converIso8601Time("yyyy-MM-dd", ddPromotion.to_time);
            vh.tv_valid_date.setText(getContext().getString(R.string.eb_coupon_valid_date, fromTime, toTime));

            // Picks the row's state. A coupon that is not available shows the limit state. An
            // available coupon with coupon_remain of zero or less shows no-more. Only an available
            // coupon with coupons remaining gets a click listener.
            if (ddPromotion.isCouponAvailable()) {
                setStateToAvailable(vh);
                if (ddPromotion.coupon_remain > 0) {
                    vh.btn_opt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The button is disabled before the request goes out, so further taps
                            // cannot send a second claim while one is pending.
                            setStateToGetCouponIng(vh);
                            DDCommodityRest.getCoupon(ddPromotion.id, new ObjectRCB<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject t) {
                                    // The model is updated even when the holder now shows another
                                    // row, so the bound item keeps the claimed status.
                                    ddPromotion.coupon_status = "to_limit";
                                    // A holder recycled meanwhile shows another coupon, whose
                                    // button is left as it is.
                                    if (vh.getAdapterPosition() == position) {
                                        setStateToLimit(vh);
                                    }
                                }

                                @Override
                                public void onError(NetCode code) {
                                    // A holder recycled meanwhile shows another coupon, whose
                                    // button is left as it is.
                                    if (vh.getAdapterPosition() != position) {
                                        return;
                                    }
                                    // For example, code 7025 turns the button into the disabled
                                    // no-more state, and 7024 turns it into the limit state.
                                    if (code.code == ERROR_NO_MORE_COUPON) {
                                        setStateToNoMore(vh);
                                    } else if (code.code == ERROR_TO_LIMIT) {
                                        setStateToLimit(vh);
                                    } else if (code.code == ERROR_STALE_DATE) {
                                        setStateToDate(vh);
                                    }else {
                                        DDToast.showToast(getContext(), "网络错误 请重新领取");
                                        // Restoring the available state lets the user tap again to
                                        // retry.
                                        setStateToAvailable(vh);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    setStateToNoMore(vh);
                }
            } else {
                setStateToLimit(vh);
            }
        }

        /**
         * Each state helper sets the label and the enabled flag together. Only the available state
         * leaves the button clickable.
         */
        private void setStateToAvailable(ViewHolder viewHolder) {
            viewHolder.btn_opt.setText(R.string.eb_coupon_state_available);
            viewHolder.btn_opt.setEnabled(true);
        }

        private void setStateToGetCouponIng(ViewHolder viewHolder) {
            viewHolder.btn_opt.setText(R.string.eb_coupon_state_getting);
            viewHolder.btn_opt.setEnabled(false);
        }

        private void setStateToLimit(ViewHolder viewHolder) {
            viewHolder.btn_opt.setText(R.string.eb_coupon_state_to_limit);
            viewHolder.btn_opt.setEnabled(false);
        }

        private void setStateToNoMore(ViewHolder viewHolder) {
            viewHolder.btn_opt.setText(R.string.eb_coupon_state_nomore);
            viewHolder.btn_opt.setEnabled(false);
        }

        private void setStateToDate(ViewHolder viewHolder) {
            viewHolder.btn_opt.setText(R.string.eb_coupon_state_date);
            viewHolder.btn_opt.setEnabled(false);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching it gives the row the RecyclerView's
            // layout params. The RecyclerView adds the row itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dd_eb_item_coupon, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Holds the row's views, looked up once for each inflated row and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_worth;
        Button btn_opt;
        TextView tv_info;
        TextView tv_valid_date;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            tv_valid_date = (TextView) itemView.findViewById(R.id.tv_valid_date);
            btn_opt = (Button) itemView.findViewById(R.id.btn_opt);
            tv_worth = (TextView) itemView.findViewById(R.id.tv_worth);
        }
    }
}
