/*
 * A value-style key of four strings, name, code, type and value, whose equals and hashCode both
 * use all four fields. Instances can serve as HashMap keys or HashSet entries as long as their
 * fields are not changed after insertion, because a change alters the hash.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

public class RecordKey implements Serializable {
    private String name;
    private String code;
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Two keys are equal when each of the four fields is either null on both sides or equal by
     * String.equals; a null argument gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        RecordKey recordKey = (RecordKey) obj;
        if ((null == this.name ? null == recordKey.name : this.name.equals(recordKey.name))
                && (null == this.code ? null == recordKey.code : this.code.equals(recordKey.code))
                    && (null == this.type ? null == recordKey.type : this.type.equals(recordKey.type))
                        && (null == this.value ? null == recordKey.value : this.value.equals(recordKey.value))) {
            return true;
        }
        return false;
    }

    /**
     * Uses the usual multiply-by-31 chain over the same four fields, counting null as 0, so equal
     * keys always get equal hashes. With all four fields null the result goes 31, 961, 29791,
     * 923521.
     */
    @Override
    public int hashCode() {
        int result = 31 + (null == name ? 0 : name.hashCode());
        result = 31 * result + (null == code ? 0 : code.hashCode());
        result = 31 * result + (null == type ? 0 : type.hashCode());
        result = 31 * result + (null == value ? 0 : value.hashCode());
        return result;
    }
}
