/*
 * Lets the user create or edit their company profile and send it to the enterprise endpoint.
 * onCreate binds the views and pickers, then fetches the stored profile (request code 2) to
 * prefill the fields and the chosen nature, scale, welfare and industry values. Nature and scale
 * come from string-array pickers and are kept as 1-based indices, welfare ids come from a
 * multi-choice popup, and the industry list is fetched on the first tap (code 10088) and then
 * cached. Save copies the fields, checks them in a fixed order and posts them (code 1); on success
 * it stores the returned e_id in UserPrefs and closes. Pressing back asks for confirmation before
 * leaving.
 */
package com.norreza.kubeijie.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.Enterprise;
import com.norreza.kubeijie.android.model.Industry;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.MultiChoicePopup;
import com.norreza.kubeijie.android.util.OccupyPopup;
import com.norreza.kubeijie.android.util.PickerPopup;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDataActivity extends ApiActivity implements View.OnClickListener{
    private EditText nameEdit, contentEdit, phoneEdit, emailEdit, addressEdit, zipCodeEdit, introEdit;
    private TextView industryText, natureText, scaleText, welfareText, introCounter;
    //行业，性质，规模选项卡
    private MultiChoicePopup welfarePicker;
    private PopupWindow layoutPopup;
    private PickerPopup listPopup;
    private OccupyPopup industryPicker;
    private String[] welfareChoices;

    /**
     * Copies of the form taken in the save branch of onClick; submitCompany reads these fields, so
     * it relies on that branch having just filled them.
     */
    private String companyId, companyName, industryName, contactPerson, phone, email, address, zipCode, intro;

    private String[] industryNames;
    private String[] natureNames;
    private String[] scaleNames;
    private String[] welfareNames;
    /**
     * Comma-free id string from MultiChoicePopup or from the loaded profile, sent as "welfare";
     * when empty, the welfare picker opens with nothing preselected.
     */
    private String welfareIds;
    /**
     * Set by the industry picker or the detail response and sent as "industry".
     */
    private String industryId;

    /**
     * Points at this activity, set in onCreate before any toast can run.
     */
    private Context context;
    /**
     * Null until the first industry response arrives; onClick reuses it so later taps skip the
     * network.
     */
    private List<Industry> industryList;

    /**
     * Both indices are 1-based: picker position 0 becomes 1, so the defaults match the first array
     * entry that initData shows.
     */
    private int scaleIndex = 1;
    private int natureIndex = 1;

    private UserPrefs session;

    /**
     * Shows the chosen nature and stores position + 1, e.g. the third row (position 2) sends
     * nature "3". listPopup is reassigned on every tap, so dismiss closes the popup that delivered
     * this click.
     */
    class XingzhiItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            natureText.setText(natureNames[position]);
            natureIndex = position + 1;
            listPopup.dismiss();
        }
    }

    /**
     * Same scheme for scale: the row at position 0 stores scaleIndex 1 and shows scaleNames[0].
     */
    class GuimoItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            scaleText.setText(scaleNames[position]);
            scaleIndex = position + 1;
            listPopup.dismiss();
        }

    }

    /**
     * Parses the JSON array string into Industry objects and keeps them in industryList, so later
     * taps open the picker without another request.
     */
    private void showIndustryList(String json) {
        industryList = Industry.parse(json);
        industryPicker.setData(industryList);
        industryPicker.show();
    }

    private void initViews() {
        setNavTitle(getString(R.string.company_data));
        nameEdit = (EditText) findViewById(R.id.company_name_edit);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        addressEdit = (EditText) findViewById(R.id.address_edit);
        zipCodeEdit = (EditText) findViewById(R.id.zip_code_edit);
        findViewById(R.id.save).setOnClickListener(this);
        introCounter = (TextView) findViewById(R.id.in_num);
        introEdit = (EditText) findViewById(R.id.jieshao_edit);
        findViewById(R.id.linear_company_hangye).setOnClickListener(this);
        findViewById(R.id.linear_company_xingzhi).setOnClickListener(this);
        findViewById(R.id.linear_company_guimo).setOnClickListener(this);
        findViewById(R.id.linear_company_walinfo).setOnClickListener(this);
        industryText = (TextView) findViewById(R.id.t_company_hangye);
        natureText = (TextView) findViewById(R.id.t_company_xingzhi);
        scaleText = (TextView) findViewById(R.id.t_company_guimo);
        welfareText = (TextView) findViewById(R.id.t_company_welinfo);

        // Runs after the text views are found, because the welfare callback writes into
        // welfareText.
        initPickers();
    }

    private void initPickers() {
        {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.layout_cer_item, null);
            layoutPopup = PopupHelper.createPopup(this, view);
        }

        welfarePicker = new MultiChoicePopup();
        // result is the text to display and selected is the id string; only the ids are sent on
        // save.
        welfarePicker.setCallback(new MultiChoicePopup.SelectionCallback() {
            @Override
            public void onSelected(String result, String selected) {
                welfareIds = selected;
                welfareText.setText(result);
            }
        });
    }

    /**
     * Must follow initViews, since it sets the default nature and scale labels on views found
     * there. It ends with requestDetail, so the prefill response arrives only after the listeners
     * and pickers exist.
     */
    private void initData() {
        industryNames = getResources().getStringArray(R.array.job_hangye);
        natureNames = getResources().getStringArray(R.array.xingzhiarray);
        scaleNames = getResources().getStringArray(R.array.guimoarray);
        welfareNames = getResources().getStringArray(R.array.company_welfe);
        natureText.setText(natureNames[0]);
        scaleText.setText(scaleNames[0]);
        // May be null for a new company; a successful detail response replaces it with the
        // server's id.
        companyId = getIntent().getStringExtra("id");
        session = UserPrefs.getInstance(this);

        introEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter updates only while the text has 200 characters or fewer, e.g. 150
                // characters shows "150/200"; past 200 it keeps its last value.
                if (s != null) {
                    if (introEdit.length() <= 200) {
                        introCounter.setText(introEdit.length() + "/200");
                    }
                }
            }
        });
        // Starts with introCounter as its anchor; onClick calls setup again with the tapped row
        // before showing.
        industryPicker = new OccupyPopup();
        industryPicker.setup(introCounter, this);
        industryPicker.setOnSelectListener(new OccupyPopup.OnSelectListener() {
            @Override
            public void onSelect(Industry industry) {
                // The name written to industryText is what the save check tests, and the id is
                // what gets sent.
                industryId = industry.getIndId();
                industryText.setText(industry.getIndName());
            }
        });
        requestDetail();
    }

    /**
     * Code 10088 routes the reply to the industry branch of onResponse; onClick shows the loader
     * before calling this.
     */
    private void requestIndustries() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("view", "industry");
        parameters.put("access_token", session.getUserAccessToken());
        sendRequestWithMode("m.php?do=job",
                parameters, 10088, null,
                "");
    }

    /**
     * Sends the copied form plus the 1-based indices. e_id is added only when companyId is
     * non-empty, so a profile never loaded goes without it.
     */
    private void submitCompany() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", session.getUserAccessToken());
        parameters.put("view", "add_modify_info");
        parameters.put("name", companyName);
        parameters.put("contact", contactPerson);
        parameters.put("phone", phone);
        parameters.put("email", email);
        parameters.put("address", address);
        parameters.put("zipcode", zipCode);
        parameters.put("intro", intro);
        parameters.put("nature", String.valueOf(natureIndex));
        parameters.put("scale", String.valueOf(scaleIndex));
        parameters.put("welfare", welfareIds);//福利待遇
        parameters.put("industry", industryId);
        if (companyId != null && !companyId.isEmpty()) {
            parameters.put("e_id", companyId);
        }
        showLoading();
        sendRequestWithMode("m.php?do=enterprise",
                parameters, 1, null,
                "");
    }

    /**
     * Sends only the token and view, with no e_id; the reply fills the form through code 2.
     */
    private void requestDetail() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", session.getUserAccessToken());
        parameters.put("view", "detail");
        showLoading();
        sendRequestWithMode("m.php?do=enterprise",
                parameters, 2, null,
                "");
    }

    /**
     * Dispatches on the request code given to sendRequestWithMode: 1 is save, 2 is detail, 10088
     * is the industry list. Each branch hides the loader before parsing, so a JSONException, which
     * is only logged, still leaves the screen usable.
     */
    @Override
    public void onResponse(RequestTask result) {
        switch (result.getRequestCode()) {
            case 1:
                try {
                    hideLoading();
                    JSONObject obj = new JSONObject(result.getDecodedData());
                    int status = obj.getInt("status");
                    // Status 1 stores the returned e_id in UserPrefs and closes; any other status
                    // shows the server message and keeps the form open for correction.
                    if (status == 1) {
                        JSONObject data = obj.getJSONObject("data");
                        session.setEnterpriseId(data.getString("e_id"));
                        ToastUtil.show(context, obj.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.show(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    hideLoading();
                    JSONObject obj = new JSONObject(result.getDecodedData());
                    int status = obj.getInt("status");
                    if (status == 1) {
                        JSONObject dataJson = obj.getJSONObject("data");
                        Enterprise enterprise = new Enterprise(dataJson);
                        if (enterprise != null) {
                            industryText.setText(enterprise.getIndustryName());
                            // An empty scale or nature name falls back to the first array entry,
                            // the same label initData set.
                            if (TextUtils.isEmpty(enterprise.getScaleName())) {
                                scaleText.setText(scaleNames[0]);
                            } else {
                                scaleText.setText(enterprise.getScaleName());
                            }
                            if (TextUtils.isEmpty(enterprise.getNatureName())) {
                                natureText.setText(natureNames[0]);
                            } else {
                                natureText.setText(enterprise.getNatureName());
                            }
                            addressEdit.setText(enterprise.getAddress());
                            contentEdit.setText(enterprise.getContact());
                            zipCodeEdit.setText(enterprise.getZipcode());
                            introEdit.setText(enterprise.getIntro());
                            // Keeping the server's ids means the next welfare tap opens with them
                            // preselected.
                            welfareIds = enterprise.getWelfare();
                            welfareText.setText(enterprise.getWelfareName());
                            nameEdit.setText(enterprise.getName());
                            phoneEdit.setText(enterprise.getPhone());
                            emailEdit.setText(enterprise.getEmail());
                            // Restoring the indices means a save without touching these pickers
                            // resends the stored values.
                            scaleIndex = Integer.valueOf(enterprise.getScale());
                            natureIndex = Integer.valueOf(enterprise.getNature());
                            // From here on companyId is the server's id, so a later save includes
                            // e_id.
                            companyId = String.valueOf(enterprise.getId());
                            industryId = enterprise.getIndustry();
                        }
                    } else {
                        ToastUtil.show(context, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10088:
                try {
                    hideLoading();
                    // Reads the encoded payload, unlike codes 1 and 2, and passes the "data" array
                    // on as a string.
                    JSONObject obj = new JSONObject(result.getEncodedData());
                    JSONArray array = obj.optJSONArray("data");
                    showIndustryList(array.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Replaces the default back action: the screen closes only on onOk; onCancel leaves the form
     * as it is.
     */
    @Override
    public void onBackPressed() {
        ConfirmDialog dialog = new ConfirmDialog(this, 1, getString(R.string.job_fail_edit), getString(R.string.job_fail), getString(R.string.job_fail_edit_con), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_company_hangye:
                KeyboardUtils.hideKeyboard(this);
                // A cached list is shown at once, anchored to the tapped row; otherwise the loader
                // is shown and the picker opens later from the 10088 response.
                if (industryList != null && industryList.size() > 0) {
                    industryPicker.setup(v, this);
                    industryPicker.setData(industryList);
                    industryPicker.show();
                }else {
                    showLoading();
                    requestIndustries();
                }
                break;
            case R.id.linear_company_xingzhi:
                KeyboardUtils.hideKeyboard(this);
                // A new PickerPopup is made per tap and kept in listPopup so the item listener can
                // dismiss it.
                listPopup = new PickerPopup();
                listPopup.show(v, this, natureNames, new XingzhiItemClickListener());
                break;
            case R.id.linear_company_guimo:
                KeyboardUtils.hideKeyboard(this);
                listPopup = new PickerPopup();
                listPopup.show(v, this, scaleNames, new GuimoItemClickListener());
                break;
            case R.id.linear_company_walinfo:
                KeyboardUtils.hideKeyboard(this);
                // With no ids the popup opens with plain choices; with ids it gets them so they
                // appear preselected.
                if (TextUtils.isEmpty(welfareIds)) {
                    welfareChoices = welfareNames;
                    welfarePicker.show(v, this, welfareChoices);
                } else {
                    welfarePicker.show(v, this, welfareNames, welfareIds);
                }
                break;
            case R.id.save:
                companyName = nameEdit.getText().toString();
                industryName = industryText.getText().toString();
                address = addressEdit.getText().toString();
                contactPerson = contentEdit.getText().toString();
                email = emailEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                zipCode = zipCodeEdit.getText().toString();
                intro = introEdit.getText().toString();
                // Checks run in order and the first failure shows a toast and returns without
                // sending. Industry is checked by its displayed name, so a loaded profile passes
                // without re-picking. The zip code needs at least 6 characters ("12345" fails) and
                // the intro at least 5.
                if (companyName.isEmpty()) {
                    ToastUtil.show(context, getString(R.string.c_name_err));
                    return;
                }
                if (industryName.isEmpty()) {
                    ToastUtil.show(context, "请选择企业行业");
                    return;
                }
                if (contactPerson.isEmpty()) {
                    ToastUtil.show(context, getString(R.string.c_content_err));
                    return;
                }
                if(TextUtils.isEmpty(phone)){
                    ToastUtil.show(context, "请输入联系电话");
                    return;
                }
                if(!StringUtils.isValidEmail(email)){
                    ToastUtil.show(context, getString(R.string.c_mail_err));
                    return;
                }
                if(address.isEmpty()){
                    ToastUtil.show(context, getString(R.string.c_address_err));
                    return;
                }
                if (zipCode.isEmpty() || zipCode.length() < 6) {
                    ToastUtil.show(context, getString(R.string.c_zipcode));
                    return;
                }
                if (intro.isEmpty() || intro.length() < 5) {
                    ToastUtil.show(context, getString(R.string.c_jieshao_err));
                    return;
                }
                submitCompany();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_companydata);
        // Set before initViews and initData because every toast in this class uses this field.
        context = this;
        initViews();
        initData();
    }
}
