/*
 * Represents a chat group as the server returns it, with the current user's role, a membership
 * flag, counters and two tag lists. fromJson copies the fields, derives an upper-cased pinyin and
 * an A to Z or # initial from the group name, and hands the optional "gtag" object to parseTags.
 * remark and unreadCount are never read from JSON and change only through their setters. Several
 * number-like values, such as member count, maximum size and the two times, are kept as strings.
 */
package com.zalvorio.enwepoker.model;

import android.text.TextUtils;

import com.zalvorio.enwepoker.utils.PinyinUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组
 */
public class Group extends BaseBean {

    private String groupId;//群id
    private String name;//群名称
    private String remark;//群备注
    private String icon;//群头像
    private String area;//所在地区
    private String pinyin;//群名拼音
    private String initial;//用于拼音分组(A-Z或#)
    private String role;//身份
    private int disturb;//免打扰
    private String intro;//群介绍
    private String isOpen;//群是否公开
    private String isAuth;//该群是否通过验证
    private String notice;//群公告
    private String memberNum;//成员人数
    private String maxNum;//最大人数
    private String createTime;//创建时间
    private String updateTime;//更新时间
    private boolean isIn;//自己是否在该群中
    private ArrayList<String> noSysTags;
    private ArrayList<String> sysTags;
    private int unreadCount;//未读数量,本地字段

    public Group() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        groupId = json.optString("gid");
        name = json.optString("gname");
        icon = json.optString("gicon");
        area = json.optString("garea");
        role = json.optString("grole");
        // "disturb" is read as an int, while "isopen" and "isauth" stay strings.
        disturb = json.optInt("disturb");
        intro = json.optString("gintro");
        isOpen = json.optString("isopen");
        isAuth = json.optString("isauth");
        notice = json.optString("gnotice");
        memberNum = json.optString("gnum");
        maxNum = json.optString("maxnum");
        createTime = json.optString("gtime");
        updateTime = json.optString("utime");
        // Derived from name, never from remark, and computed only here; setName and setRemark
        // later leave pinyin and initial unchanged.
        pinyin = PinyinUtils.toPinyin(name).toUpperCase();
        initial = initialOf(pinyin);
        // Only 1 means the user is in the group; any other value or a missing key gives false.
        isIn = json.optInt("isin") == 1;
        // optJSONObject returns null when "gtag" is missing or not an object, and parseTags then
        // leaves both tag lists null.
        parseTags(json.optJSONObject("gtag"));
    }

    /**
     * Each list is created only when its own key holds an array, so one list can be filled while
     * the other stays null; empty tags are dropped, so ["a", "", "b"] becomes [a, b].
     */
    private void parseTags(JSONObject json) {
        if (json != null) {
            try {
                JSONArray nosys = json.optJSONArray("nosys");
                JSONArray sys = json.optJSONArray("sys");
                if (nosys != null) {
                    noSysTags = new ArrayList<>();
                    for (int i = 0; i < nosys.length(); i++) {
                        String s = nosys.getString(i);
                        if (!TextUtils.isEmpty(s)) {
                            noSysTags.add(s);
                        }
                    }
                }
                if (sys != null) {
                    sysTags = new ArrayList<>();
                    for (int i = 0; i < sys.length(); i++) {
                        String s = sys.getString(i);
                        if (!TextUtils.isEmpty(s)) {
                            sysTags.add(s);
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is printed and swallowed, so fromJson still completes, but tags
                // after the failing element are skipped, and if the failure is in "nosys" the
                // "sys" list is not read at all.
                e.printStackTrace();
            }
        }
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns "#" for blank input and otherwise upper-cases the first non-blank character, keeping
     * it only if it is A to Z: "beijing" gives "B", "  " gives "#", "3Q" gives "#".
     */
    private String initialOf(String pinyin) {
        String trimmed = pinyin.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        String init = trimmed.substring(0, 1).toUpperCase();
        if (init.matches("[A-Z]")) {//不是A-Z的都为#
            init = init.substring(0, 1);
        } else {
            init = "#";
        }
        return init;
    }

    public int getDisturb() {
        return disturb;
    }

    public void setDisturb(int disturb) {
        this.disturb = disturb;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * Starts at 0 and changes only through setUnreadCount, since fromJson never touches it.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getRole() {
        return role;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setOpen(String open) {
        isOpen = open;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    /**
     * Returns the raw "isopen" text rather than a boolean, so callers compare the string value.
     */
    public String isOpen() {
        return isOpen;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isIn() {
        return isIn;
    }

    public void setIn(boolean in) {
        isIn = in;
    }

    public ArrayList<String> getNoSysTags() {
        return noSysTags;
    }

    public void setNoSysTags(ArrayList<String> noSysTags) {
        this.noSysTags = noSysTags;
    }

    public ArrayList<String> getSysTags() {
        return sysTags;
    }

    public void setSysTags(ArrayList<String> sysTags) {
        this.sysTags = sysTags;
    }

    /**
     * Like isOpen, returns the raw "isauth" text.
     */
    public String isAuth() {
        return isAuth;
    }

    public void setAuth(String auth) {
        isAuth = auth;
    }
}
