package com.norreza.kubeijie.android.model;

/**
 * One checkable option of a filter list: the id sent to the server and the label shown.
 */
public class LabelCount {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
