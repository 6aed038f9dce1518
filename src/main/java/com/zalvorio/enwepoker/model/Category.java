/*
 * A plain Serializable holder for one conversation row, read and written only through its getters
 * and setters with no checks. The field comments map each field to its meaning and column. It is
 * not a BaseBean, so it has no fromJson and is filled field by field through its setters.
 */
package com.zalvorio.enwepoker.model;

import java.io.Serializable;

/**
 * 会话列表的一行 (table tb_conversation of MessageDao).
 */
public class Category implements Serializable {

    private String code;//会话ID: "con_"+uid/gid/did, "con_sys" (conversation_id)
    private String name;//会话标题 (conversation_title)
    private String desc;//头像 (conversation_head)
    private String title;//最后消息时间, 毫秒 (conversation_time)
    private String cover;//最后一条消息 (conversation_msg)
    /**
     * Nothing limits this field to the listed values; any int is stored as given.
     */
    private int count;//1 单聊, 2 群, 3 讨论组, 4 系统 (conversation_type)
    private String url;//聊天记录表名 "chat_"+id (conversation_chat_record_id)
    /**
     * False on a new instance, so a conversation counts as unread until setSelected(true) is
     * called.
     */
    private boolean selected;//已读 (conversation_is_read)
    private String color;//聊天对象ID (conversation_chater_uid)
    private String tag;//群ID (conversation_group_id)
    private String note;//讨论组ID (conversation_dission_id)
    /**
     * Starts at 0 and changes only through setLevel; nothing here increments it.
     */
    private int level;//未读数 (conversation_unread_num)
    private int position;//免打扰 (conversation_disturb)
    private String extra;//发送者ID (conversation_send_uid)
    /**
     * This field is not transient, so serializing a Category with a non-null detail requires
     * NewsDetail to be Serializable, or writeObject throws NotSerializableException.
     */
    private NewsDetail detail;//最后一条消息, 不入库

    /**
     * Leaves every String and detail null, the ints at 0 and selected false.
     */
    public Category() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public NewsDetail getDetail() {
        return detail;
    }

    public void setDetail(NewsDetail detail) {
        this.detail = detail;
    }
}
