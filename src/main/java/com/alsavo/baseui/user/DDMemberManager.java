package com.alsavo.baseui.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsavo.base.context.DDApplication;
import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.v2.bean.DDMemberBean;

/**
 * The signed-in member, kept in SharedPreferences as JSON. It is read once per application and
 * then handed back as the same instance until it is saved again.
 */
public class DDMemberManager {

    static final String PREFS = "dd_user";
    private static final String KEY_MEMBER = "member";

    private static Context sLoadedBy;
    private static DDMemberBean sMember;

    public static boolean isLogin() {
        return getMember() != null;
    }

    /** The signed-in member, or null when signed out. */
    public static synchronized DDMemberBean getMember() {
        Context app = DDApplication.getAppContext();
        // Reloads from preferences whenever the application context differs from the one that
        // loaded the cache, so a new application instance never gets the previous one's member.
        if (sLoadedBy != app) {
            sLoadedBy = app;
            sMember = DDJsonUtils.parseBean(prefs().getString(KEY_MEMBER, null), DDMemberBean.class);
        }
        return sMember;
    }

    public static String getMemberId() {
        DDMemberBean member = getMember();
        return member == null ? null : member.getId();
    }

    public static synchronized void saveMember(DDMemberBean member) {
        prefs().edit().putString(KEY_MEMBER, DDJsonUtils.toJson(member)).apply();
        // Marks the cache as loaded by this application, so the next getMember returns this same
        // instance without reading preferences back.
        sLoadedBy = DDApplication.getAppContext();
        sMember = member;
    }

    static SharedPreferences prefs() {
        return DDApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
