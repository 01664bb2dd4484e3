package com.norreza.kubeijie.android.model;

/**
 * A shop's skill (industry). It is the LinkItem that shop cards carry: the id in title, the name
 * in url.
 */
public class Skill extends LinkItem {

    public void setId(String id) {
        setTitle(id);
    }

    public void setName(String name) {
        setUrl(name);
    }
}
