package com.norreza.kubeijie.android.model;

import java.util.ArrayList;

/**
 * A node of a picker list (ScrollRadioGroup shows code and tags the button with title), with its
 * child nodes for the next level.
 */
public class CategoryNode {
    private String title;
    private String code;
    private ArrayList<CategoryNode> children;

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

    public ArrayList<CategoryNode> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CategoryNode> children) {
        this.children = children;
    }
}
