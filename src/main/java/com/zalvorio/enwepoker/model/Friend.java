/*
 * Models a contact in the friend list, parsed from server JSON or built field by field, with local
 * flags for selection, muting and visibility. Besides the raw fields it keeps an upper-cased
 * pinyin string and a one-letter initial, A to Z or #. fromJson derives both from the remark when
 * it is non-empty and from the nickname otherwise, while setNickname and setRemark each recompute
 * them from their own argument. equals compares only the friend uid.
 */
package com.zalvorio.enwepoker.model;

import android.text.TextUtils;

import com.zalvorio.enwepoker.utils.PinyinUtils;

import org.json.JSONObject;

public class Friend extends BaseBean {

    /**
     * 用户ID
     */
    private String friendUid;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户备注
     */
    private String remark;

    /**
     * 用户头像
     */
    private String icon;

    /**
     * 用户签名
     */
    private String userSig;

    /**
     * 用户性别
     */
    private int gender;

    /**
     * 首字母
     */
    private String initial;

    /**
     * 拼音
     */
    private String pinyin;

    /**
     * 成为好友的时间
     */
    private long friendTime;

    private String note;

    /**
     * 是否被移除该关系
     */
    private boolean deleted;

    /**
     * 是否为好友
     */
    private boolean friend;

    /**
     * 是否选中
     */
    private boolean selected;

    /**
     * 是否禁言
     */
    private boolean muted;

    /**
     * Starts true, while the other boolean flags start false.
     */
    private boolean visible = true;

    public Friend() {
    }


    @Override
    protected void fromJson(JSONObject json) {
        nickname = json.optString("nickname");
        friendUid = json.optString("fuid");
        icon = json.optString("icon");
        userSig = json.optString("usersig");
        remark = json.optString("fmark");
        friendTime = json.optLong("ftime");
        // Only the value 1 counts; 0, any other number or a missing key gives false, and
        // "isfriend" below follows the same rule.
        deleted = json.optInt("bedelete") == 1;
        gender = json.optInt("gender");
        // A non-empty remark takes precedence over the nickname as the source of pinyin and
        // initial.
        if (!TextUtils.isEmpty(remark)) {
            pinyin = PinyinUtils.toPinyin(remark).toUpperCase();
            initial = initialOf(pinyin);
        } else {
            // Goes through the setter so an empty remark falls back to the nickname's pinyin, or
            // to "" and "#" when the nickname is empty too.
            setNickname(nickname);
        }
        friend = json.optInt("isfriend") == 1;
    }

    /**
     * Takes the first non-blank character of already upper-cased pinyin: "ZHANGSAN" gives "Z",
     * "1ABC" gives "#". A blank argument gives "#".
     */
    private String initialOf(String pinyin) {
        String init = pinyin.trim();
        init = init.isEmpty() ? "#" : init.substring(0, 1);
        if (init.matches("[A-Z]")) {//不是A-Z的都为#
            init = init.substring(0, 1);
        } else {
            init = "#";
        }
        return init;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public String getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(String friendUid) {
        this.friendUid = friendUid;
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
     * Recomputes pinyin and initial from the nickname even when a remark is set, so the two keys
     * follow whichever of setNickname and setRemark ran last.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
        if (!TextUtils.isEmpty(nickname)) {
            pinyin = PinyinUtils.toPinyin(nickname).toUpperCase();
            initial = initialOf(pinyin);
        } else {
            pinyin = "";
            initial = "#";
        }
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * Sets pinyin directly without touching initial; the two can then disagree until one of the
     * name setters runs.
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * An empty or null remark resets the keys to "" and "#" instead of falling back to the
     * nickname as fromJson does.
     */
    public void setRemark(String remark) {
        this.remark = remark;
        if (!TextUtils.isEmpty(remark)) {
            pinyin = PinyinUtils.toPinyin(remark).toUpperCase();
            initial = initialOf(pinyin);
        } else {
            pinyin = "";
            initial = "#";
        }
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** 手机号(通讯录好友): kept as the note, which the phone-contact rows show and text to. */
    public void setPhoneNum(String phoneNum) {
        this.note = phoneNum;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(Object obj) {
        // Two friends are equal when their uids match, whatever their names or flags; the other
        // object's uid must be non-null.
        return obj != null && obj instanceof Friend ? ((Friend) obj).getFriendUid().equals(friendUid) : false;
    }
}
