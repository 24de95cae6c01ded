/*
 * Builds the comment form at run time from the order in the activity intent. For each order item
 * it adds a title and a text field to a container, and it keeps the fields in mFields in item
 * order. submit relies on that order: it pairs field i with items.get(i) to take the product. All
 * comments go to DDOrderRest.doComments in one call, together with the order. Every field must be
 * filled, and the screen closes only after the server accepts.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.app.ebusiness.bean.DDCommodityInfo;
import com.alsavo.app.ebusiness.bean.DDEva;
import com.alsavo.app.ebusiness.bean.DDOrdersInfo;
import com.alsavo.app.ebusiness.rest.DDOrderRest;
import com.alsavo.base.http.v2.res.NetCode;
import com.alsavo.base.http.v2.res.ObjectRCB;
import com.alsavo.baseui.dialog.DDToast;
import com.alsavo.ebusiness.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单评价: one text field per item of the order in the extra "order_info"; submit sends the
 * comments (DDEva, content_id = the item's product) through DDOrderRest.doComments.
 */
public class OrderCommentFragment extends DDEBBaseFragment {

    /**
     * Kept for submit, which reads the items by the same index as mFields.
     */
    private DDOrdersInfo mDDOrdersInfo;
    private final List<EditText> mFields = new ArrayList<>();

    @Override
    protected void initOnCreate(Bundle savedInstanceState) { }

    @Override
    protected void initActivityCreated(Bundle savedInstanceState) { }

    @Override
    protected int setContentView() {
        return R.layout.eb_fragment_order_comment;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(getString(R.string.eb_order_comment_title));
    }

    @Override
    protected void initView() { }

    @Override
    protected void initData() {
        mDDOrdersInfo = (DDOrdersInfo) getActivity().getIntent().getSerializableExtra("order_info");
        // Without an order or its items there is nothing to comment on, so the screen closes
        // before any form is built.
        if (mDDOrdersInfo == null || mDDOrdersInfo.items == null) {
            getActivity().finish();
            return;
        }
        LinearLayout items = (LinearLayout) findViewById(R.id.eb_ll_order_comment_items);
        for (DDCommodityInfo item : mDDOrdersInfo.items) {
            TextView title = new TextView(mContext);
            title.setText(item.subject);
            items.addView(title);
            EditText field = new EditText(mContext);
            field.setHint(R.string.eb_order_comment_hint);
            items.addView(field);
            // Fields are added in item order, and submit depends on that order to match each
            // comment to its product.
            mFields.add(field);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.eb_btn_order_comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initOther() { }

    private void submit() {
        List<DDEva> evas = new ArrayList<>();
        for (int i = 0; i < mFields.size(); i++) {
            // The text is trimmed, so a field holding only spaces counts as empty.
            String text = mFields.get(i).getText().toString().trim();
            // One empty field stops the whole submit; with three items and the second one empty,
            // no request is sent and only the toast appears.
            if (TextUtils.isEmpty(text)) {
                DDToast.showToast(mContext, R.string.eb_order_comment_empty);
                return;
            }
            DDEva eva = new DDEva();
            // Field i belongs to item i because the same loop in initData filled both lists.
            eva.content_id = mDDOrdersInfo.items.get(i).product;
            eva.comment = text;
            evas.add(eva);
        }
        DDOrderRest.doComments(evas, mDDOrdersInfo, new ObjectRCB<JSONArray>() {
            @Override
            public void onSuccess(JSONArray comments) {
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, R.string.eb_order_comment_success);
                    // The screen finishes only on success, so after a failed send the typed text
                    // stays for another try.
                    getActivity().finish();
                }
            }

            @Override
            public void onError(NetCode error) {
                if (!activityIsNULL()) {
                    DDToast.showToast(mContext, R.string.eb_order_comment_error);
                }
            }
        });
    }
}
