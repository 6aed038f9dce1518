package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

public class PlayerStats extends BaseBean {

    private int level;//玩家等级
    private int experience;//玩家经验
    private int wins;//赢的次数
    private int losses;//输的次数
    private int rounds;//一共玩了几局
    private float ratio;//赢的比率
    private int rank;//玩家排名
    private int roomId;//房间ID
    private int smallBlind;//小盲
    private int bigBlind;//大盲
    private float serviceRate;//服务费率
    private int takeInCoins;//带入金币

    public PlayerStats() {
    }

    /**
     * Parses the room keys of the game configuration (room_id, small_blind, big_blind,
     * service_rate as a fraction of the take-in, take_in_coins); the player figures stay 0 until
     * their setters are called. rounds and rank can be set but have no getter, and ratio is not
     * derived from wins and losses.
     */
    @Override
    protected void fromJson(JSONObject json) {
        roomId = json.optInt("room_id");
        smallBlind = json.optInt("small_blind");
        bigBlind = json.optInt("big_blind");
        serviceRate = (float) json.optDouble("service_rate", 0);
        takeInCoins = json.optInt("take_in_coins");
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSmallBlind() {
        return smallBlind;
    }

    public int getBigBlind() {
        return bigBlind;
    }

    public float getServiceRate() {
        return serviceRate;
    }

    public int getTakeInCoins() {
        return takeInCoins;
    }
}
