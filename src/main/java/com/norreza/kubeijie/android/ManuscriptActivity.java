/*
 * Shows one submitted work in a list header, with its files, images and status buttons, and a
 * paged comment thread below it. The user can comment, reply, delete their own entries and change
 * the work's status. Every server call goes through sendRequestWithMode and comes back in
 * onResponse, which uses the request code to pick the handler for comments, replies, deletes, shop
 * info, the pay-code check or a status action. The work's numeric type, kept in manuscriptData's
 * experience-years field, is turned into an action keyword by actionForType and back into a type
 * by updateManuscriptType, and the counts in remainData decide which status buttons appear. Click
 * handlers and response handlers share the reply and delete target through fields, so each handler
 * must set them before its request is sent.
 */
package com.norreza.kubeijie.android;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.EmployImageAdapter;
import com.norreza.kubeijie.android.adapter.GridTextAdapter;
import com.norreza.kubeijie.android.adapter.ManuscriptAdapter;
import com.norreza.kubeijie.android.adapter.QuestionDetailAdapter;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.listener.OnItemActionListener;
import com.norreza.kubeijie.android.model.CodedText;
import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.model.PageInfo;
import com.norreza.kubeijie.android.model.ResumeDetail;
import com.norreza.kubeijie.android.model.ResumeStats;
import com.norreza.kubeijie.android.model.Review;
import com.norreza.kubeijie.android.model.ShopCard;
import com.norreza.kubeijie.android.model.Tag;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.security.PasswordEncryptor;
import com.norreza.kubeijie.android.util.AudioPlayer;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.util.XmlChars;
import com.norreza.kubeijie.android.service.FileDownloadServer;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.DeleteDialog;
import com.norreza.kubeijie.android.widget.LinearGrid;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ShowDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own text watcher, click listener, list item listener, adapter action
 * listener, audio completion listener and load-layout listener, so all these callbacks share state
 * through the fields below.
 */
public class ManuscriptActivity extends ApiActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, OnItemActionListener, AudioPlayer.PlayCompletionListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener{
    /**
     * Index into gridItems of the button confirmed last; read again when the pay-code check
     * succeeds, to submit that button's keyword.
     */
    private int selectedIndex;
    /**
     * Taken from the intent or saved state and set to 1 after a successful "work_bid"; while it is
     * 1 the pay dialog is skipped and actions are sent directly.
     */
    private int isFirst;
    private View sendLayout;
    private PopupWindow popupWindow;
    private View rootView;
    /**
     * Net number of comments added or deleted on this screen since the first page loaded, added to
     * every page start so later pages neither repeat nor skip rows. Example: one local add after
     * page 0 makes the next request start at 11 instead of 10.
     */
    private int commentOffset = 0;
    /**
     * Total comment count from the payload's "msg", then raised or lowered locally as top-level
     * comments are added or deleted.
     */
    private int commentCount;
    /**
     * Adapter index of the comment a delete or reply targets, found by taking 3 off the tapped
     * list row.
     */
    private int commentPosition = 0;
    private LayoutInflater inflater;
    private EditText editText;
    private Button sendButton;
    private RKXListView listView;
    private RKLoadLayout loadLayout;
    /**
     * Number of comment pages loaded so far; 0 means the next response replaces the list, and it
     * moves forward only after a page parses with payload status 1.
     */
    private int pageIndex = 0;

    /**
     * Request codes that onResponse switches on; status actions from submitAction use code 0
     * instead.
     */
    private static final int REQUEST_COMMENTS = 1003;
    private static final int REQUEST_COMMENT_EVALUATE = 1004;
    private static final int REQUEST_DELETE_COMMENT = 1006;
    private static final int REQUEST_PAY_RESULT = 1005;
    private static final int REQUEST_SHOP_DETAIL = 1000;

    private View headView;

    private TextView commentCountText;
    private TextView titleText;
    private TextView timeText;
    private TextView descText;
    private LinearGrid fileGrid;
    private LinearGrid imageGrid;
    private ImageButton dianpinButton;
    private LinearGrid buttonGrid;
    private View reviewView;

    /**
     * Playback dialog, created on the first audio tap and reused after that.
     */
    private ShowDialog loadingDialog2;

    /**
     * Created lazily on the first audio tap; onDestroy stops it and detaches its listener.
     */
    private AudioPlayer recordPlayer;

    /**
     * Set only after a successful status action, and it decides whether onBackPressed returns
     * data.
     */
    private boolean resultChanged = false;

    /**
     * Must not be null: initData reads its address and name right away.
     */
    private ResumeDetail manuscriptData;
    /**
     * Remaining count per status, plus the button items; without it initButtons shows no buttons.
     */
    private ResumeStats remainData;
    /**
     * Buttons currently shown; created in initButtons only when none of its early returns is
     * taken.
     */
    private ArrayList<Tag> gridItems;
    private UserPrefs userManager;


    private String taskId;
    private String workId;

    /**
     * Keyword of the last chosen or derived action. actionForType and the button confirm handler
     * write it, and handleBidResult reads it to spot "work_bid".
     */
    private String action = "";
    /**
     * Sent as "pid" for a reply and as "comment_id" for a delete; empty for a top-level comment.
     */
    private String replyId = "";
    /**
     * Adapter index at which a new reply is inserted; -1 marks a top-level comment, which also
     * raises the totals in onCommentAdded.
     */
    private int replyPosition = -1;

    /**
     * Sent as "p_username" with a reply; the comment button clears it.
     */
    private String replyUsername = "";
    /**
     * Amount shown in the pay dialog; when it is null or empty, "work_bid" is submitted without
     * the pay step.
     */
    private String singleCash = "";
    /**
     * Read from the intent, with -1 when missing. initButtons uses it to hide buttons, and
     * updateManuscriptType uses it to choose between types 11 and 12.
     */
    private int modelId;

    private QuestionDetailAdapter commentAdapter;
    /**
     * Maps a work type to its action keyword and also stores the keyword in the action field.
     * Types 11 and 12 both give "work_bid", so updateManuscriptType needs modelId to map back. For
     * any type not listed, including 0, the field keeps its earlier value and that value is
     * returned.
     */
    private String actionForType(int type) {
        switch (type) {
            case 1:
                action = "work_bid_1";
                break;
            case 2:
                action = "work_bid_2";
                break;
            case 3:
                action = "work_bid_3";
                break;
            case 4:
                action = "work_bid_4";
                break;
            case 5:
                action = "work_bid_5";
                break;
            case 11:
                action = "work_bid";
                break;
            case 13:
                action = "work_in";
                break;
            case 12:
                action = "work_bid";
                break;
            case 14:
                action = "work_bx";
                break;
            case 15:
                action = "work_out";
                break;
        }

        return action;
    }

