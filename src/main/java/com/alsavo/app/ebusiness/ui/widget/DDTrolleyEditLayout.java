/*
 * Builds a horizontal quantity stepper in code: a minus label, a divider, a centered number label,
 * a divider and a plus label. Clicks on minus or plus read the number, step it by one, write it
 * back and report it to an OnNumberChangeListener, or report a limit instead. Minus stops at 1 and
 * plus at an optional maximum. Each text change decides whether minus is enabled. onMeasure gives
 * each button a quarter of the width and the number half, less two dp for the dividers.
 */
package com.alsavo.app.ebusiness.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.ebusiness.R;

public class DDTrolleyEditLayout extends LinearLayout implements TextWatcher, View.OnClickListener {

	private TextView				tv_edit;
	private TextView				tv_edit_subtract;
	private TextView				tv_edit_added;
	/**
	 * Upper limit for the plus button; -1 means no limit.
	 */
	private int						max	= -1;

	/**
	 * Last measured height and width, recorded in onMeasure to size the children.
	 */
	private int						height;

	private int						width;
	/**
	 * May stay null; each call site checks before calling it.
	 */
	private OnNumberChangeListener	mOnNumberChangeListener;

	public DDTrolleyEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DDTrolleyEditLayout(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	private void init() {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		setBack();// 设置背景
		addSubtractView();// 添加左边显示减号的控件
		addDividing();// 添加分割线
		addEdit();// 添加中间显示数量的控件
		addDividing();// 添加分割线
		addAdded();// 添加右边显示加号的控件

		// Attached after addEdit has set the default "1", so that text does not run onTextChanged
		// and minus keeps its default enabled state until the next change.
		tv_edit.addTextChangedListener(this);
		tv_edit_subtract.setOnClickListener(this);
		tv_edit_added.setOnClickListener(this);

	}

	/**
	 * 设置本体背景
	 */
	@SuppressWarnings("deprecation")
	private void setBack() {
		setBackgroundDrawable(getResources().getDrawable(R.drawable.dd_eb_shape_trolley_edit));
	}

	/**
	 * 设置数量上限，小于等于0表示不限
	 */
	public void setMax(int max) {
		// Any value of 0 or below turns the limit off: setMax(0) stores -1, while setMax(5) lets
		// plus reach 5.
		if (max <= 0) {
			max = -1;
		}
		this.max = max;
	}

	/**
	 * 加入减号按钮
	 */
	private void addSubtractView() {
		// 创建TextView
		tv_edit_subtract = new TextView(getContext());
		tv_edit_subtract.setBackgroundColor(Color.TRANSPARENT);
		// 设置布局
		LinearLayout.LayoutParams lp_subtract = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		// Width 0 is only a starting value; onMeasure sets the real width to a quarter of this
		// view.
		tv_edit_subtract.setLayoutParams(lp_subtract);
		// 设置文字居中
		tv_edit_subtract.setGravity(Gravity.CENTER);
		// 设置字符
		tv_edit_subtract.setText("—");
		// 设置文字颜色
		tv_edit_subtract.setTextColor(Color.parseColor("#c3c3c3"));
		// 添加
		addView(tv_edit_subtract);
	}

	/**
	 * 加入分割线
	 */
	private void addDividing() {
		// 创建View
		View view_diving = new View(getContext());
		// 设置布局 宽度设为1dp 高度设置满填充
		LinearLayout.LayoutParams lp_diving = new LinearLayout.LayoutParams(dpToPx(1), LinearLayout.LayoutParams.MATCH_PARENT);
		// One dp wide; the two dividers are the 2dp that onMeasure subtracts from the middle
		// label.
		view_diving.setLayoutParams(lp_diving);
		// 设置分割线颜色
		view_diving.setBackgroundColor(Color.parseColor("#999999"));

		addView(view_diving);
	}

	/**
	 * 加入显示商品数量的TextView
	 */
	private void addEdit() {
		// 创建TextView
		tv_edit = new TextView(getContext());
		// 设置布局
		LinearLayout.LayoutParams lp_edit = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tv_edit.setLayoutParams(lp_edit);
		// 设置文字居中
		tv_edit.setGravity(Gravity.CENTER);
		// 隐藏光标
		tv_edit.setCursorVisible(false);
		// 设置文字颜色
		tv_edit.setTextColor(Color.BLACK);
		// 设置文字输入限制
		tv_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 设置默认值
		tv_edit.setText("1");
		tv_edit.setBackgroundColor(Color.TRANSPARENT);

		addView(tv_edit);
	}

	/**
	 * 加入右边显示+的按钮
	 */
	private void addAdded() {
		// 创建TextView
		tv_edit_added = new TextView(getContext());
		tv_edit_added.setBackgroundColor(Color.TRANSPARENT);
		// 设置布局
		LinearLayout.LayoutParams lp_added = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		tv_edit_added.setLayoutParams(lp_added);
		// 设置文字居中
		tv_edit_added.setGravity(Gravity.CENTER);
		// 设置字符
		tv_edit_added.setText("+");
		// 设置文字颜色
		tv_edit_added.setTextColor(Color.parseColor("#c3c3c3"));

		addView(tv_edit_added);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 记录自身测量大小
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// 调整左边按钮大小
		LinearLayout.LayoutParams lp_subtract = (LinearLayout.LayoutParams) tv_edit_subtract.getLayoutParams();
		// For a 400px-wide view at density 2, each button gets 100px and the number gets 200 - 4 =
		// 196px, so with two 2px dividers the row sums to 400. setLayoutParams requests a new
		// layout, so these sizes apply on a following measure pass.
		lp_subtract.width = (int) (width * 0.25);
		lp_subtract.height = height;
		tv_edit_subtract.setLayoutParams(lp_subtract);

		// 调整右边按钮大小
		LinearLayout.LayoutParams lp_added = (LinearLayout.LayoutParams) tv_edit_added.getLayoutParams();
		lp_added.width = (int) (width * 0.25);
		lp_added.height = height;
		tv_edit_added.setLayoutParams(lp_added);

		// 调整中间数量控件的大小，减去两条分割线的宽度
		LinearLayout.LayoutParams lp_edit = (LinearLayout.LayoutParams) tv_edit.getLayoutParams();
		lp_edit.width = (int) (width * 0.5) - dpToPx(2);
		lp_edit.height = height;
		tv_edit.setLayoutParams(lp_edit);
	}

	/**
	 * dp转px
	 */
	public int dpToPx(float dp) {
		// applyDimension scales by display density and the cast truncates, so 1dp at density 1.5
		// gives 1px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Drawable转Bitmap
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Minus is enabled only while the trimmed text parses to a number above 0, so "0" disables
		// it. The text must be empty or an integer here, since parseInt throws
		// NumberFormatException otherwise.
		tv_edit_subtract.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && Integer.parseInt(s.toString().trim()) > 0);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public int getText() {
		// Throws NumberFormatException if the label is empty or not an integer.
		return Integer.parseInt(tv_edit.getText().toString().trim());
	}

	public void setText(int number) {
		// Runs onTextChanged, so the minus enabled state follows, but no listener callback fires
		// and max is not checked.
		tv_edit.setText(String.valueOf(number));
	}

	@Override
	public void onClick(View v) {
		String text_et_edit = tv_edit.getText().toString().trim();
		int number = 0;
		// Empty text counts as 0, so minus does nothing and plus sets 1.
		if (!TextUtils.isEmpty(text_et_edit)) {
			number = Integer.parseInt(text_et_edit);
		}
		if (v == tv_edit_subtract && tv_edit_subtract.isEnabled()) {// 减号点击逻辑
			if (number > 0) {
				int result = number - 1;
				// Stepping down from 1 would give 0, so the text stays 1 and only onExceedMin
				// fires.
				if (result <= 0) {
					if (mOnNumberChangeListener != null) {
						mOnNumberChangeListener.onExceedMin();
					}
				} else {
					number = result;
					tv_edit.setText(String.valueOf(number));
					if (mOnNumberChangeListener != null)
						mOnNumberChangeListener.onNumberChanged(number);
				}
			}
		} else if (v == tv_edit_added && tv_edit_added.isEnabled()) {// 加号点击逻辑
			// A negative value set through setText is left unchanged by plus.
			if (number >= 0) {
				// With max 5 and number 5, 6 > 5, so onExceedQuota(5) fires and the text stays 5;
				// with max -1 the check is skipped.
				if (max != -1 && number + 1 > max) {
					if (mOnNumberChangeListener != null) {
						mOnNumberChangeListener.onExceedQuota(number);
					}
				} else {
					number = number + 1;
					tv_edit.setText(String.valueOf(number));
					if (mOnNumberChangeListener != null)
						mOnNumberChangeListener.onNumberChanged(number);
				}
			}
		}
	}

	/**
	 * Called only from onClick: onExceedQuota gets the unchanged number, onExceedMin fires when
	 * minus would reach 0, and onNumberChanged gets the new value after the label is updated.
	 */
	public interface OnNumberChangeListener {
		void onExceedQuota(int number);

		void onExceedMin();

		void onNumberChanged(int number);

	}

	public void setOnNumberChangeListener(OnNumberChangeListener l) {
		this.mOnNumberChangeListener = l;
	}

}
