package com.norreza.kubeijie.android.adapter;

import android.content.Context;

import com.norreza.kubeijie.android.model.LinkItem;

import java.util.ArrayList;

/**
 * ShopTagAdapter over a shop's skills: one tag per skill name (LinkItem url), without counts.
 */
public class ShopsTagAdapter extends ShopTagAdapter {

    public ShopsTagAdapter(Context context, ArrayList<LinkItem> skills) {
        super(context);
        ArrayList<String> names = new ArrayList<String>();
        for (LinkItem skill : skills) {
            names.add(skill.getUrl());
        }
        setTags(names, false);
    }
}
