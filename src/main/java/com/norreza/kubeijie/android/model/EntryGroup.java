package com.norreza.kubeijie.android.model;

import java.util.List;

/**
 * A group of key/value entries: a VIP level with code = id, label = level_id and its prices
 * (key = months, value = price).
 */
public class EntryGroup {
    private String code;
    private String label;
    private List<KeyValue> entries;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<KeyValue> getEntries() {
        return entries;
    }

    public void setEntries(List<KeyValue> entries) {
        this.entries = entries;
    }
}
