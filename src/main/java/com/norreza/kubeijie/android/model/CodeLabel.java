package com.norreza.kubeijie.android.model;

/**
 * An int code with its display label (industry groups and industries).
 */
public class CodeLabel {
    private int code;
    private String label;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
