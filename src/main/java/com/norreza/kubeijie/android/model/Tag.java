/*
 * A Serializable pair of a keyword string and a label string.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

public class Tag implements Serializable {
    private String keyword;
    private String label;

    public String getKeyword() {
        return keyword;
    }

    /**
     * Stores the keyword lowercased, so Java and java end up as the same stored value; a null
     * keyword throws NullPointerException because toLowerCase is called on it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
