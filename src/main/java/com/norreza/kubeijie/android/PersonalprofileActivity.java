/*
 * Shows the personal profile as two titled fragments, basic info and certificates, inside the
 * layout provided by TitleBarActivity. createFragments and createTitles must list them in the same
 * order, so each title matches its fragment. The title height is set to 0, and back closes the
 * screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norreza.kubeijie.android.fragment.PersonalCertificateFragment;
import com.norreza.kubeijie.android.fragment.PersonalInfoFragment;

import java.util.ArrayList;

/**
 * 个人资料设置
 */

public class PersonalprofileActivity extends TitleBarActivity {

    private static String TAG = PersonalprofileActivity.class.getSimpleName();
    private PersonalInfoFragment myBaseDataFragment;  //基本资料
    private PersonalCertificateFragment myCerDataFragment;  //职域证书

    private ArrayList<Fragment> fragments2;

    private void initViews() {
        setNavTitle(getString(R.string.personal_data_string));
    }

    private void initExtras() {}

    @Override
    public int getContentLayoutRes() {
        // Supplies the content layout that the base class inflates.
        return R.layout.layout_nav_none;
    }

    @Override
    public float getTitleHeight() {
        return 0;
    }

    @Override
    public ArrayList<Fragment> createFragments() {

        fragments2 = new ArrayList<Fragment>();

        myBaseDataFragment = new PersonalInfoFragment();
        fragments2.add(myBaseDataFragment);
        myCerDataFragment = new PersonalCertificateFragment();
        fragments2.add(myCerDataFragment);

        return fragments2;
    }

    @Override
    public String[] createTitles() {
        // The order matches createFragments: basic data first, certificates second.
        return new String[]{getString(R.string.personal_basedata_string), getString(R.string.personal_certificate_string)};
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initExtras();

    }

}
