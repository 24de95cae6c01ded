/*
 * A time-of-day field. Tapping the label opens a 12-hour TimePickerDialog preset to the current
 * time. The picked time is formatted with the pattern HH:mm into value, and the label shows the
 * TIME_AM or TIME_PM marker, a space, and that text. value stays null until the user picks a time,
 * so a required field fails verify until then. The dialog is built in initData, and onClick shows
 * it.
 */
package com.alsavo.app.ebusiness.ui.viewholder.verify.detail;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alsavo.base.utils.DDUtil;
import com.alsavo.baseui.utils.InjectByName;
import com.alsavo.baseui.utils.Injection;
import com.alsavo.commons.v2.bean.DDMessageBean;
import com.alsavo.ebusiness.R;

import java.util.Calendar;

public class DDMessageTimeViewHolder extends DDMessageViewHolder implements View.OnClickListener {

    @InjectByName
    protected TextView tv_purchase_message_date;

    private static final String TIME_AM = "上午";
    private static final String TIME_PM = "下午";
    /** 12进制一半的时间 */
    private static final int TIME_PERIOD = 12;
    /**
     * This is created in initData. onClick calls show on it, so clicks depend on initData having
     * run.
     */
    private TimePickerDialog mTimePickerDialog;
    /**
     * This is null until the first pick. TextUtils.isEmpty treats null as empty, so verify reports
     * it missing.
     */
    private String value;

    public DDMessageTimeViewHolder(Context context, DDMessageBean messagesBean) {
        super(context, messagesBean);
    }

    @Override
    protected void initFirst() {
    }

    @Override
    protected int setContentView() {
        return R.layout.dd_eb_purchase_message_time;
    }

    @Override
    protected void initView() {
        Injection.init(this, getContentView());
    }

    @Override
    protected void initData() {
        initTitle();
        // The last argument, false, makes the picker use 12-hour mode. The initial hour and minute
        // are read from two separate Calendar instances.
        mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                DDMessageTimeViewHolder.this.onTimeSet(hourOfDay, minute);
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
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
        boolean verify = true;
        if(mDDMessageBean != null) {
            if(mDDMessageBean.isRequired()) {// 必须添加
                boolean empty = TextUtils.isEmpty(getValue());
                if(empty) {
                    toastVerifyEmpty();
                }
                verify = !empty;
            }
        }
        return verify;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void onClick(View v) {
        mTimePickerDialog.show();
    }

    private void onTimeSet(int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // The date stays today and only the hour and minute are replaced. The resulting millis are
        // then passed to DDUtil.converTime with the pattern HH:mm.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
        value = DDUtil.converTime("HH:mm", c.getTimeInMillis());
        StringBuilder timeStrB = new StringBuilder();
        // Hours 0 to 11 get TIME_AM and hours 12 to 23 get TIME_PM. For example, 12:30 gives
        // TIME_PM and 00:15 gives TIME_AM. The stored value keeps the 24-hour text, and only the
        // label gets the marker.
        if(hourOfDay >= TIME_PERIOD) {
            timeStrB.append(TIME_PM);
        } else {
            timeStrB.append(TIME_AM);
        }
        timeStrB.append(" ").append(value);
        tv_purchase_message_date.setText(timeStrB.toString());
    }
}
