/*
 * Shows one task from a Resume taken from the intent or from saved state, with a task-detail tab
 * and a bids tab handed to the TitleBarActivity base through createFragments and createTitles. On
 * start and on every reload it posts a toptasktile request (code 2), whose reply rewrites the nav
 * title and way-two text and may open the invite screen. The edit button posts a task_detail
 * request (code 0), whose reply either opens RequirementAcitivty for result 501 or shows new
 * status texts. Fragment callbacks change the summary and the bid tab title and set dataChanged,
 * which decides whether leaving returns the updated Resume with result code 1.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.callback.ViewCallback;
import com.norreza.kubeijie.android.fragment.TaskDetailFragment;
import com.norreza.kubeijie.android.fragment.WorkListFragment;
import com.norreza.kubeijie.android.model.AddressInfo;
import com.norreza.kubeijie.android.model.Banner;
import com.norreza.kubeijie.android.model.ContactInfo;
import com.norreza.kubeijie.android.model.Publication;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.LoseFocuseTextView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailActivity extends TitleBarActivity implements View.OnClickListener, ViewCallback, RequestManager.RequestCallback {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so
     * destroying an older screen does not wipe a newer one's reference.
     */
    private static TaskDetailActivity instance;
    private RequestManager requestManager;
    private Resume taskSummary;
    private UserPrefs userSession;
    private TextView navTitle;
    private ImageButton searchShareButton;
    private LoseFocuseTextView titleView2;
    private TextView timeOneView;
    private TextView timeTwoView;
    private TextView wayOneView;
    private TextView wayTwoView;
    private Button contactButton;
    private View contactLayout;
    /**
     * Copied from getAge when arguments are read and again after a non-3 result from the
     * requirement screen; exposed through getTaskStatus.
     */
    private int taskStatus;
    private int bidCount = 0;//投标数量
    private TaskDetailFragment taskFragment;
    private WorkListFragment bidFragment;
    private ArrayList<Fragment> fragments;
    /**
     * Same preferences object as userSession but assigned only after super.onCreate; refreshDetail
     * and showLoading read this one, requestTopTile reads userSession.
     */
    private UserPrefs userInfo;
    private ImageButton editButton;
    private boolean dataChanged = false;//标志数据是否从原始数据发生变化
    private int position;//列表位置，返回结果时带回
    /**
     * Format string for the bids tab title, chosen in initArguments from getAge and filled with
     * the bid count.
     */
    private int employingResId;
    private int editState;

    /**
     * The intent default of 1 in initArguments replaces this 0 on a fresh start; hideLoading
     * passes the value to the detail fragment before it reloads.
     */
    private int nowTask = 0;// 当前task列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // createFragments and createTitles read taskSummary, employingResId and bidCount, so these
        // are filled in before super.onCreate runs; the views are only looked up after it.
        initArguments(savedInstanceState);
        // The same hashCode is passed with every postRequest, so responses to those requests come
        // back to this screen's onResponse.
        instance = this;
        requestManager = new RequestManager(this);
        requestManager.registerCallback(this, hashCode());
        // Seeds the count shown in the bids tab title; onError adds one and writes it back into
        // the summary.
        bidCount = taskSummary.getExpectedSalary();
        super.onCreate(savedInstanceState);

        navTitle = (TextView) findViewById(R.id.nav_title);
        findViewById(R.id.back_btn).setOnClickListener(this);
        searchShareButton = (ImageButton) findViewById(R.id.searchOrshare_btn);
        searchShareButton.setVisibility(View.INVISIBLE);
        editButton = (ImageButton) findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);
        editButton.setVisibility(View.GONE);
        titleView2 = (LoseFocuseTextView) findViewById(R.id.task_detail_title_tv);
        timeOneView = (TextView) findViewById(R.id.task_detail_time_tv_one);
        timeTwoView = (TextView) findViewById(R.id.task_detail_time_tv_two);
        wayOneView = (TextView) findViewById(R.id.task_detail_way_one);
        wayTwoView = (TextView) findViewById(R.id.task_detail_way_two);
        contactButton = (Button) findViewById(R.id.contact_btn);
        contactLayout = findViewById(R.id.contact_layout);
        contactButton.setOnClickListener(this);


        // The nav title, the main title (rendered as HTML) and way-two text come from the summary
        // until the toptasktile reply overwrites two of them.
        navTitle.setText(taskSummary.getMarital());
        titleView2.setText(Html.fromHtml(taskSummary.getEmail()));
        wayTwoView.setText(taskSummary.getNation());
        refreshTexts();
        userInfo = UserPrefs.getInstance(TaskDetailActivity.this);
        // When the logged-in account equals the summary's getSchool value and a non-empty access
        // token exists, the contact button and its layout are hidden.
        if (userInfo.getUserAccount().equals(taskSummary.getSchool()) && !userInfo.getUserAccessToken().equals("")) {
            contactButton.setVisibility(View.GONE);
            contactLayout.setVisibility(View.INVISIBLE);
        }

        // First toptasktile request; its reply is handled under request code 2.
        requestTopTile();
    }

    private void initArguments(Bundle savedInstanceState) {

        // Fresh start reads the intent, where position defaults to -1 and nowtask to 1; a restore
        // also reads dataChanged so a change made before the screen was recreated is still
        // reported on back.
        if (savedInstanceState == null) {
            taskSummary = (Resume) getIntent().getSerializableExtra("FindRequireData");
            position = getIntent().getIntExtra("position", -1);
            nowTask = getIntent().getIntExtra("nowtask", 1);
        } else {
            taskSummary = (Resume) savedInstanceState.getSerializable("FindRequireData");
            position = savedInstanceState.getInt("position");
            nowTask = savedInstanceState.getInt("nowtask", 1);
            dataChanged = savedInstanceState.getBoolean("dataChanged");
        }
        setTaskStatus(taskSummary.getAge());
        // An age of 3 picks the first title string, 4 or more the second.
        if (taskSummary.getAge() < 4) {
            employingResId = R.string.listview_item_employing_one_value;
        } else {
            employingResId = R.string.listview_item_employing_two_value;
        }
        userSession = UserPrefs.getInstance(this);
    }

    @Override
    public void onClick(View v) {

        final int viewId = v.getId();
        switch (viewId) {
            case R.id.back_btn:
                finishWithResult();
                break;
            case R.id.edit_btn:
                refreshDetail();
                break;
            case R.id.contact_btn:
                Intent intent = new Intent(TaskDetailActivity.this, ContactActivity.class);
                // ContactActivity gets the user id, account and phone from the summary, with
                // mobile_hidden fixed at 1 and a tag naming this screen.
                intent.putExtra("uid", taskSummary.getEducation());  //uid
                intent.putExtra("name", taskSummary.getSchool());  //用户账号  字符串
                intent.putExtra("phone", taskSummary.getBirthday());  //手机号码
                intent.putExtra("mobile_hidden", 1);  //是否隐藏手机号码
                intent.putExtra("tag", "TaskDetailActivity");
                startActivity(intent);

                break;
        }
    }

    @Override
    public int getContentLayoutRes() {
        return R.layout.layout_task_detail;
    }

    @Override
    public ArrayList<Fragment> createFragments() {
        // Both fragments report back to this screen (detail through setListener, bids through
        // setCountCallback); the list order fixes tab 0 as detail and tab 1 as bids, which
        // setTabTitle(1, ...) in onError and onProgress depends on.
        taskFragment = TaskDetailFragment.newInstance(taskSummary.getName(), taskSummary.getAddress(), taskSummary.getAge(), this);
        taskFragment.setListener(this);
        bidFragment = WorkListFragment.newInstance(taskSummary.getName(), "" + taskSummary.getAge());
        bidFragment.setCountCallback(this);

        fragments = new ArrayList<Fragment>();
        fragments.add(taskFragment);
        fragments.add(bidFragment);

        return fragments;
    }

    @Override
    public String[] createTitles() {
        // The second title formats the bid count into the chosen string, e.g. a bidCount of 5
        // fills the string's argument with 5.
        final String[] tagTitle = {getString(R.string.listview_item_taks_detail_value), getString(employingResId, bidCount)};
        return tagTitle;

    }

    @Override
    public float getTitleHeight() {
        return 150.0F;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 501 is started by openRequirement; a null result intent leaves everything
            // unchanged.
            case 501: // 重新编辑返回数据

                if (data != null) {
                    // Calls this class's hideLoading, which reloads the top tile and the detail
                    // fragment rather than closing a dialog.
                    hideLoading();
                    // Age 3 returns only a new title; any other age returns a whole Resume that
                    // replaces the summary and refreshes every header text.
                    if (taskSummary.getAge() == 3) {
                        taskSummary.setEmail(data.getStringExtra("title"));
                        titleView2.setText(Html.fromHtml(taskSummary.getEmail()));
                    } else {
                        taskSummary = (Resume) data.getSerializableExtra("FindRequireData");
                        navTitle.setText(taskSummary.getMarital());
                        setTaskStatus(taskSummary.getAge());
                        titleView2.setText(Html.fromHtml(taskSummary.getEmail()));
                        wayTwoView.setText(taskSummary.getNation());
                        showMessage(taskSummary.getJobTitle(), taskSummary.getIntro(), taskSummary.getPolitics());
                    }



                }
                break;
        }
    }

    /**
     * Returns the screen stored by onCreate; the static field keeps the last created one until
     * another replaces it or it is destroyed.
     */
    public static TaskDetailActivity getInstance() {
        if (instance == null)
            instance = new TaskDetailActivity();
        return instance;
    }

    @Override
    public void hideLoading() {
        // Overridden to reload: requests the top tile again and makes the detail fragment reload
        // with the current nowTask.
        requestTopTile();
        taskFragment.setNowTask(nowTask);
        taskFragment.loadDetail();

    }

    public void onTaskAccepted() {
        // Makes the bids list reload.
        bidFragment.onRetry();
    }

    /**
     * Closes the progress dialog (hideLoading is taken for reloading here).
     */
    public void finishLoading() {
        super.hideLoading();
    }

    /**
     * Reloads the task after an action on it, the same as showLoading.
     */
    public void refreshTask() {
        showLoading();
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void requestTopTile() {
        HashMap<String, String> params = new HashMap<>();
        // The task id comes from the summary's getName value and the token from the stored
        // session.
        params.put("task_id", taskSummary.getName());
        params.put("access_token", userSession.getUserAccessToken());
        postRequest("m.php?do=toptasktile", params, 2);
    }

    private void postRequest(String url, HashMap<String, String> params, int requestCode) {
        // Every request carries this screen's hashCode so RequestManager delivers the response to
        // the callback registered in onCreate.
        requestManager.postWithMode(url, params, requestCode, null, null, hashCode());
    }

    @Override
    public void k() {
        // Finishes this screen.
        finish();
    }

    @Override
    public void onResponse(RequestTask task) {
        // Closes any progress dialog first, such as the one refreshDetail opens.
        finishLoading();
        int status = task.getStatus();
        switch (task.getRequestCode()) {

            case 2:
                try {
                    // The toptasktile reply is parsed without checking the task status; a parse
                    // error or missing key lands in the catch, shows refresh_error and keeps the
                    // screen open.
                    JSONObject json = new JSONObject(task.getDecodedData());
                    int staus = json.getInt("status");
                    if (staus == 1) {
                        JSONObject jsonData = json.getJSONObject("data");
                        taskSummary.setNation(jsonData.getString("task_name"));
                        String money = jsonData.getString("money_cover");
                        taskSummary.setMarital(money);
                        wayTwoView.setText(taskSummary.getNation());
                        navTitle.setText(taskSummary.getMarital());
                        // is_popup must be the string "1" to open the invite screen.
                        if ("1".equals(jsonData.getString("is_popup"))) {
                            openInvite();
                        }
                        dataChanged = true;
                    } else {
                        String msg = json.getString("msg");
                        ToastUtil.show(this, msg);
                        // A server status other than 1 shows its msg and closes the screen.
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, getString(R.string.refresh_error));
                }

                break;

            case 0:
                // Transport status 1 is required before the body is read; otherwise a network
                // error toast is shown.
                if (status == 1) {

                    String json = task.getDecodedData();
                    String message = "";
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        message = jsonObject.getString("msg");
                        int mark = jsonObject.getInt("status");
                        // Status 1 means the task can be edited, so the data goes to the
                        // requirement editor; any other status shows the message and the task's
                        // current status texts and hides the edit button.
                        if (mark == 1) {

                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            openRequirement(jsonData);

                        } else {
                            ToastUtil.show(this, message);
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String jobTitle = jsonData.getString("cash_status");
                            String politics = jsonData.getString("time_title");
                            String intro = jsonData.getString("task_status_names");
                            showMessage(jobTitle, intro, politics);

                            taskSummary.setJobTitle(jobTitle);
                            taskSummary.setPolitics(politics);
                            taskSummary.setIntro(intro);
                            dataChanged = true;
                            editButton.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(this, getString(R.string.net_ungelivable));
                }
                break;

        }

    }

    /**
     * Copies the task_detail data into a Publication for RequirementAcitivty; any missing key
     * outside the condition and prize_arr blocks throws into the outer catch, and then nothing is
     * opened.
     */
    private void openRequirement(JSONObject jsonObject) {
        try {
            Intent intent = new Intent(TaskDetailActivity.this, RequirementAcitivty.class);
            Publication requirements = new Publication();
            requirements.setTitle(jsonObject.getString("task_id"));
            requirements.setSubtitle(jsonObject.getString("model_id"));
            setTaskStatus(taskStatus);
            requirements.setAuthor(jsonObject.getString("work_count"));
            requirements.setPublisher(jsonObject.getString("task_title"));
            requirements.setUrl(jsonObject.getString("task_desc"));
            requirements.setCode(jsonObject.getString("indus_id"));
            requirements.setRegion(jsonObject.getString("indus_pid"));
            requirements.setSummary(jsonObject.getString("indus_gid"));
            // Amounts drop ".00", e.g. "500.00" becomes "500" while "12.50" stays as it is.
            requirements.setDate(jsonObject.getString("task_cash").replace(".00", ""));
            requirements.setTime(jsonObject.getString("task_cash_coverage"));
            requirements.setPlace(jsonObject.getString("task_type"));
            requirements.setPhone(jsonObject.getString("bid_count"));
            requirements.setCategory(jsonObject.getString("notice_count"));
            requirements.setRemark(jsonObject.getString("mobile"));
            requirements.setNote(jsonObject.getString("qq"));
            requirements.setContent(jsonObject.getString("task_day"));
            requirements.setExtra(jsonObject.getString("att_cash").replace(".00", ""));
            requirements.setCaption(jsonObject.getString("pay_item"));
            JSONArray fileArr = jsonObject.getJSONArray("task_file");
            // Condition fields have their own try, so a missing or malformed condition only leaves
            // out the con extra.
            try {
                JSONObject jsonCon = jsonObject.getJSONObject("condition");
                Banner con = new Banner();
                con.setStatus(jsonCon.getInt("aftermarket_status"));
                con.setSortOrder(jsonCon.getInt("carry_out_status"));
                con.setLevel(jsonCon.getInt("original_status"));
                con.setSubtitle(jsonCon.getString("w_city_id"));
                con.setTitle(jsonCon.getString("w_province_id"));
                con.setCount(jsonCon.getInt("w_province_status"));
                con.setImageUrl(jsonCon.getString("w_province_res"));
                con.setLinkUrl(jsonCon.getString("w_city_res"));
                con.setFlag(jsonCon.getInt("w_level"));
                intent.putExtra("con", con);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (fileArr != null) {
                AddressInfo[] records = new AddressInfo[fileArr.length()];
                // Each task_file entry becomes one AddressInfo, keeping the array order.
                for (int i = 0; i < fileArr.length(); i++) {
                    JSONObject fileObj = fileArr.getJSONObject(i);
                    AddressInfo record = new AddressInfo();
                    record.setCity(fileObj.getString("file_size"));
                    record.setProvince(fileObj.getString("name"));
                    record.setDistrict(fileObj.getString("path"));
                    record.setZipCode(fileObj.getString("file_id"));
                    record.setStreet(fileObj.getString("type"));
                    record.setContact(fileObj.getString("default_image"));
                    records[i] = record;
                }
                requirements.setRecords(records);
            }
            // prize_arr is optional: a failure here skips the entries and the editor is still
            // opened.
            try {
                JSONArray fileArray = jsonObject.getJSONArray("prize_arr");
                if (fileArray != null) {
                    ContactInfo[] entries = new ContactInfo[fileArray.length()];
                    for (int j = 0; j < fileArray.length(); j++) {
                        JSONObject prizeObj = fileArray.getJSONObject(j);
                        ContactInfo info = new ContactInfo();
                        info.setMobile(prizeObj.getString("prize"));
                        info.setEmail(prizeObj.getString("prize_cash").replace(".00", ""));
                        info.setWechat(prizeObj.getString("prize_count"));
                        entries[j] = info;
                    }
                    requirements.setEntries(entries);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("title_flag", 1);
            // model_id "3" also sets button_flag to 1.
            if (requirements.getSubtitle().equals("3"))
                intent.putExtra("button_flag", 1);
            intent.putExtra("task", requirements);
            // Its result comes back to onActivityResult under 501.
            startActivityForResult(intent, 501);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshDetail() {
        // super is needed because this class's showLoading reloads instead of showing the dialog;
        // the reply arrives as request code 0.
        super.showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "task_detail");
        params.put("task_id", taskSummary.getName());
        params.put("access_token", userInfo.getUserAccessToken());
        postRequest("m.php?do=task", params, 0);
    }

    private void finishWithResult() {
        // Only a changed summary is sent back, with its list position and result code 1; otherwise
        // the screen just finishes.
        if (dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("FindRequireData", taskSummary);
            setResult(1, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void showMessage(String jobTitle, String intro, String politics) {
        dataChanged = true;
        taskSummary.setJobTitle(jobTitle);
        taskSummary.setIntro(intro);
        taskSummary.setPolitics(politics);
        refreshTexts();
    }


    @Override
    public void onError(int code, String msg) {
        // Counts one more bid: e.g. bidCount 2 becomes 3, is stored in the summary, shown in tab
        // 1's title, and the bids list reloads.
        dataChanged = true;
        bidCount++;
        taskSummary.setExpectedSalary(bidCount);
        setTabTitle(1, getString(employingResId, bidCount));
        bidFragment.onRetry();
    }

    @Override
    public void onProgress(int progress) {
        // -100 means redisplay the stored bidCount; any other value is shown as the count itself,
        // e.g. 7 gives the title for 7 without changing bidCount.
        if (progress == -100)
            setTabTitle(1, getString(employingResId, bidCount));
        else
            setTabTitle(1, getString(employingResId, progress));
    }

    private void refreshTexts() {
        String timeoneStr = taskSummary.getIntro();
        String timetwoStr = taskSummary.getPolitics();
        String wayoneStr = taskSummary.getJobTitle();
        timeOneView.setText(timeoneStr);
        timeTwoView.setText(timetwoStr);
        // An empty second time text is shown as a dash placeholder instead.
        if ("".equals(timetwoStr))
            timeTwoView.setText("-   -   -");
        wayOneView.setText(wayoneStr);
    }

    public void setEditMode(int state) {
        editState = state;
        // State 0 shows the edit button; any other state hides it.
        if (state == 0){
            editButton.setVisibility(View.VISIBLE);
        }else {
            editButton.setVisibility(View.GONE);
        }

    }

    private void openInvite() {
        Intent intent = new Intent(TaskDetailActivity.this, InviteWKActivity.class);
        intent.putExtra("task_id", taskSummary.getName());
        startActivity(intent);
    }
    // 关闭页面
    public void closePage() {
        finish();
    }

    @Override
    public void showLoading() {
        taskFragment.loadDetail();
        bidFragment.onRefresh();
        requestTopTile();
        // Here only the button is hidden, and without the access-token check done in onCreate.
        if (userInfo.getUserAccount().equals(taskSummary.getSchool())){  //如果是发布者
            contactButton.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what initArguments reads back on restore, including dataChanged.
        outState.putSerializable("FindRequireData", taskSummary);
        outState.putSerializable("position", position);
        outState.putInt("nowtask", nowTask);
        outState.putBoolean("dataChanged", dataChanged);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
