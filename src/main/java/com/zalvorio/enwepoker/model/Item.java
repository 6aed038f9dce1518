package com.zalvorio.enwepoker.model;

/**
 * Server settings of the login reply (TApplication.gameInfo): chat address and signature, tokens,
 * platform, payment and upload URLs, the game's configuration and the game list.
 */
public class Item {

    private String name;//聊天服务器IP (serverinfo.chat.ip)
    private int count;//聊天服务器端口 (serverinfo.chat.port)
    private String type;//游戏服务器列表 JSON (serverinfo.poker_list)
    private String status;//authtoken
    private String level;//accesstoken
    private String address;//chatsig
    private String extra;//plat
    private String unit;//platid
    private String url;//urlconf.ipaynow
    private String image;//urlconf.alipay
    private String tag;//urlconf.upload
    private String email;//urlconf.review
    private String phone;//游戏配置地址 (gzconf.poker.url)
    private int score;//游戏配置版本 (gzconf.poker.time)
    private String note;//switchconf.thirdpay
    private String remark;//switchconf.storeopen

    public Item() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The game engine's app id: the login platform (plat).
     */
    public String getAppId() {
        return extra;
    }

    /**
     * The game engine's app key: the access token.
     */
    public String getAppKey() {
        return level;
    }

    /**
     * Hand review page (urlconf.review).
     */
    public String getReviewUrl() {
        return email;
    }

    /**
     * Whether the store is open (switchconf.storeopen).
     */
    public String getShoppingFlag() {
        return remark;
    }
}
