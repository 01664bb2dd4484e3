/*
 * Shows a shop's credit page: a numeric score with one to five hearts, five verification
 * checkboxes, a completion percentage with a tip, up to three service badges and a years row.
 * initData takes the ShopCard from the host ShopDetailActivity or from saved state. It fills the
 * score, hearts and checkboxes from that card at once, then sends a single type 1 request.
 * onResponse passes a successful reply to parseHonesty, which fills the text views and hands the
 * parsed service records to setServiceBadges. onCreateView must run initViews first, because
 * initData writes into the views it finds.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.model.ProfileRecord;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.DensityUtil;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.ScrollTouchHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHonestyFragment extends BaseRequestFragment {
    private View rootView;

    /**
     * Filled from the ShopCard's province value and sent as shop_id in loadCredit.
     */
    private String shopId = "";
    /**
     * The card's sort type as text, shown as the score in scoreView.
     */
    private String scoreText;

    private UserPrefs userManager;
    private ShopDetailActivity shopActivity;
    private ShopCard shopInfo;
    private LinearLayout starLayout;
    private ScrollView shopScroll;

    /**
     * Copied from ShopCard getters in initData. A zero clears the matching checkbox.
     */
    private int shimingFlag;
    private int youxiangFlag;
    private int shoujiFlag;
    private int yinhangFlag;
    private int chengxinFlag;
    /**
     * Read from the credit reply and checked by setServiceBadges to decide whether the years row
     * shows.
     */
    private int year;

    /**
     * These three icons and their layouts are made visible only when a matching service record
     * arrives.
     */
    ImageView yuanchuangBadge;
    ImageView wanchengBadge;
    ImageView shouhouBadge;

    CheckBox chengxinBox;
    CheckBox shimingBox;
    CheckBox yinhangBox;
    CheckBox shoujiBox;
    CheckBox youxiangBox;

    TextView titleView;
    TextView wanshanView;
    TextView scoreView;
    TextView yearView;

    private ImageView yuanchuangImage;
    private ImageView shouhouImage;
    private ImageView wanchengImage;
    private TextView wanchengTitleView;

    private TextView wanchengDescView;

    private View wanchengLayout;
    private View shouhouLayout;
    private View yuanchuangLayout;
    private View chengxinLayout;

    private TextView yuanchuangDescView;

    private TextView yuanchuangTitleView;

    private TextView shouhouTitleView;

    private TextView shouhouDescView;


    /**
     * The badge icons, detail images and title/description pairs come in matching sets for the
     * shouhou, wancheng and yuanchuang services.
     */
    private void initViews() {
        yuanchuangLayout = rootView.findViewById(R.id.yuanchuang_layout);
        shopScroll = (ScrollView) rootView.findViewById(R.id.shop_scroll);
        shouhouLayout = rootView.findViewById(R.id.shouhou_layout);
        wanchengLayout = rootView.findViewById(R.id.wancheng_layout);
        starLayout = (LinearLayout) rootView.findViewById(R.id.image_layout);

        scoreView = (TextView) rootView.findViewById(R.id.fenshu);
        chengxinBox = (CheckBox) rootView.findViewById(R.id.chengxin);

        yuanchuangBadge = (ImageView) rootView.findViewById(R.id.yuanchuang);
        wanchengBadge = (ImageView) rootView.findViewById(R.id.anshi);
        yearView = (TextView) rootView.findViewById(R.id.year);
        shouhouBadge = (ImageView) rootView.findViewById(R.id.shouhou);
        shimingBox = (CheckBox) rootView.findViewById(R.id.shiming);
        yinhangBox = (CheckBox) rootView.findViewById(R.id.yinhang);

        yuanchuangImage = (ImageView) rootView.findViewById(R.id.yuanchuang_img);
        shouhouImage = (ImageView) rootView.findViewById(R.id.shouhou_img);
        wanchengImage = (ImageView) rootView.findViewById(R.id.wancheng_img);

        shoujiBox = (CheckBox) rootView.findViewById(R.id.shouji);
        youxiangBox = (CheckBox) rootView.findViewById(R.id.youxiang);
        titleView = (TextView) rootView.findViewById(R.id.title);
        wanshanView = (TextView) rootView.findViewById(R.id.wanshan);

        chengxinLayout = rootView.findViewById(R.id.chengxin_layout);

        wanchengDescView = (TextView) rootView.findViewById(R.id.wancheng_text_two);
        wanchengTitleView = (TextView) rootView.findViewById(R.id.wancheng_text_one);

        yuanchuangDescView = (TextView) rootView.findViewById(R.id.yuanchuang_text_two);
        yuanchuangTitleView = (TextView) rootView.findViewById(R.id.yuanchuang_text_one);

        shouhouDescView = (TextView) rootView.findViewById(R.id.shouhou_text_two);
        shouhouTitleView = (TextView) rootView.findViewById(R.id.shouhou_text_one);
    }

    /**
     * Type 1 is the only type onResponse handles, and it routes this reply to parseHonesty.
     */
    private void loadCredit() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("view", "cred");
        param.put("access_token", userManager.getAccessToken());
        param.put("shop_id", shopId);

        requestWithType("m.php?do=talent", param, 1, null, "");

    }

    // Maps the shop score to one to five hearts
    private void showStars(double number) {
        // Zero or negative scores add no hearts; the thresholds are 10, 25, 60, 85 and 101, so a
        // score of 42 falls below 60 and adds 3, and 101 or more adds none.
        if (number <= 0) {
            return;
        }
        if (number < 10 && number > 0) {
            addStarViews(1);
        } else if (number < 25) {
            addStarViews(2);
        } else if (number < 60) {
            addStarViews(3);
        } else if (number < 85) {
            addStarViews(4);
        } else if (number < 101) {
            addStarViews(5);
        }
    }

    /**
     * A status other than 1 changes nothing; a JSON error stops partway, so views already set keep
     * their new values and the badges are not updated.
     */
    private void parseHonesty(String result) {
        try {
            // Skipped once the fragment is detached, since the steps below need the activity for
            // string resources.
            if (getActivity() != null) {
                JSONObject resultObject = new JSONObject(result);

                if (resultObject.getInt("status") == 1) {
                    JSONObject jsonObject = resultObject.getJSONObject("data");

                    String wanshan = jsonObject.getString("wanshan");
                    String title = jsonObject.getString("tishi");
                    // The value is placed into the shangpu string resource, and a percent sign is
                    // appended after it.
                    wanshanView.setText(getActivity().getString(R.string.shangpu, wanshan) + "%");
                    titleView.setText(title);

                    JSONArray weishiJsonArray = jsonObject.getJSONArray("weishi");

                    // Stored before the loop so setServiceBadges sees the new year.
                    year = jsonObject.getInt("year");

                    int length = weishiJsonArray.length();
                    JSONObject tempObject;
                    List<ProfileRecord> weishiList = new ArrayList<>();

                    for (int i = 0; i < length; i++) {
                        tempObject = weishiJsonArray.getJSONObject(i);
                        ProfileRecord weishi = new ProfileRecord();

                        weishi.setName(tempObject.getString("name"));
                        weishi.setTitle(tempObject.getString("title"));
                        weishi.setContent(tempObject.getString("content"));
                        // level arrives as a string and is converted to an int for the badge
                        // switches.
                        weishi.setLevel(Integer.valueOf(tempObject.getString("level")));

                        weishiList.add(weishi);
                    }
                    setServiceBadges(weishiList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logError(getClass().getName(), e.toString());
        }
    }

    /**
     * Each record is matched by name against three string resources and unmatched names are
     * ignored; a later record with the same name overwrites the earlier one's texts.
     */
    private void setServiceBadges(List<ProfileRecord> weishiList) {
        for (int i = 0; i < weishiList.size(); i++) {
            final String name = weishiList.get(i).getName();
            if (name.equals(getString(R.string.weishi_shouhou))) {
                int level = weishiList.get(i).getLevel();
                // Levels 20, 30 and 40 pick one of three drawables; any other level keeps the
                // layout's image but still shows the badge and texts.
                switch (level) {
                    case 20:
                        shouhouImage.setBackgroundResource(R.drawable.tong_shouhou);
                        break;
                    case 30:
                        shouhouImage.setBackgroundResource(R.drawable.yin_shouhou);
                        break;
                    case 40:
                        shouhouImage.setBackgroundResource(R.drawable.jin_shouhou);
                        break;
                    default:
                        break;
                }
                shouhouBadge.setVisibility(View.VISIBLE);
                shouhouTitleView.setText(weishiList.get(i).getTitle());
                shouhouDescView.setText(weishiList.get(i).getContent());
                shouhouLayout.setVisibility(View.VISIBLE);
            } else if (name.equals(getString(R.string.weishi_wancheng))) {
                int level = weishiList.get(i).getLevel();
                switch (level) {
                    case 20:
                        wanchengImage.setBackgroundResource(R.drawable.tong_wancheng);
                        break;
                    case 30:
                        wanchengImage.setBackgroundResource(R.drawable.yin_wancheng);
                        break;
                    case 40:
                        wanchengImage.setBackgroundResource(R.drawable.jin_wancheng);
                        break;
                    default:
                        break;
                }
                wanchengBadge.setVisibility(View.VISIBLE);
                wanchengTitleView.setText(weishiList.get(i).getTitle());
                wanchengDescView.setText(weishiList.get(i).getContent());
                wanchengLayout.setVisibility(View.VISIBLE);
            } else if (name.equals(getString(R.string.weishi_yuanchuang))) {
                int level = weishiList.get(i).getLevel();
                switch (level) {
                    case 20:
                        yuanchuangImage.setBackgroundResource(R.drawable.tong_yuanchuang);
                        break;
                    case 30:
                        yuanchuangImage.setBackgroundResource(R.drawable.yin_yuanchuang);
                        break;
                    case 40:
                        yuanchuangImage.setBackgroundResource(R.drawable.jin_yuanchuang);
                        break;
                    default:
                        break;
                }

                yuanchuangBadge.setVisibility(View.VISIBLE);
                yuanchuangTitleView.setText(weishiList.get(i).getTitle());
                yuanchuangDescView.setText(weishiList.get(i).getContent());
                yuanchuangLayout.setVisibility(View.VISIBLE);
            }
        }
        // The years row needs both a positive year and at least one record, matched or not; an
        // empty list hides it even when year is set.
        if (year > 0 && weishiList.size() > 0) {
            yearView.setText(String.valueOf(year));
            chengxinLayout.setVisibility(View.VISIBLE);
        } else {
            chengxinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each heart is 20dp square with 2dp margins on the left and right, converted to pixels for
     * the current screen, and is added after any views already in starLayout.
     */
    private void addStarViews(int num) {
        for (int i = 0; i < num; i++) {
            ImageView star = new ImageView(getActivity());
            star.setBackgroundResource(R.drawable.aixin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 20.0F), DensityUtil.dip2px(getActivity(), 20.0F));
            params.setMargins(DensityUtil.dip2px(getActivity(), 2.0F), 0, DensityUtil.dip2px(getActivity(), 2.0F), 0);
            starLayout.addView(star, params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.honestylayout, container, false);

        initViews();
        initData(savedInstanceState);

        return rootView;
    }

    @Override
    public void onResponse(RequestTask task) {
        int taskType = task.getTaskType();
        int state = task.getState();
        String result = task.getResult();
        task.getTag();
        // Failed replies and other types are ignored, so the values set from the ShopCard stay in
        // place.
        if (state == 1) {
            switch (taskType) {
                case 1:
                    parseHonesty(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that initData reads back when the fragment is recreated.
        outState.putSerializable("findsuperior", shopInfo);
    }

    /**
     * With no card, nothing is filled and no request is sent.
     */
    public void initData(Bundle savedInstanceState) {
        shopActivity = ShopDetailActivity.getInstance();

        // Scroll handling is attached only if the layout has the shop_scroll view.
        if (shopScroll != null) {
            new ScrollTouchHelper().setScrollListener(shopActivity, shopScroll);
        }
        userManager = UserPrefs.getInstance(getActivity());
        if (savedInstanceState == null) {
            shopInfo = shopActivity.getShopInfo();
        } else {
            shopInfo = (ShopCard) savedInstanceState.getSerializable("findsuperior");
        }
        if (shopInfo != null) {
            shopId = shopInfo.getProvince();
            scoreText = shopInfo.getSortType() + "";
            yinhangFlag = shopInfo.getType();
            youxiangFlag = shopInfo.getMaxAmount();
            shoujiFlag = shopInfo.getStatus();
            shimingFlag = shopInfo.getMinAmount();
            chengxinFlag = shopInfo.getPageSize();

            // getSortType feeds both the score text and the heart count.
            showStars(shopInfo.getSortType());
            scoreView.setText(scoreText);

            // Only a zero clears a box; a nonzero flag leaves the box as the layout set it.
            if (chengxinFlag == 0) {
                chengxinBox.setChecked(false);
            }
            if (yinhangFlag == 0) {
                yinhangBox.setChecked(false);
            }
            if (youxiangFlag == 0) {
                youxiangBox.setChecked(false);
            }
            if (shoujiFlag == 0) {
                shoujiBox.setChecked(false);
            }
            if (shimingFlag == 0) {
                shimingBox.setChecked(false);
            }

            loadCredit();
        }
    }
}
