/*
 * Shows the personal basic-data screen: a title bar with a back button, and a PersonalInfoFragment
 * placed in the details container. When the activity is recreated and the fragment manager already
 * holds a fragment there, that fragment is reused and no new one is created.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.norreza.kubeijie.android.fragment.PersonalInfoFragment;

/**
 * @Description: 基本资料
 */

public class PersonBaseDataAvitvity extends StatisticsActivity implements View.OnClickListener {

    private TextView titleView;
    private PersonalInfoFragment basicDataFragment;

    private FragmentTransaction fragmentManagerTransaction;
    private Fragment currentFragment = null;
    private Fragment detailFragment;// 基本资料

    /**
     * Index 0 creates the info fragment once and reuses it after that. Any other index changes
     * nothing, and the current fragment is put back in the container.
     */
    public void showFragment(int index) {
        fragmentManagerTransaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 0:// 详情
                if (detailFragment == null) {
                    if (basicDataFragment == null)
                        basicDataFragment = new PersonalInfoFragment();
                    detailFragment = basicDataFragment;
                }
                currentFragment = detailFragment;
                break;
            default:
                break;
        }
        fragmentManagerTransaction.replace(R.id.details, currentFragment);
        fragmentManagerTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:             // 返回按钮
                finish();    // 返回
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.back_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.nav_title);
        titleView.setText(getString(R.string.personal_basedata_string));

        // The container can already hold a fragment after the activity is recreated; in that case
        // it becomes detailFragment so showFragment will not add a second one.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.details);
        if (currentFragment == null) {
            showFragment(0);
        } else {
            detailFragment = currentFragment;
        }
    }


}
