/*
 * Lets the user edit the personal-information section of a resume and send it to the server. The
 * form is filled from a ResumeInfo passed in the launching intent under "data". A background
 * thread loads the province and city lists and posts message 1 to uiHandler, which then wires up
 * the address picker. The avatar passes from camera (100) or gallery (101) through a crop (102),
 * and the crop's file path is kept in cropPath. Saving checks the fields in order and sends them
 * with request code 1. A successful reply to that request returns name, phone, email and cropPath
 * to the caller and finishes.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.database.AreaRepository;
import com.norreza.kubeijie.android.model.Area;
import com.norreza.kubeijie.android.model.ResumeInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.PickerPopup;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.CircularImage;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.widget.pickerview.AddressPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class ResumePersionMessageActivity extends ApiActivity implements OnClickListener,
        ScrollRadioGroup.OnScrollRadioGroupItemListener {
    private TextView
            sexView,
            birthdayView,
            graduationView,
            addressView,
            workTimeView;

    private EditText
            nameEdit,
            cardIdEdit,
            phoneEdit,
            emailEdit,
            qqEdit,
            detailAddressEdit;

    private CircularImage avatarImage;
    /**
     * sexIndex and workTimeIndex are zero-based positions in sexOptions and workTimeOptions, with
     * -1 meaning nothing is chosen. pickerType records which list the shared radio popup is
     * showing (1 sex, 2 work time), so onItemChecked knows which field to update.
     */
    private int
            sexIndex = -1,
            workTimeIndex = -1,
            pickerType;

    private PickerPopup imageChooser;
    private String[] imageTypes;
    private UserPrefs userManager;
    private ResumeInfo resumeInfo;
    /**
     * Both hold "year-month-day" text. They are seeded from the resume and replaced by the date
     * picker callbacks, and the save step rejects either one when it is empty.
     */
    private String
            birthday,
            graduationTime;

    private AddressPicker cityPicker;
    private AreaRepository areaRepository;
    private ArrayList<Area> provinces;
    private ArrayList<ArrayList<Area>> cities;
    /**
     * province and city are names. provinceIndex and cityIndex are the positions syncCityIndexes
     * finds for those names, used to preselect the address picker.
     */
    private String province, city;
    private int provinceIndex, cityIndex;
    private WKApplication app;
    private LayoutInflater inflater;
    private View rootView, popupView;
    private PopupWindow popupWindow;
    private ScrollRadioGroup radioGroup;
    private String[]
            sexOptions,
            workTimeOptions;

    private Bitmap cropBitmap = null;
    /**
     * cropPath changes only when a cropped image loads successfully. Save attaches a file only
     * when one exists at this path.
     */
    private String cropPath = "";

    /**
     * Maps the image-source list by position: 0 takes a photo with the camera and 1 picks from the
     * gallery. Results come back to onActivityResult under codes 100 and 101.
     */
    class ImageSourceClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    // The camera is told to write the full photo to a fixed file through
                    // EXTRA_OUTPUT. Case 100 of onActivityResult therefore reads that file rather
                    // than the returned intent.
                    if (FileUtils.isSdCardMounted()) {
                        Intent imageCaptureIntent = new Intent(
                                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        imageCaptureIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File("/sdcard/takePhoto.jpg")));
                        startActivityForResult(imageCaptureIntent, 100);
                    } else {
                        ToastUtil.show(ResumePersionMessageActivity.this,
                                getString(R.string.sdcard_unkonw));
                    }
                    break;
                case 1:
                    Intent getImageByalbum = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getImageByalbum, 101);
                    break;
                default:
                    break;
            }
            // Dismissed for every position, including ones that start nothing or only show the
            // SD-card toast.
            imageChooser.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before bindViews, because fillFormFromResume reads resumeInfo and the
        // option arrays that initData loads.
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_resumepersionmessage, null);
        setContentView(rootView);
        initData();
        bindViews();
        initPopup();
    }

    /**
     * Loads the option arrays and the passed resume, then starts loadThread. A Thread can be
     * started only once, so this must run once per activity instance.
     */
    private void initData() {
        userManager = UserPrefs.getInstance(this);
        imageTypes = getResources().getStringArray(R.array.img_type_array);
        sexOptions = getResources().getStringArray(R.array.job_sex_two);
        workTimeOptions = getResources().getStringArray(R.array.work_time_arr);
        resumeInfo = this.getIntent().getParcelableExtra("data");
        cityPicker = new AddressPicker(this);
        app = WKApplication.getInstance();
        areaRepository = app.getRegionDb();
        loadThread.start();
    }

    private void bindViews() {
        setNavTitle(getString(R.string.resumeManagement));
        findViewById(R.id.btn_birthday).setOnClickListener(this);
        findViewById(R.id.btn_personal_img).setOnClickListener(this);
        findViewById(R.id.btn_graduation_time).setOnClickListener(this);
        findViewById(R.id.btn_account_address).setOnClickListener(this);
        // Sex and work time go to popupClickListener, which opens the shared radio list. The other
        // buttons go to this activity's onClick.
        findViewById(R.id.btn_sex).setOnClickListener(popupClickListener);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_work_time).setOnClickListener(popupClickListener);

        avatarImage = (CircularImage) findViewById(R.id.personal_img);
        sexView = (TextView) findViewById(R.id.sex);
        workTimeView = (TextView) findViewById(R.id.tv_work_time);
        birthdayView = (TextView) findViewById(R.id.birthday);
        graduationView = (TextView) findViewById(R.id.graduation_time);
        addressView = (TextView) findViewById(R.id.account_address);
        nameEdit = (EditText) findViewById(R.id.personal_name);
        cardIdEdit = (EditText) findViewById(R.id.card_id);
        phoneEdit = (EditText) findViewById(R.id.phone);
        emailEdit = (EditText) findViewById(R.id.email);
        qqEdit = (EditText) findViewById(R.id.qq);
        detailAddressEdit = (EditText) findViewById(R.id.tx_address);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only Chinese characters are accepted; any other last character is removed
                try {
                    // On an empty field, substring(-1, 0) throws and the catch ignores it, so
                    // clearing the name is allowed. Calling s.delete fires this watcher again, so
                    // pasting "张ab" removes b, then re-checks and removes a, stopping at 张.
                    String editable = s.toString();
                    String str = editable.substring(editable.length() - 1,
                            editable.length());
                    Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
                    Matcher matcher = pattern.matcher(str);
                    if (!(matcher.matches())) {
                        s.delete(editable.length() - 1, editable.length());
                        return;
                    }
                } catch (Exception e) {

                }
            }
        });
        fillFormFromResume();
    }

    private void fillFormFromResume() {
        // Server sex is 1-based: getSex() 1 gives sexIndex 0 and sexOptions[0]. A value that maps
        // outside the array, such as 0 giving -1, leaves the sex text blank.
        WKApplication.cacheManager.displayImage(resumeInfo.getPic(), avatarImage,
                R.drawable.bg_load);
        nameEdit.setText(resumeInfo.getRealName());
        sexIndex = resumeInfo.getSex() - 1;
        if ((sexIndex >= 0) && (sexIndex < sexOptions.length)) {
            sexView.setText(sexOptions[sexIndex]);
        }

        // The work-experience string is used directly as an index: "2" selects workTimeOptions[2].
        // An empty string gives -1, and the label is then left unset.
        workTimeIndex = TextUtils.isEmpty(resumeInfo.getWorkExperience()) ? -1 : Integer.valueOf(resumeInfo.getWorkExperience());
        if (workTimeIndex >= 0 && workTimeIndex < workTimeOptions.length) {
            workTimeView.setText(workTimeOptions[workTimeIndex]);
        }

        birthday = resumeInfo.getBirthday();
        graduationTime = resumeInfo.getGraduation();
        birthdayView.setText(birthday);
        graduationView.setText(graduationTime);
        province = resumeInfo.getAccountProvince();
        city = resumeInfo.getAccountCity();
        // The address label is shown as "province-city" only when both names are non-null and
        // non-empty.
        if ((province != null) && (!province.equals("")) && (city != null)
                && (!city.equals(""))) {
            addressView.setText(province + "-" + city);
        }
        cardIdEdit.setText(resumeInfo.getCardId());
        phoneEdit.setText(resumeInfo.getPhone());
        emailEdit.setText(resumeInfo.getEmail());
        qqEdit.setText(resumeInfo.getQq());
        detailAddressEdit.setText(resumeInfo.getAddress());
    }

    private void initPopup() {
        // One popup serves both the sex and work-time lists. popupClickListener refills its items
        // and title before each show.
        popupView = inflater.inflate(R.layout.layout_popup_radiolist, null);
        radioGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.createPopup(this, popupView);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
        // Tapping the popup's outer root view closes it without changing any selection.
        popupView.findViewById(R.id.root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the area tree off the main thread and stores the province list and the per-province
     * city lists. The UI reads these fields only after the what=1 message reaches uiHandler.
     */
    Thread loadThread = new Thread(new Runnable() {
        @Override
        public void run() {
            areaRepository.buildTree(1);
            provinces = areaRepository.getProvinces();
            cities = areaRepository.getCities();
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    });

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs there. Until message 1 arrives, cityPicker has no lists set.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cityPicker.setPicker(provinces, cities, true);
                    // Preselects the picker at the province and city loaded from the resume, if
                    // those names are found.
                    syncCityIndexes();
                    cityPicker
                            .setOnAddressSelectedListener(new AddressPicker.OnAddressSelectedListener() {

                                @Override
                                public void onAddressSelected(int province, int city,
                                                         int area) {
                                    // The picker gives indexes, which are turned into names
                                    // through the same lists. The province index chooses both the
                                    // province and its city sub-list: province 3, city 1 reads
                                    // provinces.get(3) and cities.get(3).get(1).
                                    ResumePersionMessageActivity.this.province = provinces
                                            .get(province).getName();
                                    ResumePersionMessageActivity.this.city = cities
                                            .get(province).get(city).getName();
                                    addressView.setText(ResumePersionMessageActivity.this.province
                                            + "-"
                                            + ResumePersionMessageActivity.this.city);
                                    // Recomputes the stored indexes so the picker opens on the
                                    // pair just chosen the next time it is shown.
                                    syncCityIndexes();
                                }
                            });
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 同步省市选择器
     */
    private void syncCityIndexes() {
        // Finds the province position by name. With no match, provinceIndex keeps its previous
        // value (0 at first), and the city is then searched in that province's list. For example,
        // a province at position 5 with its city at position 2 gives setSelectOptions(5, 2). Any
        // exception from setSelectOptions is ignored.
        if (province != null) {
            for (int i = 0, s = provinces.size(); i < s; i++) {
                if (province.equals(provinces.get(i).getName())) {
                    provinceIndex = i;
                    break;
                }
            }
        }
        if (city != null) {
            for (int i = 0, s = cities.get(provinceIndex).size(); i < s; i++) {
                if (city.equals(cities.get(provinceIndex).get(i).getName())) {
                    cityIndex = i;
                    break;
                }
            }
        }
        try {
            cityPicker.setSelectOptions(provinceIndex, cityIndex);
        } catch (Exception e) {

        }
    }

    /**
     * Sets pickerType and loads the matching list with the current index preselected, then shows
     * the popup centred over the root view.
     */
    private OnClickListener popupClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sex:
                    pickerType = 1;
                    radioGroup.setTitleText(getString(R.string.sex));
                    radioGroup.setItems(sexOptions, sexIndex);
                    break;
                case R.id.btn_work_time:
                    pickerType = 2;
                    radioGroup.setTitleText("工作年限");
                    radioGroup.setItems(workTimeOptions, workTimeIndex);
                    break;
                default:
                    break;
            }
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    };

    @Override
    public void onItemChecked(RadioButton radioButton, String text, int index,
                              String data) {
        // index is a position in the list loaded by popupClickListener. pickerType decides whether
        // it updates the sex or the work-time field.
        popupWindow.dismiss();
        switch (pickerType) {
            case 1:
                sexIndex = index;
                sexView.setText(sexOptions[sexIndex]);
                break;
            case 2:
                workTimeIndex = index;
                workTimeView.setText(workTimeOptions[workTimeIndex]);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSameItemClick() {
        // Tapping the item that is already checked only closes the popup and leaves the stored
        // index as it is.
        popupWindow.dismiss();
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        // There are two levels of success: the task status 1 means the request completed, and the
        // JSON "status" 1 means the server accepted it. Otherwise the server's message or a
        // connection-error text is shown.
        int status = task.getStatus();
        String decodedData = task.getDecodedData();
        if (status == 1) {
            try {
                JSONObject jobj = new JSONObject(decodedData);
                String message = JsonWrapper.getMessage(jobj);
                if (jobj.getInt("status") != 1) {
                    ToastUtil.show(ResumePersionMessageActivity.this, message);
                } else {
                    int requestCode = task.getRequestCode();
                    switch (requestCode) {
                        // Request code 1 is the save request sent from onClick.
                        case 1:
                            ToastUtil.show(ResumePersionMessageActivity.this, message);
                            Intent intent = new Intent();
                            intent.putExtra("name", nameEdit.getText().toString());
                            intent.putExtra("phone", phoneEdit.getText().toString());
                            intent.putExtra("email", emailEdit.getText().toString());
                            intent.putExtra("cropPath", cropPath);
                            // Returns result code 100 with the saved name, phone, email and
                            // cropPath, so the caller can refresh its summary and avatar.
                            setResult(100, intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(ResumePersionMessageActivity.this,
                    getString(R.string.conection_unavailable));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        switch (requestCode) {
            // Codes 100 and 101 start a crop that returns with 102. Code 102 loads the cropped
            // image.
            case 100:
                // The crop starts only if the camera returned RESULT_OK and its file exists.
                try {
                    File file = new File("/sdcard/takePhoto.jpg");
                    if (resultCode == RESULT_OK && file.exists()) {
                        uri = Uri.fromFile(file);
                        // Asks for a 1:1 crop scaled to 400x400. The JPEG goes to
                        // tempCropPhotoPersonal.jpg in the image folder instead of being returned
                        // inline, because return-data is false. The result code is 102.
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 400);
                        intent.putExtra("outputY", 400);
                        intent.putExtra("scale", true);
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(FileUtils.getDir(this,
                                        PathConfig.imagePath, true), "tempCropPhotoPersonal.jpg")));
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true);
                        startActivityForResult(intent, 102);
                    }
                } catch (Exception e) {
                    ToastUtil.show(ResumePersionMessageActivity.this,
                            getString(R.string.unknow_error));
                    e.printStackTrace();
                }
                break;
            case 101:
                // The picked item is turned into a file path. A crop starts only when that path is
                // non-empty and the file exists; otherwise nothing happens and any error is only
                // logged.
                if (data != null) {
                    try {
                        String realPathFromURI = PhotoUtils.getPathFromPick(this, data);
                        if (!TextUtils.isEmpty(realPathFromURI)) {
                            File file = new File(realPathFromURI);
                            if (file.exists()) {
                                uri = Uri.fromFile(file);
                                startCrop(uri);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 102:
                // Reads the image from the file the crop wrote, not from the intent's extras. On
                // success it shows the avatar, deletes the camera's photo file and records
                // cropPath for the save upload. If the bitmap fails to load, cropPath keeps its
                // previous value.
                if (data != null) {
                    File file = new File(FileUtils.getDir(this,
                            PathConfig.imagePath, true),
                            "tempCropPhotoPersonal.jpg");
                    cropBitmap = BitmapUtils.loadBitmap(file.getPath());
                    if (cropBitmap != null) {
                        avatarImage.setImageBitmap(cropBitmap);
                        File photoFile = new File("/sdcard/takePhoto.jpg");
                        photoFile.delete();
                        cropPath = file.getPath();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same crop settings as the camera case, with scaleUpIfNeeded added. The result also returns
     * as 102 to the same output file.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(FileUtils.getDir(this,
                        PathConfig.imagePath, true), "tempCropPhotoPersonal.jpg")));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onBackPressed() {
        new ConfirmDialog(this, 1, getString(R.string.job_fail_edit),
                getString(R.string.job_fail),
                getString(R.string.job_fail_edit_con),
                new ConfirmDialog.ConfirmListener() {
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
        switch (v.getId()) {
            case R.id.btn_personal_img:
                imageChooser = new PickerPopup();
                imageChooser.show(v, this, imageTypes, new ImageSourceClickListener());
                break;
            case R.id.btn_birthday:
                // The callback builds the date as year-month-day from the strings the helper
                // passes. The form stores that text and sends it as it is.
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                            @Override
                            public void onDateSelected(String year, String month, String day) {
                                birthday = year + "-" + month + "-" + day;
                                birthdayView.setText(birthday);
                            }
                        });
                break;
            case R.id.btn_graduation_time:
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                            @Override
                            public void onDateSelected(String year, String month, String day) {
                                graduationTime = year + "-" + month + "-" + day;
                                graduationView.setText(graduationTime);
                            }
                        });
                break;
            case R.id.btn_account_address:
                // The province and city lists appear in this picker only after loadThread's
                // message has been handled.
                cityPicker.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_work_time:
                imageChooser = new PickerPopup();
                imageChooser.show(v, this, imageTypes, new ImageSourceClickListener());
                break;
            case R.id.btn_save: {
                // Checks run in order, and the first failure shows its toast and leaves the switch
                // without sending. Email may be left empty but must be valid if given, and the QQ
                // field is not checked. Sex is checked through the label shown, not through
                // sexIndex.
                String name = nameEdit.getText().toString();
                String cardId = cardIdEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String qq = qqEdit.getText().toString();
                String address = detailAddressEdit.getText().toString();
                if (name.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.user_name_err));
                    break;
                }
                if (sexView.getText().toString().isEmpty()) {
                    ToastUtil.show(this, getString(R.string.sex_name_err));
                    break;
                }
                if (birthday.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.birthday_err));
                    break;
                }
                if (graduationTime.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.graduationtime_err));
                    break;
                }
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                    ToastUtil.show(this, getString(R.string.city_err));
                    break;
                }
                // The card id must be 8 to 18 characters inclusive: lengths 7 and 19 are rejected,
                // and 8 and 18 pass.
                if (cardId.length() < 8 || cardId.length() > 18) {
                    ToastUtil.show(this, getString(R.string.card_id_name_err));
                    break;
                }
                if (!(StringUtils.isValidMobile(phone))) {
                    ToastUtil.show(this, getString(R.string.phone_name_err));
                    break;
                }
                if (!email.isEmpty() && !(StringUtils.isValidEmail(email))) {
                    ToastUtil.show(this, getString(R.string.email_name_err));
                    break;
                }
                if(address.isEmpty()){
                    ToastUtil.show(this, getString(R.string.address_name_err));
                    break;
                }
                showLoading();
                HashMap<String, String> argsMap = new HashMap<String, String>();
                argsMap.put("view", "set_my_info");
                argsMap.put("access_token", userManager.getAccessToken());
                argsMap.put("mod_type", "1");
                argsMap.put("r_name", name);
                // Sex goes back to the server's 1-based form (index 0 sends "1"). Work experience
                // is sent as the zero-based index, which fillFormFromResume reads straight back,
                // and is -1 when none was chosen.
                argsMap.put("r_sex", String.valueOf(sexIndex + 1));
                argsMap.put("birthday", birthday);
                argsMap.put("graduation", graduationTime);
                argsMap.put("account_province", province);
                argsMap.put("account_city", city);
                argsMap.put("card_id", cardId);
                argsMap.put("work_experience", String.valueOf(workTimeIndex));
                argsMap.put("phone", phone);
                argsMap.put("email", email);
                argsMap.put("qq", qq);
                argsMap.put("address", address);
                // When a cropped file exists it is sent under the field "pic" with the form;
                // otherwise only the form is sent. Both use request code 1, which onResponse
                // handles.
                File file = new File(cropPath);
                if (file.exists()) {
                    HashMap<String, String> mPostFile = new HashMap<String, String>();
                    mPostFile.put("pic", cropPath);
                    sendRequestWithExtras("m.php?do=resume", argsMap, mPostFile, 1);
                } else {
                    sendRequestWithMode("m.php?do=resume", argsMap, 1, null, "");
                }
                break;
            }
            default:
                break;
        }
    }
}
