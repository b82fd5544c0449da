/*
 * Holds a login result (token, user info, nickname update date, and a count that starts at -1) and
 * stores it as JSON in LocalPreferences. saveUser writes the whole model and the user's tele
 * value. getUser reads the JSON back, or returns null when nothing is stored. clearUser writes
 * null over the stored JSON.
 */
package com.talrivex.magnifier.model.gson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.model.newmodel.TokenInfo;
import com.talrivex.magnifier.model.newmodel.UserInfo;

import unnamed.LocalPreferences;

public class LoginModel {

    private String nickUpdateDate;
    public int count = -1;
    private TokenInfo tokenInfo;

    private UserInfo userInfo;

    public void setNickUpdateDate(String nickUpdateDate) {
        this.nickUpdateDate = nickUpdateDate;
    }

    public String getNickUpdateDate() {
        return nickUpdateDate;
    }


    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static void saveUser(LoginModel loginModel){
        String userJson= new Gson().toJson(loginModel);
        LocalPreferences.getInstance().putUserJson(userJson);
        // userInfo must be non-null here, otherwise the call throws after the JSON has already
        // been saved.
        LocalPreferences.getInstance().putTele(loginModel.getUserInfo().getTele());
    }

    public static LoginModel getUser(){
        LoginModel loginModel=null;
        String loginString= LocalPreferences.getInstance().getUserJson();
        // A null or empty stored string skips parsing, so the caller gets null and must handle it.
        if(!TextUtils.isEmpty(loginString)){
            loginModel= new Gson().fromJson(loginString,LoginModel.class);
        }
        return loginModel;
    }

    public static void clearUser(){
        LocalPreferences.getInstance().putUserJson(null);
    }
}
