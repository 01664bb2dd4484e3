/*
 * A Serializable tally of resume counts by stage (total, pending, accepted, rejected, interviewed,
 * hired, favorite) plus a list of Tag items. Each counter is set on its own; no code here sums the
 * stage counts or checks them against total. Serializing it also writes the items list, which
 * works because Tag is Serializable.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ResumeStats implements Serializable {
    private int total;
    private int pending;
    private int accepted;
    private int rejected;
    private int interviewed;
    private int hired;
    private int favorite;
    private ArrayList<Tag> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through getItems.
     */
    public void setItems(ArrayList<Tag> items) {
        this.items = items;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public int getAccepted() {
        return accepted;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }

    public int getRejected() {
        return rejected;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public int getInterviewed() {
        return interviewed;
    }

    public void setInterviewed(int interviewed) {
        this.interviewed = interviewed;
    }

    public int getHired() {
        return hired;
    }

    public void setHired(int hired) {
        this.hired = hired;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public ArrayList<Tag> getItems() {
        return items;
    }
}
