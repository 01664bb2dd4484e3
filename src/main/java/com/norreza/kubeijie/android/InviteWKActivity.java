/*
 * Lets the user invite shops to a task whose id comes from the intent extra "task_id". Tapping the
 * invite text requests the shop list (request code 10085) and fills a paged view with it. The
 * invite button then sends an invite for the shop on the current page (request code 100558).
 * onResponse tells the two replies apart by request code. Positions already invited, or a reply
 * count of 20 or more, keep the button disabled as the user pages.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.TabPagerAdapter;
import com.norreza.kubeijie.android.model.Shop;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteWKActivity extends ApiActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private View layoutEmployers;
    private TextView inviteButton;
    private TabPagerAdapter adapter;
    private View layoutInvite;
    private String taskId;
    /**
     * Holds pager positions that were invited, not shop ids, so it stays valid only while the
     * adapter's item order is unchanged.
     */
    List<Integer> invitedIds;
    private int currentPosition;
    private boolean hasMore;

    private void readIntentExtras() {
        taskId = getIntent().getStringExtra("task_id");
        invitedIds = new ArrayList<Integer>();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Once the count limit is reached, every page stays disabled. Otherwise a page is enabled
        // unless its position was already invited.
        if (hasMore) {
            inviteButton.setEnabled(false);
        } else {
            if (invitedIds.contains(position)) {
                inviteButton.setEnabled(false);
            } else {
                inviteButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResponse(RequestTask response) {
        hideLoading();
        // Status 1 means the request itself succeeded; anything else shows the task's log text.
        if (response.getStatus() == 1) {
            if (response.getRequestCode() == 10085) {
                Shop shop = Shop.parse(response.getEncodedData());
                if (shop != null && shop.getShops().size() > 0) {
                    adapter.setItems(shop.getShops());
                    adapter.setSelected(shop);
                    layoutInvite.setVisibility(View.GONE);
                    layoutEmployers.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.show(this, "没有可以推荐的威客");
                    finish();
                }
            } else {
                try {
                    JSONObject reply = new JSONObject(response.getEncodedData());
                    // A refused invite (e.g. the shop was invited before) has no data and shows its message.
                    if (reply.optInt("status") != 1) {
                        ToastUtil.show(this, reply.optString("msg"));
                        return;
                    }
                    String count = reply.getJSONObject("data").optString("count");
                    if (!TextUtils.isEmpty(count)) {
                        // Reaching 20 or more disables further invites, for example a count of
                        // "20" sets hasMore while "19" does not.
                        hasMore = Integer.valueOf(count) >= 20;
                        if (hasMore) {
                            inviteButton.setEnabled(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ToastUtil.show(this, "邀请威客成功");
                // Records the page that was visible when the reply arrived as invited, and
                // disables its button.
                invitedIds.add(currentPosition);
                inviteButton.setEnabled(false);
            }
        } else {
            ToastUtil.show(this, response.getLog());
        }
    }

    public void sendInvite(String shopId, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "invite");
        map.put("task_id", taskId);
        map.put("shop_id", shopId);
        map.put("to_uid", uid);
        map.put("access_token", com.norreza.kubeijie.android.prefs.UserPrefs.getInstance(this).getUserAccessToken());
        // Request code 100558 is handled by the non-list branch of onResponse.
        sendRequestWithMode("m.php?do=recommend", map, 100558, null, "");
    }

    public void loadInviteList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "invite_list");
        map.put("task_id", taskId);
        map.put("access_token", com.norreza.kubeijie.android.prefs.UserPrefs.getInstance(this).getUserAccessToken());
        // Request code 10085 selects the list-parsing branch of onResponse.
        sendRequestWithMode("m.php?do=recommend", map, 10085, null, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                showLoading();
                loadInviteList();
                break;
            case R.id.btn_invite:
                showLoading();
                // Invites whichever shop sits at the last position reported by onPageSelected.
                Shop shop = adapter.getItemAt(currentPosition);
                sendInvite(shop.getShopId(), shop.getUid());
                break;
            case R.id.image_close_eee:
            case R.id.image_close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recom);
        // Reads the task id and creates the invited list before any click or page event can use
        // them.
        readIntentExtras();
        findViewById(R.id.image_close).setOnClickListener(this);
        findViewById(R.id.btn_invite).setOnClickListener(this);
        findViewById(R.id.image_close_eee).setOnClickListener(this);
        findViewById(R.id.tv_invite).setOnClickListener(this);
        inviteButton = (TextView) findViewById(R.id.btn_invite);
        layoutInvite = findViewById(R.id.layout_invite);
        layoutEmployers = findViewById(R.id.layout_employers);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new TabPagerAdapter(new android.support.v4.a.i(getSupportFragmentManager()));
        pager.setAdapter(adapter);
        pager.setPageMargin(60);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(1);
        // The listener is added after setCurrentItem, so the initial item does not trigger
        // onPageSelected.
        pager.addOnPageChangeListener(this);
    }
}
