/*
 * Represents one user's membership in one group, parsed from JSON with the member's profile, role
 * and friend flag. fromJson also derives an upper-cased pinyin and an A to Z or # initial from the
 * trimmed nickname. equals treats two members as the same only when both uid and group id match.
 */
package com.zalvorio.enwepoker.model;

import android.text.TextUtils;

import com.zalvorio.enwepoker.utils.PinyinUtils;

import org.json.JSONObject;

/**
 * 群成员
 */
public class GroupMember extends BaseBean {

    private String gid;//群id
    private String uid;//玩家uid
    private String icon;//玩家头像
    private String nickname;//玩家昵称
    private int gender;//性别
    private String userSig;//用户签名
    private int role;//在群中扮演角色
    private String did;
    private boolean isFriend;
    private String pinyin;
    private String initial;

    @Override
    protected void fromJson(JSONObject json) {
        gid = json.optString("gid");
        uid = json.optString("uid");
        icon = json.optString("icon");
        nickname = json.optString("nickname");
        gender = json.optInt("gender");
        userSig = json.optString("usersig");
        role = json.optInt("grole");
        // Only 1 counts as a friend; a missing key gives false.
        isFriend = json.optInt("isfriend") == 1;
        // optString returns "" rather than null for a missing key, so the trim cannot fail; a
        // blank nickname skips the pinyin step and gets "" and "#".
        if (!TextUtils.isEmpty(nickname.trim())) {
            pinyin = PinyinUtils.toPinyin(nickname.trim()).toUpperCase();
            initial = initialOf(pinyin);
        } else {
            pinyin = "";
            initial = "#";
        }
        did = json.optString("did");
    }

    /**
     * Requires a pinyin with at least one non-blank character, otherwise substring throws
     * StringIndexOutOfBoundsException; fromJson calls it only for a non-blank nickname.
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

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Stores the nickname only; pinyin and initial keep the values derived at parse time until
     * setPinyin and setInitial are called.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getRole() {
        return role;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public String getDid() {
        return did;
    }

    // 同一个群中的同一个用户视为相等
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // The same uid in two different groups gives two unequal members; the other object's uid
        // and gid must both be non-null.
        if (obj != null && obj instanceof GroupMember) {
            GroupMember other = (GroupMember) obj;
            if (other.getUid().equals(uid) && other.getGid().equals(gid)) {
                equal = true;
            }
        }
        return equal;
    }
}
