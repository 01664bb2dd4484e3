/*
 * Searches shops by keyword and keeps separate state for every keyword searched: the cached shop
 * list, the last page loaded, whether a response has arrived and the scroll position. Each request
 * is tagged with its keyword, and `onResponse` reads the keyword back from `task.getUrl()`. All
 * the per-keyword maps rely on those two values matching. A response for a keyword that is no
 * longer current still updates the cache and page count but leaves the screen alone. Switching
 * back to a cached keyword shows its list and restores its scroll position without making a
 * request.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.adapter.TalentAdapter;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.model.PageInfo;
import com.norreza.kubeijie.android.model.RecordKey;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopSearchFragment extends BaseRequestFragment implements RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {
    private View rootView;
    private RKLoadLayout loadLayout;
    private RKXListView listView;
    private TalentAdapter adapter;
    private UserPrefs accountManager;
    private String loadingText;
    private RecordKey filter;
    private String keyword = "";
    /**
     * False means a request has been sent with no response yet. True means a response has arrived,
     * whatever its result. The entry is removed when a response ends empty with nothing cached, so
     * the keyword can be requested again.
     */
    private HashMap<String, Boolean> loadedKeywords;
    private HashMap<String, ArrayList<ShopCard>> cache;
    /**
     * Index of the last page whose response succeeded. onResponse sets it before parsing, so
     * bindShops can rely on the entry being present.
     */
    private HashMap<String, Integer> pageByKeyword;
    /**
     * Scroll offsets saved for a keyword when the user switches away from it, and restored when
     * its cached list is shown again.
     */
    private HashMap<String, Integer> scrollX, scrollY;

    /**
     * This must run before initViews, which uses loadingText and the adapter created here.
     */
    private void initData() {
        loadingText = c().getString(R.string.loading_value);
        accountManager = UserPrefs.getInstance(b());
        adapter = new TalentAdapter(b());
        pageByKeyword = new HashMap<>();
        cache = new HashMap<>();
        loadedKeywords = new HashMap<>();
        scrollX = new HashMap<>();
        scrollY = new HashMap<>();
    }

    private void initViews() {
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.showLoadingMessage(loadingText);
        listView = (RKXListView) rootView.findViewById(R.id.require_listV);
        listView.setRKXListViewListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page of 10 shops arrives, as decided in bindShops.
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ShopCard item = (ShopCard) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(b(), ShopDetailActivity.class);
                intent.putExtra("findsuperior", item);
                a(intent);
            }
        });
    }

    private void requestShops(int page, String k, RequestTask.LoadMode mode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "list");
        // For example, page 3 sends ls=30 and le=10. The keyword is always sent, even when it is
        // empty.
        params.put("ls", String.valueOf(page * 10));
        params.put("le", String.valueOf(10));
        params.put("k",k);
        if (filter != null) {
            if (filter.getCode() != null)
                params.put("integrity_ids", filter.getCode());
            if (filter.getValue() != null)
                params.put("shop_type", filter.getValue());
            if (filter.getType() != null)
                params.put("order", filter.getType());
            if (filter.getName() != null)
                params.put("province", filter.getName());
        }
        // The keyword is passed as the request tag, and onResponse reads it back as task.getUrl()
        // to find that keyword's state.
        requestWithType("m.php?do=talent", params, 0, mode, k);
    }

    /**
     * A stale keyword is ignored. If shops are cached for the keyword, the empty layout is shown
     * with true. Otherwise the loaded flag is dropped, so a later applyFilter for that keyword
     * sends a new request.
     */
    private void showEmpty(String k) {
        if (!k.equals(keyword))
            return;
        if (cache.containsKey(keyword))
            loadLayout.showEmptyDefault(true);
        else {
            loadedKeywords.remove(k);
            loadLayout.showEmptyDefault(false);
        }
    }

    private void parseShops(String data, String k) {
        try {
            JSONObject jo = new JSONObject(data);
            if (jo.getInt("status") == 1) {
                JSONArray array = jo.getJSONArray("data");
                int length = array.length();
                // This returns before bindShops. For a load-more, onResponse has already advanced
                // the page count, so an empty page still counts as loaded.
                if (length <= 0) {
                    showEmpty(k);
                    return;
                }
                ArrayList<ShopCard> mShop = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    jo = array.getJSONObject(i);
                    JsonWrapper jw = new JsonWrapper(jo);
                    ShopCard shop = new ShopCard();
                    // JSON values go into setters with unrelated names, for example uid to
                    // setCode, province to setPhone and city to setEmail. Whatever reads a
                    // ShopCard must use this same mapping.
                    String sWebChat = jw.getString2("uid");
                    String strName = jw.getString2("username");
                    int intLevel = jw.getInt("shop_level");
                    int wIs_vip = jw.getInt("isvip");
                    String sShopId = jw.getString2("shop_id");
                    String sShopName = jw.getString2("shop_name");
                    String sTel = jw.getString2("province");
                    String sEmail = jw.getString2("city");
                    String sMobile = jw.getString2("mobile");
                    String sUser_pic = jw.getString2("user_pic");
                    String w_level_txt = jw.getString2("w_level_txt");
                    // The integrity value is read as a long and narrowed to int.
                    int integrity = (int) jw.getLong("integrity");
                    int auth_realname = jw.getInt("auth_realname");
                    int auth_email = jw.getInt("auth_email");
                    int auth_mobile = jw.getInt("auth_mobile");
                    int auth_bank = jw.getInt("auth_bank");
                    String shop_desc = jw.getString2("shop_desc");
                    String haoping = jw.getString2("haoping");
                    int totalsale = jw.getInt("totalsale");
                    String moneytotal = jw.getString2("moneytotal");
                    int fengsu = jw.getInt("fengsu");
                    String shop_level_txt = jw.getString2("shop_level_txt");
                    int mobile_hidden = jw.getInt("mobile_hidden");
                    JSONArray linkarray = jw.getJsonArray("skill_list");
                    ArrayList<LinkItem> mLink = new ArrayList<>();
                    LinkItem link;
                    // skill_list may be missing, in which case getJsonArray gives null and the
                    // shop keeps an empty link list.
                    if (null != linkarray) {
                        int linkarray_lenth = linkarray.length();
                        for (int j = 0; j < linkarray_lenth; j++) {
                            JSONObject linkobj = linkarray.getJSONObject(j);
                            JsonWrapper jwlink = new JsonWrapper(linkobj);
                            link = new LinkItem();
                            String sIndus_id = jwlink.getString2("indus_id");
                            String strindusname = jwlink.getString2("indus_name");
                            link.setTitle(sIndus_id);
                            link.setUrl(strindusname);
                            mLink.add(link);
                        }
                    }
                    String USER_TYPE = jw.getString2("user_type");
                    int zuanshi = jw.getInt("zuanshi");
                    int huangguan = jw.getInt("huangguan");
                    int wanguan = jw.getInt("wanguan");
                    int chief_designer = jw.getInt("chief_designer");
                    PageInfo pageInfo = new PageInfo();
                    pageInfo.setPageIndex(zuanshi);
                    pageInfo.setTotalPages(huangguan);
                    pageInfo.setPageSize(wanguan);
                    shop.setProfile(pageInfo);
                    shop.setScore(chief_designer);
                    shop.setExtra(USER_TYPE);
                    shop.setCode(sWebChat);
                    shop.setSortType(fengsu);
                    shop.setDescription(shop_desc);
                    shop.setKeyword(haoping);
                    shop.setPageSize(integrity);
                    shop.setRemark(moneytotal);
                    shop.setPageNo(totalsale);
                    shop.setType(auth_bank);
                    shop.setMaxAmount(auth_email);
                    shop.setStatus(auth_mobile);
                    shop.setMinAmount(auth_realname);
                    shop.setTitle(strName);
                    shop.setLevel(intLevel);
                    shop.setRank(wIs_vip);
                    shop.setProvince(sShopId);
                    shop.setCity(sShopName);
                    shop.setPhone(sTel);
                    shop.setEmail(sEmail);
                    shop.setWebsite(sMobile);
                    shop.setDistrict(sUser_pic);
                    shop.setDetail(w_level_txt);
                    shop.setName(shop_level_txt);
                    shop.setTotal(mobile_hidden);
                    shop.setItems(mLink);
                    mShop.add(shop);
                }
                bindShops(mShop, k, length);
            } else
                showEmpty(k);
        } catch (Exception e) {
            LogUtils.logError(getClass().getName() + "-->superior", e.toString());
            showEmpty(k);
            e.printStackTrace();
        }
    }

    /**
     * The screen is updated only when k is still the current keyword. Page 0 replaces the
     * adapter's items and scrolls to the top. Later pages are appended, and showSuccess is called
     * with true instead of false.
     */
    private void bindShops(ArrayList<ShopCard> mShop, String k, int length) {
        if (k.equals(keyword)) {
            if (pageByKeyword.get(keyword) == 0) {
                loadLayout.showSuccess(false);
                adapter.replaceItems(mShop);
                listView.setSelection(0);
            } else {
                loadLayout.showSuccess(true);
                adapter.appendItems(mShop);
            }
            // Exactly 10 shops keeps load-more enabled, and a later page may then come back empty.
            boolean xListState = length >= 10;
            listView.setPullLoadEnable(xListState);
        }
        // Page 0 replaces the keyword's cached list, and later pages are appended in arrival order.
        if (cache.containsKey(k) && pageByKeyword.get(k) != 0) {
            ArrayList<ShopCard> currentShop = cache.get(k);
            currentShop.addAll(mShop);
            cache.put(k, currentShop);
        } else 
            cache.put(k, mShop);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and reused. Before it is returned again, it is detached from
        // its old parent, because Android will not add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_search_findsuperior, null);
            initData();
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
    public void onResponse(RequestTask task) {
        int status = task.getStatus();
        String data = task.getDecodedData();
        // The keyword this response belongs to, which may differ from the current keyword if the
        // user has switched since the request was sent.
        String k = task.getUrl();
        // Marked before the status is checked, so a failed response also counts as loaded.
        // applyFilter then shows an error for this keyword instead of requesting it again.
        loadedKeywords.put(k, true);
        if (status == 1) {
            if (task.getLoadMode() == RequestTask.LoadMode.REFRESH) {
                pageByKeyword.put(k, 0);
                listView.stopRefreshing();
            } else if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
                // onLoadMore sends a request only when an entry exists for the keyword, so the
                // unboxing here has a value to read.
                int page = pageByKeyword.get(k);
                pageByKeyword.put(k, page + 1);
                listView.stopLoadingMore();
            } else
                pageByKeyword.put(k, 0);

            parseShops(data, k);
        } else {
            // A failure for a keyword that is no longer current is dropped entirely, and its pull
            // indicators are not stopped here.
            if (!k.equals(keyword))
                return;
            if (task.getLoadMode() == RequestTask.LoadMode.REFRESH) {
                listView.stopRefreshing();
            } else if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE) {
                listView.stopLoadingMore();
            }
            // With nothing cached, the error is shown with false. When cached shops are still in
            // the list, it is shown with true.
            if (!cache.containsKey(keyword))
                loadLayout.showError(false);
            else
                loadLayout.showError(true);
        }
    }

    /**
     * The view may not exist yet, so it is inflated and initialised here if needed. The scroll
     * position of the outgoing keyword is saved. The new keyword is then handled in one of three
     * ways. If it has no cache and has never been requested, it is fetched. If it has been
     * requested but has no cache, an error is shown when its response has already arrived; a
     * pending request leaves the layout as it is. If it is cached, its list is shown straight
     * away.
     */
    public void applyFilter(String keyword, RecordKey filter) {
        if (accountManager == null) {
            if (rootView == null)
                rootView = LayoutInflater.from(b()).inflate(R.layout.layout_search_findsuperior, null);
            initData();
            initViews();
        }
        try {
            listView.stopAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        scrollX.put(this.keyword, listView.getScrollX());
        scrollY.put(this.keyword, listView.getScrollY());
        this.keyword = keyword;
        if (!cache.containsKey(this.keyword)) {
            if (!loadedKeywords.containsKey(this.keyword)) {
                loadedKeywords.put(this.keyword, false);
                // The filter is stored only on this path, so a keyword that is already cached or
                // pending keeps the results it got under its earlier filter.
                this.filter = filter;
                loadLayout.showLoadingMessage(loadingText);
                requestShops(0, this.keyword, RequestTask.LoadMode.FISTLOAD);
            } else {
                if (loadedKeywords.get(this.keyword))
                    loadLayout.showError(false);
            }
        } else {
            // The cached list is shown as it is, with no request. Scroll is restored only if a
            // position was saved for this keyword.
            adapter.replaceItems(cache.get(this.keyword));
            if (scrollX.containsKey(this.keyword)) {
                listView.scrollTo(scrollX.get(this.keyword), scrollY.get(this.keyword));
            }
            loadLayout.showSuccess(false);
        }
    }

    @Override
    public void onRetry() {
        loadLayout.showLoadingMessage(loadingText);
        // The retry restarts from page 0 for the current keyword, using the filter stored most
        // recently.
        requestShops(0, keyword, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        requestShops(0, keyword, RequestTask.LoadMode.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Needs a pageByKeyword entry for keyword, and only a successful response creates one.
        // Without an entry the load-more is stopped and nothing is requested.
        Integer last = pageByKeyword.get(keyword);
        if (last == null) {
            listView.stopLoadingMore();
            return;
        }
        // For example, a last page of 2 requests page 3, which is offset 30.
        int page = last + 1;
        requestShops(page, keyword, RequestTask.LoadMode.LOADMORE);
    }
}
