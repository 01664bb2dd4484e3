/*
 * A Serializable holder for mobile, email and wechat strings; each setter stores its value
 * unchanged with no checks, so any field not set stays null.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    private String mobile;
    private String email;
    private String wechat;

    public String getEmail() {
        return email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }
}
