package com.norreza.kubeijie.android.model;

/**
 * A name and value pair, e.g. a personal certificate's name and picture url.
 */
public class KeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
