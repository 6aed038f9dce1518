/*
 * Mutable holder of one row's values, with no parsing and no checks; each field stays null or 0
 * until its setter runs.
 */
package com.zalvorio.enwepoker.model;

/**
 * One authorisation request of a game table (pokerabout#getpokerauth), filled by hand in DeskApi.
 */
public class Player {

    private int chips;
    private String extra;
    private int fromType;
    private int gender;
    private String icon;
    private String note;
    private int rank;
    private String remark;
    private int score;
    private int time;
    private String uid;
    private String username;

    public Player() {
    }

    /**
     * chips, rank, score and time are plain ints with no range check; 0 is both the default and a
     * possible real value, so an unset field cannot be told from a real 0.
     */
    public int getChips() {
        return chips;
    }

    public void setChips(int chips) {
        this.chips = chips;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * fromType and gender are write-only here: each has a setter but no getter.
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Nothing ties username to uid; each setter changes only its own field.
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
