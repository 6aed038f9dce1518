/*
 * Describes one game room as the server lists it: blinds, owner details, timers, invite code, seat
 * and player counts, and started, authorized and paused state. fromJson fills every field from a
 * snake_case JSON object, after which single fields are read or adjusted through the getters and
 * setters; no field is derived from another.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * 游戏房间
 */
public class GameTable extends BaseBean {

    /**
     * 类型
     */
    private int type;

    /**
     * 房间号
     */
    private String id;

    /**
     * 房间名称
     */
    private String name;

    /**
     * 小盲注
     */
    private int smallBlind;

    /**
     * 大盲注
     */
    private int bigBlind;

    /**
     * 房主UID
     */
    private String masterUid;

    /**
     * 房主头像
     */
    private String masterIcon;

    /**
     * 房主性别
     */
    private String masterGender;

    /**
     * 房主昵称
     */
    private String masterName;

    /**
     * 局名
     */
    private String deskName;

    /**
     * 进房时间
     */
    private int lastTime;

    /**
     * 倒计时时间
     */
    private int remainTime;

    /**
     * 对局时间
     */
    private int beginTime;

    /**
     * 邀请码
     */
    private String inviteCode;

    /**
     * 参与人数
     */
    private int playersNum;

    /**
     * 消费金币
     */
    private int mustSpendAmount;

    /**
     * 游戏是否已开始
     */
    private boolean gameStarted;

    /**
     * 座位总数
     */
    private int seatLimit;

    /**
     * 是否已授权
     */
    private int authorized;

    /**
     * 是否已暂停（游戏）
     */
    private int paused;

    /**
     * 上次下注
     */
    private int previousBet;

    public GameTable() {
    }

    /**
     * Every read uses an opt method without an explicit default, so a missing key leaves 0, "" or
     * false rather than failing the whole parse.
     */
    @Override
    protected void fromJson(JSONObject json) {
        type = json.optInt("type");
        // The room id is text from optString, while the type beside it is an int.
        id = json.optString("id");
        name = json.optString("name");
        // The two blinds are read separately and never checked against each other.
        smallBlind = json.optInt("small_blind");
        bigBlind = json.optInt("big_blind");
        masterUid = json.optString("master_uid");
        masterIcon = json.optString("master_icon");
        // Read as text with optString, so a numeric value such as 1 arrives as "1".
        masterGender = json.optString("master_gender");
        masterName = json.optString("master_username");
        deskName = json.optString("desk_name");
        // The three timing values are plain ints from the payload; nothing here converts their
        // unit.
        lastTime = json.optInt("last_time");
        remainTime = json.optInt("remain_time");
        beginTime = json.optInt("begin_time");
        inviteCode = json.optString("invite_code");
        playersNum = json.optInt("players_num");
        mustSpendAmount = json.optInt("must_spend_amount");
        // optBoolean gives false when "game_started" is missing.
        gameStarted = json.optBoolean("game_started");
        seatLimit = json.optInt("seat_limit");
        // These two stay ints rather than booleans, so callers get the raw numbers from
        // getAuthorized and getPaused.
        authorized = json.optInt("is_authorized");
        paused = json.optInt("is_paused");
        // setPreviousBet lets a caller update this value locally without parsing again.
        previousBet = json.optInt("previous_bet");
    }

    public int getPreviousBet() {
        return previousBet;
    }

    public void setPreviousBet(int previousBet) {
        this.previousBet = previousBet;
    }

    public int getType() {
        return type;
    }

    public void setMasterIcon(String masterIcon) {
        this.masterIcon = masterIcon;
    }

    public void setSmallBlind(int smallBlind) {
        this.smallBlind = smallBlind;
    }

    public String getName() {
        return name;
    }

    public void setMasterGender(String masterGender) {
        this.masterGender = masterGender;
    }

    public void setBigBlind(int bigBlind) {
        this.bigBlind = bigBlind;
    }

    public int getSmallBlind() {
        return smallBlind;
    }

    public String getMasterName() {
        return masterName;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public int getBigBlind() {
        return bigBlind;
    }

    public void setDeskName(String deskName) {
        this.deskName = deskName;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public String getMasterUid() {
        return masterUid;
    }

    public void setMasterUid(String masterUid) {
        this.masterUid = masterUid;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public String getMasterIcon() {
        return masterIcon;
    }

    /**
     * Neither setPlayersNum nor setSeatLimit checks that the player count stays within the seat
     * count.
     */
    public void setPlayersNum(int playersNum) {
        this.playersNum = playersNum;
    }

    public void setMustSpendAmount(int mustSpendAmount) {
        this.mustSpendAmount = mustSpendAmount;
    }

    public String getDeskName() {
        return deskName;
    }

    public void setSeatLimit(int seatLimit) {
        this.seatLimit = seatLimit;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public void setAuthorized(int authorized) {
        this.authorized = authorized;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setPaused(int paused) {
        this.paused = paused;
    }

    public int getPlayersNum() {
        return playersNum;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    public int getSeatLimit() {
        return seatLimit;
    }

    public int getAuthorized() {
        return authorized;
    }

    public int getPaused() {
        return paused;
    }
}
