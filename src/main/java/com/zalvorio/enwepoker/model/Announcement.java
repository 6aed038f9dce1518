/*
 * Holds one notice's time, title, content, source and author as a plain value object that callers
 * fill through its setters.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * 公告
 */
public class Announcement extends BaseBean {

    private long time;
    private String title;
    private String content;
    private String source;
    private String author;

    public Announcement() {
    }

    /**
     * Reads nothing from the JSON, so an instance built through this hook keeps time 0 and null
     * strings until the setters are called.
     */
    @Override
    protected void fromJson(JSONObject json) {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
