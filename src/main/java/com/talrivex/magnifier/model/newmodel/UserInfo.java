/*
 * Holds one user's profile text and yes/no account flags, read through getters. Only the nickname,
 * signature and headPic can be changed once the object is filled; every other field has no setter.
 */
package com.talrivex.magnifier.model.newmodel;

public class UserInfo {

    private String userId;
    private String tele;
    private String nickName;
    private String signature;
    private String headPic;
    private boolean staff;
    private boolean staffVip;
    private boolean accountOpened;
    private boolean rightFundEnabled;

    public String getUserId() {
        return userId;
    }

    public String getTele() {
        return tele;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSignature() {
        return signature;
    }

    public String getHeadPic() {
        return headPic;
    }

    public boolean isRightFundEnabled() {
        return rightFundEnabled;
    }

    public boolean isStaff() {
        return staff;
    }

    public boolean isStaffVip() {
        return staffVip;
    }

    public boolean isAccountOpened() {
        return accountOpened;
    }

    /**
     * Each of these three setters changes only its own field; the id, tele and all four flags stay
     * as they were.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }
}
