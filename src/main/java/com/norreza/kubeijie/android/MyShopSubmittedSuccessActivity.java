/*
 * Shows a read-only summary of a submitted shop application: real name, shop name and ID number
 * from intent extras, a leader name only for shop type 3, and the user's avatar from the saved
 * session. onCreate sets the layout before initViews looks up the views. initViews must run before
 * initData, because initData writes the extras into those views.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.prefs.UserPrefs;

public class MyShopSubmittedSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private UserPrefs session;
    private int shopType;
    private TextView shopNameText;
    private TextView userNameText;
    private TextView idCardText;
    private TextView leaderText;
    private ImageView headImage;


    private String shopName;
    private String realName;
    private String leader;
    private String idCard;

    private String shopTypeCode = "1";
    private String realNameValue = "";
    private String shopNameValue = "";

    private void initViews() {
        setNavTitle(getString(R.string.shop_type_person));
        shopNameText = (TextView) findViewById(R.id.shop_name);
        userNameText = (TextView) findViewById(R.id.text_user_name);
        idCardText = (TextView) findViewById(R.id.text_id_card);
        leaderText = (TextView) findViewById(R.id.text_leader);

        headImage = (ImageView) findViewById(R.id.user_head_img);
    }

    private void initData() {
        session = UserPrefs.getInstance(MyShopSubmittedSuccessActivity.this);
        Intent intent = this.getIntent();
        realName = intent.getStringExtra("realname");
        // The shop type defaults to 1 when the extra is absent. Only 3 reveals the leader row.
        shopType = intent.getIntExtra("shop_type", 1);
        shopName = intent.getStringExtra("shop_name");
        idCard = intent.getStringExtra("id_card");
        leader = intent.getStringExtra("leader");

        if (shopType == 3) {
            leaderText.setText(leader);
            leaderText.setVisibility(View.VISIBLE);
        }

        userNameText.setText(realName);
        shopNameText.setText(shopName);
        idCardText.setText(idCard);

        // The avatar address comes from UserPrefs rather than the intent and is loaded into
        // headImage through the shared cache manager.
        WKApplication.cacheManager.displayImage(session.getUserIcon(),headImage,R.drawable.touxiang);
    }

    private void initListeners() {
    }

    @Override
    public void onBackPressed() {
        // Back just finishes the screen, with no result set.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back_btn goes through onBackPressed, so both ways out behave the same.
            case R.id.back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        context = this;
        setContentView(R.layout.myshopsubmittedsuccess);
        initViews();
        initData();
        initListeners();
    }
}
