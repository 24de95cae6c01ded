/*
 * Base for holders that build a view and set it up in a fixed order. init() calls initFirst,
 * inflates the layout id from setContentView() when it is above zero, and then calls initView,
 * initData, initListener and initOther. Subclasses that return 0 must pass their view through
 * setContentView(View) before calling init().
 */
package com.alsavo.app.ebusiness.ui.viewholder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

public abstract class DDViewHolder {
    private Context mContext;

    private View contentView;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initOther();

    protected abstract void initFirst();

    @LayoutRes
    protected abstract int setContentView();

    public View getView() {
        return contentView;

    }

    protected void setContentView(View contentView) {
        this.contentView = contentView;
    }

    protected View getContentView() {
        // Throws when neither inflation nor setContentView(View) supplied a view, and names the
        // subclass in the message.
        if (contentView == null) {
            throw new NullPointerException("class:" + getClass().getSimpleName() + "\ncontentView is null!!!");
        }
        return contentView;
    }

    public DDViewHolder(Context context) {
        mContext = context;
    }


    protected Context getContext() {
        if (mContext == null) {
            throw new NullPointerException("class:" + getClass().getSimpleName() + "\ncontext is null!!!");
        }
        return mContext;
    }

    public void init() {
        initFirst();
        int layout = setContentView();
        if (layout > 0) {
            // Inflated with no parent, so the root is not attached here; the caller adds getView()
            // to a container.
            contentView = LayoutInflater.from(mContext).inflate(layout, null, false);
        }
        initView();
        initData();
        initListener();
        initOther();
    }

    protected View findViewById(@IdRes int id) {
        return getContentView().findViewById(id);
    }

}
