/*
 * Holds the server's latest-version offer: type, version number, change text and download link,
 * filled only through setters; it is Serializable so it can go into an Intent extra.
 */
package com.zalvorio.enwepoker.model;

import java.io.Serializable;

/**
 * Latest version the server offers (sysversion#getsysversion). type 1 forces the update.
 */
public class VersionInfo implements Serializable {

    private int type;
    /**
     * Kept as an int, so versions compare by number and not as text.
     */
    private int newVersion;
    private String content;
    private String url;

    public VersionInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
