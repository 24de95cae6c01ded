// Stand-in for the Youzan SDK's user (not available here).
package com.youzan.sdk;

/**
 * Stand-in for the Youzan SDK's user, which this program does not have: the member's details
 * that the shop signs in with.
 */
public class YouzanUser {

    private String userId;
    private String avatar;
    private int gender;
    private String nickName;
    private String telephone;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** 0 female, 1 male. */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
