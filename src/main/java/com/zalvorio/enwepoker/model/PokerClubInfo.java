/*
 * Mutable value holder with many game-record fields and no parsing, so every field is null or 0
 * until a setter runs. Only two members compute anything, and both work on seatCount.
 * subtractSeats builds a new row whose count is the difference of two rows, and compareTo orders
 * rows by that count, so merged rows can be sorted directly. Two accessors are paired by the field
 * they share rather than by name: getAvatar reads description, and setPot writes tuhaoAvatar.
 */
package com.zalvorio.enwepoker.model;

import java.util.List;

/**
 * Holder of game-record values: the Api classes and the record DAOs fill it by hand, each screen
 * reading back the slots its Api method wrote (see UserRecordApi). Not parsed by BaseBean.
 */
public class PokerClubInfo implements Comparable<PokerClubInfo> {

    private String avatarUrl;
    private String bbPos;
    /**
     * The list fields (bets, folded, players, ranking, scores, seatedList, spectators,
     * waitingList) start null. Their setters store the reference they receive, so later changes to
     * that list show through the getter, and changes made through the getter reach the caller's
     * list.
     */
    private List<String> bets;
    private String bigBase;
    private String blindLevel;
    private String board;
    private String careerTotal;
    private long clubId;
    /**
     * createTime, startTime and updateTime are kept as text; this class never parses them into
     * dates.
     */
    private String createTime;
    private String currency;
    private String dealer;
    private String dealerName;
    private String dealerPos;
    /**
     * description has a setter but is read only through getAvatar.
     */
    private String description;
    private List<String> folded;
    private String gameMode;
    private String gameType;
    private String handId;
    private String holeCards;
    private String icon;
    private String lastAction;
    private String lastMessage;
    /**
     * level, maxBet, minBet, previousBet, rank, seatCount and version are ints defaulting to 0;
     * clubId and pokerStart are longs defaulting to 0.
     */
    private int level;
    private String location;
    private int maxBet;
    private int minBet;
    private String nickname;
    private String note;
    private String ownerId;
    private List<String> players;
    private String pokerBlind;
    private String pokerCreator;
    private String pokerName;
    private long pokerStart;
    private int previousBet;
    private int rank;
    private List<String> ranking;
    private String remark;
    private String roomCode;
    private String rules;
    private String sbPos;
    private List<Integer> scores;
    private int seatCount;
    private List<String> seatedList;
    private String smallBase;
    private List<String> spectators;
    private String stage;
    private String startTime;
    private String status;
    private String tableCode;
    private String tableName;
    /**
     * timestamp is a boxed Long that starts null, unlike the other numeric fields; assigning
     * getTimestamp() to a long while it is null throws NullPointerException.
     */
    private Long timestamp;
    private String timezone;
    private String title;
    private String totalBuyIn;
    private String totalHands;
    /**
     * tuhaoAvatar has no setter of its own; setPot is its only writer in this class.
     */
    private String tuhaoAvatar;
    private String turnPos;
    private String updateTime;
    private int version;
    private List<String> waitingList;

    public PokerClubInfo() {
    }

    /**
     * The same player's row from the other list merged into this one: seat counts (chips) are
     * combined as this minus other; name, icon and uid come from this row.
     */
    public PokerClubInfo subtractSeats(PokerClubInfo other) {
        // Builds a new object rather than changing either row, so both inputs stay as they were;
        // other must not be null, since its seat count is read.
        PokerClubInfo merged = new PokerClubInfo();
        // The count is this row's minus other's: 300 and 120 give 180, and 100 and 250 give -150.
        // Int subtraction wraps on overflow, so Integer.MIN_VALUE minus 1 gives Integer.MAX_VALUE.
        merged.setSeatCount(seatCount - other.getSeatCount());
        // Only roomCode, tableCode and ownerId are copied, all from this row; every other field of
        // the result, including nickname, icon and the lists, keeps its default null or 0.
        merged.setRoomCode(roomCode);
        merged.setTableCode(tableCode);
        merged.setOwnerId(ownerId);
        // The result sorts by its new seatCount through compareTo, so a difference can be ranked
        // alongside other rows.
        return merged;
    }

    /**
     * Rows sort by seat count (chips), so a reverse sort puts the largest win or loss first.
     */
    @Override
    public int compareTo(PokerClubInfo another) {
        // Orders rows ascending by seatCount, and rows with equal counts compare as 0.
        // Integer.compare avoids the overflow that seatCount - another.seatCount would hit, for
        // example with Integer.MIN_VALUE against 1. Because equals is not overridden, a TreeSet or
        // TreeMap keyed on these rows keeps only one of two rows with the same count.
        return Integer.compare(seatCount, another.seatCount);
    }

    /**
     * Text of the hand a best/worst-hand row stands for: its description.
     */
    public String getAvatar() {
        // Returns null until setDescription has run.
        return description;
    }

