/*
 * Shows the paged list of works submitted to one task. The user can sort and filter it, like a
 * work, open a work's detail screen or open the submitter's shop. Each server call carries a
 * request code, and onResponse routes each reply by that code: 0 to handleWorkList, 1 to
 * handleCashStatus, 2 to handleLikeResult and 1000 to shop parsing. The pull-to-refresh,
 * load-more, touch and retry paths share the page counter, the chosen sort and filter indexes and
 * the hasMore flag. An inline bar and a head bar both offer sort and filter, and they share one
 * option adapter.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.norreza.kubeijie.android.EmploylActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.ManuscriptActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.adapter.SingleChoiceAdapter;
import com.norreza.kubeijie.android.adapter.TaskEmployAdapter;
import com.norreza.kubeijie.android.callback.ViewCallback;
import com.norreza.kubeijie.android.listener.OnItemClickListener;
import com.norreza.kubeijie.android.model.CodedText;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.model.PageInfo;
import com.norreza.kubeijie.android.model.ResumeDetail;
import com.norreza.kubeijie.android.model.ResumeStats;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.model.Tag;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.net.RequestTask.LoadMode;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.WindowUtils;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkListFragment extends BaseRequestFragment
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, OnItemClickListener, RKLoadLayout.OnRetryListener,
        RKXListView.OnRefreshListener {
    /**
     * Inflated once and kept across view recreation; onCreateView reuses it instead of inflating
     * again.
     */
    private View rootView;
    private RKXListView manuscriptList;
    private TaskEmployAdapter manuscriptAdapter;
    /**
     * Zero-based page index; requests ask for 20 rows starting at page * 20, and a REFRESH reply
     * sets it back to 0.
     */
    private int page = 0;
    /**
     * Set false when each list request is sent and recomputed from the reply's total, so onTouch
     * cannot start a second load-more while one is pending.
     */
    boolean hasMore;
    /**
     * Becomes true once a reply holds at least one row; reset when a reply is empty or fails to
     * parse.
     */
    boolean hasItems = false;
    private CheckBox paixuBox;
    private CheckBox shaixuanBox;
    private ImageView paixuArrow;
    private ImageView shaixuanArrow;
    private ListView filterListView;
    private SingleChoiceAdapter filterAdapter;
    private View closePopView;
    private View filterBar;
    private View headPanel;
    private View headClosePopView;
    private ListView headListView;
    /**
     * Option labels from string arrays; requestWorkList turns the chosen label into a server value
     * by comparing it with string resources, so index 0 sends no sort or filter.
     */
    private String[] paixuOptions;
    private String[] shaixuanOptions;
    /**
     * -1 means nothing chosen; otherwise an index into paixuOptions or shaixuanOptions, set from
     * either the inline or the head option list.
     */
    private int paixuSelected = -1;
    private int shaixuanSelected = -1;
    private UserPrefs userSession;
    private RKLoadLayout loadLayout;
    private String taskId, modelId;
    /**
     * List position of the last opened row; the edited row returned in onActivityResult is written
     * back at this position minus two.
     */
    private int clickedPosition = 0;
    /**
     * Bid counts and button tags from the latest list reply, passed to the detail screen and
     * replaced by what that screen returns.
     */
    private ResumeStats remainData;
    /**
     * Value returned by the detail screen under isFirst and sent back to it when the model is 3.
     */
    private int isFirst;
    /**
     * single_cash from the latest list reply, forwarded to the detail screen when the model is 3.
     */
    private String singleCash;
    /**
     * Optional receiver of the total count, the top-task status texts and the hide-loading signal;
     * every call on it is null-checked.
     */
    private ViewCallback countCallback;
    private View headPaixuLayout;
    private View headShaixuanLayout;
    private CheckBox headPaixuBox;
    private CheckBox headShaixuanBox;
    private ImageView headPaixuArrow;
    private ImageView headShaixuanArrow;
    private View headTopView;
    private TaskDetailActivity taskDetailActivity;
    private View headBodyView;
    /**
     * Row view whose like was tapped last; showPointToast places its popup above this view.
     */
    private View anchorView;

    /**
     * Reads the task and model ids from the saved bundle when there is one, otherwise keeps those
     * set by newInstance; modelId must be non-null here or the equals calls throw. The filter
     * options depend on the model: 4, then 1 or 2, then 3; any other model leaves shaixuanOptions
     * null.
     */
    private void initData(Bundle bundle) {

        // Taken from a static accessor, so the host task screen must exist before this fragment
        // builds its view; onActivityResult calls requestTopTile on it.
        taskDetailActivity = TaskDetailActivity.getInstance();

        if (bundle != null) {
            taskId = bundle.getString("task_id");
            modelId = bundle.getString("model_id");
        }
        if (modelId.equals("4")) {
            shaixuanOptions = getResources().getStringArray(R.array.gj_zhaobiao);
        } else if (modelId.equals("1") || modelId.equals("2")) {
            shaixuanOptions = getResources().getStringArray(R.array.gj_danshang);
        } else if (modelId.equals("3")) {
            shaixuanOptions = getResources().getStringArray(R.array.gj_jijian);
        }
        paixuOptions = getActivity().getResources().getStringArray(R.array.gj_paixu);
        // Must be assigned before loadTopTask, which reads the access token from it.
        userSession = UserPrefs.getInstance(getActivity());
        loadTopTask();
        // modelId must be a decimal integer string, since Integer.valueOf throws otherwise. The
        // fragment registers itself as the adapter's task listener.
        manuscriptAdapter = new TaskEmployAdapter(getActivity(), Integer.valueOf(modelId), userSession);
        manuscriptAdapter.setTaskListener(this);
    }

    /**
     * Wires the load layout, the head bar and the pull list, then sends the first page request;
     * the adapter must already exist from initData. The inline filter bar starts hidden and is
     * shown later by dragging or by an empty reply.
     */
    private void initMainView() {

        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.layout);
        loadLayout.setOnClickListener(this);
        loadLayout.setRKRetryListener(this);
        loadLayout.showLoading();
        loadLayout.setSmallBackground(getActivity());
        filterBar = rootView.findViewById(R.id.sx);
        filterBar.setVisibility(View.GONE);
        headTopView = rootView.findViewById(R.id.head_top);
        headPaixuLayout = rootView.findViewById(R.id.head_paixu_layout);
        headShaixuanLayout = rootView.findViewById(R.id.head_shaixuan_layout);
        headPaixuLayout.setOnClickListener(this);
        headShaixuanLayout.setOnClickListener(this);
        headPaixuBox = (CheckBox) rootView.findViewById(R.id.head_paixu);
        headShaixuanBox = (CheckBox) rootView.findViewById(R.id.head_shaixuan);
        headPaixuBox.setOnCheckedChangeListener(this);
        headShaixuanBox.setOnCheckedChangeListener(this);
        headPaixuArrow = (ImageView) rootView.findViewById(R.id.head_img);
        headShaixuanArrow = (ImageView) rootView.findViewById(R.id.head_img2);
        manuscriptList = (RKXListView) rootView.findViewById(R.id.manuscript_listV);
        manuscriptList.setPullRefreshEnable(true);
        manuscriptList.setPullLoadEnable(true);
        manuscriptList.setRKXListViewListener(this);
        manuscriptList.setAdapter(manuscriptAdapter);
        manuscriptList.setFocusable(hasItems);
        manuscriptList.setOnItemClickListener(this);
        manuscriptList.setOnTouchListener(this);
        // First load uses page 0 with no sort and no filter; on failure onResponse calls
        // showError(false), and the layout's retry listener is onRetry.
        requestWorkList(page, LoadMode.FISTLOAD, -1, -1, 0);
    }

    /**
     * Request code 1 routes the reply to handleCashStatus. No load mode is given, so on failure
     * onResponse only shows a toast for this code.
     */
    private void loadTopTask() {
        HashMap<String, String> map = new HashMap<>();
        map.put("task_id", taskId);
        map.put("access_token", userSession.getAccessToken());
        requestWithType("m.php?do=toptasktile", map, 1, null, "");
    }

    /**
     * Builds the inline sort and filter bar and its drop-down list. Tapping an option stores its
     * index in the selection for whichever box is checked, closes the drop-down and reloads page 0
     * with REFRESH. Creates filterAdapter if it is still null; initHeadPanel reuses the same
     * instance.
     */
    private void initPaixuPanel() {
        closePopView = rootView.findViewById(R.id.close_pop);
        closePopView.setOnClickListener(this);
        closePopView.setFocusable(false);
        closePopView.setVisibility(View.GONE);
        View paixuLayout = rootView.findViewById(R.id.paixu_layout);
        View shaixuanLayout = rootView.findViewById(R.id.shaixuan_layout);
        paixuLayout.setOnClickListener(this);
        shaixuanLayout.setOnClickListener(this);
        paixuBox = (CheckBox) rootView.findViewById(R.id.paixu);
        shaixuanBox = (CheckBox) rootView.findViewById(R.id.shaixuan);
        paixuBox.setOnCheckedChangeListener(this);
        shaixuanBox.setOnCheckedChangeListener(this);
        paixuArrow = (ImageView) rootView.findViewById(R.id.img);
        shaixuanArrow = (ImageView) rootView.findViewById(R.id.img2);


        filterListView = (ListView) rootView.findViewById(R.id.list);
        if (filterAdapter == null) {
            filterAdapter = new SingleChoiceAdapter(getActivity());
        }
        filterListView.setFocusable(false);
        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                filterAdapter.setSelected(position);
                // onCheckedChanged unchecks the other box whenever one is checked, so at most one
                // of these two assignments runs.
                if (paixuBox.isChecked()) {
                    paixuSelected = position;
                }
                if (shaixuanBox.isChecked()) {
                    shaixuanSelected = position;
                }
                paixuBox.setChecked(false);
                shaixuanBox.setChecked(false);
                paixuArrow.setBackgroundResource(R.drawable.gj_down);
                shaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                // Emptying the shared adapter leaves the drop-down list with no rows.
                filterAdapter.setItems(new String[]{});
                filterBar.setVisibility(View.GONE);
                // onResponse resets page to 0 when this REFRESH reply arrives, so the rows are
                // replaced rather than appended.
                requestWorkList(0, LoadMode.REFRESH, paixuSelected, shaixuanSelected,0);
            }
        });
    }

    /**
     * Works like the inline bar, but for the head copy, and hides the whole head panel after a
     * choice. Both lists show the one filterAdapter, so the box checked last decides which options
     * it holds.
     */
    private void initHeadPanel() {
        headPanel = rootView.findViewById(R.id.head);
        headBodyView = headPanel.findViewById(R.id.head_body);
        headBodyView.setOnClickListener(this);
        headClosePopView = rootView.findViewById(R.id.head_close_pop);
        headClosePopView.setVisibility(View.GONE);
        headClosePopView.setOnClickListener(this);
        headClosePopView.setFocusable(false);
        headListView = (ListView) rootView.findViewById(R.id.head_list);
        if (filterAdapter == null) {
            filterAdapter = new SingleChoiceAdapter(getActivity());
        }
        headListView.setFocusable(false);
        headListView.setAdapter(filterAdapter);
        headListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelected(position);
                if (headPaixuBox.isChecked()) {
                    paixuSelected = position;
                }
                if (headShaixuanBox.isChecked()) {
                    shaixuanSelected = position;
                }
                headPaixuBox.setChecked(false);
                headShaixuanBox.setChecked(false);
                headPaixuArrow.setBackgroundResource(R.drawable.gj_down);
                headShaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                filterAdapter.setItems(new String[]{});
                headPanel.setVisibility(View.GONE);
                requestWorkList(0, LoadMode.REFRESH, paixuSelected, shaixuanSelected,0);
            }
        });
    }

    /**
     * Shows the like popup layout briefly in its own window just above the tapped view. Example:
     * an anchor at (100, 600) with width 80 and height 30 gives x = 100 + 40 - 20 = 120 and y =
     * 600 - 60 = 540.
     */
    private void showPointToast() {
        int x[] = new int[2];
        anchorView.getLocationInWindow(x);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // These flags keep the popup from taking focus or touches, so the list under it keeps
        // working.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // LEFT | TOP gravity makes x and y offsets from the top-left corner, the same origin that
        // getLocationInWindow uses.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.x = x[0] + anchorView.getWidth() / 2 - 20;
        layoutParams.y = x[1] - anchorView.getHeight() * 2;
        WindowUtils
                .showViewTemporarily(
                        getActivity(),
                        LayoutInflater.from(getActivity()).inflate(R.layout.layout_point_text, null),
                        layoutParams);
    }

    /**
     * Stores the ids straight into fields rather than in an arguments bundle, so after recreation
     * initData reads them from the bundle written by onSaveInstanceState.
     */
    public static WorkListFragment newInstance(String taskId, String modelId) {
        WorkListFragment mFragment = new WorkListFragment();
        mFragment.taskId = taskId;
        mFragment.modelId = modelId;
        return mFragment;
    }

    /**
     * Builds the work list query. The offset is page * 20 with a fixed count of 20, so page 2 asks
     * for rows 40 to 59. Request code 0 routes the reply to handleWorkList.
     */
    private void requestWorkList(int page, LoadMode loadMode, int paixu, int shaixuan, int isOnlyShare) {
        HashMap<String, String> map = new HashMap<>();
        map.put("view", "work_list");
        map.put("access_token", userSession.getAccessToken());
        map.put("task_id", taskId);
        map.put("model_id", modelId);
        map.put("ls", String.valueOf(page * 20));
        map.put("le", String.valueOf(20));
        hasMore = false;
        String orderBy="";
        // A sort index of 0 or below sends no work_sort; a label that matches neither resource
        // still sends work_sort as an empty string.
        if (paixu > 0) {
            if (paixuOptions[paixu].equals(getString(R.string.integrity))) {
                orderBy = "seller_credit";
            } else if(paixuOptions[paixu].equals(getString(R.string.level))){
                orderBy = "level";
            }
            map.put("work_sort", orderBy);
        }
        // The same variable is reused for the status filter, and resetting it keeps the sort value
        // out of work_status.
        orderBy="";
        // The filter index comes from the shaixuanSelected field. Its label is matched against
        // seven string resources, and a label that matches none sends an empty work_status.
        if (shaixuanSelected > 0) {
            if (shaixuanOptions[shaixuanSelected].equals(getString(R.string.bx))) {
                orderBy = "bx";
            } else if(shaixuanOptions[shaixuanSelected].equals(getString(R.string.unbid))){
                orderBy = "unbid";
            }else if(shaixuanOptions[shaixuanSelected].equals(getString(R.string.rw))){
                orderBy = "rw";
            }else if(shaixuanOptions[shaixuanSelected].equals(getString(R.string.hg))){
                orderBy = "hg";
            }else if(shaixuanOptions[shaixuanSelected].equals(getString(R.string.zb))){
                orderBy = "zb";
            }else if(shaixuanOptions[shaixuanSelected].equals(getString(R.string.dz))){
                orderBy = "dz";
            }else if(shaixuanOptions[shaixuanSelected].equals(getString(R.string.wcl))){
                orderBy = "wcl";
            }
            map.put("work_status", orderBy);
        }
        requestWithType("m.php?do=task", map, 0, loadMode, "0");
    }

    //点赞
    private void praiseWork(int resultCode, String workId) {
        // The resultCode from the adapter travels with request code 2 and comes back through
        // getResultCode, where handleLikeResult uses it as the row position to update.
        showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("view", "work");
        map.put("access_token", userSession.getAccessToken());
        map.put("action", "dianzan");
        map.put("task_id", taskId);
        map.put("work_id", workId);
        requestPage("m.php?do=task", map, 2, resultCode, "2");
    }

    /**
     * Status 1 shows the popup over anchorView and adds one to that row's like count. The server
     * message is toasted on success and on failure alike, and a reply that is not valid JSON or
     * lacks status shows a fixed failure text.
     */
    private void handleLikeResult(String decoded, int position) {
        try {
            JSONObject o = new JSONObject(decoded);
            int status = o.getInt("status");
            if (status == 1) {
                showPointToast();
                manuscriptAdapter.incrementLikeCount(position);
            }
            ToastUtil.show(getActivity(), JsonWrapper.getMessage(o));
        } catch (JSONException e) {
            ToastUtil.show(getActivity(), getActivity().getResources().getString(R.string.main_right_mymsm_soucang_faile));
            e.printStackTrace();
        }
    }

    /**
     * Copies the shop reply into a ShopCard and opens ShopDetailActivity with it under
     * findsuperior. The local names do not follow the JSON keys (shop_id ends up in setProvince),
     * so trace each key to its setter before changing one.
     */
    private void handleShopInfo(JSONObject data) {
        try {
            JsonWrapper jsonWrapper = new JsonWrapper(data);
            ShopCard shopCard = new ShopCard();
            String uid = jsonWrapper.getString2("uid");
            String username = jsonWrapper.getString2("username");
            int shop_level = jsonWrapper.getInt("shop_level");
            String province = jsonWrapper.getString2("shop_id");
            String city = jsonWrapper.getString2("shop_name");
            String area = jsonWrapper.getString2("province");
            String phone = jsonWrapper.getString2("city");
            String mobile = jsonWrapper.getString2("mobile");
            String address = jsonWrapper.getString2("pic");
            String address2 = jsonWrapper.getString2("w_level_txt");
            int taocanID = jsonWrapper.getInt("integrity");
            int fpxm = jsonWrapper.getInt("auth_realname");
            int xzlx = jsonWrapper.getInt("auth_email");
            int goodscnt = jsonWrapper.getInt("auth_mobile");
            int pubnum = jsonWrapper.getInt("auth_bank");
            String goodscnt2 = jsonWrapper.getString2("shop_desc");
            String cardType = jsonWrapper.getString2("haoping");
            int pubnum2 = jsonWrapper.getInt("totalsale");
            String amount = jsonWrapper.getString2("moneytotal");
            // fengsu must be a decimal string; anything else throws NumberFormatException, which
            // the catch below turns into the no-shop toast.
            int shop_id = Integer.valueOf(jsonWrapper.getString2("fengsu"));
            String zip = jsonWrapper.getString2("shop_level_txt");
            int fax = jsonWrapper.getInt("mobile_hidden");
            // A null skill_list leaves the card with an empty list; each skill stores indus_id as
            // its title and indus_name as its url.
            JSONArray jsonArray = jsonWrapper.getJsonArray("skill_list");
            ArrayList<LinkItem> skillList = new ArrayList<LinkItem>();
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JsonWrapper skillWrapper = new JsonWrapper(object);
                    LinkItem item = new LinkItem();
                    String indus_id = skillWrapper.getString2("indus_id");
                    String indus_name = skillWrapper.getString2("indus_name");
                    item.setTitle(indus_id);
                    item.setUrl(indus_name);
                    skillList.add(item);
                }
            }
            String usertype = jsonWrapper.getString2("user_type");
            int sField1 = jsonWrapper.getInt("zuanshi");
            int sField2 = jsonWrapper.getInt("huangguan");
            int sField3 = jsonWrapper.getInt("wanguan");
            // zuanshi, huangguan and wanguan go into a PageInfo as page index, total pages and
            // page size.
            PageInfo info = new PageInfo();
            info.setPageIndex(sField1);
            info.setTotalPages(sField2);
            info.setPageSize(sField3);
            shopCard.setProfile(info);
            int score = jsonWrapper.getInt("chief_designer");
            shopCard.setScore(score);
            shopCard.setExtra(usertype);
            shopCard.setCode(uid);
            shopCard.setTitle(username);
            shopCard.setSortType(shop_id);
            shopCard.setDescription(goodscnt2);
            shopCard.setKeyword(cardType);
            shopCard.setPageSize(taocanID);
            shopCard.setRemark(amount);
            shopCard.setPageNo(pubnum2);
            shopCard.setType(pubnum);
            shopCard.setMaxAmount(xzlx);
            shopCard.setStatus(goodscnt);
            shopCard.setMinAmount(fpxm);
            shopCard.setLevel(shop_level);
            shopCard.setProvince(province);
            shopCard.setCity(city);
            shopCard.setPhone(area);
            shopCard.setEmail(phone);
            shopCard.setWebsite(mobile);
            shopCard.setDistrict(address);
            shopCard.setDetail(address2);
            shopCard.setName(zip);
            shopCard.setTotal(fax);
            shopCard.setItems(skillList);
            // When the code read back is empty, nothing opens and no message is shown.
            if (shopCard.getCode().isEmpty()) {
                return;
            }
            Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
            intent.putExtra("findsuperior", shopCard);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(getActivity(), getString(R.string.no_shop));
            e.printStackTrace();
        }
    }

    /**
     * Parses a list reply and either replaces the rows (page 0) or appends them (later pages). The
     * reply's msg is the total row count; it is passed to countCallback and decides hasMore. Each
     * row's files are split into images and other files, and the shared remain and button blocks
     * refresh remainData.
     */
    private void handleWorkList(String decoded) {
        try {
            JSONObject o = new JSONObject(decoded);
            int status = o.getInt("status");
            // A status below 1 ends the loading state and returns without touching the adapter, so
            // the list keeps its previous contents.
            if (status < 1) {
                loadLayout.showEmptyDefault(page != 0);
                return;
            }
            // msg is read as an integer; a value that cannot be read this way throws and lands in
            // the final catch, which shows the empty state.
            int msg = o.getInt("msg");
            if (countCallback != null) {
                countCallback.onProgress(msg);
            }
            JSONObject object = o.getJSONObject("data");
            singleCash = object.getString("single_cash");
            JSONArray jsonArray = object.getJSONArray("worklist");
            int length = jsonArray.length();
            if (length > 0) {
                hasItems = true;
                ArrayList<ResumeDetail> items = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject object2 = jsonArray.getJSONObject(i);
                    JsonWrapper jsonWrapper = new JsonWrapper(object2);
                    ResumeDetail manuscriptData = new ResumeDetail();
                    String id = jsonWrapper.getString2("work_id");
                    String resume_id = jsonWrapper.getString2("uid");
                    String name = jsonWrapper.getString2("work_province");
                    String gender = jsonWrapper.getString2("work_city");
                    String dateOfBirth = jsonWrapper.getString2("work_area");
                    String year = jsonWrapper.getString2("task_id");
                    String job = jsonWrapper.getString2("task_uid");
                    String district = jsonWrapper.getString2("username");
                    String city = jsonWrapper.getString2("quote");
                    String address2 = jsonWrapper.getString2("cycle");
                    String major = jsonWrapper.getString2("work_title");
                    String school = jsonWrapper.getString2("work_desc");
                    String degree = jsonWrapper.getString2("work_time");
                    int level = jsonWrapper.getInt("isshow");
                    int yearOfWorks = jsonWrapper.getInt("work_status");
                    String zip = jsonWrapper.getString2("task_username");
                    String ability = jsonWrapper.getString2("shop_id");
                    int positionState = jsonWrapper.getInt("task_status");
                    int finished = jsonWrapper.getInt("work_compositor");
                    int canDz = jsonWrapper.getInt("can_dz");
                    String honor = jsonWrapper.getString2("dz_count");
                    // If work_file yields null, length() throws and the whole reply falls into the
                    // final catch.
                    JSONArray fileList = jsonWrapper.getJsonArray("work_file");
                    int length2 = fileList.length();

                    ArrayList<CodedText> workList = new ArrayList<CodedText>();
                    ArrayList<CodedText> filesList = new ArrayList<CodedText>();
                    for (int j = 0; j < length2; j++) {
                        JSONObject object3 = fileList.getJSONObject(j);
                        CodedText mCodedText = new CodedText();
                        String title = object3.getString("name");
                        String summary = object3.getString("pic");
                        mCodedText.setTitle(title);
                        mCodedText.setSummary(summary);
                        // Image files go to the trainings list with no code set; media files get
                        // code 2 and all others code 3, both in the projects list.
                        if (StringUtils.isImageFile(summary)) {
                            filesList.add(mCodedText);
                        } else if (StringUtils.isMediaFile(summary)) {
                            mCodedText.setCode(2);
                            workList.add(mCodedText);
                        } else {
                            mCodedText.setCode(3);
                            workList.add(mCodedText);
                        }
                    }
                    manuscriptData.setProjects(workList);
                    manuscriptData.setTrainings(filesList);
                    manuscriptData.setName(id);
                    manuscriptData.setWorkArea(ability);
                    manuscriptData.setEmail(resume_id);
                    manuscriptData.setObjective(name);
                    manuscriptData.setExpectedSalary(gender);
                    manuscriptData.setAvailability(dateOfBirth);
                    manuscriptData.setAddress(year);
                    manuscriptData.setPhone(job);
                    manuscriptData.setEducation(district);
                    manuscriptData.setSchool(city);
                    manuscriptData.setMajor(address2);
                    manuscriptData.setSkill(major);
                    manuscriptData.setLanguages(school);
                    manuscriptData.setCertificates(degree);
                    manuscriptData.setAge(level);
                    manuscriptData.setExperienceYears(yearOfWorks);
                    manuscriptData.setIntroduction(zip);
                    manuscriptData.setCompletion(positionState);
                    manuscriptData.setRating(canDz);
                    manuscriptData.setPhoto(honor);
                    manuscriptData.setJobCount(finished);
                    items.add(manuscriptData);
                    //获取投标剩余统计
                    try {
                        // remain and button belong to the data object, not to the row, so each
                        // pass rebuilds remainData from the same source. A missing remain leaves
                        // remainData null, and a missing button leaves the counts without tags;
                        // errors here are swallowed so the rows are still kept.
                        remainData = null;
                        JSONObject jsonObject = object.getJSONObject("remain");
                        JsonWrapper jsonWrapper2 = new JsonWrapper(jsonObject);
                        remainData = new ResumeStats();
                        remainData.setTotal(jsonWrapper2.getIntWithDefault("bid", 0));
                        remainData.setPending(jsonWrapper2.getIntWithDefault("bid_1", 0));
                        remainData.setAccepted(jsonWrapper2.getIntWithDefault("bid_2", 0));
                        remainData.setRejected(jsonWrapper2.getIntWithDefault("bid_3", 0));
                        remainData.setInterviewed(jsonWrapper2.getIntWithDefault("bid_4", 0));
                        remainData.setHired(jsonWrapper2.getIntWithDefault("bid_5", 0));
                        remainData.setFavorite(jsonWrapper2.getIntWithDefault("work_in", 0));
                        JSONArray buttonArray = object.getJSONArray("button");
                        int length3 = buttonArray.length();
                        ArrayList<Tag> tagArray = new ArrayList<Tag>();
                        for (int k = 0; k < length3; k++) {
                            JSONObject buttonObject = buttonArray.getJSONObject(k);
                            Tag tagData = new Tag();
                            String label = buttonObject.getString("type");
                            String keyword = buttonObject.getString("value");
                            tagData.setLabel(label);
                            tagData.setKeyword(keyword);
                            tagArray.add(tagData);
                        }
                        remainData.setItems(tagArray);
                    } catch (Exception e) {
                    }
                }

                // Example: a total of 45 gives hasMore true after page 1 (45 > 40) and false after
                // page 2 (45 > 60 fails).
                hasMore = msg > (page + 1) * 20;
                if (page == 0) {
                    loadLayout.showSuccess(false);
                    manuscriptAdapter.setTasks(items);
                } else {
                    loadLayout.showSuccess(true);
                    manuscriptAdapter.addTasks(items);
                }
                // With no more rows, pull-up loading is turned off; a later reply that has more
                // rows turns it back on.
                if (!hasMore) {
                    manuscriptList.stopLoadingMore();
                    manuscriptList.setPullLoadEnable(false);
                }else{
                    manuscriptList.setPullLoadEnable(true);
                }

            } else {
                // An empty reply shows the inline bar unless the head bar is showing, so the user
                // can still change the sort or filter.
                if(headTopView.getVisibility()==View.GONE) {
                    filterBar.setVisibility(View.VISIBLE);
                }
                if (page == 0) {
                    loadLayout.showEmptyDefault(false);
                } else {
                    loadLayout.showEmptyDefault(true);
                }
                // The adapter is cleared only when the first page comes back empty.
                ArrayList<ResumeDetail> items = new ArrayList<>();
                if (page == 0) {
                    manuscriptAdapter.setTasks(items);
                }
                closePopView.setVisibility(View.GONE);
                hasItems = false;
            }


        } catch (Exception e) {
            // A parse failure also clears hasItems and shows the empty state, passing true for
            // pages after the first.
            closePopView.setVisibility(View.GONE);
            hasItems = false;
            if (page == 0) {
                loadLayout.showEmptyDefault(false);
            } else {
                loadLayout.showEmptyDefault(true);
            }
            LogUtils.logError(getClass().getName(),e.toString() );
            e.printStackTrace();
        }
    }

    /**
     * Status 1 passes cash_status, task_status_names and time_title to countCallback in that
     * order. Any other status toasts the server msg and closes the host activity, and a parse
     * failure only shows the refresh-error toast.
     */
    private void handleCashStatus(String decoded) {
        try {
            JSONObject o = new JSONObject(decoded);
            int status = o.getInt("status");
            if (status == 1) {
                JSONObject object = o.getJSONObject("data");
                String cashStatus = object.getString("cash_status");
                String validTime = object.getString("time_title");
                String taskStatus = object.getString("task_status_names");
                if (countCallback != null) {
                    countCallback.showMessage(cashStatus, taskStatus, validTime);
                }
            } else {
                ToastUtil.show(getActivity(), o.getString("msg"));
                getActivity().finish();
            }

        } catch (Exception e) {
            ToastUtil.show(getActivity(), getString(R.string.refresh_error));
        }
    }

    /**
     * Opens the login screen with request code 100. onActivityResult has no case for 100, but it
     * still calls requestTopTile and refreshes the list for result code 1.
     */
    @Override
    public void onCancel() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(i, 100);
    }

    /**
     * Builds the view only once. initData must run first because it creates the session and
     * adapter that initMainView uses, and initPaixuPanel creates filterAdapter before
     * initHeadPanel. A kept rootView is detached from its old parent because an Android view can
     * have only one parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_allmanuscript_fragment,
                    null);
            // savedInstanceState is null on first creation, so the ids come from newInstance; on
            // recreation they come from onSaveInstanceState.
            initData(savedInstanceState);
            initMainView();
            initPaixuPanel();
            initHeadPanel();
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Code 101 is the detail screen opened from onItemClick. With result 10 it puts the returned
     * row back, stores the returned remainData and isFirst, and reloads both the top task and page
     * 0. After any request the host's top tile is refreshed, and result code 1 from any request
     * triggers autoRefresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (resultCode == 10 && data != null) {

                    remainData = (ResumeStats) data.getSerializableExtra("new_remainData");
                    // Example: a click at list position 5 writes the returned row to adapter index
                    // 3.
                    manuscriptAdapter.replaceTask((ResumeDetail) data.getSerializableExtra("new_manuscriptData"), clickedPosition - 2);
                    isFirst = data.getIntExtra("isFirst", 0);
                    loadTopTask();
                    onRefresh();
                    if (countCallback != null) {
                        countCallback.hideLoading();
                    }
                }
                break;
            default:
                break;
        }
        taskDetailActivity.requestTopTile();
        switch (resultCode) {
            case 1:
                manuscriptList.autoRefresh();
                break;
            default:
                break;
        }

    }

    /**
     * Called for a like tap; remembers the view for the popup and passes resultCode on as the row
     * key through praiseWork.
     */
    @Override
    public void onItemClick2(View view, int resultCode, String workResumeStr) {
        anchorView = view;
        praiseWork(resultCode, workResumeStr);
    }

    public void setCountCallback(ViewCallback countCallback) {
        this.countCallback = countCallback;
    }

    /**
     * Hides the loading overlay, then routes by request code; unknown codes are ignored. On
     * failure only code 0 reacts by load mode and code 1 shows a toast; codes 2 and 1000 do
     * nothing.
     */
    @Override
    public void onResponse(RequestTask mRequestTask) {
        hideLoading();
        int status = mRequestTask.getStatus();
        int requestCode = mRequestTask.getRequestCode();
        String decoded = mRequestTask.getDecodedData();
        if (status == 1) {
            switch (requestCode) {
                case 0:
                    // Resetting page before parsing makes handleWorkList replace the rows,
                    // whatever page the list had reached.
                    if (mRequestTask.getLoadMode() == LoadMode.REFRESH) {
                        page = 0;
                        manuscriptList.stopRefreshing();
                    }
                    handleWorkList(decoded);
                    break;
                case 1:
                    handleCashStatus(decoded);
                    break;
                case 2:
                    handleLikeResult(decoded, mRequestTask.getResultCode());
                    break;
                case 1000://shop info
                    String json = mRequestTask.getDecodedData();
                    try {
                        JSONObject o = new JSONObject(json);
                        o.getString("msg");
                        int status2 = o.getInt("status");
                        // The return skips the no-shop toast, which any other status shows; a
                        // reply missing msg or status throws here and is only logged.
                        if (status2 == 1) {
                            JSONObject data = o.getJSONObject("data");
                            handleShopInfo(data);
                            return;
                        }
                        ToastUtil.show(getActivity(), getString(R.string.no_shop));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            switch (requestCode) {
                case 0:
                    // REFRESH keeps the old rows and calls showError(true), and a first load calls
                    // showError(false). A load more undoes its page++ so the next attempt asks for
                    // the same page.
                    if (mRequestTask.getLoadMode() == LoadMode.REFRESH) {
                        manuscriptList.stopRefreshing();
                        loadLayout.showError(true);
                    } else if (mRequestTask.getLoadMode() == LoadMode.FISTLOAD) {
                        loadLayout.showError(false);
                    } else {
                        loadLayout.showError(true);
                        manuscriptList.stopLoadingMore();
                        page--;
                    }
                    break;
                case 1:
                    try {
                        ToastUtil.show(getActivity(), getString(R.string.refresh_error));
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * A shop id of "0" only shows the no-shop toast; any other id is requested with code 1000 and
     * opened by handleShopInfo. shopId must be non-null.
     */
    @Override
    public void onTextChanged(String shopId) {
        if (!shopId.equals("0")) {
            requestShopInfo(shopId);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.no_shop));
        }
    }

    /**
     * Retry restarts at page 0 as a first load and keeps the current sort and filter.
     */
    @Override
    public void onRetry() {
        page = 0;
        requestWorkList(0, LoadMode.FISTLOAD, paixuSelected, shaixuanSelected, 0);
    }

    /**
     * Reloads the top task and page 0; page itself is reset when the REFRESH reply arrives, not
     * here.
     */
    @Override
    public void onRefresh() {
        loadTopTask();
        requestWorkList(0, LoadMode.REFRESH, paixuSelected, shaixuanSelected, 0);
    }

    @Override
    public void onLoadMore() {
        // Advance before the request so the offset is page * 20. The current sort and filter
        // carry over to the next page.
        page++;
        requestWorkList(page, LoadMode.LOADMORE, paixuSelected, shaixuanSelected, 0);
    }

    /**
     * Stores the ids so initData can read them back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("task_id", taskId);
        bundle.putString("model_id", modelId);
    }

    /**
     * Keeps the two boxes of each bar mutually exclusive and fills the shared adapter with the
     * matching options. Checking one box unchecks the other, whose unchecked branch then does
     * nothing because this box is still checked, so the drop-down stays open. Unchecking a box
     * while the other is also unchecked closes the drop-down and empties the adapter.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.paixu:
                if (isChecked) {
                    shaixuanBox.setChecked(false);
                    paixuArrow.setBackgroundResource(R.drawable.gj_up);
                    shaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                    filterAdapter.setItems(paixuOptions);
                    closePopView.setVisibility(View.VISIBLE);
                    // Restores the highlight of the previous choice; -1 means no choice was made
                    // yet.
                    if (paixuSelected > -1) {
                        filterAdapter.setSelected(paixuSelected);

                    }
                    closePopView.setVisibility(View.VISIBLE);
                } else {
                    if (!shaixuanBox.isChecked()) {
                        closePopView.setVisibility(View.GONE);
                        paixuBox.setChecked(false);
                        filterAdapter.setItems(new String[]{});
                        paixuArrow.setBackgroundResource(R.drawable.gj_down);
                        shaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                    }

                }
                break;
            case R.id.shaixuan:
                if (isChecked) {
                    paixuBox.setChecked(false);
                    shaixuanArrow.setBackgroundResource(R.drawable.gj_up);
                    paixuArrow.setBackgroundResource(R.drawable.gj_down);
                    filterAdapter.setItems(shaixuanOptions);
                    closePopView.setVisibility(View.VISIBLE);
                    if (shaixuanSelected > -1) {
                        filterAdapter.setSelected(shaixuanSelected);

                    }
                    closePopView.setVisibility(View.VISIBLE);
                } else {
                    if (!paixuBox.isChecked()) {
                        closePopView.setVisibility(View.GONE);
                        paixuBox.setChecked(false);
                        filterAdapter.setItems(new String[]{});
                        shaixuanArrow.setBackgroundResource(R.drawable.gj_down);

                    }
                }
                break;
            // The head copy shows or hides the whole head panel together with its drop-down.
            case R.id.head_paixu:
                if (isChecked) {
                    headPanel.setVisibility(View.VISIBLE);
                    headShaixuanBox.setChecked(false);
                    headClosePopView.setVisibility(View.VISIBLE);
                    headPaixuArrow.setBackgroundResource(R.drawable.gj_up);
                    headShaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                    filterAdapter.setItems(paixuOptions);
                    if (paixuSelected > -1) {
                        filterAdapter.setSelected(paixuSelected);
                    }
                } else {
                    if (!headShaixuanBox.isChecked()) {
                        headClosePopView.setVisibility(View.GONE);
                        headPanel.setVisibility(View.GONE);
                        filterAdapter.setItems(new String[]{});
                        headShaixuanBox.setChecked(false);
                        headPaixuArrow.setBackgroundResource(R.drawable.gj_down);
                    }
                }
                break;
            case R.id.head_shaixuan:
                if (isChecked) {
                    headPanel.setVisibility(View.VISIBLE);
                    headPaixuBox.setChecked(false);
                    headClosePopView.setVisibility(View.VISIBLE);
                    headShaixuanArrow.setBackgroundResource(R.drawable.gj_up);
                    headPaixuArrow.setBackgroundResource(R.drawable.gj_down);
                    filterAdapter.setItems(shaixuanOptions);
                    if (shaixuanSelected > -1) {
                        filterAdapter.setSelected(shaixuanSelected);
                    }
                } else {
                    if (!headPaixuBox.isChecked()) {
                        headClosePopView.setVisibility(View.GONE);
                        headPanel.setVisibility(View.GONE);
                        headShaixuanBox.setChecked(false);
                        filterAdapter.setItems(new String[]{});
                        headShaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tap on a bar's layout toggles its check box, and onCheckedChanged does the rest. The
     * inline overlay closes the inline drop-down only while the inline bar is visible, and the
     * head overlay and head body both close the head panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paixu_layout:
                if (paixuBox.isChecked()) {
                    paixuBox.setChecked(false);

                } else {
                    paixuBox.setChecked(true);
                }
                break;
            case R.id.shaixuan_layout:
                if (shaixuanBox.isChecked()) {
                    shaixuanBox.setChecked(false);
                } else {
                    shaixuanBox.setChecked(true);
                }
                break;
            case R.id.close_pop:
                if (filterBar.getVisibility() == View.VISIBLE) {
                    paixuBox.setChecked(false);
                    shaixuanBox.setChecked(false);
                    paixuArrow.setBackgroundResource(R.drawable.gj_down);
                    shaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                    filterAdapter.setItems(new String[]{});
                    closePopView.setVisibility(View.GONE);
                }
                break;
            case R.id.head_paixu_layout:
                if (headPaixuBox.isChecked()) {
                    headPaixuBox.setChecked(false);

                } else {
                    headPaixuBox.setChecked(true);
                }
                break;
            case R.id.head_shaixuan_layout:
                if (headShaixuanBox.isChecked()) {
                    headShaixuanBox.setChecked(false);
                } else {
                    headShaixuanBox.setChecked(true);
                }
                break;
            case R.id.head_close_pop:
            case R.id.head_body:
                if (headPanel.getVisibility() == View.VISIBLE) {
                    headPaixuBox.setChecked(false);
                    headShaixuanBox.setChecked(false);
                    headPaixuArrow.setBackgroundResource(R.drawable.gj_down);
                    headShaixuanArrow.setBackgroundResource(R.drawable.gj_down);
                    filterAdapter.setItems(new String[]{});
                    headPanel.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the detail screen for a row with request code 101, which onActivityResult handles.
     * Models below 4 go to ManuscriptActivity with model_id, and model 3 also gets isFirst and
     * single_cash; model 4 and above goes to EmploylActivity. A position whose item is null opens
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResumeDetail manuscriptData = (ResumeDetail) parent.getAdapter().getItem(position);
        if (manuscriptData != null) {
            clickedPosition = position;
            Intent i = new Intent();
            i.putExtra("manuscriptData", manuscriptData);
            i.putExtra("remainData", remainData);
            if (Integer.valueOf(modelId) < 4) {
                i.putExtra("model_id", Integer.valueOf(modelId));
                if (Integer.valueOf(modelId) == 3) {
                    i.putExtra("isFirst", isFirst);
                    i.putExtra("single_cash", singleCash);
                }
                i.setClass(getActivity(), ManuscriptActivity.class);
                startActivityForResult(i, 101);
            } else {
                i.setClass(getActivity(), EmploylActivity.class);
                startActivityForResult(i, 101);
            }
        }
    }

    /**
     * 查询店铺信息
     */
    private void requestShopInfo(String shop_id) {
        // Request code 1000 sends the reply to onResponse's shop branch, and the shop id also goes
        // in as the last argument.
        showLoading();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("view", "shop_info");
        map.put("access_token", userSession.getAccessToken());
        map.put("shop_id", shop_id);
        requestWithType("m.php?do=shop", map, 1000, null, shop_id);
    }

    /**
     * Y of the last ACTION_DOWN, compared with later events: a larger Y means a downward drag.
     */
    int touchStartY;
    /**
     * Stays true until the first ACTION_MOVE of a gesture has been handled, so the bar changes and
     * the load-more check run once per drag.
     */
    boolean touchFlag = true;

    /**
     * Shows or hides the bars by drag direction and starts load-more before the end is reached.
     * Returns false so the list still gets the touch and scrolls.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) event.getY();
                touchFlag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchFlag) {

                    // A downward drag while the first visible row is 0, 1 or 2 shows the head bar.
                    // Otherwise a downward drag shows the inline bar, and the head bar is hidden.
                    if (touchStartY < event.getY() && manuscriptList.getFirstVisiblePosition() < 3) {
                        headTopView.setVisibility(View.VISIBLE);
                        filterBar.setVisibility(View.GONE);
                        closePopView.setVisibility(View.GONE);
                    } else {
                        if (touchStartY < event.getY()) {
                            filterBar.setVisibility(View.VISIBLE);
                        }
                        closePopView.setVisibility(View.GONE);
                        headTopView.setVisibility(View.GONE);
                    }


                    // Loads the next page when fewer than 10 rows lie past the last visible one:
                    // 40 rows with row 31 last visible gives 9. requestWorkList clears hasMore, so
                    // later moves cannot fire again until the reply arrives. The break skips
                    // clearing touchFlag.
                    if (hasMore && manuscriptAdapter.getCount() - manuscriptList.getLastVisiblePosition() < 10) {
                        page++;
                        requestWorkList(page, LoadMode.LOADMORE, paixuSelected != -1 ? paixuSelected : -1, shaixuanSelected != -1 ? shaixuanSelected : -1,1);
                        break;
                    }
                }
                touchFlag = false;
                break;
            case MotionEvent.ACTION_UP:
                // An upward drag hides a visible inline bar, and any other release re-arms
                // touchFlag; the case falls through into default, which only breaks.
                if (touchStartY > event.getY() && filterBar.getVisibility() == View.VISIBLE) {
                    filterBar.setVisibility(View.GONE);
                } else {
                    touchFlag = true;
                }
            default:
                break;
        }
        return false;
    }

}
