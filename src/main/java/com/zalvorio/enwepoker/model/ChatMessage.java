/*
 * Carries one chat message together with the sender's profile, filled from a server JSON object by
 * fromJson and then read through getters. Only the status can be changed afterwards, through
 * setStatus.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

public class ChatMessage extends BaseBean {

    /**
     * 对方的uid
     */
    private String friendUid;
    /**
     * 头像
     */
    private String icon;
    /**
     * 性别
     */
    private int gender;
    /**
     * sig标识
     */
    private String userSig;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 处理时间
     */
    private long dealTime;
    /**
     * 消息状态
     */
    private int status;
    /**
     * 消息时间
     */
    private long messageTime;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息编号
     */
    private int messageId;

    public ChatMessage() {
    }

    /**
     * Uses the org.json opt readers, so a missing key gives "" for strings and 0 for numbers
     * instead of throwing; for example an object without "mid" yields messageId 0.
     */
    @Override
    protected void fromJson(JSONObject json) {
        friendUid = json.optString("fuid");
        icon = json.optString("icon");
        gender = json.optInt("gender");
        userSig = json.optString("usersig");
        nickname = json.optString("nickname");
        dealTime = json.optLong("dealtime");
        // Keys differ from field names here: "mstatus", "mtime" and "message" fill status,
        // messageTime and content.
        status = json.optInt("mstatus");
        messageTime = json.optLong("mtime");
        content = json.optString("message");
        messageId = json.optInt("mid");
    }

    public String getFriendUid() {
        return friendUid;
    }

    public String getIcon() {
        return icon;
    }

    public int getGender() {
        return gender;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getNickname() {
        return nickname;
    }

    public long getDealTime() {
        return dealTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only the local status value; nothing in this class sends it anywhere.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public String getContent() {
        return content;
    }

    public int getMessageId() {
        return messageId;
    }
}
