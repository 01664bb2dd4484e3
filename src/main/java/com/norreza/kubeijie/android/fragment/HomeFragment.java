/*
 * Drives a home screen list built from a chain of requests. The site-index request fills the
 * banner carousel and header counters, and its response then requests either tasks or talents
 * depending on viewMode; that response in turn requests jobs or resumes, or reuses the cached
 * ones. Every list response clears the adapter and rebuilds it in the same order: upper items
 * (tasks or talents), then one shared footer item, then lower items (jobs or resumes). The parsed
 * lists are kept in fields so either half can be redrawn after the other is refetched, with
 * pendingTab and needsReload deciding whether the lower half is fetched again. Requests go out
 * through requestWithType and requestPage and come back in onResponse, keyed by request codes 1 to
 * 7; favorite toggles patch a single row.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norreza.kubeijie.android.HomeActivity;
import com.norreza.kubeijie.android.JobDetailActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.TalentdetailActivity;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.WebActivity;
import com.norreza.kubeijie.android.adapter.HomepageAdapter;
import com.norreza.kubeijie.android.json.JsonModelParser;
import com.norreza.kubeijie.android.model.Detail;
import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.ShopDetail;
import com.norreza.kubeijie.android.model.Stat;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.widget.PointSlideView;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, carousel-point and pull-to-refresh listener. The view it builds is
 * created once and cached in rootView, so the fields below outlive repeated calls to the
 * view-building method.
 */
public class HomeFragment extends BaseRequestFragment implements View.OnClickListener, PointSlideView.OnPointClickListener, RKXListView.OnRefreshListener{

    /**
     * Assigned at the end of initData. searchTasks, favorTask, loadJobs, loadResumes and the row
     * click handler read the access token from it, so none of them may run before initData.
     */
    private UserPrefs session;

    /**
     * Inflated once by a(LayoutInflater, ViewGroup, Bundle) and returned again on later calls
     * instead of being inflated anew.
     */
    private View rootView;
    /**
     * Its showSuccess(false) is called once in initListView and again by each site-index response,
     * successful or not.
     */
    private RKLoadLayout loadLayout;
    private RKXListView listView;
    private String loadingText;

    /**
     * Optional page switcher set through setTabListener. Every navigation call checks it for null,
     * so without it the shortcuts and More links do nothing.
     */
    private BaseTabFragment tabListener;

    private HomeActivity homeActivity;

    private HomepageAdapter listAdapter;

    /**
     * Created before initData, which registers this fragment as its point listener. A failed or
     * unparsable site-index reply hides it.
     */
    private PointSlideView slideView;

    private LinearLayout.LayoutParams slideLayoutParams;

    /**
     * Carousel entries in the same order as the Stat list handed to slideView, so a point index
     * from onPointClick selects the matching URL.
     */
    private  ArrayList<Detail> banners;
    private Detail siteIndex;

    private LinearLayout findTaskLayout;
    private LinearLayout findTalentLayout;
    private LinearLayout findJobLayout;
    private LinearLayout findResumeLayout;
    private LinearLayout findProjectLayout;
    private LinearLayout onlineLearnLayout;
    private TextView dealMoneyText;
    private TextView taskNumText;
    private TextView talentNumText;

    private TextView taskTabText;
    private TextView talentTabText;
    private TextView moreText;

    private int viewMode; //当前显示任务还是显示人才 0 任务 1 人才

    /**
     * Page number for list requests. The offset sent is pageIndex * 10 with a page size of 10; for
     * example, page 2 would send ls=20, le=10. Nothing shown changes it from 0, so every request
     * asks for the first ten rows.
     */
    private int pageIndex = 0;
    /**
     * Passed both as the filter id (g_id for tasks, indus_id for talents, ignored by jobs and
     * resumes) and as the request tag. handleFavorResult updates a row only when the tag read back
     * equals this value.
     */
    private String requestTag2 = "0";

    /**
     * Latest parsed results for each list. Each response clears the whole adapter, so these caches
     * let the untouched half be re-added without another request.
     */
    private ArrayList<ShopDetail> taskItems;
    private ArrayList<ShopDetail> talentItems;
    private ArrayList<ShopDetail> jobItems;
    private ArrayList<ShopDetail> resumeItems;

