package com.norreza.kubeijie.android.model;

/**
 * A name with a code, both strings (a bank: name holds its id, code its name).
 */
public class NamedCode {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
