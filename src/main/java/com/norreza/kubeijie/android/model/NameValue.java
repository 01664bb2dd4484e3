package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * One portfolio case of a shop: its name and its picture URL.
 */
public class NameValue implements Serializable {
    private String name;
    private String pic;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
