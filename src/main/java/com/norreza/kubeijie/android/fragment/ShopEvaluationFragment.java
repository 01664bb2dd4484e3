/*
 * Shows a shop's evaluations as a paged list under a header with the overall score and four filter
 * tabs with counts. Every list request is sent as task type 1, and onResponse passes its reply to
 * loadSummary. loadSummary refreshes the header, passes the score to the host ShopDetailActivity
 * and gives the entries to appendItems. Tapping an entry sends a type 2 request, and its reply
 * opens TaskDetailActivity. The fields page, loadedPage and filterType are shared by loadList,
 * onLoadMore, onCheckedChanged, reload and onResponse, and together decide whether a reply
 * replaces or extends the list. onCreateView must run initViews before initData, since initData
 * attaches scrolling to listView and may send the first request.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.adapter.EvaluationAdapter;
import com.norreza.kubeijie.android.listener.OnPositionChangeListener;
import com.norreza.kubeijie.android.model.Option;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.model.ShopEvaluation;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.ScrollTouchHelper;
import com.norreza.kubeijie.android.util.TaskParser;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopEvaluationFragment extends BaseRequestFragment implements
        RadioGroup.OnCheckedChangeListener,
        OnPositionChangeListener,
        RKXListView.OnRefreshListener {
    private View rootView;
    private RKXListView listView;

    /**
     * Filled from the ShopCard's province value in initData and reload and sent as shop_id; it
     * stays empty if the host has no shop info on first creation.
     */
    private String shopId = "";

    /**
     * page is the page just requested and loadedPage the one before it; appendItems replaces the
     * list when loadedPage >= page and appends otherwise, and a failed type 1 reply sets page back
     * to loadedPage.
     */
    private int page = 0;
    /**
     * Tab code sent as the request's type parameter: -1 for all, and 1, 2 and 3 for the other
     * three radios, set in onCheckedChanged.
     */
    private int filterType = -1;
    private int loadedPage = 0;

    private EvaluationAdapter adapter;
    private List<ShopEvaluation> taskList;
    private ShopCard shopInfo;

    private UserPrefs userManager;
    private RadioGroup radioGroup;
    private RadioButton allRadio;
    private RadioButton hpRadio;
    private RadioButton zpRadio;
    private RadioButton cpRadio;
    private TextView scoreView;
    /**
     * Task id of the last tapped entry, kept so openTaskDetail can pass it to TaskParser when the
     * type 2 reply arrives.
     */
    private String taskId;
    private ShopDetailActivity shopActivity;

    /**
     * The header is inflated without a parent and attached through setHeadView; pull-to-refresh is
     * off, and load-more starts on until appendItems sees a short page.
     */
    private void initViews() {
        View headView = View.inflate(getActivity(), R.layout.evaluation_head, null);

        scoreView = (TextView) headView.findViewById(R.id.score);
        radioGroup = (RadioGroup) headView.findViewById(R.id.radioGroup);
        allRadio = (RadioButton) headView.findViewById(R.id.all);
        hpRadio = (RadioButton) headView.findViewById(R.id.hp);
        zpRadio = (RadioButton) headView.findViewById(R.id.zp);
        cpRadio = (RadioButton) headView.findViewById(R.id.cp);

        listView = (RKXListView) rootView.findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setRKXListViewListener(this);

        taskList = new ArrayList<>();
        adapter = new EvaluationAdapter(getActivity());

        adapter.setListener(this);
        // The adapter and taskList start as the same list; appendItems may later build a new list
        // and hand that over instead.
        adapter.setItems(taskList);

        listView.setAdapter(adapter);

        listView.setHeadView(headView);

    }

    private void initListeners() {
        radioGroup.setOnCheckedChangeListener(this);


    }

    /**
     * Returns null when name or total is missing.
     */
    private Option parseTab(JSONObject jsonObject) {
        Option mb = new Option();

        try {
            mb.setName(jsonObject.getString("name"));
            mb.setTotal(jsonObject.getString("total"));
        } catch (JSONException e) {
            e.printStackTrace();
            mb = null;
        }
        return mb;
    }

    /**
     * Page size is fixed at 5: ls is the offset and le the count, so index 2 gives ls=10, le=5 and
     * asks for entries 10 to 14.
     */
    private void loadList(int index, int code) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("view", "works");
        param.put("access_token", userManager.getAccessToken());
        param.put("ls", String.valueOf(index * 5));
        param.put("le", String.valueOf(5));
        param.put("shop_id", shopId);
        param.put("type", String.valueOf(code));

        // Type 1 routes the reply to loadSummary through onResponse.
        requestWithType("m.php?do=talent", param, 1, null, "");
    }

    /**
     * A reply whose status is not 1 leaves the list and header untouched; a JSON error is logged
     * and stops the remaining steps.
     */
    private void loadSummary(String result) {
        try {
            JSONObject resultObject = new JSONObject(result);
            if (resultObject.getInt("status") == 1) {
                JSONObject jsonObject = resultObject.getJSONObject("data");

                String scoreTotal = jsonObject.getString("score");
                scoreView.setText(scoreTotal);
                // The score string is parsed to a float for the host activity, while the header
                // shows it as received.
                shopActivity.showScore(Float.valueOf(scoreTotal));

                JSONObject tabObject = jsonObject.getJSONObject("tab");

                JSONObject allObject = tabObject.getJSONObject("all");
                JSONObject hpObject = tabObject.getJSONObject("good");
                JSONObject zpObject = tabObject.getJSONObject("general");
                JSONObject cpObject = tabObject.getJSONObject("neg");

                Option tab0 = parseTab(allObject);
                // Each tab reads as name(total), so a name "All" with a total of "12" gives
                // "All(12)".
                allRadio.setText(tab0.getName() + "(" + tab0.getTotal() + ")");
                Option tab1 = parseTab(hpObject);
                hpRadio.setText(tab1.getName() + "(" + tab1.getTotal() + ")");
                Option tab2 = parseTab(zpObject);
                zpRadio.setText(tab2.getName() + "(" + tab2.getTotal() + ")");
                Option tab3 = parseTab(cpObject);
                cpRadio.setText(tab3.getName() + "(" + tab3.getTotal() + ")");

                JSONArray jsonArray = jsonObject.getJSONArray("data");

                appendItems(jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.logError(getClass().getName(), e.toString());
        }

    }

    private void appendItems(JSONArray jsonArray) {
        // A fresh first page replaces the list; later pages are appended
        if (loadedPage >= page) {
            taskList = new ArrayList<>();
        }
        ShopEvaluation mb;
        JSONObject dataObject;
        int length = jsonArray.length();

        // Fewer than 5 items means no full page was left, so load-more is switched off; a full
        // page keeps it on even if nothing follows.
        if (length < 5) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }

        for (int i = 0; i < length; i++) {
            // Null slots and entries missing any field are skipped without stopping the rest.
            if (!jsonArray.isNull(i)) {
                try {
                    dataObject = jsonArray.getJSONObject(i);

                    mb = new ShopEvaluation();
                    // Server fields go into ShopEvaluation setters whose names differ from the
                    // keys; the task_id stored through setAddress is what onPositionChanged reads
                    // back.
                    mb.setContact(dataObject.getString("fen"));
                    mb.setAvatarUrl(dataObject.getString("task_title"));
                    mb.setName(dataObject.getString("mark_content"));
                    mb.setRemark(dataObject.getString("money"));
                    mb.setCreateTime(dataObject.getLong("mark_time"));
                    mb.setStatus(dataObject.getInt("mark_status"));
                    mb.setAddress(dataObject.getString("task_id"));

                    taskList.add(mb);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        adapter.setItems(taskList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Any exception, including a missing msg, ends silently without opening anything, and the
     * toast is skipped if the activity is finishing.
     */
    private void openTaskDetail(String result) {
        Resume task;
        try {
            JSONObject resultObject = new JSONObject(result);

            if (resultObject.getInt("status") == 1) {
                task = TaskParser.parseTask(resultObject, taskId);

                Intent detailIntent = new Intent(getActivity(), TaskDetailActivity.class);
                // The detail screen gets the parsed task and a fixed position of 0.
                detailIntent.putExtra("FindRequireData", task);
                detailIntent.putExtra("position", 0);
                getActivity().startActivity(detailIntent);
            } else {
                if (!getActivity().isFinishing()) {
                    ToastUtil.show(getActivity(), resultObject.getString("msg"));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * On first creation the shop comes from the host activity, and any exception is swallowed, so
     * no request goes out; after recreation it comes from the state that onSaveInstanceState
     * stored under "findsuperior".
     */
    private void initData(Bundle savedInstanceState) {
        shopActivity = ShopDetailActivity.getInstance();
        // Ties list scrolling to the host activity; this needs the listView found in initViews.
        new ScrollTouchHelper().setScrollListener(shopActivity, listView);
        userManager = UserPrefs.getInstance(getActivity());

        if (savedInstanceState == null) {
            try {
                if (shopActivity.getShopInfo() != null) {
                    shopInfo = shopActivity.getShopInfo();
                    shopId = shopInfo.getProvince();

                    loadList(page, filterType);
                }
            } catch (Exception e) {
            }
        } else {
            shopInfo = (ShopCard) savedInstanceState.getSerializable("findsuperior");
            shopId = shopInfo.getProvince();

            loadList(page, filterType);
        }

    }

    /**
     * Reads the shop info again and reloads from the first page, keeping the current filter.
     */
    public void reload() {
        // Unlike initData, this assumes the host activity and its shop info are already set.
        shopInfo = shopActivity.getShopInfo();
        shopId = shopInfo.getProvince();
        page = 0;
        loadedPage = 0;

        loadList(page, filterType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.evaluationlayout, container, false);

        initViews();
        initData(savedInstanceState);
        initListeners();
        return rootView;
    }

    @Override
    public void onResponse(RequestTask task) {
        int taskType = task.getTaskType();
        int state = task.getState();
        String result = task.getResult();
        // Called for every reply, type 2 and failures included, so the load-more footer is stopped
        // whatever the outcome.
        listView.stopLoadingMore();
        if (state == 1) {
            switch (taskType) {
                case 1:
                    loadSummary(result);
                    break;
                case 2:
                    openTaskDetail(result);
                    break;
                default:
                    break;
            }
        } else if (taskType == 1) {
            // Rolls back a failed page so the next load-more asks for it again: after page 0
            // loads, load-more sets loadedPage 0 and page 1; on failure page returns to 0, and the
            // next load-more requests 1 again.
            page = loadedPage;
        }
    }

    @Override
    public void onPositionChanged(int i) {
        HashMap<String, String> param = new HashMap<String, String>();
        // i indexes taskList as the adapter reports it; no header offset is applied here.
        taskId = taskList.get(i).getAddress();

        param.put("task_id", taskId);
        param.put("access_token", userManager.getAccessToken());

        requestWithType("m.php?do=toptasktile", param, 2, null, "");
    }

    /**
     * Pull-to-refresh is disabled in initViews, so nothing calls for work here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With page 1 shown, loadedPage becomes 1 and page 2, so 1 >= 2 is false and the reply is
        // appended.
        loadedPage = page;
        page++;

        loadList(page, filterType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("findsuperior", shopInfo);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        int lastFilterType = filterType;
        switch (i) {
            case R.id.all:
                filterType = -1;
                break;
            case R.id.hp:
                filterType = 1;
                break;
            case R.id.zp:
                filterType = 2;
                break;
            case R.id.cp:
                filterType = 3;
                break;
            default:
                break;
        }

        // Reselecting the same tab, or an id outside the switch, sends nothing; a real change
        // starts over at page 0, where loadedPage 0 >= page 0 makes the reply replace the list.
        if (lastFilterType != filterType) {
            page = 0;
            loadedPage = 0;

            loadList(page, filterType);
        }
    }
}
