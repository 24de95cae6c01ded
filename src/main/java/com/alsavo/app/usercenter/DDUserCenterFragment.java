/*
 * Builds a user center screen from the raw JSON resource "user_center". A header, an order row, a
 * horizontal menu, table rows and a footer are stacked in a vertical LinearLayout inside a
 * TopZoomScrollView, with the header as the zoom target. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. Each onResume and each ACTION_USER_INFO broadcast
 * refresh the avatar and name from DDMemberManager. Tapping the avatar opens login when nobody is
 * signed in, and otherwise opens the user's page when seekhelp is enabled.
 */
package com.alsavo.app.usercenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.app.usercenter.model.DDUserCenterModel;
import com.alsavo.app.usercenter.widget.DDTableItemView;
import com.alsavo.base.DDBuildConfig;
import com.alsavo.base.image.CropCircleTransformation;
import com.alsavo.base.image.DDImageConfig;
import com.alsavo.base.image.DDImageLoader;
import com.alsavo.base.log.DDLog;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.base.utils.DDStreamUtil;
import com.alsavo.baseui.base.DDBaseModuleFragment;
import com.alsavo.baseui.context.DDUIApplication;
import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.baseui.utils.DDScreenUtils;
import com.alsavo.baseui.utils.DDTextUtils;
import com.alsavo.baseui.widget.DDButton;
import com.alsavo.baseui.widget.TopZoomScrollView;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.config.DDNavButtonCmp;
import com.alsavo.commons.constants.DDConstants;
import com.alsavo.commons.control.DDController;
import com.alsavo.commons.v2.bean.DDMemberBean;

import java.util.List;

public class DDUserCenterFragment extends DDBaseModuleFragment {
    private static final String TAG = "DDUserCenterFragment";
    private static final boolean DEBUG = DDBuildConfig.DEBUG;

    /**
     * Stores the flag under "isByModuleProtocolOpen" in the arguments, so it is kept when the
     * fragment is recreated.
     */
    public static DDUserCenterFragment newInstance(
            boolean isByModuleProtocolOpen /* 是否是模块协议打开 */
    ) {
        Bundle args = new Bundle();
        args.putBoolean("isByModuleProtocolOpen", isByModuleProtocolOpen);
        DDUserCenterFragment fragment = new DDUserCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    private LinearLayout mRootView;
    private TopZoomScrollView mTopZoomScrollView;
    private DDUserCenterModel mUserCenterModel;
    /**
     * Both header views are created only in createHeaderView and stay null when the config or
     * header is missing.
     */
    private ImageView mImgUserAvatar;
    private TextView mTxtUserName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so a broadcast can arrive before the header
        // is built; updateUserInfo guards against that.
        mActivity.registerReceiver(mUserInfoReceiver, new IntentFilter(DDConstants.ACTION_USER_INFO));
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        enabledActionBar(false);
        mTopZoomScrollView = new TopZoomScrollView(getContext());
        mTopZoomScrollView.setBackgroundColor(Color.WHITE);
        // 非模块协议打开时，底部留出模块配置的间距
        if (!isByModuleProtocolOpen && module != null) {
            mTopZoomScrollView.setPadding(0, 0, 0, DDScreenUtils.dpToPx(module.uiPaddingBottom));
        }
        mRootView = new LinearLayout(getContext());
        mRootView.setOrientation(LinearLayout.VERTICAL);
        // The scroll view's single child is mRootView, and every section is appended to it.
        mTopZoomScrollView.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 创建控件
        createViewFromConfig();
        return mTopZoomScrollView;
    }


    /**
     * 根据配置文件中的模块创建布局控件
     */
    private void createViewFromConfig() {
        // get user_center module uiModel
        mUserCenterModel = getConfigModel();
        // Without a config model no header is built, so the avatar and name fields stay null and
        // updateUserInfo has nothing to fill.
        if (mUserCenterModel == null) {
            return;
        }
        // 添加模块
        addHeaderView();
        // The call order fixes the on-screen order: header, order row, horizontal menu, table
        // rows, then footer.
        addOrderView();
        addHorizMenuView();
        addTableView();
        addFooterLogo();
    }


    /**
     * 创建头部区域
     */
    private void addHeaderView() {
        DDUserCenterModel.HeaderBean headerBean = mUserCenterModel.getHeader();
        if (headerBean != null) {
            View headerView = createHeaderView(headerBean);
            // The header becomes the view the scroll view zooms, so only a built header gets that
            // behaviour.
            mTopZoomScrollView.setTargetView(headerView);
            mRootView.addView(headerView);
        } else {
            DDLog.w(TAG, "headerBean==null");
        }
    }

    /**
     * 创建我的订单区域
     */
    private void addOrderView() {
        DDUserCenterModel.TableBean myOrderBean = mUserCenterModel.getMyOrder();
        if (myOrderBean != null) {
            mRootView.addView(createMyOrderView(myOrderBean));
        } else {
            DDLog.w(TAG, "myOrderBean==null");
        }
    }

