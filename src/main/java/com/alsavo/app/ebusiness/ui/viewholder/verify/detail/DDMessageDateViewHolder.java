/*
 * Message field that takes a date. Tapping the label opens a DatePickerDialog. The picked date is
 * kept as a dash-pattern string for getValue(), and the label shows it in the 年月日 pattern.
 * verify() only blocks a required field that has no date yet.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDMessageBean;
import com.alsavo.ebusiness.R;

import java.util.Calendar;

public class DDMessageDateViewHolder extends DDMessageViewHolder implements View.OnClickListener {
    @InjectByName
    protected TextView tv_purchase_message_date;

    private DatePickerDialog mDatePickerDialog;
    /**
     * Stays null until a date is picked, so getValue() returns null before then.
     */
    private String value;

    public DDMessageDateViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initFirst() {
    }

    @Override
    protected int setContentView() {
        return R.layout.dd_eb_purchase_message_date;
    }

    @Override
    protected void initView() {
        Injection.init(this, getContentView());
    }

    @Override
    protected void initData() {
        initTitle();

        // The dialog starts on the day it was created in initData, not the day it is opened.
        mDatePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The qualifier is needed because inside the anonymous listener the name onDateSet
                // refers to its own four-argument method.
                DDMessageDateViewHolder.this.onDateSet(year, monthOfYear, dayOfMonth);

            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void initListener() {
        tv_purchase_message_date.setOnClickListener(this);
    }

    @Override
    protected void initOther() {

    }

    @Override
    public boolean verify() {
        // A null bean or an optional field always passes.
        if (mDDMessageBean != null) {
            if (mDDMessageBean.isRequired()) {
                boolean isEmpty = TextUtils.isEmpty(getValue());
                if (isEmpty) {
                    toastVerifyEmpty();
                }
                return !isEmpty;
            }
        }
        return true;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void onClick(View v) {
        mDatePickerDialog.show();
    }

    private void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, as Calendar.set expects, so it needs no change. Hour
        // and minute stay at the current time, and both strings come from the same millisecond
        // value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        value = DDUtil.converTime("yyyy-MM-dd", calendar.getTimeInMillis());
        tv_purchase_message_date.setText(DDUtil.converTime("yyyy年MM月dd日", calendar.getTimeInMillis()));
    }

}
