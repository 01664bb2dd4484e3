/*
 * Task-search variant of the right-side panel. The view-building override a(LayoutInflater, ...)
 * runs initFragments and then initViews once; these create three sliding pages that report through
 * onCancel, onFailure and onSuccess, and register with LocationManager for a province. Each
 * callback writes its own TaskFilter fields: name and phone, address, or remark and email. Choices
 * reported through different callbacks therefore accumulate instead of replacing one another.
 * onFinish, the keyboard search action and the button all end in doSearch, which sends the keyword
 * and the filter to SearchActivity under "requirement".
 */
package com.norreza.kubeijie.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.f;
import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.callback.ActionListener;
import com.norreza.kubeijie.android.location.LocationManager;
import com.norreza.kubeijie.android.location.OnLocationListener;
import com.norreza.kubeijie.android.model.TaskFilter;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;

/**
 * Filter panel with three tabs and a keyword box. Tab callbacks write into one shared
 * TaskFilter. getFilter returns it, and it stays null until some tab reports a choice.
 */
public class SearchFilterFragment extends BaseDialogFragment implements
        View.OnClickListener, ActionListener, TabPageSlideIndicator.OnTabPageChangeListener, OnLocationListener {

    private View rootView;
    private BaseSlidingActivity activity;
    private String[] titles;
    private ArrayList<f> fragments;
    private ViewPager viewPager;
    private TabPageSlideIndicator tabIndicator;
    private EditText searchEdit;
    private Button searchButton;
    private TaskFilter filter;

    private int tabTextSize = 15;
    private int tabTextColor = R.drawable.selector_indicator_tabtext;

    private TaskListSlideFragment allFragment;
    private TaskMoneySlideFragment moneyFragment;
    private TaskFilterSlideFragment timeFragment;

    private UserPrefs userPrefs;
    /**
     * Holds the located province, or empty. It is consulted by index 4 in onSuccess.
     */
    private String province = "";

    private void initFragments() {
        activity = (BaseSlidingActivity) b();
        // Titles and children share the same order: the sort list, the reward filter, the modes.
        titles = new String[]{
                a(R.string.slide_right_item3),
                a(R.string.slide_right_0_item2),
                a(R.string.slide_right_0_item1)};
        fragments = new ArrayList<f>();
        allFragment = new TaskListSlideFragment();
        // timeFragment is created before moneyFragment but added after it, so the money page sits
        // at position 1 and the time page at position 2.
        timeFragment = new TaskFilterSlideFragment();
        moneyFragment = new TaskMoneySlideFragment();
        fragments.add(allFragment);
        fragments.add(moneyFragment);
        fragments.add(timeFragment);
        allFragment.setListener(this);
        timeFragment.setListener(this);
        moneyFragment.setListener(this);
        userPrefs = UserPrefs.getInstance(b());
        LocationManager.getInstance(b()).addListener(this);
        LocationManager.getInstance(b()).restart();
    }

    private void initViews() {
        searchEdit = (EditText) rootView.findViewById(R.id.slide_right_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action triggers doSearch and is consumed. Any other
                // action returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        searchButton = (Button) rootView.findViewById(R.id.slide_right_btn);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(3);
        tabIndicator = (TabPageSlideIndicator) rootView.findViewById(R.id.indicator);
        tabIndicator.setScreenWidth(ScreenUtil
                .getScreenWidth(activity));

        if (fragments != null)
            tabIndicator.setTabSize(fragments.size());

        tabIndicator.setDefaultTablTextSize(tabTextSize);
        tabIndicator.setDefaultTablTextColor(tabTextColor);
        tabIndicator
                .setTableBackgroundResource(R.color.text_color_1);
        tabIndicator
                .setDefaultTbalBackgroundResource(R.drawable.vpi__tab_indicators);
        tabIndicator.setTableHeight(0);

        SearchFilterPagerAdapter pagerAdapter = new SearchFilterPagerAdapter(
                d());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
    }

    /**
     * Adds no type extra. A blank keyword launches nothing, and filter is null when no page has
     * reported yet.
     */
    private void doSearch() {
        String keyword = searchEdit.getText().toString().trim();
        if (!keyword.equals("")) {
            Intent search = new Intent(activity, SearchActivity.class);
            search.putExtra("searchWord", keyword);
            search.putExtra("requirement", filter);
            a(search);
        }
    }

    public TaskFilter getFilter() {
        return filter;
    }

    /**
     * Indices 0 to 2 put a code in name and clear phone, and index 3 sets phone to "1" and clears
     * name. After any handled index, at most one of the two is set; e.g. index 1 leaves name "0"
     * and phone null.
     */
    @Override
    public void onCancel(int index, String string) {
        if (filter == null)
            filter = new TaskFilter();
        switch (index) {
            case 0:
                filter.setName("2");
                filter.setPhone(null);
                break;
            case 1:
                filter.setName("0");
                filter.setPhone(null);
                break;
            case 2:
                filter.setName("1");
                filter.setPhone(null);
                break;
            case 3:
                filter.setPhone("1");
                filter.setName(null);
                break;

            default:
                break;
        }

    }

    /**
     * Records the index as text in address, e.g. 3 becomes "3".
     */
    @Override
    public void onFailure(int index, String string) {
        if (filter == null)
            filter = new TaskFilter();
        filter.setAddress("" + index);
    }

    /**
     * Indices 0 to 3 choose a remark keyword and clear email. Index 4 instead puts a province in
     * email and clears remark.
     */
    @Override
    public void onSuccess(int index, String string) {
        if (filter == null)
            filter = new TaskFilter();
        switch (index) {
            case 0:
                filter.setRemark("all");
                filter.setEmail(null);
                break;
            case 1:
                filter.setRemark("time");
                filter.setEmail(null);
                break;
            case 2:
                filter.setRemark("money");
                filter.setEmail(null);
                break;
            case 3:
                filter.setRemark("num");
                filter.setEmail(null);
                break;
            case 4:
                // A non-empty stored city makes the stored province replace the located one. If
                // there is no province at all, a toast appears and remark and email keep their old
                // values.
                if (province.isEmpty()) {
                    this.province = userPrefs.getProvince();
                }
                if (!userPrefs.getCity().isEmpty()) {
                    this.province = userPrefs.getProvince();
                }
                if (!province.isEmpty()) {
                    filter.setEmail(province);
                    filter.setRemark(null);
                } else {
                    ToastUtil.show(b(), a(R.string.location_error));
                }
                break;

            default:
                break;
        }
    }

    /**
     * The sliding menu's b() call comes first, then the search. Nothing is launched for a blank
     * keyword.
     */
    @Override
    public void onFinish() {
        activity.getSlidingMenu().b();
        doSearch();
    }

    @SuppressLint("InflateParams")
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // One view per instance. A reused view is first detached from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_slidemenu_right, null);
            initFragments();
            initViews();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every page is told which page is now showing, not only the visible one.
        allFragment.updateConfirmVisibility(viewPager.getCurrentItem());
        timeFragment.updateConfirmVisibility(viewPager.getCurrentItem());
        moneyFragment.updateConfirmVisibility(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * The button and the keyboard action share doSearch, so both send the same extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_right_btn:
                doSearch();
                break;
            default:
                break;
        }
    }

    /**
     * Position i returns the i-th added page and the count is titles.length. Both lists hold three
     * entries.
     */
    class SearchFilterPagerAdapter extends n {

        public SearchFilterPagerAdapter(i fm) {
            super(fm);
        }

        @Override
        public f a(int position) {
            return fragments.get(position);
        }

        @Override
        public int b() {
            return titles.length;
        }

        @Override
        public CharSequence c(int position) {
            return titles[position];
        }

    }

    /**
     * Stops updates once a province arrives. A null province is stored as "" so the isEmpty checks
     * in onSuccess do not throw.
     */
    @Override
    public void onLocationReceived(BDLocation location) {
        province = location.getProvince();
        if (province != null) {
            LocationManager.getInstance(b()).stop();
        } else {
            province = "";
        }
    }

    @Override
    public void m() {
        // Pairs with the addListener call made when the fragment was set up.
        LocationManager.getInstance(b()).removeListener(this);
        super.m();
    }

}
