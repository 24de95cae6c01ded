/*
 * Base fragment that inflates the layout id from setContentView, injects annotated view fields,
 * and runs subclass hooks in a fixed order: initOnCreate during onCreate, then in
 * onActivityCreated initActivityCreated followed by initView, initData, initListener and
 * initOther. Subclasses can rely on views being bound and data loaded before listeners attach.
 */
package com.alsavo.app.ebusiness.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.alsavo.baseui.activity.DDBaseFragment;
import com.alsavo.baseui.utils.DDThemeColorUtils;
import com.alsavo.baseui.utils.Injection;

public abstract class DDEBBaseFragment extends DDBaseFragment {

	protected View root_view;

	/**
	 * Bound to the main looper, so posted work runs on the UI thread.
	 */
	protected Handler mHandle = new Handler(Looper.getMainLooper());

	protected abstract void initOnCreate(Bundle savedInstanceState);

	protected abstract void initActivityCreated(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initListener();

	protected abstract void initOther();

	protected abstract int setContentView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOnCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// A non-positive id leaves root_view null; injection still runs with it, and findViewById
		// below then throws.
		if (setContentView() > 0) {
			root_view = inflater.inflate(setContentView(), null);
		}
		Injection.init(this, root_view);
		return root_view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActivityCreated(savedInstanceState);
		init();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		DDThemeColorUtils.setNavbarBg(mContext, actionBar);
		actionBar.setTitleTextSize(22);
	}

	@Override
	protected boolean isBelowActionBar() {
		return true;
	}

	/**
	 * Listeners are attached only after views are bound and data is loaded.
	 */
	private void init() {
		initView();
		initData();
		initListener();
		initOther();
	}

	@Override
	protected View findViewById(@IdRes int id) {
		// Fails fast, naming the fragment class, when no layout was inflated.
		if (root_view == null) {
			throw new NullPointerException("尝试在root_View为null的fragment中调用findViewById(@IdRes int id),"
					+ "请检查该Fragment的setContentView()方法\n"
					+ "该fragment是：" + getClass().getName());
		}
		return root_view.findViewById(id);
	}
}
