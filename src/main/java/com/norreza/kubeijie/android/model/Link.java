package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A labelled link. Case categories use it as label = cate_name and url = cate_id.
 */
public class Link implements Serializable {
    private String label;
    private String url;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
