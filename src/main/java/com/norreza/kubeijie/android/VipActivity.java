/*
 * A three-tab VIP screen built on TitleBarActivity, whose fragments and titles come from fields
 * filled in initData. The first tab is titled with the account's VIP name, the second with a
 * VipMyWebFragment for the account's VIP id, and the third with a VipCompareWebFragment for the
 * requested position. initData runs before super.onCreate, so the lists are already built if the
 * base class asks for them during its own onCreate.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norreza.kubeijie.android.fragment.VipCompareWebFragment;
import com.norreza.kubeijie.android.fragment.VipMyWebFragment;
import com.norreza.kubeijie.android.fragment.VipTuoWebFragment;
import com.norreza.kubeijie.android.prefs.UserPrefs;

import java.util.ArrayList;

public class VipActivity extends TitleBarActivity {

    private String[] titles;
    private ArrayList<Fragment> fragments;
    private VipTuoWebFragment firstFragment;
    private VipMyWebFragment secondFragment;
    private VipCompareWebFragment thirdFragment;
    private UserPrefs account;

    private int position = -1;
    private String type = "";

    @Override
    public ArrayList<Fragment> createFragments() {
        return fragments;
    }

    @Override
    public String[] createTitles() {
        return titles;
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.layout_nav_none;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initData(savedInstanceState);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initData(Bundle savedInstanceState){
        if (savedInstanceState == null) {
            // Read from the intent on first launch and from the bundle written by
            // onSaveInstanceState after recreation; position defaults to -1.
            position = getIntent().getIntExtra("position" , -1);
            type = getIntent().getStringExtra("type");
        } else {
            position = savedInstanceState.getInt("position", -1);
            type = savedInstanceState.getString("type");
        }
        account = UserPrefs.getInstance(this);
        fragments = new ArrayList<>();
        firstFragment = new VipTuoWebFragment();
        secondFragment = new VipMyWebFragment();
        secondFragment = VipMyWebFragment.newInstance(Integer.valueOf(account.getVipId()));
        thirdFragment = VipCompareWebFragment.newInstance(position);
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        titles = new String[]{account.getVipName() , getString(R.string.vip1) , getString(R.string.vip2)};
    }

    private void initViews(){
        setNavTitle(getString(R.string.vip_recommend));
        // Example: position 1 with type "buy" selects tab index 2, the comparison fragment;
        // position -1 or any other type keeps the default tab.
        if (position < 0 || !type.equals("buy")) {
            return;
        } else {
            selectTab(2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putString("type", type);
    }
}
