/*
 * Parses one JSON object of a career-statistics reply into a flat set of fields and hands them out
 * through getters. fromJson walks every key group in turn and assigns every field from whatever
 * the reply holds. A field whose key is missing therefore ends up as an empty string, 0 or, for
 * cards, null, rather than keeping an earlier value. Only the collection id, the collection name
 * and the two collection counts can be changed after parsing, through their setters.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the career statistics (userallrecord#getcareer_*): totals, all-in and AK figures,
 * an opponent, a played hand or a collected hand, or the answer of a collection call. Each reply
 * fills the keys it has; a key read as a number and as text gives both views.
 */
public class HandRecord extends BaseBean {

    private int bigBlind;
    private String card;
    /**
     * Read from the same "card" key as card, but it holds a value only when that value is a JSON
     * array; for any other value it is null.
     */
    private JSONArray cards;
    private int chips;
    /**
     * Text form of the "chips" value, kept beside the int in chips; when the value is not numeric,
     * chips reads 0 while this still holds the text.
     */
    private String chipsText;
    private int cid;
    private String collName;
    private int count;
    private String countText;
    private long ctime;
    private String excitingProgress;
    private String fillAgain;
    private String fillKeep;
    private int flag;
    private String flopWinning;
    private String fmark;
    private String handId;
    private int haveNum;
    private String icon;
    private String loseTimesText;
    private int loseCount;
    private String nickname;
    private String note;
    private String pokerId;
    private int previousBet;
    private String rWin;
    private String rateOfEntry;
    private String singleHandsHighestRecord;
    private String singleHighestRecord;
    private int smallBlind;
    private long time;
    private int times;
    private String totalBuy;
    private String totalHands;
    private int totalNum;
    private String totalTime;
    private String winTimesText;
    private int winCount;
    private String winning;

    public HandRecord() {
    }

    /**
     * Every assignment uses an opt method, so a missing key or a value of the wrong type never
     * throws: text falls back to "", int and long fall back to 0, and the array falls back to
     * null. A numeric string converts, so {"win":"7"} gives winCount 7 and winTimesText "7".
     */
    @Override
    protected void fromJson(JSONObject json) {
        // 生涯总计
        totalTime = json.optString("total_time");
        totalHands = json.optString("total_hands");
        singleHighestRecord = json.optString("single_highest");
        singleHandsHighestRecord = json.optString("single_hand_highest");
        winning = json.optString("winning");
        rateOfEntry = json.optString("rate_of_entry");
        excitingProgress = json.optString("exciting_progress");
        flopWinning = json.optString("flop_winning");
        fillAgain = json.optString("fill_again");
        fillKeep = json.optString("fill_keep");
        totalBuy = json.optString("total_buy");
        // All-in, AK 牌型, 对手
        rWin = json.optString("r_win");
        // chips, win, lose and count are each read twice, once as a number and once as text, so
        // the server's own text can be shown while the number is compared; {"lose": 3} gives
        // loseCount 3 and loseTimesText "3".
        chips = json.optInt("chips");
        chipsText = json.optString("chips");
        times = json.optInt("times");
        winCount = json.optInt("win");
        winTimesText = json.optString("win");
        loseCount = json.optInt("lose");
        loseTimesText = json.optString("lose");
        // card is read here as text and again below as an array. With {"card": ["a","b"]}, card
        // holds the array's JSON text and cards holds the array; a plain string fills card and
        // leaves cards null.
        card = json.optString("card");
        count = json.optInt("count");
        countText = json.optString("count");
        nickname = json.optString("nickname");
        icon = json.optString("icon");
        fmark = json.optString("fmark");
        // 手牌与收藏
        handId = json.optString("hand_id");
        pokerId = json.optString("pokerid");
        note = json.optString("note");
        collName = json.optString("collname");
        bigBlind = json.optInt("big_blind");
        smallBlind = json.optInt("small_blind");
        previousBet = json.optInt("previous_bet");
        cards = json.optJSONArray("card");
        // time and ctime are read as long, so values above the int range are kept whole; a missing
        // key gives 0.
        time = json.optLong("time");
        cid = json.optInt("cid");
        ctime = json.optLong("ctime");
        // 收藏操作
        flag = json.optInt("flag");
        haveNum = json.optInt("havenum");
        totalNum = json.optInt("totalnum");
    }

    /**
     * Same value as getHandId: both return handId.
     */
    public String getHandNumber() {
        return handId;
    }

    /**
     * Writes cid, the field that fromJson fills from "cid".
     */
    public void setCollectionId(int collectionId) {
        this.cid = collectionId;
    }

    public int getBigBlind() {
        return bigBlind;
    }

    public String getCard() {
        return card;
    }

    /**
     * Null when the reply had no "card" array.
     */
    public JSONArray getCards() {
        return cards;
    }

    public int getChips() {
        return chips;
    }

    public String getChipsText() {
        return chipsText;
    }

    public int getCid() {
        return cid;
    }

    public String getCollName() {
        return collName;
    }

    public void setCollName(String collName) {
        this.collName = collName;
    }

    public int getCount() {
        return count;
    }

    public String getCountText() {
        return countText;
    }

    public long getCtime() {
        return ctime;
    }

    public String getExcitingProgress() {
        return excitingProgress;
    }

    public String getFillAgain() {
        return fillAgain;
    }

    public String getFillKeep() {
        return fillKeep;
    }

    public int getFlag() {
        return flag;
    }

    public String getFlopWinning() {
        return flopWinning;
    }

    public String getFmark() {
        return fmark;
    }

    public String getHandId() {
        return handId;
    }

    public int getHaveNum() {
        return haveNum;
    }

    /**
     * Overwrites the value parsed from "havenum"; a later fromJson call replaces it again.
     */
    public void setHaveNum(int haveNum) {
        this.haveNum = haveNum;
    }

    public String getIcon() {
        return icon;
    }

    public String getLoseTimesText() {
        return loseTimesText;
    }

    public int getLoseCount() {
        return loseCount;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNote() {
        return note;
    }

    public String getPokerId() {
        return pokerId;
    }

    public int getPreviousBet() {
        return previousBet;
    }

    public String getRWin() {
        return rWin;
    }

    public String getRateOfEntry() {
        return rateOfEntry;
    }

    public String getSingleHandsHighestRecord() {
        return singleHandsHighestRecord;
    }

    public String getSingleHighestRecord() {
        return singleHighestRecord;
    }

    public int getSmallBlind() {
        return smallBlind;
    }

    public long getTime() {
        return time;
    }

    public int getTimes() {
        return times;
    }

    public String getTotalBuy() {
        return totalBuy;
    }

    public String getTotalHands() {
        return totalHands;
    }

    public int getTotalNum() {
        return totalNum;
    }

    /**
     * Overwrites the value parsed from "totalnum"; a later fromJson call replaces it again.
     */
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getWinTimesText() {
        return winTimesText;
    }

    public int getWinCount() {
        return winCount;
    }

    public String getWinning() {
        return winning;
    }
}
