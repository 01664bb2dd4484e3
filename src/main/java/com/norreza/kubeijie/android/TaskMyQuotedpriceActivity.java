/*
 * Form for submitting or editing a bid on a task: it reads a task id, a hide flag, an optional
 * fixed amount and an optional earlier submission JSON from the intent or saved state, and
 * prefills the fields from them and from user preferences. Whether the hide-work options appear
 * depends on the hide flag, then VIP status, then a work_hide_privilege request (code 1). The OK
 * button validates the inputs and posts a work_hand request (code 2); a server status of 1 ends
 * the screen with result 1. Radio buttons set hideWork, and the area picker supplies the area
 * names and ids sent with the bid.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.wheel.widget.AreaPicker;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskMyQuotedpriceActivity extends ApiActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, RKLoadLayout.OnRetryListener {

    private AreaPicker areaPicker;
    private TextView areaText;
    private RKLoadLayout loadLayout;
    private View areaButton;
    private EditText moneyEdit, workTimeEdit, workDescEdit;
    private RadioGroup radioGroup;
    private UserPrefs userInfo;
    private String hideWork = "0";//隐藏作品状态
    /**
     * quote, cycle and workDesc are read from the inputs on OK; a non-null jsonData marks an edit
     * of an earlier submission, whose work_id is kept in workId.
     */
    private String quote,cycle,workDesc,hideFlag = "",money,jsonData,accessToken,workId,taskId;
    /**
     * Fallback area ids used when the picker has no selection; filled from preferences and then
     * from the earlier submission JSON.
     */
    private String provinceId = "",cityId = "";
    private LinearLayout authorityLayout;
    private TextView emptyText;
    private String extraText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_my_quotedprice_detail);
        // Must run before initViews, which reads userInfo, money, hideFlag and jsonData.
        initArguments(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these four inputs are saved; the access token and fallback area ids are read again
        // from preferences on restore.
        outState.putString("task_id", taskId);
        outState.putString("g_hide", hideFlag);
        outState.putString("money", money);
        outState.putString("json", jsonData);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initViews() {
        areaPicker = new AreaPicker();

        setNavTitle(getString(R.string.my_home_quotedprice));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.showSuccess(false);
        areaText = (TextView) findViewById(R.id.selectarea);
        areaButton = findViewById(R.id.selctarea_btn);
        areaButton.setOnClickListener(TaskMyQuotedpriceActivity.this);
        moneyEdit = (EditText) findViewById(R.id.ismoney_editText);
        workTimeEdit = (EditText) findViewById(R.id.isworktime_editText);
        workDescEdit = (EditText) findViewById(R.id.iscontact_Text);
        authorityLayout = (LinearLayout) findViewById(R.id.authority_linear_layout);
        emptyText = (TextView) findViewById(R.id.empty_tv_two);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(TaskMyQuotedpriceActivity.this);

        // A given amount is shown greyed out and cannot be edited.
        if (money != null) {
            moneyEdit.setText(money);
            moneyEdit.setTextColor(getResources().getColor(R.color.text_shenhui_bg));
            moneyEdit.setEnabled(false);
        }

        // Both province and city must be non-empty to show them as "province-city".
        if ((!userInfo.getUserCity().isEmpty()) && (!userInfo.getUserProvince().isEmpty())) {
            areaText.setText(userInfo.getUserProvince() + "-" + userInfo.getUserCity());
        }
        // Hide flag "1" shows the no-permission text; otherwise a VIP value of 1 shows the options
        // directly, and anyone else waits for the server's answer.
        if (hideFlag.equals("1")) {
            authorityLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.authoriyt_manu_scripy_error_value));
        } else {
            if (userInfo.getIsVip() == 1) {
                authorityLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {

                requestAuthority();
            }
        }

        // Prefilling from an earlier submission; team tasks (task_type 1) lock the amount.
        if (jsonData != null) {
            try {
                JSONObject dataJson = new JSONObject(jsonData).getJSONObject("data");
                String money1 = dataJson.getString("quote");
                String cycle1 = dataJson.getString("cycle");
                String desc1 = dataJson.getString("work_desc");
                String area1 = dataJson.getString("area");
                hideWork = dataJson.getString("hide_work");
                workId = dataJson.getString("work_id");
                moneyEdit.setText(money1);
                if (dataJson.getInt("task_type") == 1){  //团队需求
                    moneyEdit.setEnabled(false);
                    moneyEdit.setTextColor(getResources().getColor(R.color.text_shenhui_bg));
                }

                workTimeEdit.setText(cycle1);
                workDescEdit.setText(desc1);
                areaText.setText(area1);
                provinceId = dataJson.getString("work_province_id");
                cityId = dataJson.getString("work_city_id");
                // Non-numeric ids throw here and the catch leaves the picker's names unset, though
                // the text fields above are already filled.
                areaPicker.setCityId(Integer.valueOf(cityId));
                areaPicker.setProvinceId(Integer.valueOf(provinceId));
                areaPicker.setProvince(dataJson.getString("work_province"));
                areaPicker.setCity(dataJson.getString("work_city"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initArguments(Bundle savedInstanceState) {
        userInfo = UserPrefs.getInstance(this);
        accessToken = userInfo.getUserAccessToken();
        if (savedInstanceState == null){
            taskId = getIntent().getStringExtra("task_id");
            hideFlag = getIntent().getStringExtra("g_hide");
            money = getIntent().getStringExtra("money");
            jsonData = getIntent().getStringExtra("json");
        }else {
            taskId = savedInstanceState.getString("task_id");
            hideFlag = savedInstanceState.getString("g_hide");
            money = savedInstanceState.getString("money");
            jsonData = savedInstanceState.getString("json");
        }
        // Preference ids replace the empty defaults only when non-empty; initViews may then
        // overwrite them from the JSON, e.g. "10" from preferences becomes "12" if the JSON holds
        // 12.
        if (!userInfo.getProvinceId().equals("")){
            provinceId = userInfo.getProvinceId();
        }
        if (!userInfo.getUserCityId().equals("")){
            cityId = userInfo.getUserCityId();
        }
    }

    /**
     * 是否有权限隐藏作品
     */
    private void requestAuthority() {
        // Shows the loading view; the reply is handled under request code 1.
        loadLayout.showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "work_hide_privilege");
        params.put("access_token", accessToken);
        params.put("task_id", taskId);
        sendRequestWithMode("m.php?do=task", params, 1, null, "");
    }

    /**
     * 竞标
     */
    private void submitWork() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "work");
        params.put("source", "android");
        params.put("action", "work_hand");
        params.put("access_token", accessToken);
        params.put("task_id", taskId);
        params.put("uid", userInfo.getUserId());
        params.put("username", userInfo.getUserAccount());
        params.put("quote", quote);
        params.put("cycle", cycle);
        // Names fall back to the preference values if either picker name is empty, and ids fall
        // back to the stored fields if either picker id is 0, e.g. picker province 5 with city 0
        // sends provinceId and cityId.
        if (areaPicker.getProvince().isEmpty() || areaPicker.getCity().isEmpty()) {
            params.put("area", userInfo.getUserProvince() + "," + userInfo.getUserCity());
        } else {
            params.put("area", areaPicker.getProvince() + "," + areaPicker.getCity());
        }
        if (areaPicker.getProvinceId() == 0 || areaPicker.getCityId() == 0) {
            params.put("area_id", provinceId + "," + cityId);

        } else {
            params.put("area_id", areaPicker.getProvinceId() + "," + areaPicker.getCityId());
        }
        params.put("work_desc", workDesc);
        params.put("g_hide", hideFlag);
        params.put("hide_work", hideWork);
        // An edit also sends type 1 and the earlier work_id.
        if (null != jsonData) {
            params.put("type", "1");
            params.put("work_id", workId);
        }
        sendRequestWithMode("m.php?do=task", params, 2, null, "");
    }

    @Override
    public void onResponse(RequestTask task) {
        final int status = task.getStatus();
        switch (task.getRequestCode()) {


            case 1:
                if (status == 1) {
                    String json = task.getDecodedData();
                    handleAuthorityResponse(json);
                } else {
                    // Transport failure shows the error view, whose retry calls onRetry and
                    // repeats the request.
                    loadLayout.showError(false);
                }

                break;


            case 2:
                // Closes the dialog opened by submitWork before handling the result.
                hideLoading();
                if (status == 1) { //竞标
                    String json = task.getDecodedData();
                    handleSubmitResponse(json);

                } else {
                    ToastUtil.show(this, getString(R.string.net_ungelivable));
                }


                break;

        }
    }
    /**
     * 处理能否隐藏作品的结果
     */
    private void handleAuthorityResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            final int status = object.getInt("status");
            if(status == 1){
                JSONObject jsonObject = object.getJSONObject("data");
                int allowWork = jsonObject.getInt("allow_work_hide");
                // allow_work_hide 0 hides the options and explains why; any other value shows
                // them.
                if (allowWork == 0) {
                    authorityLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.authoriyt_manu_scripy_value));
                } else {
                    authorityLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                loadLayout.showSuccess(false);
            }else {
                // A server refusal shows the empty view with the server's message.
                loadLayout.showEmpty(JsonWrapper.getMessage(object), false);
            }
        }catch (Exception e){
            e.printStackTrace();
            loadLayout.showError(false);
        }
    }

    private void handleSubmitResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            final int status = object.getInt("status");
            if(status == 1){
                ToastUtil.show(TaskMyQuotedpriceActivity.this, JsonWrapper.getMessage(object));


                // Result code 1 lets the caller know the bid was accepted.
                setResult(1);
                finish();
            }else {
                ToastUtil.show(this, JsonWrapper.getMessage(object));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.net_ungelivable));

        }
    }

    @Override
    public void onRetry() {
        requestAuthority();
    }

    public void showAreaPicker() {
        // The popup is sized to the whole screen, shown at the bottom, and writes the chosen area
        // into areaText.
        PopupWindow popupWindow = areaPicker.createPopup(this, areaText, ScreenUtil.getScreenWidth(this),
                ScreenUtil.getScreenHeight(this));
        int[] location = new int[2];
        areaButton.getLocationOnScreen(location);
        popupWindow.showAtLocation(areaButton, Gravity.BOTTOM, 0, 0);

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Maps the three radio buttons to hideWork "0", "1" and "2".
        switch (checkedId) {
            case R.id.radioButton1:
                hideWork = "0";
                break;

            case R.id.radioButton2:

                hideWork = "1";

                break;

            case R.id.radioButton3:
                hideWork = "2";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selctarea_btn:
                showAreaPicker();
                break;


            case R.id.btn_ok:
                // Inputs are trimmed before checks, so a value of only spaces counts as empty.
                quote = moneyEdit.getText().toString().trim();
                cycle = workTimeEdit.getText().toString().trim();
                workDesc = workDescEdit.getText().toString().trim();
                if (quote.equals("")) {
                    ToastUtil.show(TaskMyQuotedpriceActivity.this, getString(R.string.requirements_money_notnull));
                    return;
                }

                if (cycle.equals("")) {
                    ToastUtil.show(TaskMyQuotedpriceActivity.this, getString(R.string.requirements_work_notnull));
                    return;
                }

                // Without picker ids the area passes if either fallback id is non-empty, e.g.
                // province "10" with city "" passes; only both empty blocks the bid.
                if (areaPicker.getProvinceId() == 0 || areaPicker.getCityId() == 0) {
                    if ((!provinceId.isEmpty()) || (!cityId.isEmpty())) {
                    }else {
                        ToastUtil.show(TaskMyQuotedpriceActivity.this, getString(R.string.requirements_add_notnull));
                        return;
                    }
                }
                if (workDesc.isEmpty()) {
                    ToastUtil.show(TaskMyQuotedpriceActivity.this, getString(R.string.requirements_title_contant));
                    return;
                }
                // The description needs at least five characters after trimming, e.g. "abcd" is
                // refused with the same message as an empty one.
                if (workDesc.length() < 5) {
                    ToastUtil.show(TaskMyQuotedpriceActivity.this, getString(R.string.requirements_title_contant));
                    return;
                }

                submitWork();
                break;

        }

    }
}
