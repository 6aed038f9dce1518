package com.zalvorio.enwepoker.model;

import org.json.JSONObject;

/**
 * An entry of the area-code list (code, short and full name) or of the country, province and city
 * lists (name and number of sub-regions). Natural order: by name.
 */
public class Region extends BaseBean implements Comparable<Region> {

    private String code;//区号，如 "+44"
    private String shortName;
    private String fullName;
    private String name;//国家、省份或城市名
    private int childCount;//下级地区数

    public Region() {
    }

    @Override
    protected void fromJson(JSONObject json) {
        code = json.optString("code");
        shortName = json.optString("shortname");
        fullName = json.optString("fullname");
        name = json.optString("name");
        childCount = json.optInt("count");
    }

    public String getCode() {
        return code;
    }

    public String getShortName() {
        return shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCountry() {
        return name;
    }

    public String getProvince() {
        return name;
    }

    public String getCity() {
        return name;
    }

    public int getChildCount() {
        return childCount;
    }

    @Override
    public int compareTo(Region another) {
        return String.valueOf(name).compareTo(String.valueOf(another.name));
    }
}
