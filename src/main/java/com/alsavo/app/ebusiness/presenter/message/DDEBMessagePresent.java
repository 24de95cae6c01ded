/*
 * Builds one view holder per message bean through DDMessageFactory, adds their views to a
 * container, and collects their values for the listener. Verification runs over the holders
 * synchronously. Value gathering walks a queue one holder at a time: each prepareValue answers
 * through onPrepared or onPrepareFail before the next starts, so values arrive in holder order.
 * init must come before initMessages, since the factory receives mContext.
 */
package com.alsavo.app.ebusiness.presenter.message;

import android.content.Context;
import android.view.ViewGroup;

import com.alsavo.app.ebusiness.Factory.DDMessageFactory;
import com.alsavo.app.ebusiness.callback.DDMessageListener;
import com.alsavo.app.ebusiness.callback.DDVerifyVHValuePrepareListener;
import com.alsavo.app.ebusiness.ui.viewholder.verify.DDVerifyViewHolder;
import com.alsavo.app.ebusiness.ui.viewholder.verify.detail.DDMessageViewHolder;
import com.alsavo.base.log.DDLog;
import com.alsavo.commons.v2.bean.DDMessageBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DDEBMessagePresent implements DDVerifyVHValuePrepareListener {

    /**
     * Holders in bean order; beans the factory turns into null are logged and left out.
     */
    private List<DDMessageViewHolder> mMessageViewHolderList = new ArrayList<DDMessageViewHolder>();
    private Queue<DDMessageViewHolder> mDDMessageViewHolderQueue = new LinkedList<DDMessageViewHolder>();
    /**
     * Values in holder order; this same list object goes to the listener and is cleared on the
     * next pass.
     */
    private List<String> mValueList = new ArrayList<>();

    private DDMessageListener mDDMessageListener;
    private Context mContext;

    public void init(Context context){
        mContext = context;
    }

    public void initMessages(List<DDMessageBean> messageBeanList) {
        // A null list keeps the previous holders; a non-null one replaces them.
        if (messageBeanList != null) {
            mMessageViewHolderList.clear();
            for (DDMessageBean messageBean : messageBeanList) {
                DDMessageViewHolder messageViewHolder = DDMessageFactory.createMessageViewHolder(mContext, messageBean);
                if (messageViewHolder != null) {
                    mMessageViewHolderList.add(messageViewHolder);
                } else {
                    DDLog.e("messageViewHolder is null!!!\t messageBean:" + (messageBean == null ? "" : messageBean.toJson()));
                }
            }
        }
    }

    public void addMessageView2ViewGroup(ViewGroup viewGroup) {
        for (DDMessageViewHolder messageViewHolder : mMessageViewHolderList) {
            // Holders without a view are skipped.
            if (messageViewHolder.getView() != null) {
                viewGroup.addView(messageViewHolder.getView());
            }
        }
    }

    public boolean isHaveMessage() {
        return mMessageViewHolderList.size() > 0;
    }

    public void verifyAndGetData(DDMessageListener messageListener) {
        if (verifyValue()) {
            prepareAndGetData(messageListener);
        } else {
            // A failed verification reports an empty error message and gathers no values.
            setDDMessageListener(messageListener);
            onMessageValuesResultError("");
        }
    }

    public boolean verifyValue() {
        for (DDMessageViewHolder messageViewHolder : mMessageViewHolderList) {
            // Stops at the first holder that fails; with no holders the result is true.
            if (!messageViewHolder.verify()) {
                return false;
            }
        }
        return true;
    }

    public void prepareAndGetData(DDMessageListener messageListener) {
        setDDMessageListener(messageListener);
        prepareAndGetData();
    }

    public void prepareAndGetData() {
        // Clearing drops whatever an earlier or failed pass left behind.
        mDDMessageViewHolderQueue.clear();
        mValueList.clear();
        for (DDMessageViewHolder messageViewHolder : mMessageViewHolderList) {
            mDDMessageViewHolderQueue.offer(messageViewHolder);
        }
        messageValuePrepare();
    }

    private void messageValuePrepare() {
        // With holders A and B: A.prepareValue runs, onPrepared adds A's value and polls B, and
        // after B an empty poll sends [A, B]; with no holders an empty list is sent at once.
        DDMessageViewHolder messageViewHolder = mDDMessageViewHolderQueue.poll();
        if (messageViewHolder != null) {
            messageViewHolder.prepareValue(this);
        } else {
            onMessageValuesResult();
        }
    }

    @Override
    public void onPrepared(DDVerifyViewHolder verifyViewHolder) {
        mValueList.add(verifyViewHolder.getValue());
        messageValuePrepare();
    }

    @Override
    public void onPrepareFail(String message) {
        // Holders still queued are not prepared, and values gathered so far are not delivered.
        onMessageValuesResultError(message);
    }

    private void onMessageValuesResult() {
        // With no listener set, the results are dropped.
        if (mDDMessageListener != null) {
            mDDMessageListener.onResultValues(mValueList);
        }
    }

    private void onMessageValuesResultError(String error) {
        if (mDDMessageListener != null) {
            mDDMessageListener.onError(error);
        }
    }

    public List<DDMessageViewHolder> getMessageViewHolderList() {
        return mMessageViewHolderList;
    }

    public void setDDMessageListener(DDMessageListener messageListener) {
        this.mDDMessageListener = messageListener;
    }
}
