package com.norreza.kubeijie.android.model;

/**
 * An area row reduced to id, name and parent id, for the cascading area pickers.
 */
public class AreaBrief {
    private int areaId;
    private String title;
    private int parentId;

    public AreaBrief(int areaId, String title, int parentId) {
        this.areaId = areaId;
        this.title = title;
        this.parentId = parentId;
    }

    public int getAreaId() {
        return areaId;
    }

    /** The area id, which is also the parent id of its children. */
    public int getCode() {
        return areaId;
    }

    public String getName() {
        return title;
    }
}
