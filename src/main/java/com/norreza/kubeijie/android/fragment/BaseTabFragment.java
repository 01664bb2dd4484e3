/*
 * Abstract tab host. The view-building override a(LayoutInflater, ...) inflates layout_home once,
 * asks the subclass for titles and child pages, and wires the header buttons, spinner and tab
 * strip. d(Bundle) then attaches a TabPagerAdapter over those pages. Page changes reported by the
 * tab strip adjust the header, record currentPage and forward the position to the subclass hook
 * onPageSelected. The header buttons read currentPage to pick the classify popup entry and the
 * right menu index, or open the login, job posting and requirement screens. A result code of 1
 * delivered to a(int, int, Intent) triggers the subclass reload.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.a.f;
import android.support.v4.a.i;
import android.support.v4.a.l;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ReleseJobActivity;
import com.norreza.kubeijie.android.RequirementAcitivty;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.HomeChoicePopup;
import com.norreza.kubeijie.android.widget.ClassifyPopup;
import com.norreza.kubeijie.android.widget.PagerSlidingTabStrip;
import com.norreza.kubeijie.android.widget.SpinnerView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;

public abstract class BaseTabFragment extends f {
    private View rootView;
    private BaseSlidingActivity activity;
    private DisplayMetrics displayMetrics;
    private int textSize = 14;
    private int tabTextRes = R.drawable.selector_indicator_tabtext;
    private String[] titles;
    private ArrayList<f> fragments;
    private ViewPager viewPager;
    private ImageView arrowView, navImage;
    private TextView titleView;
    private Button requireButton, searchButton;
    private SpinnerView spinnerView;
    private PagerSlidingTabStrip tabStrip;
    private HomeChoicePopup choicePopup;
    private ClassifyPopup classifyPopup;
    private UserPrefs userPrefs;
    /**
     * Last position reported by the tab strip listener. It starts at 0 and is read by the classify
     * popup and the search button.
     */
    private int currentPage = 0;

    /**
     * Called once, on the first view build. Its length sets the adapter's page count, so it must
     * match the list from createFragments.
     */
    protected abstract String[] getTitles();

    /**
     * Called once, right after getTitles. Position i supplies page i, and a list shorter than the
     * titles array makes the adapter's get throw IndexOutOfBoundsException.
     */
    protected abstract ArrayList<f> createFragments();

    /**
     * Run by refresh() and whenever a result with code 1 comes back.
     */
    protected abstract void reload();

    public void refresh() {
        reload();
    }

    /**
     * Builds the view only while rootView is null, and later calls return that same view. Because
     * of this, the subclass lists, popups and listeners are created once per instance.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        if (rootView == null) {
            // b() is cast to BaseSlidingActivity, so a host of any other type throws
            // ClassCastException here.
            activity = (BaseSlidingActivity) b();
            titles = getTitles();
            fragments = createFragments();

            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);

            // Inflated with a null parent, so nothing is attached at this point.
            rootView = inflater.inflate(R.layout.layout_home, null);
            userPrefs = UserPrefs.getInstance(activity);
            initViews();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // A cached view that was still attached to an old parent has been detached above, because
        // Android throws IllegalStateException when a view that already has a parent is added to
        // another.
        return rootView;
    }

    /**
     * Switches on resultCode, not requestCode. Any returning screen that reports 1 causes a
     * reload, not only the login started with code 1.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * Runs once, from the first view build, after rootView and activity are set. Every listener
     * wired here reads those fields.
     */
    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        navImage = (ImageView) rootView.findViewById(R.id.head_right_nav_btn);
        searchButton = (Button) rootView.findViewById(R.id.head_right_search_btn);
        searchButton.setVisibility(View.GONE);
        requireButton = (Button) rootView.findViewById(R.id.head_right_require_btn);

        // Click listeners are attached only when all three header views exist in the layout.
        if (navImage != null && searchButton != null && requireButton != null) {
            navImage.setOnClickListener(clickListener);
            searchButton.setOnClickListener(clickListener);
            requireButton.setOnClickListener(clickListener);
        }

        // The spinner starts with type 0 and hidden. Only the default page branch below makes it
        // visible.
        spinnerView = (SpinnerView) rootView.findViewById(R.id.head_spinner);
        spinnerView.setType(0);
        spinnerView.setOnSpinnerViewListener(spinnerListener);
        spinnerView.setVisibility(View.GONE);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so moving between nearby
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
        // Header state per page: pages 0, 3, 4, 5 and 6 show a fixed title and hide the spinner,
        // and pages 3 to 5 also show the search button. All other positions hide the title and
        // show both the search button and the spinner.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                    case 0:
                        // Every branch sets the same sliding-menu touch mode.
                        activity.getSlidingMenu().setTouchModeAbove(2);
                        searchButton.setVisibility(View.GONE);
                        spinnerView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("首页");
                        break;
                    case 3:
                        activity.getSlidingMenu().setTouchModeAbove(2);
                        searchButton.setVisibility(View.VISIBLE);
                        spinnerView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("求职");
                        break;
                    case 4:
                        activity.getSlidingMenu().setTouchModeAbove(2);
                        searchButton.setVisibility(View.VISIBLE);
                        spinnerView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("找简历");
                        break;
                    case 5:
                        activity.getSlidingMenu().setTouchModeAbove(2);
                        searchButton.setVisibility(View.VISIBLE);
                        spinnerView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("找项目");
                        break;
                    case 6:
                        activity.getSlidingMenu().setTouchModeAbove(2);
                        searchButton.setVisibility(View.GONE);
                        spinnerView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText("在线培训");
                        break;
                    // Reached for pages 1 and 2 and for any position from 7 up.
                    default:
                        activity.getSlidingMenu().setTouchModeAbove(2);
                        searchButton.setVisibility(View.VISIBLE);
                        spinnerView.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.GONE);
                        break;
                }
                // currentPage is updated before the subclass hook runs, so the hook and any later
                // click see the new page.
                currentPage = pos;
                BaseTabFragment.this.onPageSelected(pos);
            }
        });

        arrowView = (ImageView) rootView.findViewById(R.id.arrow_iv);
        arrowView.setOnClickListener(clickListener);
    }

    /**
     * One listener is shared by the arrow, nav, search and require buttons, and it dispatches on
     * the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.arrow_iv:
                    // The classify popup is built on first use and then reused. Picking an entry
                    // moves the pager to that position.
                    if (classifyPopup == null) {
                        classifyPopup = new ClassifyPopup(b(), new ClassifyPopup.OnClassifySelectedListener() {
                            @Override
                            public void onClassifySelected(int position) {
                                viewPager.setCurrentItem(position);
                            }
                        });
                    }
                    // Preselects the entry that matches currentPage before the popup is shown.
                    classifyPopup.select(currentPage);
                    classifyPopup.showAt(rootView.findViewById(R.id.fragment_line_v));
                    break;
                case R.id.head_right_nav_btn:
                    activity.restoreMenus(false);
                    activity.getSlidingMenu().b();
                    break;
                case R.id.head_right_search_btn:
                    // Page 0 opens no right menu. For other pages the menu index is one less, e.g.
                    // page 3 opens right menu 2.
                    if (currentPage > 0) {
                        activity.showRightMenu(currentPage - 1);
                        activity.getSlidingMenu().b();
                    }
                    break;
                case R.id.head_right_require_btn:
                    // An empty uid sends the user to LoginActivity with request code 1 and
                    // returns, so the choice popup is not shown.
                    if (userPrefs.getUid().equals("")) {
                        Intent logInIntent = new Intent(activity, LoginActivity.class);
                        logInIntent.putExtra("shops", false);
                        a(logInIntent, 1);
                        return;
                    }
                    // The popup is built once, but its callbacks reread userPrefs on each tap, so
                    // a later change of company status takes effect without rebuilding it.
                    if (choicePopup == null) {
                        choicePopup = new HomeChoicePopup(b(), new HomeChoicePopup.HomeChoiceListener() {
                            @Override
                            public void onResele() {
                            }

                            @Override
                            public void onJob() {
                                // A company status of "0" blocks job posting with an error toast.
                                // Any other value opens ReleseJobActivity.
                                if (userPrefs.getCompanyStatus().equals("0")) {
                                    ToastUtil.show(b(), a(R.string.wanshancompany_err));
                                } else {
                                    Intent intent = new Intent(b(), ReleseJobActivity.class);
                                    a(intent);
                                }
                            }

                            @Override
                            public void onTask() {
                                Intent intent = new Intent(b(), RequirementAcitivty.class);
                                a(intent);
                            }
                        });
                    }
                    choicePopup.show(rootView.findViewById(R.id.line_v));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Spinner choices are passed to the activity's left menu before the subclass sees them.
     */
    private SpinnerView.OnSpinnerViewListener spinnerListener = new SpinnerView.OnSpinnerViewListener() {
        @Override
        public void onItemSelected(int index, String item) {
            activity.selectLeftItem(index);
            onSpinnerSelected(index, item);
        }
    };

    /**
     * The adapter is attached only if the first view build has already filled fragments and
     * titles. Otherwise the pager stays empty.
     */
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (fragments != null && titles != null) {
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(
                    d());
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            // Calls only the subclass hook for page 0, not the tab-strip listener. The header
            // therefore keeps what initViews set: search button and spinner hidden, and the title
            // text from the layout.
            onPageSelected(0);
        }
    }

    protected abstract void onSpinnerSelected(int position, String value);

    protected abstract void onPageSelected(int position);

    /**
     * Ignored while viewPager is null, that is, before the first view build.
     */
    public void setCurrentPage(int page) {
        if (viewPager != null)
            viewPager.setCurrentItem(page);
    }

    /**
     * spinnerView exists only after the first view build, so an earlier call throws
     * NullPointerException.
     */
    public void setSpinnerType(int type) {
        spinnerView.setType(type);
    }

    /**
     * Page count comes from titles and items come from fragments, so both must have the same
     * length.
     */
    class TabPagerAdapter extends l {

        public TabPagerAdapter(i fm) {
            super(fm);
        }

        @Override
        public f a(int pos) {
            return fragments.get(pos);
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
     * titles is null until the first view build. After that, position must lie within the array
     * from getTitles.
     */
    public String getTitle(int position) {
        return titles[position];
    }
}
