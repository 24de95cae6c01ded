/*
 * Builds one vertical table row from a DDUserCenterModel.TableBean. The row stacks an optional
 * coloured header line, a RelativeLayout content area and an optional footer line. The caller
 * constructs the view and then calls init, which stores the bean and builds every child from it.
 * The content area holds up to four optional parts: a title image and title on the left, and a
 * brief image and brief on the right, each skipped when its string is empty. Tapping the content
 * area opens the bean's URI, with the member id added when a member is logged in.
 */
package com.alsavo.app.usercenter.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.app.usercenter.model.DDUserCenterModel;
import com.alsavo.base.log.DDLog;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.dduri.DDUriController;
import com.alsavo.dduri.util.DDUriBuilder;

import java.util.HashMap;

public class DDTableItemView extends LinearLayout {

    /**
     * Fixed ids for the two image views, so the title and brief text views can be positioned
     * against them with RIGHT_OF and LEFT_OF rules.
     */
    @IdRes
    private static final int TITLE_IMAGE_RES_ID = 2016111414;
    @IdRes
    private static final int BRIEF_IMAGE_RES_ID = 2016111415;

    /**
     * Assigned only in init, and read by every add method, so those methods work only after init
     * has stored a bean.
     */
    private DDUserCenterModel.TableBean mTableBean;

    public DDTableItemView(Context context) {
        super(context);
    }

    public DDTableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Vertical orientation makes the add order the top-to-bottom order: header, content, footer.
     * Each call appends another full set of children rather than replacing the existing ones.
     */
    public void init(@NonNull DDUserCenterModel.TableBean tableBean) {
        mTableBean = tableBean;
        setOrientation(VERTICAL);
        addHeaderLine();
        addContentView();
        addFooterLine();
    }