    /**
     * Reads the work, the remaining counts, the model id, the first flag and the single cash
     * amount. On a fresh start they come from the launching intent; after recreation they come
     * from the bundle written by onSaveInstanceState, under the same keys. Must run before
     * initViews22, which reads manuscriptData and attaches commentAdapter.
     */
    private void initData(Bundle savedInstanceState) {
        userManager = UserPrefs.getInstance(this);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            manuscriptData = (ResumeDetail) intent.getSerializableExtra("manuscriptData");
            remainData = (ResumeStats) intent.getSerializableExtra("remainData");
            modelId = intent.getIntExtra("model_id", -1);
            isFirst = intent.getIntExtra("isFirst", 0);
            singleCash = intent.getStringExtra("single_cash");
        } else {
            manuscriptData = (ResumeDetail) savedInstanceState.getSerializable("manuscriptData");
            remainData = (ResumeStats) savedInstanceState.getSerializable("remainData");
            modelId = savedInstanceState.getInt("model_id");
            isFirst = savedInstanceState.getInt("isFirst");
            singleCash = savedInstanceState.getString("single_cash");
        }
        // The work's address and name fields hold the task and work ids, which every comment
        // request and delete request sends.
        taskId = manuscriptData.getAddress();
        workId = manuscriptData.getName();
        commentAdapter = new QuestionDetailAdapter(this);
        // The adapter calls onItemAction and onItemActionPair when a comment or one of its replies
        // is tapped.
        commentAdapter.setListener(this);
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // Hidden first because every request path that showed loading ends here, whatever the
        // outcome.
        hideLoading();
        int status = requestTask.getStatus();
        int requestCode = requestTask.getRequestCode();
        if (status == 1) {
            switch (requestCode) {
                case 0:
                    // Code 0 is a status action from submitAction; the task's url value is passed
                    // on as the keyword that updateBidCount and updateManuscriptType compare
                    // against.
                    handleBidResult(requestTask.getDecodedData(), requestTask.getUrl());
                    break;
                case REQUEST_SHOP_DETAIL:
                    String data = requestTask.getDecodedData();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String msg = jsonObject.getString("msg");
                        if (jsonObject.getInt("status") == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");
                            // Only a payload status of 1 opens the shop page; any other shows the
                            // no-shop toast. A JSON parse failure is only logged.
                            showShopDetail(dataObj);
                        } else {
                            ToastUtil.show(this, getString(R.string.no_shop));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_COMMENTS:
                    loadComments(requestTask.getDecodedData());
                    break;
                case REQUEST_COMMENT_EVALUATE:
                    onCommentAdded(requestTask.getDecodedData());
                    break;
                case REQUEST_PAY_RESULT:
                    if (status == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(requestTask.getDecodedData());
                            if (jsonObject.getInt("status") == 1) {
                                // The pay-code check passed, so the button that was confirmed
                                // before the pay dialog is found again through selectedIndex and
                                // submitted now.
                                String action = gridItems.get(selectedIndex).getKeyword();
                                submitAction(action);
                            } else {
                                String msg = new JSONObject(requestTask.getDecodedData()).getString("msg");
                                ToastUtil.show(this, msg);
                            }

                        } catch (Exception e) {
                            // Covers both a parse failure and an empty or changed gridItems; each
                            // shows the network toast.
                            ToastUtil.show(this, getString(R.string.net_ungelivable));
                        }
                    }
                    break;
                case REQUEST_DELETE_COMMENT:
                    if (status == 1) {
                        onCommentDeleted(requestTask.getDecodedData());
                    } else {
                        ToastUtil.show(this, getString(R.string.net_ungelivable));
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == REQUEST_COMMENTS) {
                // If the first page fails, the error view is shown; once pages are loaded, the
                // empty view with the network message is shown instead.
                if (pageIndex <= 0) {
                    loadLayout.showError(false);
                } else {
                    loadLayout.showEmpty(getString(R.string.net_ungelivable), true);
                }
            } else {
                if (requestCode == REQUEST_DELETE_COMMENT) {
                    // Clears the reply index so that a later delete of a whole comment is not
                    // taken as a reply delete.
                    deletePosition = -1;
                }
                ToastUtil.show(ManuscriptActivity.this, getString(R.string.net_ungelivable));
            }
        }
    }

