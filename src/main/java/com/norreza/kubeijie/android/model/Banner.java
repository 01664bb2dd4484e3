/*
 * A mutable Serializable holder of four strings and five ints, each with a plain getter and setter
 * and no checks. Strings stay null and ints stay 0 until a setter runs. No serialVersionUID is
 * declared, so Java derives one from the class's shape. Adding, removing or retyping a field
 * therefore changes that id, and data written before the change no longer reads back.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * A banner entry. The task editor carries a task's restrictions in it (see
 * TaskDetailActivity.openRequirement and RequirementNextAcitivty.applyFilter).
 */
public class Banner implements Serializable {
    /**
     * Values are stored and returned exactly as given; the class itself never reads or combines
     * its fields.
     */
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;
    /**
     * No range is enforced on any of the five ints; what a value means is up to the caller that
     * sets it.
     */
    private int sortOrder;
    private int level;
    private int status;
    private int count;
    private int flag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
