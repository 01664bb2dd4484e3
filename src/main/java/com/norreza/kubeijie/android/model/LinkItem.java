package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A skill or tag: title holds the industry id and url the industry name; sortOrder is a flag
 * (e.g. the "show" state of a tag).
 */
public class LinkItem implements Serializable {
    private String title;
    private String url;
    private int sortOrder;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
