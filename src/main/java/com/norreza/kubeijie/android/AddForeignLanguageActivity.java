/*
 * Lets the user add or edit a foreign language entry and posts it to the resume endpoint. An entry
 * is a language, two levels picked from lists and a free-text grading. onCreate, at the bottom of
 * the class, runs initData to read the mode, the entry and the option arrays, then initViews to
 * prefill labels, then initPopup to build one popup list shared by all three pickers. pickerType
 * is set when a picker button opens the popup and tells onItemChecked which index and label to
 * update. Save validates the three choices and sends request code 1; on success, onResponse
 * returns result 100 and closes the screen.
 */
package com.norreza.kubeijie.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.LanguageInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddForeignLanguageActivity extends ApiActivity implements View.OnClickListener,ScrollRadioGroup.OnScrollRadioGroupItemListener {
    private String[] languageOptions;
    private String[] skillLevelOptions;
    private String[] spokenLanguageOptions;

    private TextView languageView;
    private TextView skillLevelView;
    private TextView spokenView;
    private EditText gradingEdit;

    /**
     * Positions in the option arrays, with -1 meaning not chosen. The server stores each as a
     * 1-based value, so they are shifted by one both when read and when sent.
     */
    private int languageIndex = -1;
    private int skillLevelIndex = -1;
    private int spokenIndex = -1;

    /**
     * 1 for language, 2 for skill level, 3 for spoken level. It is set before the popup shows and
     * read when an item is checked.
     */
    private int pickerType;
    private int mode = 0; //编辑或添加
    private UserPrefs userSession;
    private LanguageInfo languageItem;

    private LayoutInflater inflater;
    private View rootView;

    private ScrollRadioGroup radioGroup;
    private View popupView;
    private PopupWindow popupWindow;

    private void initData(){
        userSession = UserPrefs.getInstance(this);

        try {
            mode = getIntent().getIntExtra("flag",0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each stored value loses one to become an array index, so language 3 becomes index 2.
        // initViews then indexes the arrays without a range check, so an edited entry needs every
        // value between 1 and its array's length.
        if(mode == 1){
            languageItem = getIntent().getParcelableExtra("data");
            languageIndex = languageItem.getLangueage() - 1;
            skillLevelIndex = languageItem.getSkillLevel() - 1;
            spokenIndex = languageItem.getSpokenLanguage() - 1;
        }
        languageOptions = getResources().getStringArray(R.array.langueage);
        skillLevelOptions = getResources().getStringArray(R.array.spoken_language);
        spokenLanguageOptions = getResources().getStringArray(R.array.spoken_language);
    }

    private void initViews(){
        setNavTitle(getString(R.string.addforeignlanguage));

        findViewById(R.id.btn_langueage).setOnClickListener(itemClickListener);
        findViewById(R.id.btn_skill_level).setOnClickListener(itemClickListener);
        findViewById(R.id.btn_spoken_language).setOnClickListener(itemClickListener);
        findViewById(R.id.btn_save).setOnClickListener(this);

        languageView = (TextView)findViewById(R.id.langueage);
        skillLevelView = (TextView)findViewById(R.id.skill_level);
        spokenView = (TextView)findViewById(R.id.spoken_language);

        gradingEdit = (EditText)findViewById(R.id.grading);

        // Grading is filled from the entry but never checked on save, so it may be left empty.
        if(mode == 1){
            gradingEdit.setText(languageItem.getGrading());
            languageView.setText(languageOptions[languageIndex]);
            skillLevelView.setText(skillLevelOptions[skillLevelIndex]);
            spokenView.setText(spokenLanguageOptions[spokenIndex]);
        }

    }

    private void initPopup(){
        // Needs inflater, which onCreate sets before calling this.
        popupView = inflater.inflate(R.layout.layout_popup_radiolist,null);
        radioGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.createPopupWindow(this,popupView);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
        popupView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onItemChecked(RadioButton button,String title, int position, String item) {
        popupWindow.dismiss();
        switch (pickerType){
            case 1:
                languageIndex = position;
                languageView.setText(languageOptions[languageIndex]);
                break;
            case 2:
                skillLevelIndex = position;
                skillLevelView.setText(skillLevelOptions[skillLevelIndex]);
                break;
            case 3:
                spokenIndex = position;
                spokenView.setText(spokenLanguageOptions[spokenIndex]);
                break;
        }
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        hideLoading();
        int status = requestTask.getStatus();
        String data = requestTask.getDecodedData();
        if(status == 1){
            try {
                JSONObject jsonObject = new JSONObject(data);
                String message = JsonWrapper.getMessage(jsonObject);
                if(jsonObject.getInt("status") != 1){
                    ToastUtil.show(this,message);
                    return;
                }
                // Code 1 comes from the save request; it ends the screen with result 100 for the
                // caller.
                switch (requestTask.getRequestCode()){
                    case 1:
                        ToastUtil.show(this,message);
                        setResult(100);
                        finish();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(this,getString(R.string.conection_unavailable));
            }
        }else{
            ToastUtil.show(this,getString(R.string.conection_unavailable));
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_langueage:
                    pickerType = 1;
                    radioGroup.setTitleText(getString(R.string.language));
                    radioGroup.setItems(languageOptions,languageIndex);
                    break;
                case R.id.btn_skill_level:
                    pickerType = 2;
                    radioGroup.setTitleText(getString(R.string.skill_level));
                    radioGroup.setItems(skillLevelOptions,skillLevelIndex);
                    break;
                case R.id.btn_spoken_language:
                    pickerType = 3;
                    radioGroup.setTitleText(getString(R.string.spoken_language));
                    radioGroup.setItems(spokenLanguageOptions,spokenIndex);
                    break;
            }
            // Every picker shows the same popup at the centre of the root view after its title and
            // items are swapped in.
            popupWindow.showAtLocation(rootView, Gravity.CENTER,0,0);
        }
    };

    @Override
    public void onSameItemClick() {
        popupWindow.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. OK discards the form by finishing; cancel leaves it
        // unchanged.
        new ConfirmDialog(this, 1, getString(R.string.job_fail_edit),
                getString(R.string.job_fail),
                getString(R.string.job_fail_edit_con), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {

            }

        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                String grading = gradingEdit.getText().toString();
                // Each choice is validated through its label, which is only set together with its
                // index. The first empty label stops the save with its own message.
                if(languageView.getText().toString().isEmpty()){
                    ToastUtil.show(this,getString(R.string.language_err));
                    return;
                }
                if(skillLevelView.getText().toString().isEmpty()){
                    ToastUtil.show(this,getString(R.string.skill_level_err));
                    return;
                }
                if(spokenView.getText().toString().isEmpty()){
                    ToastUtil.show(this,getString(R.string.spoken_language_err));
                    return;
                }
                showLoading();
                HashMap<String,String> params = new HashMap<>();
                params.put("view","set_language");
                params.put("access_token", userSession.getUserAccessToken());
                // The passed entry's lang_id is added only in edit mode; add mode sends the same
                // fields without it.
                if(mode == 1){
                    params.put("lang_id",languageItem.getLangId());
                }
                // Indices go back to the server's 1-based values, so index 0 is sent as "1".
                params.put("langueage",String.valueOf(languageIndex + 1));
                params.put("skill_level",String.valueOf(skillLevelIndex + 1));
                params.put("spoken_language",String.valueOf(spokenIndex + 1));
                params.put("grading",grading);
                sendRequestWithMode("m.php?do=resume",params,1,null,"");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // The root view is kept because the popup is shown relative to it.
        rootView = inflater.inflate(R.layout.layout_addforeignlaguna,null);
        setContentView(rootView);

        // initData must come before initViews, which indexes the arrays with the indices initData
        // sets. initPopup must come after inflater is set.
        initData();
        initViews();
        initPopup();
    }
}
