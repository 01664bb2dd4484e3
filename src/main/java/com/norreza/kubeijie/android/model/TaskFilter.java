/*
 * Holds five nullable strings with getters and setters, and defines equality by value. Two
 * separately built filters with the same five values therefore compare equal and produce the same
 * hash, which keeps them usable as HashMap or HashSet keys.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Contact fields. The task filter is kept in it: address = model_id, name = cash_status,
 * phone = is_delay, email = province, remark = order; null means "not filtered". Two filters
 * are equal when all five fields are.
 */
public class TaskFilter implements Serializable {
    private String name;
    private String phone;
    private String email;
    private String address;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(o instanceof TaskFilter)) {
            return false;
        }
        TaskFilter other = (TaskFilter) o;
        return same(name, other.name) && same(phone, other.phone) && same(email, other.email)
                && same(address, other.address) && same(remark, other.remark);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, in a fixed order, so equal filters get
        // equal hashes. Arrays.hashCode counts a null element as 0.
        return Arrays.hashCode(new Object[]{name, phone, email, address, remark});
    }

    private static boolean same(String a, String b) {
        // Compares without failing on null: two nulls match, and a null against a non-null does
        // not.
        return a == null ? b == null : a.equals(b);
    }
}
