/*
 * A plain bean for one system message. fromJson copies six string fields from the server's JSON,
 * and getters and setters expose them together with the locally kept sortOrder.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * 系统消息 (sysmisc#getsysmsg; table tb_system_msg). time is in seconds, as text; sortOrder is the
 * read flag kept locally (0 = unread).
 */
public class Article extends BaseBean {

    private String id;
    private String title;
    private String image;
    private String desc;
    private String url;
    private String time;
    /**
     * fromJson never sets this field, so a freshly parsed message stays at 0, which means unread,
     * until setSortOrder is called.
     */
    private int sortOrder;

    /**
     * BaseBean's parse helpers create instances through this public no-argument constructor, so
     * removing it makes them throw IllegalArgumentException.
     */
    public Article() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        // optString returns an empty string for an absent key, so after parsing these fields hold
        // text rather than null.
        id = json.optString("id");
        title = json.optString("title");
        image = json.optString("image");
        desc = json.optString("desc");
        url = json.optString("url");
        time = json.optString("time");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
