package com.norreza.kubeijie.android.model;

import java.util.ArrayList;

/**
 * A named group of items: an industry (tag = indus_id, name = indus_name) with its tags.
 */
public class ItemGroup {
    private String tag;
    private String name;
    private ArrayList<LinkItem> items;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<LinkItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LinkItem> items) {
        this.items = items;
    }
}