    /**
     * 快捷菜单区域（横向）
     */
    private void addHorizMenuView() {
        DDUserCenterModel.HorizMenuBean horizMenu = mUserCenterModel.getHorizMenu();
        if (horizMenu == null) {
            DDLog.w(TAG, "horizMenu == null");
            return;
        }
        mRootView.addView(createHorizMenuView(horizMenu));
    }

    /**
     * 内容菜单区域(纵向)
     */
    private void addTableView() {
        List<DDUserCenterModel.TableBean> table = mUserCenterModel.getTable();
        // A null or empty table adds no rows, and building continues with the footer.
        if (table == null || table.isEmpty()) {
            DDLog.w(TAG, "table == null");
            return;
        }
        // 有几个条目就创建几个菜单项
        for (DDUserCenterModel.TableBean tableBean : table) {
            // 看自己平台是否开启客服
            if (tableBean.getUri() != null
                    && tableBean.getUri().startsWith("alsavo://services/conversation")
                    && !DDConfig.appConfig.extras.isShowCustomerService()) {
                // Customer-service conversation rows are dropped entirely when the app config
                // disables customer service, so later rows move up.
                continue;
            }
            DDTableItemView tableItemView = createDDTableItemView(tableBean);
            mRootView.addView(tableItemView);
        }
    }

    @NonNull
    private DDTableItemView createDDTableItemView(DDUserCenterModel.TableBean tableBean) {
        DDTableItemView tableItemView = new DDTableItemView(getContext());
        // init receives the row's configuration before full-width layout params are set.
        tableItemView.init(tableBean);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableItemView.setLayoutParams(lp);
        return tableItemView;
    }

