/*
 * Pairs a title with a list of Section entries; setItems stores the caller's list itself, so later
 * changes to that list show through getItems.
 */
package com.norreza.kubeijie.android.model;

import java.util.List;

/**
 * A titled group of left-menu entries.
 */
public class ItemList {
    private String title;
    private List<Section> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Section> getItems() {
        return items;
    }

    public void setItems(List<Section> items) {
        this.items = items;
    }
}