    /**
     * One shared divider row (item type 2), created on first need and re-added once after each
     * clear. Its tab index follows the lower list placed after it: 0 with jobs, 1 with resumes.
     */
    private ShopDetail footerItem;

    private int pendingTab; //记录切换的状态 下拉的时候需要重新加载数据
    private boolean needsReload; //切换时标记，为true时直接复用已加载的职位或简历数据

    /**
     * Takes no arguments; all setup happens when the view is first built.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Prepares everything initListView relies on: the loading text, the carousel size and
     * listener, and the adapter with its row callbacks; the session comes last. slideView must
     * already exist, since the fragment registers itself on it here.
     */
    private void initData() {
        homeActivity = HomeActivity.showMainMenu();
        loadingText = c().getString(R.string.loading_value);
        slideView.setOnPointSlideViewClickListener(this);
        // Width fills the parent; height comes from getSlideHeight, so it scales with screen
        // width.
        slideLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getSlideHeight());
        slideView.setLayoutParams(slideLayoutParams);
        listAdapter = new HomepageAdapter(b());
        listAdapter.setOnItemActionListener(new HomepageAdapter.OnItemActionListener() {

            @Override
            public void onFirstTabClick() {
                pendingTab = 0;
                if (footerItem != null && listAdapter != null) {
                    footerItem.setTabIndex(0);
                    listAdapter.notifyDataSetChanged();
                }
                needsReload = true;
                showLoading();
                loadJobs(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
            }

            @Override
            public void onMoreClick(int what) {
                if (what == 1) {
                    if (tabListener != null) {
                        tabListener.setCurrentPage(4);
                    }
                } else {
                    if (tabListener != null) {
                        tabListener.setCurrentPage(3);
                    }
                }
            }

            @Override
            public void onItemClick(ShopDetail shop, int position) {
                if (shop != null) {
                    try {
                        PersonName[] label = shop.getCertificates();
                        if (label != null && label.length > 0) {
                            for (int i = 0; i < label.length; i++) {
                                // Integer.valueOf throws on a non-numeric nickname; the outer
                                // catch then swallows it and no screen opens. The loop stops at
                                // the first certificate equal to 4.
                                if (Integer.valueOf(label[i].getNickName()) == 4) {
                                    if (session.getUserAccessToken().equals("")) {
                                        Intent loginIntent = new Intent(b(), LoginActivity.class);
                                        a(loginIntent);
                                        return;
                                    }
                                    break;
                                }
                            }
                        }
                        // Reached when no certificate is 4, or when one is and the token is
                        // non-empty.
                        Intent taskIntent = new Intent(b(), TaskDetailActivity.class);
                        taskIntent.putExtra("FindRequireData", JsonModelParser.toTaskInfo(shop));
                        taskIntent.putExtra("position", position);
                        // Request code 100 is handled in the a(int, int, Intent) override, which
                        // replaces the row at the returned position.
                        b().startActivityForResult(taskIntent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCollectClick(boolean isCollect, String itemId, String u_id, int position, String username) {
                favorTask(isCollect,itemId,u_id,position,username);
            }

            @Override
            public void onSecondTabClick() {
                pendingTab = 1;
                if (footerItem != null && listAdapter != null) {
                    footerItem.setTabIndex(1);
                    listAdapter.notifyDataSetChanged();
                }
                needsReload = true;
                showLoading();
                loadResumes(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
            }

            @Override
            public void onTalentClick(ShopDetail shop, int position) {
                if (shop != null) {
                    try {
                        Intent shopIntent = new Intent(b(), ShopDetailActivity.class);
                        shopIntent.putExtra("findsuperior", JsonModelParser.toUserCard(shop));
                        a(shopIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onJobClick(ShopDetail shop, int position) {
                if (shop != null) {
                    try {
                        Intent jobIntent = new Intent(b(), JobDetailActivity.class);
                        jobIntent.putExtra("pos_id", (shop.getPosId()));
                        a(jobIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResumeClick(ShopDetail shop, int position) {
                if (shop != null) {
                    try {
                        Intent resumeIntent = new Intent();
                        int uid = shop.getUserId();
                        resumeIntent.putExtra("uid",String.valueOf(uid));
                        resumeIntent.setClass(b(), TalentdetailActivity.class);
                        a(resumeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Assigned last; the callbacks above read it only when they are invoked later.
        session = UserPrefs.getInstance(b());
    }

    //图片轮播的高度 高：宽 = 4:9
    private int getSlideHeight() {
        return ScreenUtil.getScreenWidth(b()) * 4 / 9;
    }

    /**
     * Requires initData first, because it reads loadingText and listAdapter. It puts the carousel
     * into the list's slide container, adds the header of shortcuts, counters and tabs, and ends
     * by sending the site-index request that starts the load chain.
     */
    private void initListView() {
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.showLoadingMessage(loadingText);
        loadLayout.showSuccess(false);
        listView = (RKXListView) rootView.findViewById(R.id.rkxListView);
        listView.getSlideContainer().addView(slideView);
        slideView.setVisibility(View.VISIBLE);
        //添加listView的头部 查找任务相关导航
        View header = LayoutInflater.from(b()).inflate(R.layout.home_list_header, null);
        findTaskLayout = (LinearLayout) header.findViewById(R.id.find_task_layout);
        findTaskLayout.setOnClickListener(this);
        findTalentLayout = (LinearLayout) header.findViewById(R.id.find_talent_layout);
        findTalentLayout.setOnClickListener(this);
        findJobLayout = (LinearLayout) header.findViewById(R.id.find_job_layout);
        findJobLayout.setOnClickListener(this);
        findResumeLayout = (LinearLayout) header.findViewById(R.id.find_jianli_layout);
        findResumeLayout.setOnClickListener(this);
        findProjectLayout = (LinearLayout) header.findViewById(R.id.find_project_layout);
        findProjectLayout.setOnClickListener(this);
        onlineLearnLayout = (LinearLayout) header.findViewById(R.id.online_learn_layout);
        onlineLearnLayout.setOnClickListener(this);

        dealMoneyText = (TextView) header.findViewById(R.id.deal_money_tv);
        taskNumText = (TextView) header.findViewById(R.id.task_num_tv);
        talentNumText = (TextView) header.findViewById(R.id.talent_num_tv);

        taskTabText = (TextView) header.findViewById(R.id.task_tv);
        taskTabText.setOnClickListener(this);
        talentTabText = (TextView) header.findViewById(R.id.talent_tv);
        talentTabText.setOnClickListener(this);


        moreText = (TextView) header.findViewById(R.id.more_tv);
        moreText.setOnClickListener(this);

        listView.addHeaderView(header);
        listView.setRKXListViewListener(this);
        // Only pull-to-refresh is enabled; load-more stays off, which matches the empty
        // onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.stopLoadingMore();
        listView.setPullLoadEnable(false);
        listView.setAdapter(listAdapter);

        // Starts the chain: code 1, then code 2 or 3, then code 4 or 5 unless cached lower items
        // are reused.
        loadSiteIndex();
    }

    /**
     * Sends request code 1 with no load mode and an empty tag. Its response, on success and on
     * failure alike, continues with the task or talent request.
     */
    private void loadSiteIndex() {
        HashMap<String,String> maps = new HashMap<String,String>();
        maps.put("view","get_site_index");
        requestWithType("m.php?do=public",maps,1,null,"");
    }

    /**
     * Acts only when status is 1; otherwise the carousel, banners and counters keep their previous
     * content. A parse error hides the carousel, but fields assigned before the failing step stay
     * replaced; siteIndex may be new while banners holds only the entries read so far.
     */
    private void parseSiteIndex(String strResult) {
        try {
            JSONObject res = new JSONObject(strResult);
            if (res.getInt("status") == 1) {
                JSONObject data = res.getJSONObject("data");
                JsonWrapper wrapper = new JsonWrapper(data);
                siteIndex = new Detail();
                siteIndex.setTaskCash(wrapper.getString("task_cash"));
                siteIndex.setTaskNum(wrapper.getString("task_num"));
                siteIndex.setUserNum(wrapper.getString("user_num"));
                siteIndex.setTraining(wrapper.getString("training"));
                JSONArray bannerArray = wrapper.getJSONArray("carousel");
                int len = bannerArray.length();
                // banners and stats are filled in the same loop, keeping index i aligned between
                // the link list and the slides.
                banners = new ArrayList<Detail>();
                ArrayList<Stat> stats = new ArrayList<Stat>();
                for (int i = 0;i < len;i++) {
                    JSONObject bannerObject = bannerArray.getJSONObject(i);
                    Detail bannerDetail = new Detail();
                    bannerDetail.setIcon(bannerObject.getString("img"));
                    bannerDetail.setUrl(bannerObject.getString("url"));
                    banners.add(bannerDetail);
                    Stat stat = new Stat();
                    // Each slide gets the img value as its label; the url value is kept only in
                    // banners.
                    stat.setLabel(bannerObject.getString("img"));
                    stats.add(stat);
                }
                // Visibility is restored here, because an earlier failure may have hidden the
                // carousel.
                slideView.setVisibility(View.VISIBLE);
                slideView.setDatas(stats);
                slideView.startAutoPlay();

                //添加首页任务和人才数量和交易金额
                dealMoneyText.setText(siteIndex.getDealMoney());
                taskNumText.setText(siteIndex.getTaskNum());
                talentNumText.setText(siteIndex.getTalentNum());
            }
        } catch (Exception e) {
            slideView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Request code 2: offset pageIndex * 10, ten rows, service filter in g_id. requestTag2 travels
     * with it as the tag.
     */
    private void searchTasks(String serviceId, int pageIndex, RequestTask.LoadMode loadMode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", session.getUserAccessToken());
        params.put("action", "task");
        params.put("ls", String.valueOf(pageIndex * 10));
        params.put("le", String.valueOf(10));
        params.put("g_id", serviceId);
        requestWithType("m.php?do=search", params, 2, loadMode, requestTag2);
    }

    /**
     * Patches one row after a favor (6) or unfavor (7) reply. On status 1 the row at position gets
     * status 1 or 0 and a toast confirms, but only if the tag matches requestTag2. Any other
     * status shows the server's message. Only JSONException is caught here; other errors reach the
     * catch in onResponse.
     */
    private void handleFavorResult(String strResult, int requestCode, String tag, int position) {

        try {
            JSONObject res = new JSONObject(strResult);
            if (res.getInt("status") == 1) {
                if (requestCode == 6) {
                    if (tag.equals(requestTag2)) {
                        listAdapter.setItemStatus(position, 1);
                        ToastUtil.show(b(), a(R.string.main_right_mymsm_soucang));
                    }

                } else {
                    if (tag.equals(requestTag2)) {
                        listAdapter.setItemStatus(position, 0);
                        ToastUtil.show(b(), a(R.string.main_right_mymsm_nosoucang));
                    }
                }

            } else {
                String message = JsonWrapper.getMessage(res);
                ToastUtil.show(b(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 6 adds a favorite and code 7 removes it; both send the same parameters except action.
     * The row position goes to requestPage, and onResponse later reads a position from
     * getResultCode for handleFavorResult.
     */
    private void favorTask(boolean isCollect, String taskId, String uid, int position, String username) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", session.getUserAccessToken());
        params.put("view", "work");
        params.put("task_id", taskId);
        params.put("uid", uid);
        params.put("username", username);
        if (isCollect) {
            params.put("action", "favor");
            requestPage("m.php?do=task", params, 6, position, requestTag2);
        } else {
            params.put("action", "unfavor");
            requestPage("m.php?do=task", params, 7, position, requestTag2);
        }
    }

    /**
     * Request code 3. Unlike the other list requests, it sends no access token. String.valueOf
     * leaves a String id unchanged, except that null becomes the text "null".
     */
    private void loadTalents(String industryId, int pageIndex, RequestTask.LoadMode loadMode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "list");
        params.put("ls", String.valueOf(pageIndex * 10));
        params.put("le", String.valueOf(10));
        params.put("indus_id", String.valueOf(industryId));
        requestWithType("m.php?do=talent", params, 3, loadMode, requestTag2);
    }

    /**
     * Request code 4. The industryId argument is not sent, so only the page and token shape the
     * result.
     */
    private void loadJobs(String industryId, int pageIndex, RequestTask.LoadMode loadMode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", session.getUserAccessToken());
        params.put("view", "list");
        params.put("ls", String.valueOf(pageIndex * 10));
        params.put("le", String.valueOf(10));
        requestWithType("m.php?do=job", params, 4, loadMode, requestTag2);
    }

    /**
     * Request code 5. Like loadJobs, it ignores its id argument.
     */
    private void loadResumes(String serviceId, int pageIndex, RequestTask.LoadMode loadMode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", session.getUserAccessToken());
        params.put("view", "list");
        params.put("ls", String.valueOf(pageIndex * 10));
        params.put("le", String.valueOf(10));
        requestWithType("m.php?do=resume", params, 5, loadMode, requestTag2);
    }

    /**
     * Builds the view once. slideView must exist before initData registers its listener, and
     * initData must run before initListView. On later calls the cached rootView is detached from
     * its old parent first, because Android throws when a view that already has a parent is added
     * again.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_homepage, null);
            slideView = new PointSlideView(b());
            initData();
            initListView();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Handles the task detail returned for request code 100 by replacing the row at the returned
     * position with the updated task. A missing position is passed on as -1. Any failure is
     * logged, and the adapter call is skipped if the failure comes before it.
     */
    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    try {
                        int position = data.getIntExtra("position", -1);
                        Resume resume = (Resume) data.getSerializableExtra("FindRequireData");
                        listAdapter.replaceItem(position, JsonModelParser.toFeedItem(resume));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setTabListener(BaseTabFragment listener) {
        tabListener = listener;
    }

    @Override
    public void k() {

    }

    /**
     * Single entry point for every reply, dispatched by request code: status 1 takes the success
     * branch, anything else the failure branch. Both branches keep the rebuild order (upper list,
     * footer, lower list).
     */
    @Override
    public void onResponse(RequestTask requestTask) {
        try {
            int requestCode = requestTask.getRequestCode();
            int status = requestTask.getStatus();
            String strResult = requestTask.getDecodedData();
            requestTask.getLoadMode();
            if (status == 1) {
                switch (requestCode) {
                    case 1:
                        // Site index loaded: fill the carousel and counters, then fetch the upper
                        // list chosen by viewMode.
                        loadLayout.showSuccess(false);
                        //添加任务和人才数据
                        parseSiteIndex(strResult);
                        if (viewMode == 1) {
                            loadTalents(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                        } else {
                            searchTasks(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                        }
                        break;
                    // Tasks arrived, and the list is rebuilt from scratch. pendingTab then picks
                    // the lower half: with needsReload false the matching job or resume request is
                    // sent, and its response redraws everything again; with it true the cached
                    // list is appended and the flag cleared. For example, after a switch from
                    // talents to tasks, needsReload is true and pendingTab is 0, so cached
                    // jobItems are reused without a code-4 request.
                    case 2:
                        taskItems = JsonModelParser.parseTaskFeeds(strResult);
                        listAdapter.clear();
                        // An empty or failed parse leaves the upper half empty but still adds the
                        // footer.
                        if (taskItems != null && taskItems.size() > 0) {
                            listAdapter.addItems(taskItems);
                        }

                        // Created once and re-added once after each clear, so the same footer
                        // object is reused across rebuilds.
                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            listAdapter.addItem(footerItem);
                        } else {
                            listAdapter.addItem(footerItem);
                        }

                        if (pendingTab == 1) {
                            footerItem.setTabIndex(1);
                            if (!needsReload) {
                                loadResumes(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (resumeItems != null) {
                                    listAdapter.addItems(resumeItems);
                                }
                            }
                        } else {
                            footerItem.setTabIndex(0);
                            if (!needsReload) {
                                loadJobs(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (jobItems != null) {
                                    listAdapter.addItems(jobItems);
                                }
                            }
                        }
                        break;
                    // Talents arrived; same rebuild and lower-list choice as code 2, with talents
                    // as the upper list.
                    case 3:
                        talentItems = JsonModelParser.parseShops(strResult);
                        listAdapter.clear();
                        if (talentItems != null && talentItems.size() > 0) {
                            listAdapter.addItems(talentItems);
                        }
                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            listAdapter.addItem(footerItem);
                        } else {
                            listAdapter.addItem(footerItem);
                        }
                        if (pendingTab == 1) {
                            footerItem.setTabIndex(1);
                            if (!needsReload) {
                                loadResumes(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (resumeItems != null) {
                                    listAdapter.addItems(resumeItems);
                                }
                            }
                        } else {
                            footerItem.setTabIndex(0);
                            if (!needsReload) {
                                loadJobs(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (jobItems != null) {
                                    listAdapter.addItems(jobItems);
                                }
                            }
                        }
                        break;
                    // Jobs arrived. Refresh stops and the whole list is redrawn: cached tasks or
                    // talents per viewMode, the footer set to tab 0, then the new jobs.
                    case 4:
                        listView.stopRefreshing();
                        jobItems = JsonModelParser.parseJobFeeds(strResult);
                        //添加数据
                        needsReload = false;
                        listAdapter.clear();
                        if (viewMode == 1) {
                            if (talentItems != null) {
                                listAdapter.addItems(talentItems);
                            }
                        } else {
                            if (taskItems != null) {
                                listAdapter.addItems(taskItems);
                            }
                        }

                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            listAdapter.addItem(footerItem);
                        } else {
                            listAdapter.addItem(footerItem);
                        }
                        footerItem.setTabIndex(0);
                        if (jobItems != null && jobItems.size() > 0) {
                            listAdapter.addItems(jobItems);
                        }
                        break;
                    // Resumes arrived; handled like code 4, with the footer set to tab 1 and
                    // resumes as the lower list.
                    case 5:
                        listView.stopRefreshing();
                        resumeItems = JsonModelParser.parseTalentFeeds(strResult);
                        needsReload = false;
                        listAdapter.clear();
                        if (viewMode == 1) {
                            if (talentItems != null) {
                                listAdapter.addItems(talentItems);
                            }
                        } else {
                            if (taskItems != null) {
                                listAdapter.addItems(taskItems);
                            }
                        }

                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            listAdapter.addItem(footerItem);
                        } else {
                            listAdapter.addItem(footerItem);
                        }

                        footerItem.setTabIndex(1);
                        if (resumeItems != null && resumeItems.size() > 0) {
                            listAdapter.addItems(resumeItems);
                        }
                        break;
                    // Favor reply. The tag is read from getUrl and the row position from
                    // getResultCode.
                    case 6:
                        String tag = requestTask.getUrl();
                        int position = requestTask.getResultCode();
                        handleFavorResult(requestTask.getDecodedData(), 6, tag, position);
                        break;
                    case 7:
                        tag = requestTask.getUrl();
                        position = requestTask.getResultCode();
                        handleFavorResult(requestTask.getDecodedData(), 7, tag, position);
                        break;
                    default:
                        break;
                }
            } else {
                // Failure branch: each case still rebuilds whatever it can from the caches instead
                // of leaving the list as it was.
                switch (requestCode) {
                    // Site index failed: the carousel is hidden, but the chain continues so the
                    // lists still load.
                    case 1:
                        slideView.setVisibility(View.GONE);
                        loadLayout.showSuccess(false);
                        if (viewMode == 1) {
                            loadTalents(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                        } else {
                            searchTasks(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                        }
                        break;
                    // Task request failed: the upper half stays empty, but the footer and lower
                    // list are handled as on success.
                    case 2:
                        listAdapter.clear();
                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            listAdapter.addItem(footerItem);
                        } else {
                            listAdapter.addItem(footerItem);
                        }
                        if (pendingTab == 1) {
                            footerItem.setTabIndex(1);
                            if (!needsReload) {
                                loadResumes(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (resumeItems != null) {
                                    listAdapter.addItems(resumeItems);
                                }
                            }
                        } else {
                            footerItem.setTabIndex(0);
                            if (!needsReload) {
                                loadJobs(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (jobItems != null) {
                                    listAdapter.addItems(jobItems);
                                }
                            }
                        }
                        break;
                    // Talent request failed; handled like code 2.
                    case 3:
                        listAdapter.clear();
                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            listAdapter.addItem(footerItem);
                        } else {
                            listAdapter.addItem(footerItem);
                        }
                        if (pendingTab == 1) {
                            footerItem.setTabIndex(1);
                            if (!needsReload) {
                                loadResumes(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (resumeItems != null) {
                                    listAdapter.addItems(resumeItems);
                                }
                            }
                        } else {
                            footerItem.setTabIndex(0);
                            if (!needsReload) {
                                loadJobs(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                            } else {
                                needsReload = false;
                                if (jobItems != null) {
                                    listAdapter.addItems(jobItems);
                                }
                            }
                        }
                        break;
                    // Job request failed: the upper list is redrawn from cache and the footer set
                    // to tab 0, with no job rows. needsReload is cleared so the next chain retries
                    // jobs.
                    case 4:
                        listView.stopRefreshing();
                        needsReload = false;
                        listAdapter.clear();
                        if (viewMode == 1) {
                            if (talentItems != null) {
                                listAdapter.addItems(talentItems);
                            }
                        } else {
                            if (taskItems != null) {
                                listAdapter.addItems(taskItems);
                            }
                        }
                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            footerItem.setTabIndex(0);
                            listAdapter.addItem(footerItem);
                        } else {
                            footerItem.setTabIndex(0);
                            listAdapter.addItem(footerItem);
                        }
                        break;
                    // Resume request failed; like code 4, with the footer on tab 1.
                    case 5:
                        listView.stopRefreshing();
                        needsReload = false;
                        listAdapter.clear();
                        if (viewMode == 1) {
                            if (talentItems != null) {
                                listAdapter.addItems(talentItems);
                            }
                        } else {
                            if (taskItems != null) {
                                listAdapter.addItems(taskItems);
                            }
                        }
                        if (footerItem == null) {
                            footerItem = new ShopDetail();
                            footerItem.setItemType(2);
                            footerItem.setTabIndex(1);
                            listAdapter.addItem(footerItem);
                        } else {
                            footerItem.setTabIndex(1);
                            listAdapter.addItem(footerItem);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Runs after either branch, and the catch below runs it too, so the loading state is
            // cleared even when a case throws.
            hideLoading();
        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * Opens the tapped banner's URL in WebActivity. A null or empty banner list does nothing. An
     * index past the end throws, and the exception is swallowed.
     */
    @Override
    public void onPointClick(int index) {
        if (banners == null || banners.size() == 0) {
            return;
        }
        try {
            Intent webIntent = new Intent(b(), WebActivity.class);
            webIntent.putExtra("url", banners.get(index).getUrl());
            a(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the list's autoRefresh; it sends no request itself.
     */
    public void stopRefresh() {
        listView.autoRefresh();
    }

    /**
     * Pull-to-refresh restarts the whole chain from the site index. The refresh indicator is
     * stopped by the code-4 and code-5 handlers.
     */
    @Override
    public void onRefresh() {
        //刷新加载网络数据
        loadSiteIndex();
    }

    /**
     * Left empty; load-more is disabled in initListView.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Header shortcuts map to fixed page numbers 1 to 6 through tabListener. More goes to page 2
     * while talents show and to page 1 while tasks show. The two tabs change viewMode and reload
     * only when the mode actually changes, so repeated taps send nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_tv:
                if (viewMode == 1) {
                    if (tabListener != null) {
                        tabListener.setCurrentPage(2);
                    }
                } else {
                    if (tabListener != null) {
                        tabListener.setCurrentPage(1);
                    }
                }
                break;
            case R.id.find_task_layout:
                if (tabListener != null) {
                    tabListener.setCurrentPage(1);
                }
                break;
            case R.id.find_talent_layout:
                if (tabListener != null) {
                    tabListener.setCurrentPage(2);
                }
                break;
            case R.id.find_job_layout:
                if (tabListener != null) {
                    tabListener.setCurrentPage(3);
                }
                break;
            case R.id.find_jianli_layout:
                if (tabListener != null) {
                    tabListener.setCurrentPage(4);
                }
                break;
            case R.id.find_project_layout:
                if (tabListener != null) {
                    tabListener.setCurrentPage(5);
                }
                break;
            case R.id.online_learn_layout:
                if (tabListener != null) {
                    tabListener.setCurrentPage(6);
                }
                break;
            case R.id.task_tv:
                // Switching to tasks: the tab colors swap, and needsReload is set so the task
                // response re-adds the cached jobs or resumes instead of fetching them again.
                if (viewMode == 1) {
                    viewMode = 0;
                    talentTabText.setTextColor(Color.parseColor("#afafaf"));
                    taskTabText.setTextColor(Color.parseColor("#252525"));
                    needsReload = true;
                    showLoading();
                    searchTasks(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                }
                break;
            case R.id.talent_tv:
                // Switching to talents; handled the same way, but the talent request (code 3) is
                // sent instead.
                if (viewMode == 0) {
                    viewMode = 1;
                    taskTabText.setTextColor(Color.parseColor("#afafaf"));
                    talentTabText.setTextColor(Color.parseColor("#252525"));
                    needsReload = true;
                    showLoading();
                    loadTalents(requestTag2, pageIndex, RequestTask.LoadMode.FISTLOAD);
                }
                break;
            default:
                break;
        }
    }
}
