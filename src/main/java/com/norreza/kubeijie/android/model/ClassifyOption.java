/*
 * Serializable pair of an int index and a text label, with plain getters and setters and no
 * checks.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

public class ClassifyOption implements Serializable {
    private int index;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String name) {
        this.label = name;
    }

    public int getIndex() {
        return index;
    }


}