    private void addHeaderLine() {
        float headerSpaceHeight = mTableBean.getHeaderViewHeight();
        // A height of exactly 0 skips the line, and its colour is then never parsed. Any other
        // value, such as 1, adds a full-width line whose height is getAdapterSize(1).
        if (headerSpaceHeight != 0) {
            View headerLine = new View(getContext());
            headerLine.setBackgroundColor(Color.parseColor(mTableBean.getHeaderViewColor()));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getAdapterSize(headerSpaceHeight));
            headerLine.setLayoutParams(lp);

            addView(headerLine);
        }
    }

    private void addContentView() {
        RelativeLayout contentRoot = new RelativeLayout(getContext());
        contentRoot.setPadding(getAdapterSize(mTableBean.getPaddingLeft()), getAdapterSize(mTableBean.getPaddingTop()),
                getAdapterSize(mTableBean.getPaddingRight()), getAdapterSize(mTableBean.getPaddingBottom()));
        // With a pressed colour the background switches between two colours on touch. Without one
        // it is the normal colour alone, so the normal colour is parsed in both branches.
        if(!TextUtils.isEmpty(mTableBean.getContentPressedBgColor())) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            ColorDrawable normal = new ColorDrawable(Color.parseColor(mTableBean.getContentNormalBgColor()));
            ColorDrawable pressed = new ColorDrawable(Color.parseColor(mTableBean.getContentPressedBgColor()));
            // The negated attribute matches every state that is not pressed, so the normal colour
            // covers the idle state.
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},normal);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},pressed);
            contentRoot.setBackground(stateListDrawable);
        }else {
            contentRoot.setBackgroundColor(Color.parseColor(mTableBean.getContentNormalBgColor()));
        }
        addTitleImage(contentRoot);
        addTitle(contentRoot);
        addBriefImage(contentRoot);
        addBrief(contentRoot);

        addView(contentRoot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the content area is clickable; the header and footer lines are not.
        contentRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameters are built at click time, so the login state when the row is
                // tapped decides whether member_id is sent, not the state at init.
                HashMap<String,String> params = new HashMap<String, String>();
                if(DDMemberManager.isLogin()){
                    String memberId = DDMemberManager.getMemberId();
                    params.put("member_id",memberId);
                }
                String uri = DDUriBuilder.builder(mTableBean.getUri(),params);
                DDUriController.openUri(getContext(),uri);
            }
        });
    }

    private void addFooterLine() {
        float footerSpaceHeight = mTableBean.getFooterViewHeight();
        if (footerSpaceHeight != 0) {
            View footerLine = new View(getContext());
            footerLine.setBackgroundColor(Color.parseColor(mTableBean.getFooterViewColor()));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getAdapterSize(footerSpaceHeight));
            footerLine.setLayoutParams(lp);

            addView(footerLine);
        }
    }

    private void addTitleImage(ViewGroup root) {
        String titleImage = mTableBean.getTitleImage();
        // An empty image name skips the whole image view, including its id.
        if (!TextUtils.isEmpty(titleImage)) {
            ImageView imageView = new ImageView(getContext());
            imageView.setId(TITLE_IMAGE_RES_ID);
            // The width value is passed for both dimensions, giving a square image.
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(getAdapterSize(mTableBean.getTitleImageWidth()), getAdapterSize(mTableBean.getTitleImageWidth()));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(lp);

            // If the drawable cannot be resolved, only a warning is logged. The view is still
            // added at its full size, which leaves blank space.
            try {
                int titleImageId = DDUIApplication.getDrawableResId(mTableBean.getTitleImage());
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), titleImageId));
            } catch (Exception e) {
                DDLog.w("TableBean title image not found");
            }

            root.addView(imageView);
        }
    }

    private void addTitle(ViewGroup root) {
        String title = mTableBean.getTitle();
        if (!TextUtils.isEmpty(title)) {
            TextView textView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The title sits to the right of the title image, pushed further right by the title
            // gap as its left margin.
            lp.addRule(RelativeLayout.RIGHT_OF, TITLE_IMAGE_RES_ID);
            lp.leftMargin = getAdapterSize(mTableBean.getTitleGap());
            textView.setLayoutParams(lp);

            textView.setText(title);
            // The single-argument setTextSize treats the bean value as scaled pixels (sp), not dp.
            textView.setTextSize(mTableBean.getTitleSize());
            textView.setTextColor(Color.parseColor(mTableBean.getTitleColor()));

            root.addView(textView);
        }
    }

    private void addBriefImage(ViewGroup root) {
        String briefImage = mTableBean.getBriefImage();
        if (!TextUtils.isEmpty(briefImage)) {
            ImageView imageView = new ImageView(getContext());
            imageView.setId(BRIEF_IMAGE_RES_ID);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getAdapterSize(mTableBean.getBriefImageWidth()), getAdapterSize(mTableBean.getBriefImageHeight()));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The brief image is pinned to the right edge and centred vertically.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(lp);

            try {
                int briefImageId = DDUIApplication.getDrawableResId(mTableBean.getBriefImage());
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), briefImageId));
            } catch (Exception e) {
                DDLog.w("====== AlsaVo =======", "TableBean Brief image >>>", briefImage, "<<<<not found");
            }

            root.addView(imageView);
        }
    }

    private void addBrief(ViewGroup root) {
        String brief = mTableBean.getBrief();
        if (!TextUtils.isEmpty(brief)) {
            TextView textView = new TextView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.LEFT_OF, BRIEF_IMAGE_RES_ID);
            // With no brief image, the brief aligns to the right edge itself. Otherwise it sits
            // left of the image, with the brief gap as the space between them.
            if (TextUtils.isEmpty(mTableBean.getBriefImage())) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            lp.rightMargin = getAdapterSize(mTableBean.getBriefGap());
            textView.setLayoutParams(lp);

            textView.setText(brief);
            textView.setTextSize(mTableBean.getBriefSize());
            textView.setTextColor(Color.parseColor(mTableBean.getBriefColor()));

            root.addView(textView);
        }
    }

    /**
     * Every dimension in the bean is treated as dp and converted to pixels here. Text sizes are
     * the exception and do not pass through this method.
     */
    private int getAdapterSize(float size) {
        return DDScreenUtils.dpToPx(size);
    }

}
