package com.zalvorio.enwepoker.model;

import android.text.TextUtils;

import com.zalvorio.enwepoker.utils.PinyinUtils;

/**
 * A contact of the phone book: number and name. Pinyin and sort letter follow the name, as in
 * Friend.
 */
public class ContactItem {

    /**
     * 手机号
     */
    private String code;

    /**
     * 联系人姓名
     */
    private String name;

    /**
     * 拼音
     */
    private String pinyin;

    /**
     * 首字母
     */
    private String sortLetter;

    public ContactItem() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * Recomputes pinyin and sort letter: the first pinyin letter, "#" when it is not A-Z or the
     * name is empty.
     */
    public void setName(String name) {
        this.name = name;
        pinyin = TextUtils.isEmpty(name) ? "" : PinyinUtils.toPinyin(name).toUpperCase();
        String init = pinyin.trim().length() > 0 ? pinyin.trim().substring(0, 1) : "";
        sortLetter = init.matches("[A-Z]") ? init : "#";
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getSortLetter() {
        return sortLetter;
    }
}
