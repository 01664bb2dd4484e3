package com.norreza.kubeijie.android.model;

/**
 * A titled entry. AppUtils.parseCashRules keeps a cash rule in it: title holds the rule id (read
 * back as getId) and url the rule's description (read back as getName).
 */
public class Announcement {
    private String title;
    private String url;
    private String content;
    private String remark;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getId() {
        return title;
    }

    public String getName() {
        return url;
    }
}
