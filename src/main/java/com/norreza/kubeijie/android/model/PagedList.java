package com.norreza.kubeijie.android.model;

import java.util.ArrayList;

/**
 * A group of the category menu: its title, its category type (kept as the page size), an optional
 * icon drawable (page, 0 for none) and its entries.
 */
public class PagedList {
    private int page;
    private int pageSize;
    private String title;
    private ArrayList<Section> items;

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Section> getItems() {
        return items;
    }

    public void setItems(ArrayList<Section> items) {
        this.items = items;
    }
}
