/*
 * Holds a room's settings: player limit, open flag, chip range, action time, password, title,
 * region, description, ante and level. fromJson reads nothing, so every value comes from the
 * setters and otherwise stays 0, false or null.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * 房间配置信息
 */
public class RoomConfig extends BaseBean {

    private int level;

    /**
     * 房间限制人数
     */
    private int maxPlayers;

    /**
     * 是否开房
     */
    private boolean enabled;

    /**
     * 桌局最小筹码
     */
    private int minBet;

    /**
     * 桌局最大筹码
     */
    private int maxBet;

    /**
     * 行动时间
     */
    private int timeout;

    /**
     * 房间密码
     */
    private String password;

    private String title;

    /**
     * 地区
     */
    private String region;

    /**
     * 房间描述
     */
    private String description;

    private int ante;

    public RoomConfig() {
    }

    @Override
    protected void fromJson(JSONObject json) {

    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * enabled starts false, so a config stays off until setEnabled(true) is called.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The password is stored as given and returned unchanged by getPassword; it stays null when
     * never set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * setMinBet and setMaxBet don't check each other, so the caller must keep minBet at or below
     * maxBet.
     */
    public void setMinBet(int minBet) {
        this.minBet = minBet;
    }

    public String getTitle() {
        return title;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMaxBet(int maxBet) {
        this.maxBet = maxBet;
    }

    public int getMinBet() {
        return minBet;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * timeout is stored as given; no unit or range is applied here.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxBet() {
        return maxBet;
    }

    public void setAnte(int ante) {
        this.ante = ante;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPassword() {
        return password;
    }

    public String getRegion() {
        return region;
    }

    public String getDescription() {
        return description;
    }

    public int getAnte() {
        return ante;
    }

    public int getLevel() {
        return level;
    }
}
