package com.norreza.kubeijie.android.model;

/**
 * One entry of a side-menu list. count carries the entry's action or category code, and the icon
 * drawable id is read back through getId.
 */
public class Section {
    private int icon;
    private int count;
    private String title;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /** The icon drawable resource id. */
    public int getId() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
