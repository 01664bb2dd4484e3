package com.norreza.kubeijie.android.adapter;

import android.support.v4.a.f;
import android.support.v4.a.i;
import android.support.v4.a.l;

import com.norreza.kubeijie.android.fragment.UserInfoFragment;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * One shop card (UserInfoFragment) per recommended shop. setSelected hands in the parsed
 * container, whose users list runs in step with its shops, so page i opens user i's shop.
 */
public class TabPagerAdapter extends l {
    private List<Shop> items = new ArrayList<Shop>();
    private Shop selected;

    public TabPagerAdapter(i fm) {
        super(fm);
    }

    /** The pages show once setSelected has handed in the container too. */
    public void setItems(List<Shop> items) {
        this.items = items;
    }

    public void setSelected(Shop selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public Shop getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public f a(int position) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setUserInfo(items.get(position));
        List<ShopCard> users = selected != null ? selected.getUsers() : null;
        if (users != null && position < users.size()) {
            fragment.setSuperiorInfo(users.get(position));
        }
        return fragment;
    }

    @Override
    public int b() {
        return items.size();
    }
}