    @Override
    public void onRetry() {
        requestComments();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Requests the next page at the current pageIndex and offset.
        requestComments();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_manuscript, null);
        setContentView(rootView);
        // initData runs first because initViews22 reads manuscriptData and attaches
        // commentAdapter.
        initData(savedInstanceState);
        initViews22();
    }

    @Override
    protected void onDestroy() {
        if (recordPlayer != null) {
            // Stops playback and detaches the listener so onComplete cannot run on a destroyed
            // screen.
            recordPlayer.stop();
            recordPlayer.setCompletionListener(null);
        }
        super.onDestroy();
    }

    /**
     * On payload status 1 it moves the counts from the old type to the new one, stores the new
     * type, marks the result as changed and leaves the screen, which returns the updated data. A
     * successful "work_bid" also sets isFirst, so the pay dialog is not shown again. Any other
     * status shows the server message, and a parse error shows the network toast.
     */
    private void handleBidResult(String data, String url) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.getInt("status") == 1) {

                if (action.equals("work_bid")) {
                    isFirst = 1;
                }
                updateBidCount(url);
                resultChanged = true;
                ToastUtil.show(this, getString(R.string.right_operate_value));
                // Finishes with a result, because resultChanged was set just before.
                onBackPressed();
            } else {
                String msg = JsonWrapper.getMessage(jsonObject);
                ToastUtil.show(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }

    }

    /**
     * Copies the shop fields into ShopCard for ShopDetailActivity. The setter names do not
     * match the JSON keys, so keep each key paired with its setter when editing.
     */
    private void showShopDetail(JSONObject dataObj) {
        try {
            JsonWrapper jsonWrapper = new JsonWrapper(dataObj);
            ShopCard findSuperiorData = new ShopCard();

            String uids = jsonWrapper.getString2("uid");
            int shop_level = jsonWrapper.getInt("shop_level");
            String shop_ids = jsonWrapper.getString2("shop_id");
            String shop_name = jsonWrapper.getString2("shop_name");
            String province = jsonWrapper.getString2("province");
            String city = jsonWrapper.getString2("city");
            String username = jsonWrapper.getString2("username");
            String website = jsonWrapper.getString2("mobile");
            String district = jsonWrapper.getString2("pic");
            String desc = jsonWrapper.getString2("w_level_txt");
            int total = jsonWrapper.getInt("integrity");
            int totalSale = jsonWrapper.getInt("auth_realname");
            int valid = jsonWrapper.getInt("auth_email");
            int sold = jsonWrapper.getInt("auth_mobile");
            int auth_bank = jsonWrapper.getInt("auth_bank");
            String quota = jsonWrapper.getString2("shop_desc");
            String blockedQuota = jsonWrapper.getString2("haoping");
            int availableQuota = jsonWrapper.getInt("totalsale");
            String message = jsonWrapper.getString2("moneytotal");
            // Integer.valueOf throws if "fengsu" is not a number; the catch below then shows the
            // no-shop toast.
            int totalPage = Integer.valueOf(jsonWrapper.getString2("fengsu"));
            String pageIndex = jsonWrapper.getString2("shop_level_txt");
            int pageSize = jsonWrapper.getInt("mobile_hidden");
            JSONArray itemsArray = jsonWrapper.getJsonArray("skill_list");
            ArrayList<LinkItem> items = new ArrayList<LinkItem>();
            // The skill list is optional; when it is missing, the card gets an empty item list.
            if (itemsArray != null) {
                int len = itemsArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject itemObj = itemsArray.getJSONObject(i);
                    JsonWrapper itemWrapper = new JsonWrapper(itemObj);
                    LinkItem item = new LinkItem();
                    String value = itemWrapper.getString2("indus_id");
                    String key = itemWrapper.getString2("indus_name");
                    // Each skill's id goes into the title and its name into the url field.
                    item.setTitle(value);
                    item.setUrl(key);
                    items.add(item);
                }
            }
            String extra = jsonWrapper.getString2("user_type");
            int profileIndex = jsonWrapper.getInt("zuanshi");
            int profileTotalPages = jsonWrapper.getInt("huangguan");
            int profilePageSize = jsonWrapper.getInt("wanguan");
            int score = jsonWrapper.getInt("chief_designer");
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageIndex(profileIndex);
            pageInfo.setTotalPages(profileTotalPages);
            pageInfo.setPageSize(profilePageSize);
            findSuperiorData.setProfile(pageInfo);
            findSuperiorData.setScore(score);
            findSuperiorData.setExtra(extra);
            findSuperiorData.setCode(uids);
            findSuperiorData.setSortType(totalPage);
            findSuperiorData.setDescription(quota);
            findSuperiorData.setKeyword(blockedQuota);
            findSuperiorData.setTitle(username);
            findSuperiorData.setPageSize(total);
            findSuperiorData.setRemark(message);
            findSuperiorData.setPageNo(availableQuota);
            findSuperiorData.setType(auth_bank);
            findSuperiorData.setMaxAmount(valid);
            findSuperiorData.setStatus(sold);
            findSuperiorData.setMinAmount(totalSale);
            findSuperiorData.setLevel(shop_level);
            findSuperiorData.setProvince(shop_ids);
            findSuperiorData.setCity(shop_name);
            findSuperiorData.setPhone(province);
            findSuperiorData.setEmail(city);
            findSuperiorData.setWebsite(website);
            findSuperiorData.setDistrict(district);
            findSuperiorData.setDetail(desc);
            findSuperiorData.setName(pageIndex);
            findSuperiorData.setTotal(pageSize);
            findSuperiorData.setItems(items);
            // The shop page opens only when the uid is non-empty; otherwise nothing happens and no
            // message is shown.
            if (!findSuperiorData.getCode().isEmpty()) {
                Intent intent = new Intent(ManuscriptActivity.this, ShopDetailActivity.class);
                intent.putExtra("findsuperior", findSuperiorData);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.logError(getClass().getName() + "-->superior", e.toString());
            ToastUtil.show(this, getString(R.string.no_shop));
            e.printStackTrace();
        }
    }


    /**
     * Returns false when the counter that matches the keyword is zero or less. Keywords with no
     * counter, such as "work_bx", "work_out" or an unknown one, are always available. Example:
     * Hired 0 makes "work_bid_5" unavailable. Needs remainData to be non-null, which initButtons
     * checks before any caller runs.
     */
    private boolean hasRemain(String action) {
        boolean hasRemain = true;
        if (action.equals("work_bid_1")) {
            if (remainData.getPending() <= 0) {
                hasRemain = false;
            }
        } else if (action.equals("work_bid_2")) {
            if (remainData.getAccepted() <= 0) {
                hasRemain = false;
            }
        } else if (action.equals("work_bid_3")) {
            if (remainData.getRejected() <= 0) {
                hasRemain = false;
            }
        } else if (action.equals("work_bid_4")) {
            if (remainData.getInterviewed() <= 0) {
                hasRemain = false;
            }
        } else if (action.equals("work_bid_5")) {
            if (remainData.getHired() <= 0) {
                hasRemain = false;
            }
        } else if (action.equals("work_bid")) {
            if (remainData.getTotal() <= 0) {
                hasRemain = false;
            }
        } else if (action.equals("work_in")) {
            if (remainData.getFavorite() <= 0) {
                hasRemain = false;
            }
        }
        return hasRemain;
    }

    /**
     * Sets the action field from the current manuscript type and adds one back to that counter,
     * then sets action to action2 and takes one from that counter. When both name the same
     * counter, the net change is zero.
     * Example: Pending 3 with both "work_bid_1" gives 4, then 3.
     */
    private void updateBidCount(String action2) {
        // A work with no status yet (type 0) has no counter to give back.
        action = "";
        actionForType(manuscriptData.getExperienceYears());
        if (action.equals("work_bid_1")) {
            int num = remainData.getPending();
            remainData.setPending(num + 1);
        } else if (action.equals("work_bid_2")) {

            int num = remainData.getAccepted();
            remainData.setAccepted(num + 1);

        } else if (action.equals("work_bid_3")) {

            int num = remainData.getRejected();
            remainData.setRejected(num + 1);

        } else if (action.equals("work_bid_4")) {

            int num = remainData.getInterviewed();
            remainData.setInterviewed(num + 1);

        } else if (action.equals("work_bid_5")) {

            int num = remainData.getHired();
            remainData.setHired(num + 1);

        } else if (action.equals("work_bid")) {

            int num = remainData.getTotal();
            remainData.setTotal(num + 1);

        } else if (action.equals("work_in")) {

            int num = remainData.getFavorite();

            remainData.setFavorite(num + 1);
        }
        // From here on the field holds the new keyword, so the check in handleBidResult and any
        // later reads see the action just done.
        action = action2;
        if (action.equals("work_bid_1")) {
            int num = remainData.getPending();
            remainData.setPending(num - 1);
        } else if (action.equals("work_bid_2")) {

            int num = remainData.getAccepted();
            remainData.setAccepted(num - 1);

        } else if (action.equals("work_bid_3")) {
            int num = remainData.getRejected();
            remainData.setRejected(num - 1);

        } else if (action.equals("work_bid_4")) {

            int num = remainData.getInterviewed();
            remainData.setInterviewed(num - 1);

        } else if (action.equals("work_bid_5")) {
            int num = remainData.getHired();
            remainData.setHired(num - 1);

        } else if (action.equals("work_bid")) {
            int num = remainData.getTotal();
            remainData.setTotal(num - 1);

        } else if (action.equals("work_in")) {
            int num = remainData.getFavorite();

            remainData.setFavorite(num - 1);
        }
        // Stores the new type and rebuilds the buttons from the updated counts.
        updateManuscriptType(action2);
    }

    /**
     * Reverses actionForType: stores the type number for a keyword, then rebuilds the buttons.
     * "work_bid" gives 12 when modelId is 3 and 11 otherwise. An unknown keyword leaves the type
     * unchanged but still refreshes the buttons.
     */
    private void updateManuscriptType(String url) {

        if (url.equals("work_bid_1")) {
            manuscriptData.setExperienceYears(1);
        } else if (url.equals("work_bid_2")) {
            manuscriptData.setExperienceYears(2);
        } else if (url.equals("work_bid_3")) {
            manuscriptData.setExperienceYears(3);
        } else if (url.equals("work_bid_4")) {
            manuscriptData.setExperienceYears(4);
        } else if (url.equals("work_bid_5")) {
            manuscriptData.setExperienceYears(5);
        } else if (url.equals("work_bid")) {
            if (modelId == 3) {
                manuscriptData.setExperienceYears(12);
            } else {
                manuscriptData.setExperienceYears(11);
            }
        } else if (url.equals("work_in")) {
            manuscriptData.setExperienceYears(13);
        } else if (url.equals("work_bx")) {
            manuscriptData.setExperienceYears(14);
        } else if (url.equals("work_out")) {
            manuscriptData.setExperienceYears(15);
        }
        refreshButtons();
    }

    /**
     * Posts a comment. The same call covers a top-level comment and a reply; pid and p_username
     * tell them apart and are both empty for a top-level comment. The response comes back under
     * REQUEST_COMMENT_EVALUATE and is handled by onCommentAdded.
     */
    private void sendReply(String comment) {
        showLoading();
        HashMap<String, String> parames = new HashMap<>();

        parames.put("access_token", userManager.getUserAccessToken());
        parames.put("view", "work");
        parames.put("action", "work_comment_reply");
        parames.put("task_id", taskId);
        parames.put("work_id", workId);
        parames.put("pid", replyId);
        parames.put("p_username", replyUsername);
        parames.put("content", XmlChars.removeInvalidChars(comment));
        sendRequestWithMode("m.php?do=task", parames, REQUEST_COMMENT_EVALUATE, null, "");
    }

    /**
     * Sends one status action for this work. The keyword is the "action" parameter and is also
     * passed as the request's last argument. The response arrives under code 0 and goes to
     * handleBidResult.
     */
    private void submitAction(String actiontype) {
        showLoading();
        HashMap<String, String> parames = new HashMap<>();
        parames.put("view", "work");
        parames.put("access_token", userManager.getUserAccessToken());
        parames.put("action", actiontype);
        parames.put("task_id", manuscriptData.getAddress());
        parames.put("work_id", manuscriptData.getName());
        parames.put("uid", userManager.getUserId());
        parames.put("username", userManager.getUserAccount());
        sendRequestWithMode("m.php?do=task", parames, 0, null, actiontype);
    }

    /**
     * Parses one page of comments: the payload's "msg" holds the total count, and "data" holds the
     * rows, each with optional "son" replies. The first page replaces the adapter's items and
     * later pages are appended. Load-more stays on while the total exceeds the rows covered so
     * far. Example: total 25 at page index 1 with no offset gives 25 > 20, so more pages are
     * allowed; at page index 2, 25 > 30 fails and load-more turns off.
     */
    private void loadComments(String data) {
        try {
            final JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.getInt("status") == 1) {
                commentCount = jsonObject.getInt("msg");
                // Local adds and deletes are reset only on the first page, which replaces the list;
                // later pages keep shifting their start index by them.
                if (pageIndex == 0) {
                    commentOffset = 0;
                }
                commentCountText.setText("(" +commentCount + ")");
                JSONArray dianping = jsonObject.getJSONArray("data");
                int len = dianping.length();
                // Uses pageIndex before the increment below, so (pageIndex + 1) * 10 counts the
                // rows up to and including this page.
                boolean show = commentCount > (pageIndex + 1) * 10 + commentOffset;
                if (!show) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                ArrayList<Review> details = new ArrayList<>();

                for (int i = 0; i < len; i++) {

                    Review detail = new Review();

                    JSONObject itemObj = dianping.getJSONObject(i);
                    String id = itemObj.getString("comment_id");
                    String author = itemObj.getString("username");
                    // Review fields are reused: date holds the text, score the time and, for
                    // replies, content the name being answered. onCommentAdded fills them the same
                    // way, so keep the two in step.
                    String date = itemObj.getString("content");
                    String score = itemObj.getString("on_time");

                    detail.setId(id);
                    detail.setAuthor(author);
                    detail.setDate(date);
                    detail.setScore(score);
                    ArrayList<Review> answers = new ArrayList<>();
                    // A row without a "son" array throws here and keeps an empty reply list, so
                    // the page still loads.
                    try {
                        JSONArray answersArray = itemObj.getJSONArray("son");
                        int anslen = answersArray.length();
                        for (int j = 0; j < anslen; j++) {
                            JSONObject ansObj = answersArray.getJSONObject(j);
                            String ansid = ansObj.getString("comment_id");
                            String ansauthor = ansObj.getString("username");
                            String anscontent = ansObj.getString("p_username");
                            String ansdate = ansObj.getString("content");
                            String ansscore = ansObj.getString("on_time");
                            Review ansdetailBean = new Review();

                            ansdetailBean.setId(ansid);
                            ansdetailBean.setAuthor(ansauthor);
                            ansdetailBean.setContent(anscontent);
                            ansdetailBean.setDate(ansdate);
                            ansdetailBean.setScore(ansscore);
                            answers.add(ansdetailBean);
                        }


                    } catch (Exception e) {

                    }

                    detail.setReplies(answers);
                    details.add(detail);

                }

                if (pageIndex == 0) {
                    commentAdapter.setItems(details);
                } else {
                    commentAdapter.addItems(details);
                }
                // Moves forward only after a successful page, so retry and load-more after a
                // failure ask for the same start again.
                pageIndex++;
            }
            // Runs even when the payload status is not 1, so the list shown before stays visible.
            loadLayout.showSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error on the first page shows the default empty view; on later pages it
            // shows the network message instead.
            if (pageIndex <= 0) {
                loadLayout.showEmptyDefault(false);
            } else {
                loadLayout.showEmpty(getString(R.string.net_ungelivable), true);
            }
        }
    }

    /**
     * Closes and clears the input popup first, whatever the outcome. On success it builds a Review
     * from "data" and inserts it at replyPosition. Only a top-level comment, with replyPosition
     * -1, raises the total and the offset so paging stays aligned. The server message is shown in
     * both cases.
     */
    private void onCommentAdded(final String data) {
        hideInputPopup();
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getInt("status") == 1) {

                Review detail = new Review();
                JSONObject itemObj = jsonObject.getJSONObject("data");
                String id = itemObj.getString("comment_id");
                String content = itemObj.getString("content");
                String username = itemObj.getString("username");
                String pusername = itemObj.getString("p_username");
                String date = itemObj.getString("on_time");
                detail.setId(id);
                detail.setDate(content);
                detail.setAuthor(username);
                detail.setContent(pusername);
                detail.setScore(date);
                detail.setReplies(new ArrayList<Review>());
                if (replyPosition == -1) {
                    commentCount++;
                    commentCountText.setText("(" + commentCount + ")");
                    commentOffset++;

                }
                // For a top-level comment the adapter receives -1 unchanged.
                commentAdapter.addItemAt(replyPosition, detail);

            }
            ToastUtil.show(this, JsonWrapper.getMessage(jsonObject));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means the whole comment at commentPosition is deleted; any other value is the index of a
     * reply inside that comment. Set only by the reply and action delete dialogs.
     */
    private int deletePosition = -1;

    /**
     * Removing a whole comment lowers the total and the offset, so the next page starts one row
     * earlier. Removing a reply leaves both unchanged.
     */
    private void onCommentDeleted(final String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            if (jsonObject.getInt("status") == 1) {
                if (deletePosition == -1) {
                    commentAdapter.removeAt(commentPosition);
                    commentCount--;
                    commentCountText.setText("(" + commentCount + ")");
                    commentOffset--;
                } else {
                    commentAdapter.removeAnswer(commentPosition, deletePosition);
                }

            }
            ToastUtil.show(this, JsonWrapper.getMessage(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even when the payload reports failure, so the next delete starts out as a
        // whole-comment delete.
        deletePosition = -1;
    }

    /**
     * Builds the input popup once; showInputPopup calls this lazily and reuses the popup
     * afterwards. The text watcher is this activity, so onTextChanged filters every edit.
     */
    private void initSendLayout() {
        sendLayout = inflater.inflate(R.layout.layout_send, null);
        editText = (EditText) sendLayout.findViewById(R.id.task_detail_edit);
        sendButton = (Button) sendLayout.findViewById(R.id.task_detail_send_btn);
        sendButton.setOnClickListener(this);
        popupWindow = PopupHelper.createPopup(this, sendLayout);
        editText.addTextChangedListener(this);
    }

    /**
     * Fetches the shop with the given id; the reply is handled under REQUEST_SHOP_DETAIL by
     * showShopDetail.
     */
    private void requestShopInfo(String id) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "shop_info");
        params.put("access_token", userManager.getUserAccessToken());
        params.put("shop_id", id);
        sendRequestWithMode("m.php?do=shop", params, REQUEST_SHOP_DETAIL, null, id);
    }

    /**
     * Builds the list with the work's header, wires the click handlers, starts the first comment
     * request and fills the header. When the work's age field is 0, the description becomes a
     * hidden-content message and the review area is made invisible. In that case the files, images
     * and buttons are not set up.
     */
    private void initViews22() {
        setNavTitle(manuscriptData.getSkill());
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);

        loadLayout.setRKRetryListener(this);

        listView = (RKXListView) findViewById(R.id.rk_list);
        headView = inflater.inflate(R.layout.layout_manuscript_head, null);

        titleText = (TextView) headView.findViewById(R.id.task_detail_employ_item_title_tv);
        timeText = (TextView) headView.findViewById(R.id.task_detail_employ_item_time_tv);
        descText = (TextView) headView.findViewById(R.id.task_detail_employ_item_desc_tv);
        fileGrid = (LinearGrid) headView.findViewById(R.id.linearGridFile);
        imageGrid = (LinearGrid) headView.findViewById(R.id.linearGridImg);
        reviewView = headView.findViewById(R.id.review);
        commentCountText = (TextView) headView.findViewById(R.id.dianpin_dp);
        dianpinButton = (ImageButton) headView.findViewById(R.id.dianpin_btn);
        dianpinButton.setOnClickListener(this);
        buttonGrid = (LinearGrid) headView.findViewById(R.id.linearGridButtons);
        buttonGrid.setItemBackgroundResource(R.drawable.btn_red);
        listView.addHeaderView(headView);
        listView.setAdapter(commentAdapter);
        listView.setRKXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                           int i, long l) {

                // Rows below position 3 are not comments; position 3 maps to adapter index 0.
                if (i >= 3) {
                    commentPosition = i - 3;
                    final Review reviewDetail = commentAdapter.getDetailAt(commentPosition);
                    // Only the author, while logged in, gets the delete dialog; anyone else gets a
                    // toast. deletePosition is not set here, so the delete removes the whole
                    // comment as long as it is -1.
                    if (userManager.getUserAccount().equals(reviewDetail.getAuthor()) && !userManager.getUserAccessToken().equals("")) {

                        DeleteDialog deleteDialog = new DeleteDialog(ManuscriptActivity.this, new DeleteDialog.OnDeleteListener() {
                            @Override
                            public void onDelete() {


                                new ConfirmDialog(ManuscriptActivity.this, getString(R.string.delete_msg_value),
                                        new ConfirmDialog.ConfirmListener() {
                                            @Override
                                            public void onOk() {
                                                replyId = reviewDetail.getId();
                                                requestDeleteComment();
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        }).show();
                            }


                        });
                        deleteDialog.show();
                    } else {
                        ToastUtil.show(ManuscriptActivity.this, getResources().getString(R.string.del_liuyan_error));


                    }
                }
                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });
        titleText.setText(manuscriptData.getEducation());
        timeText.setText(manuscriptData.getCertificates());

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The work-area field holds the shop id; an empty value or "0" means there is no
                // shop.
                if (manuscriptData.getWorkArea().isEmpty() || manuscriptData.getWorkArea().equals("0")) {
                    ToastUtil.show(ManuscriptActivity.this, getString(R.string.no_shop));
                } else {
                    requestShopInfo(manuscriptData.getWorkArea());
                }

            }
        });

        // The loading view stays up until loadComments or onResponse swaps it for success, empty
        // or error.
        loadLayout.showLoading();
        requestComments();

        if (manuscriptData.getAge() == 0) {
            descText.setText(getString(R.string.my_home_turnaround_hide_one));
            reviewView.setVisibility(View.INVISIBLE);
        } else {
            TextLinkHandler.getInstance().setHtmlText(this, manuscriptData.getLanguages(), descText);
            initFileGrid();
            initImageGrid();
            initButtons();
        }
    }

    /**
     * A code 2 entry plays as audio, with a dialog whose quit action stops playback. A code 3
     * entry asks for confirmation, then starts FileDownloadServer with the url, the title and the
     * app folder path. Other codes do nothing on tap. The summary field holds the entry's url.
     */
    private void initFileGrid() {
        final ArrayList<CodedText> files = manuscriptData.getProjects();
        if (files.size() > 0) {
            fileGrid.setAdapter(new GridTextAdapter(this, files), 0);
            fileGrid.setOnItemClickListener(new LinearGrid.GridItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    CodedText item = files.get(position);
                    final String url = item.getSummary();
                    ConfirmDialog dialog;
                    switch (item.getCode()) {
                        case 2:
                            if (recordPlayer == null) {
                                // The player is created on the first audio tap and then shared
                                // with onComplete and onDestroy.
                                recordPlayer = AudioPlayer.getInstance(ManuscriptActivity.this);
                                recordPlayer.setCompletionListener(ManuscriptActivity.this);
                            }
                            // A false return means playback could not start, so no dialog is
                            // shown.
                            if (!recordPlayer.play(url)) {
                                ToastUtil.show(ManuscriptActivity.this,
                                        getString(R.string.view_rcord_error));
                            } else {
                                if (loadingDialog2 == null) {
                                    loadingDialog2 = new ShowDialog(ManuscriptActivity.this, new ShowDialog.ShowDialogListener() {
                                        @Override
                                        public void onQuit() {
                                            AudioPlayer player = AudioPlayer.getInstance(ManuscriptActivity.this);
                                            player.stop();
                                        }
                                    });
                                }
                                loadingDialog2.show();
                            }
                            break;
                        case 3:
                            final String title = item.getTitle();
                            dialog = new ConfirmDialog(ManuscriptActivity.this, getString(R.string.read_file_content_value, title),
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onOk() {
                                            Intent intent = new Intent(ManuscriptActivity.this, FileDownloadServer.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("name", title);
                                            intent.putExtra("paths", FileUtils.getSdDir(PathConfig.appFolder).getPath());
                                            startService(intent);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                            dialog.show();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Lays images out three per row. Each tap rebuilds the full url list from the summaries and
     * opens PhotowallActivity at the tapped position.
     */
    private void initImageGrid() {
        final ArrayList<CodedText> images = manuscriptData.getTrainings();
        if (images.size() > 0) {
            imageGrid.setLine(3);
            imageGrid.setDividerHeight(2.0f);
            imageGrid.setDividerWidth(2.0f);
            imageGrid.setAdapter(new EmployImageAdapter(this, images), 0);
            imageGrid.setOnItemClickListener(new LinearGrid.GridItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    ArrayList<String> imagesPath = new ArrayList<>();
                    int imgLen = images.size();
                    for (int i = 0; i < imgLen; i++) {
                        imagesPath.add(images.get(i).getSummary());
                    }
                    Intent intent = new Intent(ManuscriptActivity.this, PhotowallActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("imgurls", imagesPath);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Decides whether the status buttons appear at all; each early return leaves the grid empty
     * and gridItems null. Type 12 hides them, as does completion 5 with model 1 or 2, and model 3
     * with a total of 0. At completion 3, types 1 to 5 and 11 hide them. Type 13 hides them too,
     * when model 1 has a total of 0 or when every counter checked below is 0.
     */
    private void initButtons() {
        if (remainData != null) {
            int experienceYears = manuscriptData.getExperienceYears();
            int completion = manuscriptData.getCompletion();

            if (experienceYears == 12) {
                return;
            }
            if (completion == 5 && (modelId == 1 || modelId == 2)) {
                return;
            }
            if (modelId == 3 && remainData.getTotal() == 0) {
                return;
            }
            if (completion == 3) {
                if (modelId == 1 &&
                        (experienceYears == 11 || experienceYears == 13) && remainData.getTotal() == 0) {
                    return;
                }
                switch (experienceYears) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 11:
                        return;
                    case 13:
                        if (remainData.getTotal() == 0
                                && remainData.getPending() == 0
                                && remainData.getAccepted() == 0
                                && remainData.getRejected() == 0
                                && remainData.getInterviewed() == 0
                                && remainData.getHired() == 0) {
                            return;
                        }
                }
            }

            // The grid layout is set once here; refreshButtons only swaps the adapter later.
            buttonGrid.setLine(3);
            buttonGrid.setDividerHeight(10.0f);
            buttonGrid.setDividerWidth(5.0f);
            gridItems = new ArrayList<Tag>();
            refreshButtons();
        }

    }

    /**
     * Rebuilds the buttons from remainData's items, dropping the one for the current type and any
     * whose counter is used up. Matches are collected in a set and removed afterwards, so the
     * loop's indices stay valid. Calling actionForType here also overwrites the action field with
     * the current type's keyword. Example: type 1 with Accepted 0 hides "work_bid_1" and
     * "work_bid_2".
     */
    private void refreshButtons() {
        final Set<Tag> removeSet = new HashSet<>();
        final String action = actionForType(manuscriptData.getExperienceYears());
        gridItems.clear();
        ArrayList<Tag> items = remainData.getItems();
        if (items != null) {
            gridItems.addAll(items);

            int len = gridItems.size();
            for (int i = 0; i < len; i++) {
                Tag item = gridItems.get(i);
                String keyword = item.getKeyword();
                if (action.equals(keyword)) {
                    removeSet.add(item);
                } else {
                    if (!hasRemain(keyword)) {
                        removeSet.add(item);
                    }
                }
            }
            Iterator<Tag> iter = removeSet.iterator();
            while (iter.hasNext()) {
                Tag tempItem = iter.next();
                gridItems.remove(tempItem);
            }
            final ManuscriptAdapter manuscriptAdapter = new ManuscriptAdapter(this, gridItems);
            buttonGrid.setAdapter(manuscriptAdapter, 0);
            buttonGrid.setOnItemClickListener(new LinearGrid.GridItemClickListener() {
                @Override
                public void onItemClick(View v, final int position) {
                    ConfirmDialog dialog = new ConfirmDialog(ManuscriptActivity.this, getString(R.string.dialog_manuscript_value, gridItems.get(position).getLabel()),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onOk() {
                                    // Kept so that the pay-code response can find this button
                                    // again.
                                    selectedIndex = position;
                                    ManuscriptActivity.this.action = gridItems.get(position).getKeyword();
                                    // The pay dialog appears only for "work_bid", only while
                                    // isFirst is not 1 and only when a single cash amount was
                                    // passed in; every other case submits at once.
                                    if (isFirst != 1 && singleCash != null && !singleCash.equals("")) {
                                        if (gridItems.get(position).getKeyword().equals("work_bid")) {
                                            showPayDialog();
                                        } else {
                                            submitAction(gridItems.get(position).getKeyword());
                                        }
                                    } else {
                                        submitAction(gridItems.get(position).getKeyword());
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    dialog.show();
                }
            });

        }
    }


    /**
     * Asks for 10 comments starting at ls = pageIndex * 10 + commentOffset. Example: page index 2
     * after one local delete gives ls 19.
     */
    private void requestComments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userManager.getUserAccessToken());
        params.put("view", "work");
        params.put("action", "work_comment");
        params.put("task_id", taskId);
        params.put("work_id", workId);
        params.put("ls", String.valueOf(pageIndex * 10 + commentOffset));
        params.put("le", String.valueOf(10));
        sendRequestWithMode("m.php?do=task", params, REQUEST_COMMENTS, null, "");
    }

    /**
     * Deletes the entry whose id is in replyId. Callers set replyId and commentPosition, plus
     * deletePosition for a reply, before calling; onCommentDeleted uses them to update the list.
     */
    private void requestDeleteComment() {
        showLoading();
        HashMap<String, String> parames = new HashMap<>();
        parames.put("access_token", userManager.getUserAccessToken());
        parames.put("view", "work");
        parames.put("task_id", taskId);
        parames.put("action", "work_comment_del");
        parames.put("comment_id", replyId);
        sendRequestWithMode("m.php?do=task", parames, REQUEST_DELETE_COMMENT, null, "");
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int len = charSequence.length();
        if (XmlChars.containsInvalidChar(charSequence.subSequence(start, len).toString())) {
            String orignal = charSequence.toString();
            String result = XmlChars.removeInvalidChars(orignal);
            editText.setText(result);
            editText.setSelection(result.length());
        } else {
            if (len > 200) {
                editText.setText(charSequence.subSequence(0, 200));
                editText.setSelection(200);
                ToastUtil.show(this, getString(R.string.liuyan_max));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Gets a time value from TimeFetcher, hashes the entered code with MD5 and encrypts the hash
     * with PasswordEncryptor using that time. It then sends the result under REQUEST_PAY_RESULT,
     * and a success reply makes onResponse submit the button stored in selectedIndex. Loading is
     * hidden here only on failure; otherwise onResponse hides it.
     */
    private void showSafeCodeVerify() {
        showLoading();
        new TimeFetcher(ManuscriptActivity.this, new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeReceived(long timeInSecend) {
                try {
                    HashMap<String, String> parames = new HashMap<String, String>();
                    String temp = safeCodeEdit.getText().toString();
                    String code = Md5Utils.md5(temp);
                    PasswordEncryptor encryptor = PasswordEncryptor.getInstance(ManuscriptActivity.this);
                    String encrypted = encryptor.encrypt(code, 60, timeInSecend);
                    parames.put("view", "task_seccode");
                    parames.put("access_token", userManager.getUserAccessToken());
                    parames.put("sec_code", encrypted);
                    parames.put("task_id", taskId);
                    sendRequestWithMode("m.php?do=task", parames, REQUEST_PAY_RESULT, null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.show(ManuscriptActivity.this, getString(R.string.unknow_error));
                }
            }

            @Override
            public void onTimeFailed() {
                hideLoading();
                ToastUtil.show(ManuscriptActivity.this,
                        getString(R.string.conection_unavailable));
            }
        });
    }

    private void showInputPopup() {
        if (popupWindow == null) {
            initSendLayout();
        }

        // Shown at the bottom of the root view, then the keyboard is toggled so the user can type
        // at once.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        sendLayout.setVisibility(View.VISIBLE);
        editText.setFocusable(true);

        KeyboardUtils.toggleKeyboard(this);
    }

    /**
     * Clearing the text runs onTextChanged with an empty value; the popup must already exist,
     * which holds after any showInputPopup.
     */
    private void hideInputPopup() {
        editText.setText("");
        popupWindow.dismiss();
    }


    @Override
    public void onItemActionPair(int position, final int index,
                                 final Review reviewDetail, final Review answerDetail) {

        if (!userManager.getUserAccessToken().equals("")) {
            String questioner = answerDetail.getAuthor();
            String answerer = answerDetail.getContent();
            // Set before the branch, so both the delete and the reply use this reply's id.
            replyId = answerDetail.getId();

            replyUsername = questioner;
            replyPosition = position;
            commentPosition = position;
            if (userManager.getUserAccount().equals(replyUsername)) {

                DeleteDialog deleteDialog = new DeleteDialog(this, new DeleteDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        String delete_msg = getString(R.string.delete_msg_value);
                        new ConfirmDialog(ManuscriptActivity.this, delete_msg,
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onOk() {
                                        deletePosition = index;
                                        requestDeleteComment();
                                    }

                                    @Override
                                    public void onCancel() {
                                        deletePosition = -1;
                                    }
                                }).show();
                    }


                });
                deleteDialog.show();

            } else {
                showInputPopup();
                // The hint adds the user's own name only when the tapped reply itself answered
                // someone.
                if (answerer.equals("") || answerer == null) {
                    editText.setHint(getResources().getString(R.string.system_user_message_sendback) + questioner);
                } else {
                    editText.setHint(userManager.getUserAccount() + getResources().getString(R.string.system_user_message_sendback) + questioner);
                }
            }
        } else {
            ToastUtil.show(ManuscriptActivity.this,
                    getResources().getString(R.string.login_dianpin));

        }
    }

    @Override
    public void onItemAction(int position, final int index, final Review detail) {
        String username = detail.getAuthor();
        if (!userManager.getUserAccount().equals(username)) {
            return;
        }
        replyId = detail.getId();
        commentPosition = position;
        DeleteDialog deleteDialog = new DeleteDialog(this, new DeleteDialog.OnDeleteListener() {
            @Override
            public void onDelete() {
                String delete_msg = getString(R.string.delete_msg_value);
                new ConfirmDialog(ManuscriptActivity.this, delete_msg,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onOk() {

                                deletePosition = index;
                                requestDeleteComment();
                            }

                            @Override
                            public void onCancel() {
                                deletePosition = -1;
                            }
                        }).show();
            }


        });
        deleteDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.dianpin_btn:
                if (!userManager.getUserAccessToken().equals("")) {
                    // Clearing the reply fields makes the next send a top-level comment.
                    replyId = "";
                    replyPosition = -1;
                    replyUsername = "";
                    showInputPopup();
                    editText.setHint(getResources().getString(R.string.remarkon));
                } else {
                    ToastUtil.show(ManuscriptActivity.this,
                            getResources().getString(R.string.login_dianpin));
                }
                break;
            case R.id.task_detail_send_btn:
                String reply = editText.getText().toString();
                sendReply(reply);
                break;
            case R.id.confirm:
                // The security code must be 6 to 20 characters; for example "12345" is rejected.
                // An empty field and a wrong length show different toasts.
                if (safeCodeEdit.getText().toString() != null && safeCodeEdit.getText().toString().length() > 5 && safeCodeEdit.getText().toString().length() < 21) {

                    showSafeCodeVerify();
                    payDialog.dismiss();
                } else {
                    if (safeCodeEdit.length() == 0) {
                        ToastUtil.show(ManuscriptActivity.this, getString(R.string.safetycode__null));
                    } else {
                        ToastUtil.show(ManuscriptActivity.this, getString(R.string.safetycode_lenth));
                    }
                }

                break;
            case R.id.cancel:
                // Shared by the pay dialog's cancel button; payDialog exists only after
                // showPayDialog has run.
                payDialog.dismiss();
                break;
        }
    }

    /**
     * Pay dialog parts, rebuilt by every showPayDialog; safeCodeEdit is read by onClick and
     * showSafeCodeVerify.
     */
    private View confirmView;
    private Dialog payDialog;

    private EditText safeCodeEdit;

    /**
     * Builds a new pay dialog on each call, with its confirm and cancel buttons routed to onClick.
     * Its width is the screen width less a tenth, so 1080 gives 972. The amount in singleCash is
     * shown in red through Html.fromHtml.
     */
    private void showPayDialog() {
        confirmView = View.inflate(this, R.layout.fukuan, null);
        payDialog = new Dialog(this, R.style.dialog_yuanjiao);
        payDialog.setContentView(confirmView);
        Window window = payDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) / 10;
        window.setAttributes(params);
        View confirm = confirmView.findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        confirmView.findViewById(R.id.cancel).setOnClickListener(this);
        TextView moneyEdit = (TextView) confirmView.findViewById(R.id.money);
        safeCodeEdit = (EditText) confirmView.findViewById(R.id.safe_code);
        moneyEdit.setText(Html.fromHtml(getString(R.string.fukuan_weike, "<font color='red'>" + singleCash + "</font>")));
        payDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        if (i >= 3) {
            replyPosition = commentPosition = i - 3;

            final Review detail = (Review) commentAdapter.getDetailAt(replyPosition);
            replyId = detail.getId();
            if (!userManager.getUserAccessToken().equals("")) {
                if (userManager.getUserAccount().equals(detail.getAuthor())) {


                    DeleteDialog deleteDialog = new DeleteDialog(this, new DeleteDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            String delete_msg = getString(R.string.delete_msg_value);
                            new ConfirmDialog(ManuscriptActivity.this, delete_msg,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onOk() {
                                            requestDeleteComment();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                        }

                    });
                    deleteDialog.show();

                } else {
                    replyUsername = detail.getAuthor();
                    showInputPopup();
                    editText.setHint(
                            getResources().getString(R.string.system_user_message_sendback)
                                    + detail.getAuthor());
                }
            } else {
                ToastUtil.show(ManuscriptActivity.this,
                        getResources().getString(R.string.login_dianpin));
            }
        }
    }

    /**
     * Saves everything initData reads back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("manuscriptData", manuscriptData);
        outState.putSerializable("remainData", remainData);
        outState.putInt("model_id", modelId);
        outState.putInt("isFirst", isFirst);
        outState.putString("single_cash", singleCash);
    }

    @Override
    public void onComplete(MediaPlayer mp) {
        if (loadingDialog2 != null) {
            loadingDialog2.cancel();
        }
        if (mp == null) {
            ToastUtil.show(this, getString(R.string.media_error));
        } else {
            ToastUtil.show(this, getString(R.string.media_over));
        }
    }

    @Override
    public void onBackPressed() {

        if (resultChanged) {
            Intent data = new Intent();
            data.putExtra("new_manuscriptData", manuscriptData);
            data.putExtra("new_remainData", remainData);
            data.putExtra("isFirst", isFirst);
            setResult(10, data);
        }
        finish();
    }
}
