/*
 * Turns one JSON object of the base-info replies into five fields that have getters but no
 * setters, so nothing changes them after fromJson.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * The user's base info as the server holds it after reading or editing it
 * (userinfo#getbaseinfo, userinfo#updatebaseinfo).
 */
public class NickInfoResult extends BaseBean {

    private String userId;
    private String nickname;
    private String icon;
    private int gender;//0 男
    private String sign;

    public NickInfoResult() {
    }

    /**
     * A missing "gender" gives 0, the same value the field comment assigns to male, so absence
     * cannot be told apart from it; missing text keys give "".
     */
    @Override
    protected void fromJson(JSONObject json) {
        userId = json.optString("uid");
        nickname = json.optString("nickname");
        icon = json.optString("icon");
        gender = json.optInt("gender");
        sign = json.optString("usersig");
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Same value as getNickname: both return nickname.
     */
    public String getNickName() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public int getGender() {
        return gender;
    }

    public String getSign() {
        return sign;
    }
}
