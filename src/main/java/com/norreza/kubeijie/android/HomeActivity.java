/*
 * Hosts the home screen's seven tabbed pages and keeps tab, category and user state shared with
 * the static nested TabPresenter. The activity creates the presenter as its content fragment, and
 * the presenter reaches the activity back through the static instance field. Spinner picks and
 * page changes store the selected index and current tab in shared fields, then push the selection
 * and the current user into the matching page fragment. On startup the activity offers to
 * uninstall two fixed packages and registers a local update receiver before starting the
 * version-check service. When that receiver fires, an update dialog can start UpdateService or,
 * for a forced update, exit the app.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.a.f;
import android.support.v4.content.LocalBroadcastManager;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.fragment.BaseTabFragment;
import com.norreza.kubeijie.android.fragment.FindProjectFragment;
import com.norreza.kubeijie.android.fragment.FindRequireFragment;
import com.norreza.kubeijie.android.fragment.FindResumeFragment;
import com.norreza.kubeijie.android.fragment.HomeFragment;
import com.norreza.kubeijie.android.fragment.JobListFragment;
import com.norreza.kubeijie.android.fragment.OnlineLearnFragment;
import com.norreza.kubeijie.android.fragment.SuperiorFragment;
import com.norreza.kubeijie.android.model.DataBundle;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.StatHelper;
import com.norreza.kubeijie.android.service.CheckVersionService;
import com.norreza.kubeijie.android.service.UpdateService;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Properties;

public class HomeActivity extends BaseSlidingActivity {
    /**
     * Filled by TabPresenter.createFragments; onActivityResult reaches the first two tabs through
     * it by position.
     */
    private static ArrayList<f> tabFragments;

    private long lastBackPressTime = 0;
    private com.norreza.kubeijie.android.prefs.UserPrefs accountManager;
    /**
     * Set first in onCreate so that showMainMenu, and through it the presenter, can reach the
     * running activity.
     */
    static HomeActivity instance;
    /**
     * Index of the visible tab, written in onPageSelected and read by dispatchUser, reload,
     * applyTitle and onActivityResult.
     */
    private static int currentTab = 0;
    private static String currentCategory = "";
    /**
     * Top-level category names loaded by initCategories; onSpinnerSelected reads them, so
     * initCategories must run first.
     */
    private static ArrayList<String> categories;

    private TabPresenter presenter;
    private com.norreza.kubeijie.android.receiver.UpdateReceiver updateReceiver;
    private DataBundle currentUser;

    public static class TabPresenter extends BaseTabFragment {

        private HomeFragment homeFragment;
        private FindRequireFragment talentFragment;
        private SuperiorFragment jobFragment;
        private JobListFragment resumeFragment;
        private FindResumeFragment projectFragment;
        private FindProjectFragment courseFragment;
        private OnlineLearnFragment trainingFragment;
        private HomeActivity activity;

        /**
         * -1 means no spinner entry chosen yet; refreshSelectedPage does nothing until it is 0 or
         * more.
         */
        private int selectedIndex = -1;

        /**
         * Sends the current selection and user to the second and third tab fragments together,
         * whichever tab is visible.
         */
        private void refreshSelectedPage() {
            if (selectedIndex > -1) {
                talentFragment.selectType(selectedIndex, activity.getCurrentUser());
                jobFragment.selectCategory(selectedIndex, activity.getCurrentUser());
            }
        }

        /**
         * Runs only off the first tab and uses selection 0 when none was picked. Tabs 1 to 4 map
         * to cases 0 to 3: for example, currentTab 3 gives case 2 and reaches resumeFragment. Tabs
         * 5 and 6 receive nothing.
         */
        private void dispatchUser(DataBundle user) {
            if (currentTab > 0) {
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                switch (currentTab - 1) {
                    case 0:
                        talentFragment.selectType(selectedIndex, user);
                        break;
                    case 1:
                        jobFragment.selectCategory(selectedIndex, user);
                        break;
                    case 2:
                        resumeFragment.onFilterChanged(selectedIndex, user);
                        break;
                    case 3:
                        projectFragment.applyFilter(selectedIndex, user);
                        break;
                }
            }
        }

        @Override
        protected String[] getTitles() {
            // The seven titles must stay in the same order and count as the list built in
            // createFragments, since both are indexed by tab position.
            return new String[]{
                    "首页",a(R.string.find_require_value),"找人才", a(R.string.qiuzhi), a(R.string.zhaojianli), "找项目","在线培训"};
        }

        @Override
        protected ArrayList<f> createFragments() {
            // Replaces the shared static list each time, so the list indexes in onActivityResult
            // match this add order.
            tabFragments = new ArrayList<f>();
            homeFragment = HomeFragment.newInstance();//首页
            homeFragment.setTabListener(this);
            talentFragment = FindRequireFragment.newInstance();
            jobFragment = SuperiorFragment.newInstance();
            resumeFragment = JobListFragment.newInstance();
            projectFragment =FindResumeFragment.newInstance();
            courseFragment = FindProjectFragment.newInstance();
            trainingFragment=OnlineLearnFragment.newInstance();//在线培训


            tabFragments.add(homeFragment);
            tabFragments.add(talentFragment);
            tabFragments.add(jobFragment);
            tabFragments.add(resumeFragment);
            tabFragments.add(projectFragment);
            tabFragments.add(courseFragment);
            tabFragments.add(trainingFragment);

            return tabFragments;
        }

        @Override
        protected void reload() {
            try {
                // Only the first two tabs are re-initialised; other tabs keep their state on
                // reload.
                switch (currentTab) {
                    case 0:
                        initViews();
                        break;
                    case 1:
                        initViews();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void initViews() {
            // The online-mode flag is consumed once. It is cleared before the resets, so later
            // calls from onResume or page changes do nothing until the flag is set again.
            if (WKApplication.onlineMode) {
                WKApplication.onlineMode = false;
                homeFragment.stopRefresh();
                talentFragment.clearData();
                courseFragment.resetState();
            }
        }

        @Override
        protected void onSpinnerSelected(int index, String title) {
            selectedIndex = index;
            if (selectedIndex == 0) {
                // Entry 0 is handed to the activity's applyTitle, which also moves to page 1 when
                // needed and ends by calling setSelectedIndex.
                instance.applyTitle(index, title);
            } else {
                // A known top-level title becomes the current category. Any other title is logged
                // beneath it, for example category "A" and title "B" give "A->B".
                if (categories.contains(title)) {
                    currentCategory = title;
                    trackCategory(b(), currentCategory);
                } else {
                    trackCategory(b(), currentCategory + "->" + title);
                }

            }
            refreshSelectedPage();
        }

        public void setUser(DataBundle user) {
            dispatchUser(user);
        }

        @Override
        protected void onPageSelected(int position) {
            // Updating the shared tab index first lets the refresh and later user dispatches
            // target the newly shown page.
            currentTab = position;
            // The event name joins this class's simple name with the tab title, for example
            // "TabPresenter->" plus the title at that position.
            StatHelper.trackPage(b(), this.getClass().getSimpleName() + "->" + getTitle(position));
            refreshSelectedPage();
			if(position==0||position==1){
				initViews();
			}
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            refreshSelectedPage();
        }
        @Override
        public void c(Bundle savedInstanceState) {
            super.c(savedInstanceState);
            // Relies on the activity's onCreate having already stored the static instance.
            activity = showMainMenu();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * yields false.
     */
    private boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void showDeleteDialog(final String packageName) {
        // Confirming starts the uninstall of the given package; cancelling only closes the dialog.
        new ConfirmDialog(this, getResources().getString(R.string.delete_old_app), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                com.norreza.kubeijie.android.util.AppUtils.uninstallApp(HomeActivity.this, packageName);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    public static HomeActivity showMainMenu() {
        return instance;
    }

    public static int getCurrentTab() {
        return currentTab;
    }

    private static void trackCategory(Context mContext, String category) {
        Properties properties = new Properties();
        properties.put("category", category);
        StatHelper.trackEvent(mContext, "CategoryView", properties);
    }

    /**
     * Loads category names from a string array resource, which must have at least one entry
     * because entry 0 becomes the current category and is tracked at once.
     */
    private void initCategories() {
        categories = new ArrayList<String>();
        String[] names = getResources().getStringArray(R.array.head_require_value);
        for (String name : names) {
            categories.add(name);
        }
        currentCategory = categories.get(0);
        trackCategory(this, currentCategory);
    }

    private void removeOldApps() {
        // The two packages are checked on their own, so if both are installed two dialogs are
        // shown.
        if (isAppInstalled("com.sihan.weike")) {
            showDeleteDialog("com.sihan.weike");
        }
        if (isAppInstalled("com.sihan.weike.android")) {
            showDeleteDialog("com.sihan.weike.android");
        }
    }

    public void setCurrentUser(DataBundle currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void applyTitle(int index, String title) {
        currentCategory = title;
        // Moves to page 1 unless the first or second tab is already showing. The selected index is
        // stored last, and that call refreshes the fragments.
        if (currentTab != 1 && currentTab != 2) {
            presenter.setCurrentPage(1);
        }
        presenter.setSpinnerType(index);
        trackCategory(this, currentCategory);
        presenter.setSelectedIndex(index);
    }

    @Override
    public BaseTabFragment createContentFragment() {
        presenter = new TabPresenter();
        return presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Only the fragments at list positions 0 and 1 receive results. Exceptions, such as
            // the list not yet being built, are printed and dropped.
            if (currentTab == 0) {
                tabFragments.get(0).a(requestCode, resultCode, intent);
            } else if (currentTab == 1) {
                tabFragments.get(1).a(requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2500 ms exits. For example, presses at 0 ms and 2000 ms quit, but
        // a press at 3000 ms only restarts the window. Because the timestamp starts at 0, the
        // first press always just shows the toast.
        if (System.currentTimeMillis() - lastBackPressTime < 2500) {
            // Preferences are flushed before System.exit ends the process, since nothing after it
            // runs.
            accountManager.flush();
            finish();
            System.exit(0);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.show(this, getString(R.string.quit));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        removeOldApps();

        // The receiver is registered and given its listener before the check service starts, so a
        // result arriving later finds it ready.
        updateReceiver = new com.norreza.kubeijie.android.receiver.UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // The action string must match the broadcast sender's action exactly. Registered with the
        // app's local broadcast manager, so only CheckVersionService's broadcast reaches it.
        filter.addAction("updata");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

        updateReceiver.setListener(new com.norreza.kubeijie.android.receiver.UpdateReceiver.UpdateListener() {
            @Override
            public void onUpdate(final String appUrl, final int forceUpdate, String content) {
                new ConfirmDialog(HomeActivity.this, content, true, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        Intent intent = new Intent(HomeActivity.this, UpdateService.class);
                        intent.putExtra("appurl", appUrl);
                        intent.putExtra("appname", com.norreza.kubeijie.android.util.AppUtils.getAppName(HomeActivity.this));
                        // Passes the URL, app name, a fixed directory name and the force flag
                        // through to UpdateService.
                        intent.putExtra("dirname", "wkApp");
						intent.putExtra("force_update", forceUpdate);
                        HomeActivity.this.startService(intent);
                    }

                    @Override
                    public void onCancel() {
                    	// With a positive force flag, declining the update exits the whole app
                    	// instead of letting it continue.
                    	if(forceUpdate>0){
							WKApplication.getInstance().exitApp();
						}
                    }
                }).show();
            }


        });

        startService(new Intent(this, CheckVersionService.class));

        // Assigned here because onBackPressed calls flush on it.
        accountManager = com.norreza.kubeijie.android.prefs.UserPrefs.getInstance(this);
        x().setOnClosedListener(this);
        x().setOnOpenListener(this);
        initCategories();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presenter was created in createContentFragment; calling initViews here picks up an
        // online-mode flag set while the activity was away.
        presenter.initViews();
    }

    @Override
    public void onDrawerClosed() {
        KeyboardUtils.hideKeyboard(this);
        // Only when mode 1 is reported is the user from getRightData stored and passed to the
        // presenter. The mode is then set back to 0, so a later close does not send it again.
        if (x().getMode() == 1) {
            currentUser = getRightData();
            setCurrentUser(currentUser);
            presenter.setUser(currentUser);
        }
        x().setMode(0);
    }

    public DataBundle getCurrentUser() {
        return currentUser;
    }

    @Override
    public void onDrawerOpened() {
        refreshLeftMenu();
    }
}
