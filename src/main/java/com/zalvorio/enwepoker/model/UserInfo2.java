/*
 * Parses one search hit from JSON into an id, a nickname, an icon and a friend flag; unlike
 * UserInfo's int uid, the id is kept as text.
 */
package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * A user found by a search (userfriends#opt_usersearch, searchexact).
 */
public class UserInfo2 extends BaseBean {

    private String userId;
    private String nickname;
    private String icon;
    private boolean friend;

    public UserInfo2() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        // optString turns a numeric uid into its text form, and a missing uid into an empty
        // string.
        userId = json.optString("uid");
        nickname = json.optString("nickname");
        icon = json.optString("icon");
        // Only the value 1 counts, as in Friend.
        friend = json.optInt("isfriend") == 1;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isFriend() {
        return friend;
    }
}
