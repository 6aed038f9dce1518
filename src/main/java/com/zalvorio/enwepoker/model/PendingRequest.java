package com.zalvorio.enwepoker.model;

import com.zalvorio.enwepoker.g.SendStatusListener;

/**
 * An outgoing chat message waiting for the server's answer. Its request key travels as the
 * message's session info and comes back with the answer.
 */
public class PendingRequest {

    /**
     * 会话ID
     */
    private String endpoint;

    /**
     * 聊天记录表名
     */
    private String name;

    /**
     * 聊天记录行ID
     */
    private long userId;

    /**
     * 发送时间(毫秒)
     */
    private long timestamp;

    private SendStatusListener listener;

    public PendingRequest() {
    }

    /**
     * Conversation, record row and send time: one key per message sent.
     */
    public String getRequestKey() {
        return endpoint + "_" + userId + "_" + timestamp;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public SendStatusListener getListener() {
        return listener;
    }

    public void setListener(SendStatusListener listener) {
        this.listener = listener;
    }
}
