/*
 * Form to add or edit a certificate with a type picked from a popup radio list, an issue month
 * picked with a date picker, and a name. An optional Category extra, "data", fills the form and
 * supplies the id sent as c_id, which also picks the edit title. The callbacks share selectedType,
 * a zero-based index into the cer_types array, and cerTime in milliseconds. Saving turns these
 * into the server's one-based type and a time in seconds. A successful reply notifies
 * UpdateBroadcaster, returns RESULT_OK and closes the screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.Category;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.receiver.UpdateBroadcaster;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.DateUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

public class AddCerActivity extends ApiActivity implements View.OnClickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {
    private EditText nameEdit;
    private TextView timeView;
    private TextView typeView;
    private PopupWindow popupWindow;
    private ScrollRadioGroup typeGroup;
    private View popupView;
    /**
     * Labels from the cer_types array resource; selectedType indexes into this array.
     */
    private String[] cerTypes;
    /**
     * -1 means no type is chosen yet and blocks saving; otherwise it is the server type minus one.
     */
    private int selectedType = -1;

    private String certId;
    /**
     * Chosen date in milliseconds; it stays 0 until a date is picked or loaded, which blocks
     * saving.
     */
    private long cerTime;

    private Category certData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cer);

        readIntent();
        initView();
    }

    private void readIntent() {
        cerTypes = getResources().getStringArray(R.array.cer_types);

        certData = getIntent().getParcelableExtra("data");
        if (certData != null) {
            certId = certData.getId();
            // the stored time holds year and month only
            cerTime = DateUtils.parseDate(certData.getTime() + "-01");
        }
    }

    private void initView() {
        // The title depends on whether the extra brought an id.
        if (TextUtils.isEmpty(certId)) {
            setNavTitle("添加证书");
        } else {
            setNavTitle("修改证书");
        }

        findViewById(R.id.btn_cer_type).setOnClickListener(this);
        findViewById(R.id.btn_cer_time).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        timeView = (TextView) findViewById(R.id.tv_cer_time);
        typeView = (TextView) findViewById(R.id.tv_cer_type);
        nameEdit = (EditText) findViewById(R.id.tv_cer_name);

        if (certData != null) {
            nameEdit.setText(certData.getName());
            // Places the cursor after the existing name.
            nameEdit.setSelection(certData.getName().length());
            timeView.setText(certData.getTime());
            typeView.setText(certData.getTypeName());
            // The server type is one-based, so a stored type "3" selects index 2; Integer.valueOf
            // throws on a non-numeric type.
            selectedType = Integer.valueOf(certData.getType()) - 1;
        }

        initTypePopup();
    }

    private void initTypePopup() {
        popupView = getLayoutInflater().inflate(R.layout.layout_popup_radiolist, null);
        typeGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
        typeGroup.setOnScrollRadioGroupItemListener(this);

        popupWindow = PopupHelper.createPopupWindow(this, popupView);

        typeGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        typeGroup.setTitleTextColor(getResources().getColor(R.color.white));

        // Tapping the popup's root view closes it and leaves the selection unchanged.
        popupView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onItemChecked(RadioButton buttonView, String title, int index, String value) {
        selectedType = index;
        typeView.setText(cerTypes[index]);
        popupWindow.dismiss();
    }

    @Override
    public void onResponse(RequestTask result) {
        hideLoading();

        int apiCode = result.getStatus();
        // The request code is not checked, so any status-1 reply counts as a saved certificate;
        // other statuses show the server message.
        switch (apiCode) {
            case 1:
                UpdateBroadcaster.broadcast(this);
                setResult(RESULT_OK);
                finish();
                break;
            default:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    public void onSameItemClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cer_type:
                typeGroup.setTitleText("证书类型");
                // The list is rebuilt from cerTypes on each open, with the current selectedType
                // passed in.
                typeGroup.setItems(cerTypes, selectedType);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_cer_time:
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        String str = year + "-" + month + "-" + day;
                        long selectedTime = DateUtils.parseDate(str);
                        // A future date is refused with a toast and the previous cerTime is kept;
                        // only year and month are shown, but cerTime keeps the day as well.
                        if (selectedTime > System.currentTimeMillis()) {
                            ToastUtil.show(AddCerActivity.this, "毕业时间不能大于当前时间");
                        } else {
                            cerTime = selectedTime;
                            timeView.setText(year + "-" + month);
                        }
                    }
                });
                break;
            case R.id.btn_save:
                String name = nameEdit.getText().toString().trim();
                // Checks run as type, then time, then name, and the first failure shows its toast
                // and stops the save.
                if (selectedType == -1) {
                    ToastUtil.show(AddCerActivity.this, "请选择证书类型");
                    break;
                }

                if (cerTime <= 0) {
                    ToastUtil.show(AddCerActivity.this, "请选择发证时间");
                    break;
                }

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(AddCerActivity.this, "请输入证书名称");
                    break;
                }

                // Time goes in seconds and type goes one-based: cerTime 1500000000123 becomes
                // "1500000000", and index 2 becomes "3".
                submitCertificate(name,
                        String.valueOf(cerTime / 1000),
                        String.valueOf(selectedType + 1));
                break;
        }
    }

    /**
     * Builds the certificate_edit parameters with the user's access token and posts them with code
     * 10085; the reply arrives in onResponse.
     */
    private void submitCertificate(String certName, String certTime, String certType) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();

        params.put("view", "certificate_edit");
        params.put("access_token", UserPrefs.getInstance(this).getUserAccessToken());
        params.put("c_name", certName);
        params.put("c_type", certType);
        params.put("on_time", certTime);

        // Only a loaded certificate sends c_id; otherwise the request goes without it.
        if (!TextUtils.isEmpty(certId)) {
            params.put("c_id", certId);
        }

        sendRequestWithMode("m.php?do=enterprise", params, 10085, null, "");
    }
}
