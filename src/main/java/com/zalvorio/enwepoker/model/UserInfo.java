/*
 * Builds the logged-in user from JSON through BaseBean's fromJson, and keeps a pinyin spelling and
 * a one-letter index beside the nickname. Several getters return the same field under other names:
 * uid, nickname or icon. setNickname is the only place that sets pinyin and initial, so fromJson
 * sends the nickname through it rather than assigning the field directly.
 */
package com.zalvorio.enwepoker.model;

import android.text.TextUtils;

import com.zalvorio.enwepoker.utils.PinyinUtils;

import org.json.JSONObject;

/**
 * The logged-in user, from the "baseinfo" of the login reply. Pinyin and initial follow the
 * nickname, as in Friend.
 */
public class UserInfo extends BaseBean {

    /**
     * 用户ID
     */
    private int uid;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户头像
     */
    private String icon;

    /**
     * 用户性别
     */
    private int gender;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 拼音
     */
    private String pinyin;

    /**
     * 首字母
     */
    private String initial;

    public UserInfo() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        uid = json.optInt("uid");
        icon = json.optString("icon");
        gender = json.optInt("gender");
        phone = json.optString("phone");
        // Goes through setNickname so pinyin and initial stay in step; a missing key gives
        // optString's empty string, and so the initial "#".
        setNickname(json.optString("nickname"));
    }

    public int getUid() {
        return uid;
    }

    public int getUserId() {
        return uid;
    }

    public int getNote() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return nickname;
    }

    /**
     * Recomputes pinyin and initial from the nickname: "" and "#" for an empty one.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
        // The pinyin is upper-cased so that the [A-Z] test below also accepts letters that came
        // out in lower case.
        pinyin = TextUtils.isEmpty(nickname) ? "" : PinyinUtils.toPinyin(nickname).toUpperCase();
        // trim drops leading spaces before the first character is taken; an all-space pinyin gives
        // "" and so "#".
        String init = pinyin.trim().length() > 0 ? pinyin.trim().substring(0, 1) : "";
        // For example, a pinyin starting with "Z" keeps "Z", while one starting with "7" or "_"
        // gives "#".
        initial = init.matches("[A-Z]") ? init : "#";
    }

    public String getIcon() {
        return icon;
    }

    public String getHead() {
        return icon;
    }

    public String getHeadUrl() {
        return icon;
    }

    public String getHeadImage() {
        return icon;
    }

    public String getAvatar() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getInitial() {
        return initial;
    }
}
