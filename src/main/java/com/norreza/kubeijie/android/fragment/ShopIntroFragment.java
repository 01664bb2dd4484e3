/*
 * Fills a shop's introduction tab: tags, an HTML description and a grid of case works. initData
 * takes the ShopCard from ShopDetailActivity, or from the saved bundle when one exists, sets up
 * tag and description visibility, then sends two requests. onResponse tells the replies apart by
 * request code: 2 builds the case list, and 3 loads the description into a WebView. The case list
 * is kept in shopCases, so onItemClick can pass the whole list and the tapped position to the
 * detail screen. f writes shopInfo under "findsuperior", the same key initData reads from.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.ShopsOpusDetailActivity;
import com.norreza.kubeijie.android.adapter.ShopsOpusAdapter;
import com.norreza.kubeijie.android.adapter.ShopsTagAdapter;
import com.norreza.kubeijie.android.model.NameValue;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.ScrollTouchHelper;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.widget.LinearGrid;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺简介
 */
public class ShopIntroFragment extends BaseRequestFragment implements LinearGrid.GridItemClickListener {

    private View rootView;

    private LinearGrid tagGrid, opusGrid;

    private WebView descWebView;
    private View descContainer, tagContainer;
    private View emptyView, introductionView;
    /**
     * Null until the case-list reply is parsed, then it backs both the works grid and onItemClick.
     */
    private ArrayList<NameValue> shopCases;

    /**
     * Filled from shopInfo.getProvince() in initData and sent as the "shop_id" field of both
     * requests.
     */
    private String shopId = "";

