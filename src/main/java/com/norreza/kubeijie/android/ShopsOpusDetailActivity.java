/*
 * Reads its item list and page from the intent or the saved state, builds the photo adapter, and
 * then binds the adapter to the pager at that page. onPageSelected keeps position current, and
 * onSaveInstanceState writes both values back under the same keys the intent uses.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.PhotoPagerAdapter;
import com.norreza.kubeijie.android.model.NameValue;
import com.norreza.kubeijie.android.widget.WKViewPager;

import java.util.ArrayList;

/**
 * Full-screen pager over NameValue photos. The title shows the name of the current item, and
 * tapping a photo acts as back.
 */
public class ShopsOpusDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private WKViewPager pager;
    private PhotoPagerAdapter adapter;
    private ArrayList<NameValue> items;
    private int position;
    private TextView titleText;

    /**
     * Must run before initViews, which attaches this adapter and opens the pager at this position.
     */
    private void readArguments(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            items = (ArrayList<NameValue>) getIntent().getSerializableExtra("shopsOpus");
            position = getIntent().getIntExtra("position",0);
        }
        else {
            items = (ArrayList<NameValue>) savedInstanceState.getSerializable("shopsOpus");
            position = savedInstanceState.getInt("position", 0);
        }

        adapter = new PhotoPagerAdapter(ShopsOpusDetailActivity.this);
        adapter.setItems(items);
        adapter.setListener(new PhotoPagerAdapter.PhotoTapListener() {
            @Override
            public void onTap() {
                onBackPressed();
            }
        });
    }

    private void showTitle(int position){
        // position must be a valid index into items, so an intent position beyond the list fails
        // here.
        titleText.setText(items.get(position).getName());
    }

    private void initViews(){
        titleText = (TextView)findViewById(R.id.opusdetail_title);
        pager = (WKViewPager)findViewById(R.id.opusdetail_pager);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(this);
        showTitle(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded so a recreated page reopens on the same photo.
        this.position = position;
        showTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_opusdetail);
        readArguments(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("shopsOpus", items);
        outState.putInt("position", position);
    }
}