    /**
     * 创建底部区域
     */
    private void addFooterLogo() {
        LinearLayout footerRoot = new LinearLayout(getContext());
        footerRoot.setOrientation(LinearLayout.VERTICAL);
        // The footer gets 15 dp of vertical padding on a light grey background, with the logo
        // image above the logo text.
        footerRoot.setPadding(0, getAdapterSize(15), 0, getAdapterSize(15));
        LinearLayout.LayoutParams footerRootLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerRoot.setBackgroundColor(Color.parseColor("#f4f4f4"));
        footerRoot.setLayoutParams(footerRootLp);
        // 1.logo
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.dd_user_center_alsavo_yz_logo);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgLp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(imgLp);
        footerRoot.addView(imageView);
        // 2.依托LOGO
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtLp.gravity = Gravity.CENTER_HORIZONTAL;
        txtLp.topMargin = getAdapterSize(10);
        textView.setLayoutParams(txtLp);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#acacac"));
        textView.setText(R.string.logo);
        footerRoot.addView(textView);
        mRootView.addView(footerRoot);
    }

    /**
     * 获取配置数据模型
     */
    private DDUserCenterModel getConfigModel() {
        // getIdentifier returns 0 when no "user_center" raw resource exists, and openRawResource
        // then throws Resources.NotFoundException.
        int id = mContext.getResources().getIdentifier("user_center", "raw", mContext.getPackageName());
        // The stream is read to a String, converted to bytes and decoded again with the platform
        // default charset.
        String json = new String(DDStreamUtil.readStream(getResources().openRawResource(id)).getBytes());
        // A null parse result makes createViewFromConfig stop, leaving an empty page.
        return DDJsonUtils.parseBean(json, DDUserCenterModel.class);
    }

    private static final int RIGHT_BUTTON_ID = 20161114;
    /**
     * This fixed id lets the name TextView be positioned BELOW the avatar inside the header
     * RelativeLayout.
     */
    @IdRes
    private static final int USER_AVATAR_ID = 20161122;

    /**
     * 创建头部区域
     */
    private View createHeaderView(
            @NonNull DDUserCenterModel.HeaderBean headerBean) {
        // The configured header height is in dp and is converted to pixels for a fixed-height
        // header.
        int height = getAdapterSize(headerBean.getHeight());
        RelativeLayout headerRoot = new RelativeLayout(getContext());
        headerRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // On KITKAT and later, the status bar height is added as top padding, so header content
        // starts below that strip while the fixed height stays the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DDScreenUtils.getStatusBarHeight(mContext);
            headerRoot.setPadding(0, statusBarHeight, 0, 0);
        }
        // set header background image
        try {
            String bgImage = headerBean.getBgImage();
            int headerImageId = DDUIApplication.getDrawableResId(bgImage);
            headerRoot.setBackground(ContextCompat.getDrawable(getContext(), headerImageId));
        } catch (Exception e) {
            DDLog.w("DDUserCenter header image not found");
        }
        // Left button
        if (headerBean.getLeftbutton() != null) {
            // The left button appears only when the fragment was opened by the module protocol,
            // even if one is configured.
            if (isByModuleProtocolOpen) {
                DDButton leftDDButton = createDDButton(headerBean.getLeftbutton());
                leftDDButton.addInto(headerRoot, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else {
            DDLog.w(TAG, "LeftButton == null");
        }
        // header center user info
        mImgUserAvatar = new ImageView(getContext());
        mImgUserAvatar.setId(USER_AVATAR_ID);
        // The avatar is a 62 dp square centered in the header.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getAdapterSize(62), getAdapterSize(62));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerRoot.addView(mImgUserAvatar, lp);
        mImgUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar doubles as the login and profile entry point.
                login();
            }
        });
        mTxtUserName = new TextView(getContext());
        mTxtUserName.setTextSize(16);
        mTxtUserName.setTextColor(Color.WHITE);
        DDTextUtils.excludeFontPadding(mTxtUserName);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp1.addRule(RelativeLayout.BELOW, USER_AVATAR_ID);
        lp1.topMargin = getAdapterSize(6);
        headerRoot.addView(mTxtUserName, lp1);
        // Right button
        if (headerBean.getRightbutton() != null) {
            DDButton rightDDButton = createDDButton(headerBean.getRightbutton());
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The right button is pinned to the header's right edge.
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightDDButton.addInto(headerRoot, lp2);
        } else {
            DDLog.w(TAG, "RightButton == null");
        }
        return headerRoot;
    }


    /**
     * 创建“我的订单”
     */
    private View createMyOrderView(@NonNull DDUserCenterModel.TableBean myOrderBean) {
        return createDDTableItemView(myOrderBean);
    }


    /**
     * 创建横向菜单栏
     *
     * @param horizMenu 横向菜单栏配置
     * @return control
     */
    private View createHorizMenuView(DDUserCenterModel.HorizMenuBean horizMenu) {
        LinearLayout horizMenuRoot = new LinearLayout(getContext());
        horizMenuRoot.setOrientation(LinearLayout.HORIZONTAL);
        horizMenuRoot.setPadding(
                getAdapterSize(horizMenu.getPaddingLeft()),
                getAdapterSize(horizMenu.getPaddingTop()),
                getAdapterSize(horizMenu.getPaddingRight()),
                getAdapterSize(horizMenu.getPaddingBottom()));
        horizMenuRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<DDNavButtonCmp> menus = horizMenu.getMenus();
        if (menus == null || menus.isEmpty()) {
            DDLog.w(TAG, "there is no menus");
            return horizMenuRoot;
        }
        for (DDNavButtonCmp menuItem : menus) {
            // Width 0 with weight 1 gives every menu button an equal share; for example, four
            // buttons each get a quarter of the width left after padding.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            createDDButton(menuItem).addInto(horizMenuRoot, lp);
        }
        return horizMenuRoot;
    }

    private DDButton createDDButton(@NonNull DDNavButtonCmp buttonConfig) {
        DDButton ddButton = new DDButton(getContext());
        ddButton.setDDNavButtonCmp(buttonConfig);
        ddButton.setGravityCenter();
        // initWidget runs after the config and gravity are set, so the widget is built from them.
        ddButton.initWidget();
        return ddButton;
    }

    /**
     * dp 换算为 px
     *
     * @param size dp
     */
    private int getAdapterSize(float size) {
        return DDScreenUtils.dpToPx(size);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows the current member after returning from login or
        // another screen.
        updateUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, and that case is ignored
        // here.
        try {
            mActivity.unregisterReceiver(mUserInfoReceiver);
        } catch (Exception e) {
            // 接收器未注册时忽略
        }
    }


    /**
     * The receiver is created with the fragment, so it already exists when onCreate registers it.
     */
    private final BroadcastReceiver mUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)&&TextUtils.equals(action, DDConstants.ACTION_USER_INFO)) {
                updateUserInfo();
            }
        }


    };

    private void updateUserInfo() {
        // A null name view means no header was built, so there is nothing to update.
        if (mTxtUserName == null) {
            return;
        }
        DDMemberBean member = DDMemberManager.getMember();
        if (member != null) {
            // An 80 by 80 avatar is requested, drawn as a circle with a 2 dp border, and the
            // default avatar is used as both placeholder and error image.
            String url = member.getAvatar(80, 80);

            DDImageLoader.loadImage(mContext, url, mImgUserAvatar,
                    new DDImageConfig(R.drawable.dd_user_youzan_avtar, R.drawable.dd_user_youzan_avtar),
                    new CropCircleTransformation(getContext(), getAdapterSize(2), Color.parseColor("#fe7e8a")));
            mTxtUserName.setText(member.getShowName());
        } else {
            // With no member, a login prompt and the default avatar replace any earlier user's
            // details.
            mTxtUserName.setText(getString(R.string.label_login_tip));
            mImgUserAvatar.setImageResource(R.drawable.dd_user_youzan_avtar);
        }
    }

    private void login() {
        DDMemberBean member = DDMemberManager.getMember();
        // 还没有登录的情况
        if (member == null) {
            DDController.goToLogin(mActivity);
        } else {
            // A signed-in member is sent to their page only when seekhelp is enabled; otherwise
            // the tap does nothing.
            if (DDConfig.isHasSeekhelp()) {
                DDController.goToMyPage(mActivity);
            }
        }
    }
}
