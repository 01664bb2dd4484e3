package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A name in four parts. Also carries a task's service icons (nick = item_id, first = item_name)
 * and a value-added service (first = name, last = description, middle = price, nick = id).
 */
public class PersonName implements Serializable {
    private String firstName;
    private String lastName;
    private String middleName;
    private String nickName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
