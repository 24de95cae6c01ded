/*
 * Shows a list of slides as pages of a ViewPager, builds the title and index-mark views over it,
 * and advances pages on a timer. inflate creates the child views from the current settings;
 * setImages copies the slides, rebuilds the marks and a new adapter, and starts the timer. Page
 * changes recolor the marks and update the title through showIndex. The timer runs only while the
 * view is attached to a window and has more than one slide; it pauses while a touch is down and
 * resumes on release. onMeasure keeps the ratio given to setSize.
 */
package com.alsavo.baseui.slide;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.base.image.DDImageLoader;
import com.alsavo.baseui.utils.DDScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An image slider: a ViewPager of images with a row of index marks and an optional title, switching
 * by itself every {@link #setAutoSwitchTime(int)} ms. Set it up, call {@link #inflate()}, then
 * {@link #setImages(List)}.
 */
public class SlideImagesWidget extends FrameLayout {

    public interface OnItemClickListener {
        void onClick(SlideImageBean imageBean, int position);
    }

    /**
     * Ratio source for onMeasure; if either value is zero, measuring is left to FrameLayout.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Read only by inflate, like the index gravity, so set it before inflate.
     */
    private boolean mTitleVisible = true;
    private int mIndexNorColor = Color.LTGRAY;
    private int mIndexSelColor = Color.WHITE;
    private boolean mIndexGravityCenter;
    /**
     * Text of each index mark; read when setImages builds the marks.
     */
    private String mIndexContent = "●";
    private int mAutoSwitchTime;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;

    private ViewPager mPager;
    private TextView mTitle;
    private LinearLayout mIndexLayout;
    private final List<SlideImageBean> mImages = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * Wraps forward: with three slides, page 2 goes to (2 + 1) % 3 = 0. It then reschedules itself
     * through startSwitch, which ends the loop once its conditions fail.
     */
    private final Runnable mSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (mPager != null && mImages.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
            }
            startSwitch();
        }
    };

    public SlideImagesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    public void setTitleVisiable(boolean visible) {
        mTitleVisible = visible;
    }

    public void setIndexNorBg(String color) {
        // Color.parseColor throws IllegalArgumentException on an unknown color text; the new color
        // shows at the next showIndex.
        mIndexNorColor = Color.parseColor(color);
    }

    public void setIndexSelBg(String color) {
        mIndexSelColor = Color.parseColor(color);
    }

    public void setIndexGravityCenter(boolean center) {
        mIndexGravityCenter = center;
    }

    public void setIndexContent(String content) {
        mIndexContent = content;
    }

    /** Switches to the next image every {@code ms} milliseconds; 0 turns switching off. */
    public void setAutoSwitchTime(int ms) {
        mAutoSwitchTime = ms;
    }

    /** "scale_to_fit" shows the whole image; otherwise the image fills the slide, cropped. */
    public void setImageScaleModel(String model) {
        // Read when a page is created, so pages already built keep the old scale.
        mScaleType = "scale_to_fit".equals(model) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Builds the pager, the title and the index row with the settings made so far. */
    public void inflate() {
        // Drops any earlier pager, title and marks, so calling inflate again starts over with the
        // current settings.
        removeAllViews();
        mPager = new ViewPager(getContext());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int padding = DDScreenUtils.dpToPx(8);
        mTitle = new TextView(getContext());
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setPadding(padding, padding, padding, padding);
        mTitle.setVisibility(mTitleVisible ? View.VISIBLE : View.GONE);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        mIndexLayout = new LinearLayout(getContext());
        mIndexLayout.setPadding(padding, padding, padding, padding);
        addView(mIndexLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | (mIndexGravityCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT)));
        // Keeps the marks and the title in step with the page that the user or the timer selects.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
    }

    public void setImages(List<SlideImageBean> images) {
        if (mPager == null) {
            // Builds the views on first use, so setImages works without an explicit inflate.
            inflate();
        }
        mImages.clear();
        if (images != null) {
            // Copies the list, so later changes to the caller's list do not reach the pager.
            mImages.addAll(images);
        }
        mIndexLayout.removeAllViews();
        // A single slide, or none, gets no marks.
        for (int i = 0; mImages.size() > 1 && i < mImages.size(); i++) {
            TextView index = new TextView(getContext());
            index.setText(mIndexContent);
            index.setPadding(DDScreenUtils.dpToPx(3), 0, DDScreenUtils.dpToPx(3), 0);
            mIndexLayout.addView(index);
        }
        // A fresh adapter rebuilds every page from the new list.
        mPager.setAdapter(new SlideAdapter());
        // Marks the first slide and shows its title.
        showIndex(0);
        startSwitch();
    }

    private void showIndex(int position) {
        for (int i = 0; i < mIndexLayout.getChildCount(); i++) {
            ((TextView) mIndexLayout.getChildAt(i)).setTextColor(i == position ? mIndexSelColor : mIndexNorColor);
        }
        // With no slides there is no title to show, and the old title stays.
        if (position < mImages.size()) {
            mTitle.setText(mImages.get(position).title);
        }
    }

    private void startSwitch() {
        // Removing first keeps at most one pending switch, however often this runs.
        removeCallbacks(mSwitchTask);
        // getWindowToken is null while detached, so nothing is posted then; onAttachedToWindow
        // starts the timer later.
        if (mAutoSwitchTime > 0 && mImages.size() > 1 && getWindowToken() != null) {
            postDelayed(mSwitchTask, mAutoSwitchTime);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            // Keeps the width:height ratio given to setSize at the width the parent offers.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mWidth : MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // For example, setSize(750, 300) and a parent width of 360 give a height of 360 * 300
            // / 750 = 144; the long product avoids int overflow.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((long) width * mHeight / mWidth), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No switching while the user holds the slider.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mSwitchTask);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startSwitch();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startSwitch();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so it does not keep running for a detached view.
        removeCallbacks(mSwitchTask);
        super.onDetachedFromWindow();
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its ImageView itself, because instantiateItem returns the view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final SlideImageBean bean = mImages.get(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(mScaleType);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // Reports the slide and position captured when this page was built.
                        mListener.onClick(bean, position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Loads the image after the view is added, into a fresh ImageView for each page.
            DDImageLoader.loadImage(getContext(), bean.imageUrl, image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
