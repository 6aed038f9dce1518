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

    public PlayerStats() {
    }

    /**
     * Parses nothing, so every field stays 0 until its setter is called. rounds and rank can be
     * set but have no getter, and ratio is not derived from wins and losses.
     */
    @Override
    protected void fromJson(JSONObject json) {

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
}
