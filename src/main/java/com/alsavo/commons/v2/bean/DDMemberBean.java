/*
 * Holds one member's fields as public data and picks a display name and an avatar URL from them. A
 * missing avatar gives an empty URL rather than null.
 */
package com.alsavo.commons.v2.bean;

import android.text.TextUtils;

import com.alsavo.commons.bean.DDImage;

/**
 * A member: {"id": "..", "username": "..", "nick_name": "..", "mobile": "..", "gender": "female",
 * "avatar": {<image>}}.
 */
public class DDMemberBean extends DDBaseBean {
    private static final long serialVersionUID = 1L;

    public String id;
    public String username;
    public String nick_name;
    public String mobile;
    public String gender;
    public DDImage avatar;

    /**
     * Pairs each constant with the text used in the gender field; FEMALE, with "female", is the
     * only constant.
     */
    public enum GENDER {
        FEMALE("female");

        private final String gender;

        GENDER(String gender) {
            this.gender = gender;
        }

        public String getGender() {
            return gender;
        }
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns an empty string, not null, when avatar is null, so callers can use the result
     * without a null check.
     */
    public String getAvatar() {
        return avatar == null ? "" : avatar.getImageUrl();
    }

    public String getAvatar(int width, int height) {
        return avatar == null ? "" : avatar.getImageUrl(width);
    }

    /**
     * The nick name, else the user name, else the mobile number.
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so nick_name "" with username "u1" yields
        // "u1". When both are empty, the result is mobile itself, which may be null.
        if (!TextUtils.isEmpty(nick_name)) {
            return nick_name;
        }
        if (!TextUtils.isEmpty(username)) {
            return username;
        }
        return mobile;
    }
}
