/*
 * Base for helpers that wrap a root view: init() runs five subclass hooks in a fixed order (first
 * step, views, data, listeners, other), and findViewById looks children up under root_view, so
 * setRoot_view must run before init whenever the hooks look up views.
 */
package com.alsavo.app.ebusiness.helper;

import android.support.annotation.IdRes;
import android.view.View;

public abstract class DDBaseHelper {

    protected View root_view;

    public void init() {
        initFirst();
        initView();
        initData();
        initListener();
        initOther();
    }

    /**
     * 初始化拦截处理
     */
    protected abstract void initOther();

    /**
     * 界面初始化完毕后执行，监听的初始化
     */
    protected abstract void initListener();

    /**
     * 数据初始化
     */
    protected abstract void initData();

    /**
     * 界面初始化
     */
    protected abstract void initView();

    /**
     * 初始化之前第一步需要做的事情
     */
    protected abstract void initFirst();

    /**
     * 获取组件
     */
    protected View findViewById(@IdRes int id) {
        // Without a root view the lookup throws instead of returning null, and the message names
        // the subclass.
        if (root_view != null) {
            return root_view.findViewById(id);
        }
        throw new NullPointerException("root_view is null -->class:" + this.getClass().getSimpleName());
    }

    public View getRoot_view() {
        return root_view;
    }

    public void setRoot_view(View root_view) {
        this.root_view = root_view;
    }
}
