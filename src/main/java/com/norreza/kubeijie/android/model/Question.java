/*
 * A plain holder pairing a question title with its options; setOptions keeps the caller's array
 * itself, not a copy, so later edits to that array show through getOptions.
 */
package com.norreza.kubeijie.android.model;

public class Question {
    private String title;
    private String[] options;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public String[] getOptions() {
        return options;
    }
}
