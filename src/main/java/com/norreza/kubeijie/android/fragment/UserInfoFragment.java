/*
 * Shows one shop's summary card in a dialog: picture, name, four figures formatted through string
 * resources, and up to six skill labels. Callers set the shop with setUserInfo before the view is
 * created, and set the object to forward with setSuperiorInfo. The root view is inflated once and
 * reused, and each onCreateView rebinds the current data. A tap anywhere on the card opens
 * ShopDetailActivity.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Must be set before onCreateView, because bindUserData reads it without a null check.
     */
    private Shop userInfo;
    ShopCard superiorInfo;

    private View rootView;
    private TextView xyfText, hpText, zhfText, jyeText, nameText;
    private ImageView headImage;

    /**
     * Filled in initViews in the order skill 1 to 6, and bindSkills indexes them 0 to 5, so the
     * two orders must match.
     */
    private List<TextView> skillViews = new ArrayList<>();

    private void initViews() {
        headImage = (ImageView) rootView.findViewById(R.id.user_head_img);

        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        hpText = (TextView) rootView.findViewById(R.id.tv_hp);
        jyeText = (TextView) rootView.findViewById(R.id.tv_jye);
        xyfText = (TextView) rootView.findViewById(R.id.tv_xyf);
        zhfText = (TextView) rootView.findViewById(R.id.tv_zhf);

        TextView t1 = (TextView) rootView.findViewById(R.id.tv_skill_1);
        skillViews.add(t1);
        TextView t2 = (TextView) rootView.findViewById(R.id.tv_skill_2);
        skillViews.add(t2);
        TextView t3 = (TextView) rootView.findViewById(R.id.tv_skill_3);
        skillViews.add(t3);
        TextView t4 = (TextView) rootView.findViewById(R.id.tv_skill_4);
        skillViews.add(t4);
        TextView t5 = (TextView) rootView.findViewById(R.id.tv_skill_5);
        skillViews.add(t5);
        TextView t6 = (TextView) rootView.findViewById(R.id.tv_skill_6);
        skillViews.add(t6);

        // The whole card is the click target, and onClick ignores which view was tapped.
        rootView.findViewById(R.id.root).setOnClickListener(this);
    }

    private void bindUserData() {
        // The loading1 drawable is shown until the cached image loader supplies the shop picture.
        WKApplication.cacheManager.loadImage(userInfo.getUserPic(), headImage, R.drawable.loading1);
        nameText.setText(userInfo.getShopName());
        // Each figure is passed as a format argument to its string resource, so the label text
        // around it comes from resources.
        hpText.setText(getString(R.string.hp, userInfo.getHaoping()));
        jyeText.setText(getString(R.string.jye, userInfo.getMoneytotal()));
        xyfText.setText(getString(R.string.xyf, userInfo.getFengsu()));
        zhfText.setText(getString(R.string.zhf, userInfo.getScore()));

        bindSkills();
    }

    /**
     * Every slot is hidden first, so a rebind with fewer skills clears old text. INVISIBLE keeps
     * the slot's space. Skills beyond the sixth are not shown. getIndustryNames must not return null.
     */
    private void bindSkills() {
        for (TextView item : skillViews) {
            item.setVisibility(View.INVISIBLE);
        }

        List<String> skills = userInfo.getIndustryNames();
        if (skills.size() >= 1) {
            skillViews.get(0).setVisibility(View.VISIBLE);
            skillViews.get(0).setText(skills.get(0));
        }
        if (skills.size() >= 2) {
            skillViews.get(1).setVisibility(View.VISIBLE);
            skillViews.get(1).setText(skills.get(1));
        }
        if (skills.size() >= 3) {
            skillViews.get(2).setVisibility(View.VISIBLE);
            skillViews.get(2).setText(skills.get(2));
        }
        if (skills.size() >= 4) {
            skillViews.get(3).setVisibility(View.VISIBLE);
            skillViews.get(3).setText(skills.get(3));
        }
        if (skills.size() >= 5) {
            skillViews.get(4).setVisibility(View.VISIBLE);
            skillViews.get(4).setText(skills.get(4));
        }
        if (skills.size() >= 6) {
            skillViews.get(5).setVisibility(View.VISIBLE);
            skillViews.get(5).setText(skills.get(5));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached across calls. When it is reused, it is first detached from its
        // previous parent, because a view can have only one parent and adding it again would
        // throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_employer_rem, container, false);
            initViews();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // Runs on every creation, so data changed through setUserInfo since the last showing
        // appears.
        bindUserData();

        return rootView;
    }

    public void setUserInfo(Shop info) {
        userInfo = info;
    }

    public void setSuperiorInfo(ShopCard superiorInfo) {
        this.superiorInfo = superiorInfo;
    }

    @Override
    public void onClick(View v) {
        // superiorInfo is sent under the key findsuperior; if setSuperiorInfo was never called,
        // the extra holds null.
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra("findsuperior", superiorInfo);
        startActivity(intent);
    }
}
