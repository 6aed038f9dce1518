/*
 * Plain mutable holder for one chat message row and its conversation. Each field carries the
 * column named in its trailing comment, whatever the field's own name. There is no logic beyond
 * getters and setters. It implements Serializable, so any field type added later must be
 * serializable too, as the present String and int fields are.
 */
package com.zalvorio.enwepoker.model;

import java.io.Serializable;

/**
 * 一条聊天消息 (the chat tables "chat_<id>" of MessageDao).
 */
public class NewsDetail implements Serializable {

    private String subtitle;//发送者ID (chat_uid)
    private String imageUrl;//发送者头像 (chat_head)
    private String title;//发送者昵称
    /**
     * Holds either the message text or a game JSON string; position tells which, with 14 marking a
     * game message.
     */
    private String author;//消息内容或游戏JSON (chat_content)
    /**
     * Stored as a String, so the milliseconds must be parsed, for example with Long.parseLong,
     * before send times are compared or sorted.
     */
    private String link;//发送时间, 毫秒 (chat_send_time)
    /**
     * position decides which other fields carry data: source, category and date for 12, keywords
     * and summary for 13, and badge through content for 14.
     */
    private int position;//11 文本, 12 语音, 13 图片, 14 游戏 (chat_record_type)
    private int index;//1 自己发送, 2 接收, 3 系统 (chat_type)
    private int hits;//发送状态 (chat_send_status)
    private String keywords;//缩略图 (chat_image_surl)
    private String summary;//图片 (chat_image_url)
    private String source;//语音时长, 秒 (chat_voice_duration)
    private String category;//语音本地路径 (chat_voice_local_url)
    private String date;//语音地址 (chat_voice_url)
    private String badge;//牌局ID (chat_poker_id)
    private String caption;//牌局名 (chat_poker_title)
    private String footer;//盲注 "小/大(前注)" (chat_poker_coins)
    private String notice;//牌局时长 (chat_poker_time)
    private String hint;//牌局状态 (chat_poker_status)
    private String mark;//牌局剩余时间 (chat_remain_poker_time)
    private String label;//牌局人数 (chat_poker_player_num)
    private String value;//座位数 (chat_poker_seat_limit)
    private String content;//邀请码 (chat_poker_invide_code)
    /**
     * priority decides what detail refers to: the same string is a user id for 1, a group id for 2
     * and a discussion id for 3.
     */
    private int priority;//1 单聊, 2 群, 3 讨论组, 4 系统
    private String detail;//聊天对象ID: uid/gid/did
    /**
     * tagline has only a setter; this class gives no way to read it back.
     */
    private String tagline;//聊天记录表名

    /**
     * Every field starts as null or 0 until its setter runs, so a reader must allow for null
     * strings on a freshly built object.
     */
    public NewsDetail() {
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }
}
