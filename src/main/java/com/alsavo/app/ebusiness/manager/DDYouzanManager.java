/*
 * Keeps the Youzan SDK user in step with the app's logged-in member. asyncRegisterUser converts
 * the member with parseUserInfo and registers it through YouzanSDK. On success it records the
 * member as currentMember and notifies every callback that asked while that registration was
 * running; getState and userLogout read and clear that record. The callback list and the
 * isAsyncRegister flag are changed only inside synchronized methods, which lets late callers join
 * a running registration.
 */
package com.alsavo.app.ebusiness.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.v2.bean.DDMemberBean;
import com.alsavo.commons.v3.exception.DDException;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.http.engine.OnRegister;
import com.youzan.sdk.http.engine.QueryError;

import java.util.ArrayList;
import java.util.List;

public class DDYouzanManager {
    private static DDYouzanManager INSTANCE;
    private DDMemberBean currentMember;
    public enum USER_STATE {
        USER_LOGIN, //已经登录
        USER_LOGOUT, //已经登出
        NONE //没有用户
    }

    /**
     * Callers waiting on the running registration; null callbacks are stored but skipped when
     * notified.
     */
    private List<OnRegisterUserCallback> registerUserCallbacks = new ArrayList<>();
    private boolean isAsyncRegister = false;

    private DDYouzanManager() {

    }

    public static DDYouzanManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new DDYouzanManager();
        }
        return INSTANCE;
    }

    /**
     * Compares the registered member with the app login state: USER_LOGIN while logged in,
     * USER_LOGOUT when a registered member has logged out, else NONE.
     */
    public USER_STATE getState() {
        if(currentMember == null){
            if(DDMemberManager.isLogin()){
                return USER_STATE.USER_LOGIN;
            }
        }else{
            if(DDMemberManager.isLogin()){
                return USER_STATE.USER_LOGIN;
            }
            return USER_STATE.USER_LOGOUT;
        }
        return USER_STATE.NONE;
    }

    /**
     * 有赞注册登录用户
     * @param context
     */
    public synchronized boolean asyncRegisterUser(Context context, OnRegisterUserCallback callback) {
        // A second caller during a registration gets onProgress and true without starting another
        // SDK call.
        if(isAsyncRegister){
            //正在注册
            registerUserCallbacks.add(callback);
            if(callback != null) callback.onProgress();
            return true;
        }
        if(!DDMemberManager.isLogin()) {
            //没有登录的用户
            if(currentMember != null){
                userLogout(context);
            }
            return false;
        }
        final DDMemberBean memberBean = DDMemberManager.getMember();
        if(memberBean == null) {
            return false;
        }
        if(currentMember != null && TextUtils.equals(currentMember.getId(), memberBean.getId())){
            //和已经注册的用户相同
            return false;
        }
        // A different member id goes on to a fresh registration without logging the previous one
        // out first.
        YouzanUser user = parseUserInfo(memberBean);
        if(user == null) {
            return false;
        }

        // Set before the SDK call so callers arriving meanwhile take the joining branch above.
        isAsyncRegister = true;
        registerUserCallbacks.add(callback);
        if(callback != null){
            callback.onProgress();
        }
        YouzanSDK.asyncRegisterUser(user, new OnRegister() {

            @Override
            public void onFailed(QueryError queryError) {
                // currentMember stays as it was; each waiting callback gets the SDK error message
                // wrapped in a DDException.
                for (OnRegisterUserCallback callback : takeRegisterCallbacks()) {
                    if(callback != null){
                        callback.onFailed(new DDException(queryError.getMsg()));
                    }
                }
            }

            @Override
            public void onSuccess() {
                // Recorded before notifying, so a callback that calls asyncRegisterUser again for
                // the same member gets false.
                currentMember = memberBean;
                for (OnRegisterUserCallback callback : takeRegisterCallbacks()) {
                    if(callback != null){
                        callback.onSuccess();
                    }
                }
            }
        });
        // true means a registration is running with the callback queued; false means it was never
        // queued.
        return true;
    }

    /**
     * Ends the registration in flight and hands over its waiting callbacks. They are told from
     * this copy, so one that registers again joins a new list instead of the one being read.
     */
    private synchronized List<OnRegisterUserCallback> takeRegisterCallbacks() {
        List<OnRegisterUserCallback> callbacks = new ArrayList<>(registerUserCallbacks);
        registerUserCallbacks.clear();
        isAsyncRegister = false;
        return callbacks;
    }

    public void userLogout(Context context) {
        // Clearing the record makes getState return NONE while the app is logged out.
        currentMember = null;
        YouzanSDK.userLogout(context);
    }

    /**
     * 将会员信息转换为有赞用户
     *
     * @param member
     */
    public static YouzanUser parseUserInfo(DDMemberBean member) {
        if (member == null) {
            return null;
        }

        YouzanUser youzanUser = new YouzanUser();

        youzanUser.setUserId(member.getId());
        youzanUser.setAvatar(member.getAvatar());
        // Female maps to gender 0; any other gender value maps to 1.
        if (TextUtils.equals(member.getGender(), DDMemberBean.GENDER.FEMALE.getGender())) {
            youzanUser.setGender(0);
        } else {
            youzanUser.setGender(1);
        }
        youzanUser.setNickName(member.getShowName());
        youzanUser.setTelephone(member.getMobile());
        youzanUser.setUserName(member.getUsername());
        return youzanUser;

    }

    /**
     * 有赞用户注册后调用
     */
    public interface OnRegisterUserCallback{
        /**
         * 进入注册流程
         */
        void onProgress();

        /**
         * 入驻成功
         */
        void onSuccess();

        /**
         * 入驻失败
         */
        void onFailed(DDException ddException);
    }
}
