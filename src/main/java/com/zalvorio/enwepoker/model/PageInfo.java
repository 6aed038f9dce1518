/*
 * Mutable holder of eight values with no logic of its own: paging numbers (page, pageSize, total),
 * a rank, three text fields and a flag. Every field starts as null or 0 until it is set.
 */
package com.zalvorio.enwepoker.model;

/**
 * A local media file of a chat message: path, size, picture dimensions or audio length, and its remote URLs once uploaded.
 */
public class PageInfo {

    private int flag;
    private String footer;
    private int page;
    private int pageSize;
    private int rank;
    private String subtitle;
    private String title;
    private int total;

    public PageInfo() {
    }

    /**
     * flag has a setter but no getter, so its value cannot be read back through this class.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public int getPage() {
        return page;
    }

    /**
     * page and pageSize are stored as given; nothing here checks for zero or negative values.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
