package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.norreza.kubeijie.android.adapter.GuidePagerAdapter;

/**
 * Shows the guide pages in a ViewPager fed by GuidePagerAdapter through the support fragment
 * manager.
 */
public class GuideActivity extends FragmentActivity {

    private GuidePagerAdapter pagerAdapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        pagerAdapter = new GuidePagerAdapter(new android.support.v4.a.i(getSupportFragmentManager()));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
    }
}
