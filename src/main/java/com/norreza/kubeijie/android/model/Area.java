package com.norreza.kubeijie.android.model;

/**
 * One row of the area table: a province (pid 0), a city or a district.
 */
public class Area {
    private int areaId;
    private String title;
    private String shortName;
    private int pid;
    private String pinyin;
    private String firstLetter;
    private String abb;

    public Area(int areaId, String title, String shortName, int pid, String pinyin, String firstLetter, String abb) {
        this.areaId = areaId;
        this.title = title;
        this.shortName = shortName;
        this.pid = pid;
        this.pinyin = pinyin;
        this.firstLetter = firstLetter;
        this.abb = abb;
    }

    public int getAreaId() {
        return areaId;
    }

    public int getPid() {
        return pid;
    }

    /** The full name (title). */
    public String getName() {
        return title;
    }
}
