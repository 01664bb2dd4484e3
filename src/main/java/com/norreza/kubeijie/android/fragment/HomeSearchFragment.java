/*
 * Right-side search panel: a keyword box plus three filter pages whose callbacks write into one
 * lazily created RecordKey. That RecordKey is sent to SearchActivity as the "person" extra. The
 * view-building override a(LayoutInflater, ...) runs initFragments and then initViews once; these
 * create the pages, register this object as their listener and as a LocationManager listener, and
 * restart location. onFailure sets a type code or, for index 6, a province name; onSuccess sets
 * the value; onFlaggedSuccess rebuilds a comma-separated code from selectedTabs. onFinish and the
 * keyboard search action search with type 1, while the button uses the home tab index minus one.
 */
package com.norreza.kubeijie.android.fragment;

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
import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.SearchActivity;
import com.norreza.kubeijie.android.callback.ResultListener;
import com.norreza.kubeijie.android.location.LocationManager;
import com.norreza.kubeijie.android.location.OnLocationListener;
import com.norreza.kubeijie.android.model.RecordKey;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.widget.TabPageSlideIndicator;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;

public class HomeSearchFragment extends BaseDialogFragment implements
        View.OnClickListener, ResultListener, TabPageSlideIndicator.OnTabPageChangeListener, OnLocationListener {
    private String[] titles;
    private ArrayList<f> fragments;
    private View rootView;
    private BaseSlidingActivity activity;
    private ViewPager viewPager;
    private TabPageSlideIndicator tabIndicator;
    private EditText searchEdit;
    private Button searchButton;
    private RecordKey filter;

    private FilterFragment allFragment;
    private SlideRightFilterFragment timeFragment;
    private MoneyFilterFragment moneyFragment;
    private android.support.v4.a.n pagerAdapter;
    private HomeActivity homeActivity;
    private UserPrefs userPrefs;
    public int currentPosition = 0;
    private int tabTextSize = 15;
    private int tabTextColor = R.drawable.selector_indicator_tabtext;
    //创建一个标签框标记筛选条件
    int[] selectedTabs = new int[3];
    /**
     * Holds the last located province, or empty. Empty means there is no usable location yet, and
     * index 6 in onFailure then falls back to the stored profile.
     */
    private String province = "";

    /**
     * Must run before initViews, which sizes the indicator from fragments, and before any callback
     * arrives, since onFailure's index 6 reads userPrefs.
     */
    @SuppressWarnings("ResourceType")
    private void initFragments() {
        userPrefs = UserPrefs.getInstance(b());
        activity = (BaseSlidingActivity) b();
        // The result is kept only so onClick can decide whether to add the type extra.
        homeActivity = HomeActivity.showMainMenu();

        titles = new String[]{
                a(R.string.slide_right_item1),
                a(R.string.slide_right_item2),
                a(R.string.slide_right_item3)};
        fragments = new ArrayList<f>();
        allFragment = new FilterFragment();
        timeFragment = new SlideRightFilterFragment();
        moneyFragment = new MoneyFilterFragment();
        // Pager positions follow the add order: allFragment at 0, timeFragment at 1 and
        // moneyFragment at 2, paired by index with titles.
        fragments.add(allFragment);
        fragments.add(timeFragment);
        fragments.add(moneyFragment);
        allFragment.setListener(this);
        moneyFragment.setListener(this);
        timeFragment.setListener(this);
        LocationManager.getInstance(b()).addListener(this);
        LocationManager.getInstance(b()).restart();
    }

    private void initViews() {

        searchEdit = (EditText) rootView.findViewById(R.id.slide_right_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action is consumed. Other actions return false so
                // their default handling continues.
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
        tabIndicator = (TabPageSlideIndicator) rootView
                .findViewById(R.id.indicator);
        tabIndicator.setScreenWidth(ScreenUtil.getScreenWidth(activity));

        if (fragments != null)
            tabIndicator.setTabSize(fragments.size());

        tabIndicator.setDefaultTablTextSize(tabTextSize);
        tabIndicator.setDefaultTablTextColor(tabTextColor);
        tabIndicator.setTableBackgroundResource(R.color.text_color_1);
        tabIndicator.setTableHeight(0);
        tabIndicator
                .setDefaultTbalBackgroundResource(R.drawable.vpi__tab_indicators);

        pagerAdapter = new HomeSearchPagerAdapter(
                d());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
    }

    /**
     * A blank or whitespace-only keyword launches nothing. filter may still be null if no page has
     * reported yet, and the type extra here is the constant 1.
     */
    private void doSearch() {
        String keyword = searchEdit.getText().toString().trim();
        if (!keyword.equals("")) {
            Intent search = new Intent(activity, SearchActivity.class);
            search.putExtra("searchWord", keyword);
            search.putExtra("person", filter);
            search.putExtra("type", 1);
            a(search);
        }
    }

    public RecordKey getFilter() {
        return filter;
    }

    /**
     * Filter pages call this with an option index. Indices 0 to 5 and 7 each set a fixed type code
     * and clear the name, while index 6 sets the name to a province and clears the type. Any other
     * index only makes sure filter exists.
     */
    @Override
    public void onFailure(int index, String string) {
        if (filter == null)
            filter = new RecordKey();
        switch (index) {
            case 0:
                filter.setType("0");
                filter.setName(null);
                break;
            case 1:
                filter.setType("4");
                filter.setName(null);
                break;
            case 2:
                filter.setType("5");
                filter.setName(null);
                break;
            case 3:
                filter.setType("7");
                filter.setName(null);
                break;
            case 4:
                filter.setType("6");
                filter.setName(null);
                break;
            case 5:
                filter.setType("3");
                filter.setName(null);
                break;
            // Keeps a located province, or else falls back to the stored one. A non-empty stored
            // city makes the stored province replace even a located one. If both are empty, a
            // toast appears and filter keeps its previous type and name.
            case 6:
                if (province.isEmpty()) {
                    this.province = userPrefs.getProvince();
                }
                if (!userPrefs.getCity().isEmpty()) {
                    this.province = userPrefs.getProvince();
                }
                if (!province.isEmpty()) {
                    filter.setName(province);
                    filter.setType(null);
                } else {
                    ToastUtil.show(b(), a(R.string.location_error));
                }
                break;
            case 7:
                filter.setType("2");
                filter.setName(null);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the index as a decimal string, e.g. 2 becomes "2". The string argument is not used.
     */
    @Override
    public void onSuccess(int index, String string) {
        if (filter == null)
            filter = new RecordKey();
        filter.setValue("" + index);
    }

    /**
     * After the sliding menu's b() call, searches with the current keyword and filter. A blank
     * keyword launches nothing.
     */
    @Override
    public void onFinish() {
        activity.getSlidingMenu().b();
        doSearch();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Built once per instance. A cached view is detached from any previous parent so it can be
        // returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_slidemenu_right, null);
            initFragments();
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Runs on every scroll-state change, not on selection, so each child page is told the current
     * item whenever dragging starts, settles or goes idle.
     */
    @Override
    public void onPageScrollStateChanged(int argo) {
        allFragment.updateOkVisibility(viewPager.getCurrentItem());
        moneyFragment.updateConfirmVisibility(viewPager.getCurrentItem());
        timeFragment.setConfirmVisibility(viewPager.getCurrentItem());

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_right_btn:
                String keyword = searchEdit.getText().toString().trim();
                if (!keyword.equals("")) {
                    Intent search = new Intent(activity, SearchActivity.class);
                    search.putExtra("searchWord", keyword);
                    search.putExtra("person", filter);
                    // When homeActivity is null, the type extra is left out. Otherwise it is the
                    // current home tab minus one, e.g. tab 3 gives type 2.
                    if (this.homeActivity != null) {
                        search.putExtra("type", HomeActivity.getCurrentTab() - 1);
                    }
                    a(search);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pages come from fragments and the count comes from titles, so these two three-element lists
     * must stay aligned.
     */
    class HomeSearchPagerAdapter extends n {
        private int lastPosition = -1;

        public HomeSearchPagerAdapter(i fm) {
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
     * A non-null province stops further updates. A null one is stored as "" so the isEmpty checks
     * in onFailure do not throw, and updates keep running.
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

    /**
     * Sets slot flags of selectedTabs to flags+1 when checked and to -1 when unchecked; flags
     * outside 0 to 2 change nothing. The code is then the positive slots joined by commas. For
     * example, checking 0 and then 2 gives [1, 0, 3] and the code "1,3", and unchecking 0
     * afterwards gives "3". With no positive slot the code is empty.
     */
    @Override
    public void onFlaggedSuccess(int flags, String string, boolean checked) {
        if (filter == null)
            filter = new RecordKey();
        for (int i = 0; i < selectedTabs.length; i++) {
            if (flags == i) {
                if (checked) {
                    selectedTabs[i] = flags + 1;
                } else {
                    selectedTabs[i] = -1;
                }
            }
        }
        String userSelected = "";
        for (int i = 0; i < selectedTabs.length; i++) {
            if (userSelected.length() == 0) {
                if (selectedTabs[i] > 0) {
                    userSelected = String.valueOf(selectedTabs[i]);
                }
            } else {
                if (selectedTabs[i] > 0) {
                    userSelected += "," + String.valueOf(selectedTabs[i]);
                }
            }
        }
        filter.setCode(userSelected);
    }

    @Override
    public void m() {
        // Pairs with the addListener call made when the fragment was set up.
        LocationManager.getInstance(b()).removeListener(this);
        super.m();
    }

}
