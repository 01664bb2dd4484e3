/*
 * Android screen where a user applies for real-name verification, either as an individual (name,
 * ID number, front and back ID photos) or as a company (company name, legal representative,
 * registration number, licence photo). onCreate binds the views and loads the area list. If the
 * launching intent carries a "json" extra, parseAuthInfo either locks the form on an existing
 * record or prefills it after a rejection. Tapping a photo view records which slot is being filled
 * in currentPhotoType, then a picker starts the camera-and-crop flow (request codes 100 then 102)
 * or the gallery flow (101); each ends in setPhotoBitmap. The OK button validates the fields,
 * swaps masked text for server values, and calls submitAuth, whose reply arrives in onResponse
 * under request code 2.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.fragment.LeftMenuFragment;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.PickerPopup;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back, OK, area and three photo views, dispatching on the view id.
 */
public class RealNameAuthenticationActivity extends ApiActivity implements
        View.OnClickListener {
    private ImageView frontCardView;//身份证正面
    private ImageView backCardView; // 身份证背面
    private ImageView companyCardView; //营业执照
    private Spinner zoneSpinner;
    /**
     * Set by checkChangeListener and by the rejected branch of parseAuthInfo; onClick picks its
     * validation branch from this field, while submitAuth decides personal or company from
     * personalRadio instead.
     */
    private int accountType = 0; // 0个人，1企业
    private RadioButton personalRadio, companyRadio;
    private View personalLayout, companyLayout, selectAreaButton, layoutView; //布局个人和企业，选择地区按钮,layout底部布局
    private EditText usernameEdit, idCardEdit, companyNameEdit; //真实姓名，身份证，公司名称
    /**
     * realName, idCard and companyName are read from the text fields in onClick and sent by
     * submitAuth; the *OnServer fields hold the server record unmasked, so field text containing
     * "*" can be replaced with the real value.
     */
    private String realName, idCard, companyName, realNameOnServer,
            idCardOnServer, leaderOnServer;
    /**
     * Empty means no photo picked in this session; onClick rejects submission while a required
     * path is still empty, and setPhotoBitmap is the only place that fills them.
     */
    private String frontCardPath = "";
    private String backCardPath = "", companyCardPath = "";
    /**
     * 1 = ID front, 2 = ID back, 3 = business licence. Set in onClick before the picker opens and
     * read again when the camera, crop or gallery result returns, so it chooses both the temp file
     * name and the target view.
     */
    private int currentPhotoType;
    private String croppedPhotoPath = "";
    private LayoutInflater layoutInflater;
    /**
     * Copied from the server's auth_status; only the value 2 changes what submitAuth sends. Stays
     * 0 when no record was parsed.
     */
    private int authStatus;
    /**
     * Labels for the photo picker; PhotoSourceListener treats position 0 as camera and 1 as
     * gallery.
     */
    private String[] imgTypes;
    private TextView loadingText; //认证状态 显示
    private ImageButton okButton;//“完成”按钮
    private PickerPopup photoPicker; //选择图片方式（自定义弹出窗口）
    private TextView titleText;//nav
    private UserPrefs userSession;
    ArrayAdapter<String> areaAdapter;
    /**
     * Spinner position i stands for server zone i + 1, so position 0 is zone 1.
     */
    String[] areaNames;

    /**
     * Puts the image and its file path into the slot named by currentPhotoType; any other value
     * leaves every slot unchanged.
     */
    private void setPhotoBitmap(Bitmap bitmap, String path) {// 设置图片
        if (currentPhotoType == 1) {
            frontCardPath = path;
            frontCardView.setImageBitmap(bitmap);
        } else if (currentPhotoType == 2) {
            backCardPath = path;
            backCardView.setImageBitmap(bitmap);
        } else if (currentPhotoType == 3) {
            companyCardPath = path;
            companyCardView.setImageBitmap(bitmap);
        }
    }

    /**
     * Expects {"status", "msg", "data": {realname, auth_status, id_card, zone, identity, leader}}.
     * "data" is read only after status is 1, so an error reply without it shows the server message.
     * Status 0 (pending) or 1 (passed) locks the form; 2 (rejected) prefills it for resubmission.
     */
    private void parseAuthInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getInt("status") == 1) { //获取信息正确
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // For a company record this value is the company name; the branches below put it
                // into companyNameEdit and put the leader into usernameEdit.
                realNameOnServer = dataObject.getString("realname");
                authStatus = dataObject.getInt("auth_status");
                int status = dataObject.getInt("auth_status");
                idCardOnServer = dataObject.getString("id_card");
                String zone = dataObject.getString("zone");
                String identity = dataObject.getString("identity");
                leaderOnServer = dataObject.getString("leader");
                String name;
                // Only a session with isCompany 0 gets a masked name; onClick later treats any "*"
                // in a field as masked text and swaps in the matching server value.
                if (userSession.getIsCompany() == 0) {
                    name = StringUtils.maskName(realNameOnServer);
                } else {
                    name = realNameOnServer;
                }
                // The ID number is always masked for the locked display; the rejected branch shows
                // the unmasked idCardOnServer so it can be edited.
                String card = StringUtils.maskMiddleDigits(idCardOnServer);
                String leader = StringUtils.maskName(leaderOnServer);
                // Besides showing the status text, this branch hides the OK button and disables
                // every input and photo view, so onClick cannot start a resubmission.
                if (status < 2) { //认证中和通过不能修改显示
                    loadingText.setVisibility(View.VISIBLE); //认证信息显示
                    okButton.setVisibility(View.INVISIBLE); //提交按钮不显示

                    //修改sp认证状态 ，认证通过修改
                    if (status == 1) {
                        userSession.setAuthRealname(1);
                        userSession.setUnkeyedValue(name);
                        LeftMenuFragment.getInstance().refreshShopMenuData();
                    }

                    if (status == 0) {//认证中
                        loadingText.setText(getString(R.string.real_loading));
                        //修改sp认证状态
                        UserPrefs.getInstance(RealNameAuthenticationActivity.this).setAuthRealname(0);
                        LeftMenuFragment.getInstance().refreshShopMenuData();
                    } else {//认证通过
                        loadingText.setText(getString(R.string.real_pass));
                    }

                    usernameEdit.setText(name);
                    idCardEdit.setText(card);
                    // Server zones start at 1 and spinner positions at 0, e.g. zone "3" selects
                    // position 2.
                    zoneSpinner.setSelection(Integer.valueOf(zone) - 1);
                    if (identity.equals("personal")) { // 个人认证
                        personalRadio.setChecked(true);
                        companyRadio.setChecked(false);
                        // Stock placeholder images are shown here, not the photos that were
                        // uploaded.
                        frontCardView.setImageBitmap(AppUtils
                                .decodeRawBitmap(
                                        RealNameAuthenticationActivity.this,
                                        R.drawable.shenfenzheng_hide)); // 设置身份证正面
                        backCardView.setImageBitmap(AppUtils
                                .decodeRawBitmap(
                                        RealNameAuthenticationActivity.this,
                                        R.drawable.shenfenzheng_fanmian_hide)); //设置身份证反面
                    } else {//企业认证
                        companyNameEdit.setText(name);
                        usernameEdit.setText(leader);
                        personalRadio.setChecked(false);
                        companyRadio.setChecked(true);
                        // Layout visibility is set by hand because, on the initial call from
                        // initData, checkChangeListener is not bound yet, so setChecked does not
                        // switch the panels.
                        companyLayout.setVisibility(View.VISIBLE);
                        companyNameEdit.setVisibility(View.VISIBLE);
                        personalLayout.setVisibility(View.GONE);
                        companyCardView.setImageBitmap(AppUtils
                                .decodeRawBitmap(
                                        RealNameAuthenticationActivity.this,
                                        R.drawable.yingyezhizhao));//设置营业执照
                    }
                    companyNameEdit.setEnabled(false);
                    companyNameEdit.setTextColor(getResources().getColor(
                            R.color.ab));
                    idCardEdit.setEnabled(false);
                    idCardEdit.setTextColor(getResources()
                            .getColor(R.color.ab));
                    zoneSpinner.setEnabled(false);

                    // The adapter is swapped for the my_spinner2 item layout in the locked state,
                    // so the zone is selected again after setAdapter.
                    areaAdapter = new ArrayAdapter<String>(RealNameAuthenticationActivity.this, R.layout.my_spinner2, areaNames);
                    zoneSpinner.setAdapter(areaAdapter);
                    zoneSpinner.setSelection(Integer.parseInt(zone) - 1);
                    personalRadio.setEnabled(false);
                    companyRadio.setEnabled(false);
                    usernameEdit.setEnabled(false);
                    usernameEdit.setTextColor(getResources().getColor(
                            R.color.ab));
                    frontCardView.setEnabled(false);
                    backCardView.setEnabled(false);
                    companyCardView.setEnabled(false);
                    okButton.setEnabled(false);
                    selectAreaButton.setEnabled(false);
                } else if (status == 2) {
                    //备注：如果认证未通过
                    UserPrefs.getInstance(RealNameAuthenticationActivity.this).setAuthRealname(0);
                    LeftMenuFragment.getInstance().refreshShopMenuData();
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText(getString(R.string.real_error));
                    idCardEdit.setText(idCardOnServer);
                    zoneSpinner.setSelection(Integer.valueOf(zone) - 1);
                    if (identity.equals("personal")) {
                        accountType = 0;
                        personalRadio.setChecked(true);
                        companyRadio.setChecked(false);
                        companyLayout.setVisibility(View.GONE);
                        personalLayout.setVisibility(View.VISIBLE);
                    } else {
                        accountType = 1;
                        companyNameEdit.setText(name);
                        companyNameEdit.setVisibility(View.VISIBLE);
                        // The leader appears masked; if it is submitted unchanged, onClick
                        // replaces it with leaderOnServer.
                        usernameEdit.setText(leader);
                        personalRadio.setChecked(false);
                        companyRadio.setChecked(true);
                        companyLayout.setVisibility(View.VISIBLE);
                        personalLayout.setVisibility(View.GONE);
                    }
                    ToastUtil.show(this,
                            getString(R.string.real_error));
                }
            } else {
                //返回数据错误
                ToastUtil.show(this, jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            // getString and getInt throw on a missing key, so an incomplete data object also ends
            // here; the stored verification flag is reset to 0 and the menu refreshed.
            e.printStackTrace();
            UserPrefs.getInstance(RealNameAuthenticationActivity.this).setAuthRealname(0);
            LeftMenuFragment.getInstance().refreshShopMenuData();
        }
    }

    /**
     * 给按钮添加点击事件
     */
    private void bindClickListeners() {
        okButton.setOnClickListener(this);//完成按钮添加点击事件
        frontCardView.setOnClickListener(this); //身份证正面图片
        backCardView.setOnClickListener(this); //身份证背面
        companyCardView.setOnClickListener(this); //营业执照
        selectAreaButton.setOnClickListener(this); //选择地区
    }

    /**
     * 初始化控件
     */
    private void initViews35() {
        // Must run before initData, because parseAuthInfo writes straight into these views.
        personalLayout = findViewById(R.id.personallayout);
        companyLayout = findViewById(R.id.companylayout);
        titleText = (TextView) findViewById(R.id.nav_title);
        titleText.setText(getString(R.string.realnameauthentication));
        findViewById(R.id.back_btn).setOnClickListener(this);
        okButton = (ImageButton) findViewById(R.id.ok_btn);
        zoneSpinner = (Spinner) findViewById(R.id.sexspinner);
        frontCardView = (ImageView) findViewById(R.id.card_zhengmian);
        personalRadio = (RadioButton) findViewById(R.id.personal);
        companyRadio = (RadioButton) findViewById(R.id.company);
        backCardView = (ImageView) findViewById(R.id.card_fanmian);
        layoutView = findViewById(R.id.layout);
        usernameEdit = (EditText) findViewById(R.id.isusername_editText);
        idCardEdit = (EditText) findViewById(R.id.certificate);
        companyNameEdit = (EditText) findViewById(R.id.iscompanyname_editText);
        selectAreaButton = findViewById(R.id.selctarea_btn);
        companyCardView = (ImageView) findViewById(R.id.card_company);
        loadingText = (TextView) findViewById(R.id.loading);
    }

    /**
     * 数据初始化
     */
    private void initData() {

        //spinner 获取地区名称
        areaNames = getResources().getStringArray(com.norreza.kubeijie.android.R.array.areaarray);
        // areaNames is loaded before any parsing because parseAuthInfo builds its replacement
        // adapter from it.
        areaAdapter = new ArrayAdapter<String>(RealNameAuthenticationActivity.this, R.layout.my_spinner_item, areaNames);
        zoneSpinner.setAdapter(areaAdapter);

        //获取图片类型
        imgTypes = getResources().getStringArray(R.array.img_type_array);
        //sp存储
        userSession = UserPrefs.getInstance(this);
        // Without this extra, the form stays blank and editable.
        String json = getIntent().getStringExtra("json");

        //如果数据不为空，返回数据去处显示
        if (json != null) {
            parseAuthInfo(json);
        }
    }

    /**
     * 设置复选框监听
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Both radios share this listener; only the one becoming checked acts, so the uncheck
        // callback of the other radio does nothing. It sets accountType, shows the matching panel,
        // and switches the name and number hints between personal and company wording.
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.company: //企业认证
                    if (isChecked) {
                        accountType = 1;
                        companyNameEdit.setVisibility(View.VISIBLE);
                        personalLayout.setVisibility(View.GONE);
                        companyLayout.setVisibility(View.VISIBLE);
                        usernameEdit.setHint(getResources().getString(R.string.realcompanyusernameaut));
                        idCardEdit.setHint(getResources().getString(R.string.companycardnum));
                    }
                    break;
                case R.id.personal: //个人认证
                    if (isChecked) {
                        accountType = 0;
                        companyNameEdit.setVisibility(View.GONE);
                        personalLayout.setVisibility(View.VISIBLE);
                        companyLayout.setVisibility(View.GONE);
                        usernameEdit.setHint(getResources().getString(R.string.realnameaut));
                        idCardEdit.setHint(getResources().getString(R.string.realnameaut_cardnum));
                    }
                    break;
            }
        }
    };

    /**
     * 设置复选框监听方法
     */
    private void bindCheckListeners() {
        personalRadio.setOnCheckedChangeListener(checkChangeListener);
        companyRadio.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Removes the three per-slot crop files that onActivityResult writes; the delete results are
     * ignored. The camera capture file is deleted separately, in case 102, after a successful
     * crop.
     */
    private void deleteTempPhotos() {//删除零时保存图片
        File tempCard1 = new File(FileUtils.getDir(this,
                PathConfig.imagePath, true), "tempCropPhoto.jpg");
        tempCard1.delete();
        File tempCard2 = new File(FileUtils.getDir(this,
                PathConfig.imagePath, true), "tempCropPhoto2.jpg");
        tempCard2.delete();
        File tempCard3 = new File(FileUtils.getDir(this,
                PathConfig.imagePath, true), "tempCropPhoto3.jpg");
        tempCard3.delete();
    }

    @Override
    public void onResponse(RequestTask response) {
        // The loading dialog from submitAuth is closed before anything else, for every request
        // code and outcome.
        hideLoading();
        int status = response.getStatus();
        switch (response.getRequestCode()) {
            case 1:
                // Transport status 1 means a body arrived; code 1 feeds it to parseAuthInfo, which
                // checks the server's own status field.
                if (status == 1) {
                    String data = response.getDecodedData();
                    parseAuthInfo(data);
                } else {
                    ToastUtil.show(this,
                            getString(R.string.net_ungelivable));
                }
                break;
            case 2:
                if (status == 1) {
                    String data = response.getDecodedData();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A server status of 0 shows its msg and keeps the screen open. Any other
                        // value counts as success, and so does a body that cannot be parsed, since
                        // the exception is only logged before the success toast and finish run.
                        if (jsonObject.getInt("status") == 0) {
                            ToastUtil.show(this,
                                    jsonObject.getString("msg"));
                            return;
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    ToastUtil.show(
                            this,
                            getString(R.string.realname_success));
                    finish();
                } else {
                    ToastUtil.show(this,
                            getString(R.string.net_ungelivable));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交认证信息
     */
    public void submitAuth() {
        // The loading dialog shown here is hidden in onResponse.
        showLoadingWithMessage(getString(R.string.loading_value));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", userSession.getUserAccessToken());
        HashMap<String, String> paramsFile = new HashMap<String, String>();
        // The spinner position is sent 1-based, e.g. position 2 sends "3".
        params.put("zone", "" + (zoneSpinner.getSelectedItemPosition() + 1));
        // auth_status "2" is sent only when the loaded record was a rejection, marking the request
        // as a resubmission.
        if (authStatus == 2) {//如果认证未通过
            params.put("auth_status", "2");
        }
        if (personalRadio.isChecked()) {//个人
            params.put("identity", "personal");
            params.put("realname", realName);
            params.put("id_card", idCard);
            // A path is attached only if its file exists, so an empty path or a temp file that has
            // been removed is left out of the upload.
            if (new File(frontCardPath).exists()) {
                paramsFile.put("id_pic", frontCardPath);
            }
            if (new File(backCardPath).exists()) {
                paramsFile.put("id_pic_back", backCardPath);
            }
        } else {//企业
            // For a company, realname carries the company name and leader carries the person's
            // name typed in usernameEdit.
            params.put("identity", "company");
            params.put("realname", companyName);
            params.put("id_card", idCard);
            params.put("leader", realName);
            if (new File(companyCardPath).exists()) {
                paramsFile.put("id_pic", companyCardPath);
            }
        }
        // Multipart upload only when at least one file is attached, otherwise a plain request;
        // both use request code 2, which onResponse treats as the submission.
        if(paramsFile.size() > 0){
            sendRequestWithExtras("m.php?do=realauth", params, paramsFile, 2);
        }else{
            sendRequestWithMode("m.php?do=realauth", params, 2, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Camera result: PhotoSourceListener told the camera to write /sdcard/takePhoto.jpg.
            // That file is sent to the system crop activity for a square 600x600 crop, and the
            // cropped file comes back under request code 102.
            case 100:
                try {
                    File picture = new File("/sdcard/takePhoto.jpg");
                    if (resultCode == RESULT_OK && picture.exists()) {
                        Uri uri = Uri.fromFile(picture);
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 600);
                        intent.putExtra("outputY", 600);
                        intent.putExtra("scale", true);
                        // Same per-slot names as in cases 101 and 102 and in deleteTempPhotos, so
                        // each slot keeps its own crop file.
                        String tempfileName = "";
                        /**
                         * 三张照片
                         */
                        if (currentPhotoType == 1) {
                            tempfileName = "tempCropPhoto.jpg";
                        } else if (currentPhotoType == 2) {
                            tempfileName = "tempCropPhoto2.jpg";
                        } else if (currentPhotoType == 3) {
                            tempfileName = "tempCropPhoto3.jpg";
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.getDir(this, PathConfig.imagePath, true), tempfileName)));
                        // With return-data false the cropper writes to EXTRA_OUTPUT instead of
                        // returning a bitmap, which is why case 102 reads the file.
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true);
                        startActivityForResult(intent, 102);
                    }
                } catch (Exception e) {
                    ToastUtil.show(
                            this,
                            getString(R.string.unknow_error));
                    e.printStackTrace();
                }
                break;
            // Gallery result: the picked URI is decoded through its file path; if that throws, the
            // "data" bitmap extra is used instead.
            case 101:
                if (data != null) {
                    Bitmap cropBitmap;
                    try {
                        cropBitmap = BitmapUtils.getBitmapFromFile(AppUtils
                                .getPathFromUri(data.getData(), this));
                    } catch (Exception e) {
                        cropBitmap = (Bitmap) data.getParcelableExtra("data");
                    }
                    if (cropBitmap != null) {
                        String tempFileName = "";
                        if (currentPhotoType == 1) {
                            tempFileName = "tempCropPhoto.jpg";
                        } else if (currentPhotoType == 2) {
                            tempFileName = "tempCropPhoto2.jpg";
                        } else if (currentPhotoType == 3) {
                            tempFileName = "tempCropPhoto3.jpg";
                        }
                        // Writes the bitmap to the slot's temp file; an empty returned path means
                        // the save failed, so a storage toast is shown and the slot keeps its old
                        // image.
                        croppedPhotoPath = BitmapUtils.saveBitmap(this,
                                cropBitmap, tempFileName);
                        if (croppedPhotoPath.equals("")) {
                            ToastUtil.show(this, getString(R.string.sdcard_unkonw));
                            break;
                        }
                        AppUtils.saveBitmap(cropBitmap, new File(
                                croppedPhotoPath));
                        setPhotoBitmap(cropBitmap, croppedPhotoPath);
                    }
                }
                break;
            // Crop result: the bitmap is loaded from the slot's temp file rather than from the
            // intent. Only after a successful load is the camera capture deleted and the slot
            // updated.
            case 102:
                if (data != null) {
                    String tempfileName = "";
                    if (currentPhotoType == 1) {
                        tempfileName = "tempCropPhoto.jpg";
                    } else if (currentPhotoType == 2) {
                        tempfileName = "tempCropPhoto2.jpg";
                    } else if (currentPhotoType == 3) {
                        tempfileName = "tempCropPhoto3.jpg";
                    }
                    File cropTmpFile = new File(FileUtils.getDir(this, PathConfig.imagePath, true),
                            tempfileName);
                    Bitmap cropBitmap = BitmapUtils.loadBitmap(cropTmpFile.getPath());
                    if (cropBitmap != null) {
                        new File("/sdcard/takePhoto.jpg").delete();
                        croppedPhotoPath = cropTmpFile.getPath();
                        AppUtils.saveBitmap(cropBitmap, cropTmpFile);
                        setPhotoBitmap(cropBitmap, croppedPhotoPath);
                    }
                }
                break;
        }
    }

    /**
     * Position 0 captures with the camera into a fixed file (request 100) when external storage is
     * mounted; position 1 opens the gallery (request 101). The popup is dismissed after either
     * choice.
     */
    class PhotoSourceListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    if (FileUtils.isSdCardMounted()) {
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File("/sdcard/takePhoto.jpg")));
                        startActivityForResult(intent,
                                100);
                    } else {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.sdcard_unkonw));
                    }

                    break;
                case 1:
                    PhotoUtils.pickImage(RealNameAuthenticationActivity.this,
                            101);
                    break;

            }
            photoPicker.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, without going through any other back handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selctarea_btn:
                zoneSpinner.performClick();
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.ok_btn:
                // Masked text is replaced before validation: e.g. a masked leader in usernameEdit
                // becomes leaderOnServer. If the matching server value is empty, a toast is shown
                // and submission stops.
                realName = usernameEdit.getText().toString().trim();
                if (realName.contains("*")) {
                    if (leaderOnServer.isEmpty()) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.real_teshu));
                        return;
                    }
                    realName = leaderOnServer;
                }
                idCard = idCardEdit.getText().toString().trim();
                if (idCard.contains("*")) {
                    if (idCardOnServer.isEmpty()) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.real_teshu));
                        return;
                    }
                    idCard = idCardOnServer;
                }
                // A masked company name falls back to realNameOnServer, which holds the company
                // name for company records.
                companyName = companyNameEdit.getText().toString().trim();
                if (companyName.contains("*")) {
                    if (realNameOnServer.isEmpty()) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.real_teshu));
                        return;
                    }
                    companyName = realNameOnServer;
                }
                // Checks run in order, and the first failure shows its toast and returns, so only
                // one error is reported per tap.
                if (accountType == 0) {//个人认证
                    if (realName.isEmpty()) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.username_is_null));
                        return;
                    }
                    if (idCard.isEmpty()) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.idcard_is_null));
                        return;
                    }
                    // Length is counted in characters, 10 to 18 inclusive: an 18-digit number
                    // passes and 9 digits are rejected.
                    if (idCard.length() < 10 || idCard.length() > 18) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.idcard_is_error));
                        return;
                    }
                    // The name bounds, 4 to 20, apply to AppUtils.getStringWidth, not to the
                    // character count.
                    if (AppUtils.getStringWidth(realName) < 4
                            || AppUtils.getStringWidth(realName) > 20) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.real_name_is_error));
                        return;
                    }
                    // Both ID photos must have been picked in this session, since the paths start
                    // empty even when a rejected record was loaded.
                    if (frontCardPath.isEmpty() || backCardPath.isEmpty()) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.pic_is_null));
                        return;
                    }
                } else {//企业认证
                    if (companyName.isEmpty()) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.realcompanynameaut_is_null));
                        return;
                    }
                    if (realName.isEmpty()) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.realcompanyusernameaut_is_null));
                        return;
                    }
                    if (AppUtils.getStringWidth(realName) < 4
                            || AppUtils.getStringWidth(realName) > 20) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.faren_is_error));
                        return;
                    }
                    // The company name bounds, 2 to 20, are measured with the same getStringWidth.
                    if (AppUtils.getStringWidth(companyName) < 2
                            || AppUtils.getStringWidth(companyName) > 20) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.company_is_error));
                        return;
                    }
                    if (idCard.isEmpty()) {
                        ToastUtil
                                .show(RealNameAuthenticationActivity.this, getString(R.string.companycardnum_is_null));
                        return;
                    }
                    if (idCard.length() < 10 || idCard.length() > 18) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.idcard_is_error));
                        return;
                    }
                    if (companyCardPath.isEmpty()) {
                        ToastUtil.show(RealNameAuthenticationActivity.this, getString(R.string.yyzz_isnull));
                        return;
                    }
                }
                submitAuth();
                break;
            case R.id.card_zhengmian:
                // The slot is recorded before the picker opens, because every later result handler
                // reads currentPhotoType. A new popup is created each time so photoPicker always
                // refers to the one the listener dismisses.
                currentPhotoType = 1;
                KeyboardUtils.hideKeyboard(RealNameAuthenticationActivity.this);
                photoPicker = new PickerPopup();
                photoPicker.show(v, this, imgTypes, new PhotoSourceListener());
                break;
            case R.id.card_fanmian:
                currentPhotoType = 2;
                KeyboardUtils.hideKeyboard(RealNameAuthenticationActivity.this);
                photoPicker = new PickerPopup();
                photoPicker.show(v, this, imgTypes, new PhotoSourceListener());
                break;
            case R.id.card_company:
                currentPhotoType = 3;
                photoPicker = new PickerPopup();
                photoPicker.show(v, this, imgTypes, new PhotoSourceListener());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        // Order matters: views are bound before initData may call parseAuthInfo, and the listeners
        // are bound last, so the initial prefill triggers none of them.
        setContentView(R.layout.realnameauthentication);
        initViews35();
        initData();
        bindClickListeners();
        bindCheckListeners();
    }

    @Override
    protected void onDestroy() {
        // The crop files that the photo paths point to are removed when the screen closes.
        deleteTempPhotos();
        super.onDestroy();
    }
}
