package com.norreza.kubeijie.android.model;

import java.util.ArrayList;

/**
 * A titled node with a code and child nodes, e.g. a task model group and its status list.
 */
public class TreeItem {
    private String title;
    private String code;
    private ArrayList<TreeItem> children;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<TreeItem> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<TreeItem> children) {
        this.children = children;
    }
}
