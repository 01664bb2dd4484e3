package com.norreza.kubeijie.android.model;

/**
 * One service guarantee of a shop (after-sale, on-time completion, originality): its name, title,
 * text and level (20 bronze, 30 silver, 40 gold).
 */
public class ProfileRecord {
    private String name;
    private String title;
    private String content;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
