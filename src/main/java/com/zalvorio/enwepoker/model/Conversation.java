/*
 * Represents a conversation with its owner, key, icon, member uid list and do-not-disturb value,
 * parsed by fromJson or set field by field. fromJson rebuilds the member list on each parse, so
 * right after a parse the getter returns a non-null list.
 */
package com.zalvorio.enwepoker.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends BaseBean {
    private int doNotDisturb;
    /**
     * Starts at -1, but fromJson overwrites it with optInt("dnum"), which gives 0 when the key is
     * missing, so -1 remains only on objects never parsed or set.
     */
    private int number = -1;//群的人数
    private String icon;
    private String name;
    private String id;
    private String key;
    private String ownerUid;
    private ArrayList<String> members;

    @Override
    protected void fromJson(JSONObject json) throws JSONException {
        name = json.optString("dname");
        key = json.optString("dkey");
        ownerUid = json.optString("uid");
        id = json.optString("did");
        number = json.optInt("dnum");
        icon = json.optString("dicon");
        // optJSONArray returns null when "dmember" is absent or not an array; the list is then
        // left empty rather than null.
        JSONArray m = json.optJSONArray("dmember");
        members = new ArrayList<>();
        if (m != null) {
            for (int i = 0; i < m.length(); i++) {
                // getString can throw JSONException, which fromJson passes on to its caller with
                // the list only partly filled.
                members.add(m.getString(i));
            }
        }
        doNotDisturb = json.optInt("disturb");
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this
     * conversation.
     */
    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getDoNotDisturb() {
        return doNotDisturb;
    }

    public void setDoNotDisturb(int doNotDisturb) {
        this.doNotDisturb = doNotDisturb;
    }
}
