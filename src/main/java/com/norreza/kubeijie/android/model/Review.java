package com.norreza.kubeijie.android.model;

import java.util.ArrayList;

/**
 * A comment on a work, or a reply to one. The fields follow the callers' use: id is comment_id,
 * author the writer's user name, date the comment text, score the time, and content the user
 * name being replied to. replies holds the replies of a top-level comment.
 */
public class Review {
    private String id;
    private String author;
    private String date;
    private String score;
    private String content;
    private ArrayList<Review> replies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Review> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<Review> replies) {
        this.replies = replies;
    }
}
