package com.norreza.kubeijie.android.model;

/**
 * A filter tab label and the number of entries behind it.
 */
public class Option {
    private String name;
    private String total;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
