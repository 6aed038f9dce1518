/*
 * Holds one request to join a group: the applicant and message, the target group, and who handled
 * it and when. fromJson reads every value as a string, including gender, status, times and the
 * member count, and equality depends on the message id alone.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

public class JoinRequest extends BaseBean {

    private String messageId;//消息主键
    private String friendUid;//通知人(申请人)ID
    private String nickname;//通知人(申请人)昵称
    private String icon;//申请人头像
    private String gender;//申请人性别
    private String content;//通知内容
    private String status;//通知状态
    private String messageTime;//通知时间
    private String groupId;//群id
    private String groupName;//群名称
    private String groupIcon;//群头像
    private String groupArea;//群地区
    private String groupIntro;//群介绍
    private String groupNum;//群成员数量
    private String groupRole;//群身份
    private String dealerUid;//操作人ID
    private String dealerNickname;//操作人昵称
    private String dealTime;//操作时间
    /**
     * Not present in the JSON; starts at 0 and changes only through setUnreadCount.
     */
    private int unreadCount;//未读数

    public JoinRequest() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        // Applicant fields come first, then the group fields, then the handler's fields; any
        // missing key leaves "".
        friendUid = json.optString("fuid");
        nickname = json.optString("nickname");
        icon = json.optString("icon");
        gender = json.optString("gender");
        messageId = json.optString("mid");
        content = json.optString("message");
        status = json.optString("mstatus");
        messageTime = json.optString("mtime");

        groupId = json.optString("gid");
        groupName = json.optString("gname");
        groupIcon = json.optString("gicon");
        groupArea = json.optString("garea");
        groupIntro = json.optString("gintro");
        groupNum = json.optString("gnum");
        groupRole = json.optString("grole");

        // A missing key gives "", so an entry without handler data reads as empty strings here.
        dealerUid = json.optString("dealuid");
        dealerNickname = json.optString("dealnickname");
        dealTime = json.optString("dealtime");
    }

    public String getFriendUid() {
        return friendUid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * setStatus and setMessageTime change only the local values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getIcon() {
        return icon;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDealerNickname() {
        return dealerNickname;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public boolean equals(Object obj) {
        // Two requests with the same "mid" are equal whatever their status; because a missing
        // "mid" parses as "", two requests that both lack it also compare equal.
        return obj != null && obj instanceof JoinRequest ? ((JoinRequest) obj).getMessageId().equals(getMessageId()) : false;
    }
}