    /**
     * Icon of the biggest buyer, read back through getTuhaoAvatar.
     */
    public void setPot(String pot) {
        this.tuhaoAvatar = pot;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBbPos() {
        return bbPos;
    }

    public void setBbPos(String bbPos) {
        this.bbPos = bbPos;
    }

    public List<String> getBets() {
        return bets;
    }

    public void setBets(List<String> bets) {
        this.bets = bets;
    }

    public String getBigBase() {
        return bigBase;
    }

    public void setBigBase(String bigBase) {
        this.bigBase = bigBase;
    }

    public String getBlindLevel() {
        return blindLevel;
    }

    public void setBlindLevel(String blindLevel) {
        this.blindLevel = blindLevel;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getCareerTotal() {
        return careerTotal;
    }

    public void setCareerTotal(String careerTotal) {
        this.careerTotal = careerTotal;
    }

    public long getClubId() {
        return clubId;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDealer() {
        return dealer;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDealerPos() {
        return dealerPos;
    }

    public void setDealerPos(String dealerPos) {
        this.dealerPos = dealerPos;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getFolded() {
        return folded;
    }

    public void setFolded(List<String> folded) {
        this.folded = folded;
    }

    public String getGameMode() {
        return gameMode;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getHandId() {
        return handId;
    }

    public void setHandId(String handId) {
        this.handId = handId;
    }

    public String getHoleCards() {
        return holeCards;
    }

    public void setHoleCards(String holeCards) {
        this.holeCards = holeCards;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * lastAction has a setter only; nothing in this class reads it back.
     */
    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getMaxBet() {
        return maxBet;
    }

    public void setMaxBet(int maxBet) {
        this.maxBet = maxBet;
    }

    public int getMinBet() {
        return minBet;
    }

    public void setMinBet(int minBet) {
        this.minBet = minBet;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public List<String> getPlayers() {
        return players;
    }

    public void setPlayers(List<String> players) {
        this.players = players;
    }

    public String getPokerBlind() {
        return pokerBlind;
    }

    public void setPokerBlind(String pokerBlind) {
        this.pokerBlind = pokerBlind;
    }

    public String getPokerCreator() {
        return pokerCreator;
    }

    public void setPokerCreator(String pokerCreator) {
        this.pokerCreator = pokerCreator;
    }

    public String getPokerName() {
        return pokerName;
    }

    public void setPokerName(String pokerName) {
        this.pokerName = pokerName;
    }

    public long getPokerStart() {
        return pokerStart;
    }

    /**
     * pokerStart is a long, while startTime, createTime and updateTime are strings; the class does
     * not convert between them.
     */
    public void setPokerStart(long pokerStart) {
        this.pokerStart = pokerStart;
    }

    public int getPreviousBet() {
        return previousBet;
    }

    public void setPreviousBet(int previousBet) {
        this.previousBet = previousBet;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public List<String> getRanking() {
        return ranking;
    }

    public void setRanking(List<String> ranking) {
        this.ranking = ranking;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getSbPos() {
        return sbPos;
    }

    public void setSbPos(String sbPos) {
        this.sbPos = sbPos;
    }

    public List<Integer> getScores() {
        return scores;
    }

    /**
     * scores holds Integer objects, so an element may be null, and unboxing such an element to int
     * throws NullPointerException.
     */
    public void setScores(List<Integer> scores) {
        this.scores = scores;
    }

    public int getSeatCount() {
        return seatCount;
    }

    /**
     * seatCount is the value that subtractSeats and compareTo work on; changing it after a sort
     * does not reorder the list the row sits in.
     */
    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    /**
     * seatedList can be set but has no getter here.
     */
    public void setSeatedList(List<String> seatedList) {
        this.seatedList = seatedList;
    }

    public String getSmallBase() {
        return smallBase;
    }

    public void setSmallBase(String smallBase) {
        this.smallBase = smallBase;
    }

    public List<String> getSpectators() {
        return spectators;
    }

    public void setSpectators(List<String> spectators) {
        this.spectators = spectators;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the boxed value itself, null included.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Accepts null, which puts timestamp back to its starting state.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalBuyIn() {
        return totalBuyIn;
    }

    public void setTotalBuyIn(String totalBuyIn) {
        this.totalBuyIn = totalBuyIn;
    }

    public String getTotalHands() {
        return totalHands;
    }

    public void setTotalHands(String totalHands) {
        this.totalHands = totalHands;
    }

    /**
     * Returns whatever setPot last stored, or null if it never ran.
     */
    public String getTuhaoAvatar() {
        return tuhaoAvatar;
    }

    public String getTurnPos() {
        return turnPos;
    }

    public void setTurnPos(String turnPos) {
        this.turnPos = turnPos;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getVersion() {
        return version;
    }

    /**
     * version is stored as given; nothing here compares or increments it.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public List<String> getWaitingList() {
        return waitingList;
    }

    /**
     * Stores the given reference, so passing null clears the list.
     */
    public void setWaitingList(List<String> waitingList) {
        this.waitingList = waitingList;
    }
}