    private UserPrefs userConfig;
    private ShopDetailActivity shopActivity;
    private ShopCard shopInfo;


    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the container and false, so the layout gets the parent's layout params
        // without being attached here. initViews must run before initData, which uses the grids
        // and containers.
        rootView = inflater.inflate(R.layout.introductionlayout, container, false);
        initViews();
        initData(savedInstanceState);
        setListeners();
        return rootView;
    }

    private void initViews() {


        opusGrid = (LinearGrid) rootView.findViewById(R.id.shops_opus);
        opusGrid.setLine(1);

        tagGrid = (LinearGrid) rootView.findViewById(R.id.shops_tag);
        tagGrid.setLine(3);
        tagGrid.setDividerWidth(10);
        tagGrid.setDividerHeight(10);

        descWebView = (WebView) rootView.findViewById(R.id.shop_desc);
        descWebView.setVerticalScrollBarEnabled(false);
        descWebView.setVerticalScrollbarOverlay(false);
        descWebView.setHorizontalScrollBarEnabled(false);
        descWebView.setHorizontalScrollbarOverlay(false);
        descContainer = rootView.findViewById(R.id.desc);
        tagContainer = rootView.findViewById(R.id.tag_view);
        emptyView = rootView.findViewById(R.id.empty);

        introductionView = rootView.findViewById(R.id.shop_introduction);


    }

    /**
     * Any exception, such as a null ShopCard, is logged and stops both requests from being sent,
     * which leaves the tab without its case list and server description.
     */
    public void initData(Bundle savedInstanceState) {
        shopActivity = ShopDetailActivity.getInstance();
        ScrollTouchHelper scrollTouchHelper = new ScrollTouchHelper();
        scrollTouchHelper.setScrollListener(shopActivity, introductionView);
        userConfig = UserPrefs.getInstance(b());
        try {
            if (savedInstanceState == null) {
                shopInfo = shopActivity.getShopInfo();
            } else {
                shopInfo = (ShopCard) savedInstanceState.getSerializable("findsuperior");
            }
            // shopId must be set before the two request calls below, which send it as "shop_id".
            shopId = shopInfo.getProvince();

            if (shopInfo.getItems() != null) {
                tagGrid.setAdapter(new ShopsTagAdapter(b(), shopInfo.getItems()), 0);
            }

            // The tag section is hidden when the item list is null or empty; the adapter above is
            // set only when the list is non-null.
            if (shopInfo.getItems() == null || shopInfo.getItems().size() == 0) {
                tagContainer.setVisibility(View.GONE);
            }

            // This first visibility choice uses the local description; the code-3 reply later
            // decides again from the server's "shop_desc".
            if (shopInfo.getDescription() == null || shopInfo.getDescription().isEmpty()) {
                descContainer.setVisibility(View.GONE);
            } else {
                descContainer.setVisibility(View.VISIBLE);
            }

            requestShopDesc();
            requestCaseList();
        } catch (Exception e) {
            LogUtils.logError(getClass().getName(), e.toString());
            e.printStackTrace();
        }
    }


    /**
     * 设置监听
     */
    private void setListeners() {
        opusGrid.setOnItemClickListener(this);
    }

    /**
     * 拉取作品
     */
    private void requestCaseList() {
        // Sends the access token and the fixed values 0 and 100 as "ls" and "le". The result
        // returns with request code 2.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "case_list");
        map.put("shop_id", shopId);
        map.put("access_token", userConfig.getAccessToken());
        map.put("ls", "0");
        map.put("le", "100");

        super.requestWithType("m.php?do=shop", map, 2, null, null);
    }

    /**
     * 店铺描述
     */
    private void requestShopDesc() {
        // Unlike the case-list request, no access token is sent. The result returns with request
        // code 3.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "shop_info_desc");
        map.put("shop_id", shopId);

        super.requestWithType("m.php?do=shop", map, 3, null, null);
    }

    /**
     * 作品展示
     */
    private void handleCaseList(String result) {
        // Parses "case_pic" and "case_name" from each entry of "data". For example, with zero
        // cases and a non-empty description, emptyView is shown and the grid still gets an adapter
        // over the empty list; the grid is skipped only when cases, description and tags are all
        // empty. A non-1 status changes nothing.
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            JsonWrapper.getMessage(json);
            if (status == 1) {
                JSONArray array = json.getJSONArray("data");
                int size = array.length();
                shopCases = new ArrayList<NameValue>();
                for (int i = 0; i < size; i++) {
                    JSONObject data = array.getJSONObject(i);
                    NameValue item = new NameValue();
                    item.setPic(data.getString("case_pic"));
                    item.setName(data.getString("case_name"));
                    shopCases.add(item);
                }


                if (shopCases.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                if (shopCases.size() == 0 && shopActivity.getShopInfo().getDescription().isEmpty() && shopActivity.getShopInfo().getItems().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);

                } else {

                    opusGrid.setAdapter(new ShopsOpusAdapter(b(), shopCases), 0);

                }

            }

        } catch (Exception exception) {
            LogUtils.logError(getClass().getName(), exception.toString());
            exception.printStackTrace();
        }
    }


    @Override
    public void f(Bundle outState) {
        super.f(outState);
        outState.putSerializable("findsuperior", shopInfo);
    }


    @Override
    public void onItemClick(View view, int position) {
        // Passes the whole case list plus the tapped index to ShopsOpusDetailActivity, so that
        // screen gets every case and the starting position.
        Intent intent = new Intent(b(), ShopsOpusDetailActivity.class);
        intent.putExtra("shopsOpus", shopCases);
        intent.putExtra("position", position);
        a(intent);
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int reqCode = task.getRequestCode();
        int status = task.getStatus();
        String result = task.getDecodedData();
        task.getUrl();
        // Replies with any status other than 1 are ignored for both request codes.
        if (status == 1) {
            switch (reqCode) {
                case 2:
                    handleCaseList(result);
                    break;
                case 3:
                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject data = jsonObject.getJSONObject("data");

                        // The encoding is set before loadData so the HTML is decoded as UTF-8.
                        descWebView.getSettings().setDefaultTextEncodingName("utf-8");
                        descWebView.loadData(data.getString("shop_desc"), "text/html; charset=UTF-8", null);

                        // A description that is only whitespace still hides the container, even
                        // though it was loaded into the WebView above.
                        if (data.getString("shop_desc").toString().trim().isEmpty()) {
                            descContainer.setVisibility(View.GONE);
                        } else {
                            descContainer.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }


                    break;

                default:
                    break;
            }
        }
    }

}
