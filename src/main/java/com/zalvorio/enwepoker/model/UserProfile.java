/*
 * Holds a user's profile and play figures, parsed from JSON. The class has no setters, so fromJson
 * is the only way its values are set. It also derives an upper-cased pinyin and an A to Z or #
 * initial from the nickname, not from the remark.
 */
package com.zalvorio.enwepoker.model;

import android.text.TextUtils;

import com.zalvorio.enwepoker.utils.PinyinUtils;

import org.json.JSONObject;

/**
 * 用户详情
 */
public class UserProfile extends BaseBean {

    /**
     * 用户编号
     */
    private String uid;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 头像
     */
    private String icon;

    /**
     * 用户签名
     */
    private String userSig;

    /**
     * 用户所在地区
     */
    private String userArea;

    /**
     * 用户性别
     */
    private int gender;

    /**
     * 金币
     */
    private int coins;

    /**
     * 备注
     */
    private String remark;

    /**
     * 昵称拼音
     */
    private String pinyin;

    /**
     * 首字母
     */
    private String initial;

    /**
     * 是否为好友
     */
    private boolean isFriend;

    /**
     * 注册时间
     */
    private long regTime;

    /**
     * 参与过的房间
     */
    private String roomsJoined;

    /**
     * 获胜过的房间
     */
    private String roomsWon;

    /**
     * 游戏轮数
     */
    private int playCount;

    /**
     * 手牌数
     */
    private int totalHands;

    public UserProfile() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        nickname = json.optString("nickname");
        uid = json.optString("uid");
        icon = json.optString("icon");
        userSig = json.optString("usersig");
        userArea = json.optString("userarea");
        gender = json.optInt("gender");
        // coins is read with optInt, so a missing value gives 0.
        coins = json.optInt("coins");
        regTime = json.optLong("regtime");
        // The remark is stored but plays no part in pinyin or initial.
        remark = json.optString("fmark");
        // Only 1 counts as a friend; a missing key gives false.
        isFriend = json.optInt("isfriend") == 1;
        // An empty or blank nickname yields pinyin "" and initial "#" instead of calling initialOf,
        // which needs a non-blank first character.
        if (!TextUtils.isEmpty(nickname.trim())) {
            // The untrimmed nickname goes to toPinyin here, while initialOf trims the result
            // before taking its first character.
            pinyin = PinyinUtils.toPinyin(nickname).toUpperCase();
            initial = initialOf(pinyin);
        } else {
            pinyin = "";
            initial = "#";
        }
        // Rooms joined and won are kept as raw text, while "play" and "totalhands" are read as
        // ints.
        roomsJoined = json.optString("r_in");
        roomsWon = json.optString("r_win");
        playCount = json.optInt("play");
        totalHands = json.optInt("totalhands");
    }

    /**
     * Keeps the first character of the trimmed pinyin only if it is A to Z, so "LI" gives "L" and
     * "3D" gives "#"; a blank argument would throw, which the guard in fromJson avoids.
     */
    private String initialOf(String pinyin) {
        String init = pinyin.trim().substring(0, 1);
        if (init.matches("[A-Z]")) {//不是A-Z的都为#
            init = init.substring(0, 1);
        } else {
            init = "#";
        }
        return init;
    }

    public String getUid() {
        return uid;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getGender() {
        return gender;
    }

    public int getCoins() {
        return coins;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public String getRoomsJoined() {
        return roomsJoined;
    }

    public String getRoomsWon() {
        return roomsWon;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getTotalHands() {
        return totalHands;
    }

}
