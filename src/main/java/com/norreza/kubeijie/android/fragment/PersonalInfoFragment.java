/*
 * Edits the user's profile (avatar, phone, QQ, email, area and address), kept in UserPrefs and
 * sent to the server. Creating the view finds the widgets, fills them from UserPrefs and requests
 * user info with code 2, then binds clicks. The reply is saved into UserPrefs before the fields
 * are refilled. A new avatar comes from the camera (code 100) or the gallery (code 101) and passes
 * through a crop (code 102), whose temp file becomes avatarPath. Submitting compares input with
 * the saved* values, then either posts the changes or just finishes. Location updates fill the
 * area view and picker.
 */
package com.norreza.kubeijie.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.location.LocationManager;
import com.norreza.kubeijie.android.location.OnLocationListener;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.PickerPopup;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.CircularImage;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.wheel.widget.AreaPicker;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class PersonalInfoFragment extends BaseRequestFragment implements
	OnClickListener, OnLocationListener {
    private UserPrefs userInfo;
    private TextView nameView;
    /** 头像 **/
    private CircularImage avatarView;
    private EditText qqEdit, phoneEdit, addressEdit, emailEdit;
    private TextView areaView;
    private View areaButton;
    private Button submitButton;
    AreaPicker areaPicker;
    private View rootView;
    private PickerPopup avatarPicker;
    private LayoutInflater inflater;
    private String[] imageTypes;
    /**
     * avatarPath starts equal to avatarUrl and changes only after a successful crop, which is how
     * isDataChanged detects a new avatar.
     */
    private String avatarPath = "";
    private String avatarUrl = "";
    /**
     * The saved* fields hold what fillFields last showed, with bound phone and email in masked
     * form. isDataChanged compares input against them.
     */
    private String savedPhone = "";
    private String savedQq = "";
    private String savedEmail = "";
    private String savedAddress = "";
    private String savedArea = "";
    private String accessToken = "";
    /**
     * newPhone and newQq are read from the edits only in onSubmit. When fillFields runs again, a
     * non-empty newPhone keeps the typed phone text in the edit.
     */
    private String newPhone = "";
    private String newQq = "";
    private Bitmap avatarBitmap = null;

    private void bindClickListeners() {
	avatarView.setOnClickListener(this);
	areaButton.setOnClickListener(this);
	submitButton.setOnClickListener(this);
    }

    /**
     * Must run after findViews, because fillFields writes into the widgets. The location listener
     * added here is removed in l().
     */
    private void initData() {
	userInfo = UserPrefs.getInstance(b());
	LocationManager.getInstance(b()).addListener(this);
	areaPicker = new AreaPicker();
	imageTypes = c().getStringArray(
		R.array.img_type_array);
	fillFields();
	requestUserInfo();
    }

    private void fillFields() {
	/*** 头像 ***/
	avatarUrl = userInfo.getUserIcon();
	avatarPath = avatarUrl;

	// A bound phone is shown masked, and its edit is disabled further down.
	if (userInfo.getPhoneBindStatus() > 0) {
	    savedPhone = StringUtils.maskPhoneNumber(userInfo.getUserPhone());
	} else {
	    savedPhone = userInfo.getUserPhone();
	}
	savedQq = userInfo.getQq();
	if (userInfo.getEmailBindStatus() > 0) {
	    savedEmail = userInfo.getUserEmail();
	    savedEmail = StringUtils.maskEmailAddress(userInfo.getUserEmail());
	} else {
	    savedEmail = userInfo.getUserEmail();
	}
	accessToken = userInfo.getAccessToken();
	qqEdit.setText(savedQq);
	if (!newPhone.isEmpty()) {
	    phoneEdit.setText(newPhone);
	} else {
	    phoneEdit.setText(savedPhone);
	}
	// The area part is left out when the stored area is the text "null", which parseUserInfo
	// stores unchanged. For example, province "A", city "B" and area "C" give "A-B-C", and area
	// "null" gives "A-B".
	if (userInfo.getUserArea().equals("null")) {
	    savedArea = userInfo.getUserProvince() + "-" + userInfo.getUserCity();
	} else {
	    savedArea = userInfo.getUserProvince() + "-" + userInfo.getUserCity() + "-"
		    + userInfo.getUserArea();
	}

	// With empty stored values the text is only "-" or "--" (length 1 or 2). Length above 3 counts
	// as a real area, and anything shorter restarts location to fill it in.
	if (savedArea.length() > 3) {
	    areaView.setText(savedArea);
	} else {
	    LocationManager.getInstance(b()).restart();
	}
	savedAddress = userInfo.getUserResidency();
	addressEdit.setText(savedAddress);
	nameView.setText(userInfo.getUserName());
	if (userInfo.getEmailBindStatus() > 0) {
	    emailEdit.setEnabled(false);
	    emailEdit.setTextColor(c().getColor(
		    R.color.ab));
	}
	if (userInfo.getPhoneBindStatus() > 0) {
	    phoneEdit.setEnabled(false);
	    phoneEdit.setTextColor(c().getColor(
		    R.color.ab));
	}

	emailEdit.setText(savedEmail);
	WKApplication.cacheManager.loadImage(avatarUrl, avatarView,
		avatarUrl, R.drawable.touxiang, null);
    }

    private void findViews() {
	nameView = (TextView) rootView.findViewById(R.id.user_name);
	avatarView = (CircularImage) rootView
		.findViewById(R.id.user_head_img);
	qqEdit = (EditText) rootView.findViewById(R.id.edit_userQQ);
	phoneEdit = (EditText) rootView.findViewById(R.id.edit_userPhone);
	addressEdit = (EditText) rootView.findViewById(R.id.isuseradd_editText);
	areaView = (TextView) rootView.findViewById(R.id.selectarea);
	areaButton = rootView.findViewById(R.id.selctarea_btn);
	emailEdit = (EditText) rootView.findViewById(R.id.edit_userEmail);
	submitButton = (Button) rootView.findViewById(R.id.tijiao);
    }

    /**
     * Six checks each add 1 when input matches the saved value, and only a total of 6 means
     * nothing changed. The area check counts as unchanged when the picker has no province. A
     * picked area matches only if "province-city-district" equals savedArea exactly, so "A-B-C"
     * against a saved "A-B" counts as a change.
     */
    private boolean isDataChanged() {
	int flag = 0;
	if (savedEmail.equals(emailEdit.getText().toString().trim())) {
	    flag += 1;
	}
	if (avatarUrl.equals(avatarPath)) {
	    flag += 1;
	}
	if (savedPhone.equals(newPhone)) {
	    flag += 1;
	}
	if (savedQq.equals(newQq)) {
	    flag += 1;
	}
	if (!areaPicker.getProvince().equals("")) {
	    if (areaPicker.getProvince().length() > 0) {
		if (savedArea.equals(areaPicker.getProvince() + "-" + areaPicker.getCity()
			+ "-" + areaPicker.getDistrict())) {
		    flag += 1;
		}
	    } else
		flag += 1;
	} else
	    flag += 1;

	if (savedAddress.equals(addressEdit.getText().toString().trim())) {
	    flag += 1;
	}
	if (flag == 6) {
	    return false;
	}
	return true;
    }

    private void deleteTempPhoto() {
	// Same crop output file that cropImage and the code 100 branch write to.
	File tempPhoto = new File(FileUtils.getDir(b(),
		PathConfig.imagePath, true), "tempCropPhoto.jpg");
	tempPhoto.delete();
    }

    private void requestUserInfo() {
	HashMap<String, String> rR = new HashMap<String, String>();
	rR.put("view", "info");
	rR.put("access_token", userInfo.getAccessToken());
	// onResponse routes code 2 to parseUserInfo. No loading view is shown for this request, so its
	// failure does not hide one.
	sendRequest("m.php?do=user", rR,
		2, null, "");
    }

    /**
     * Asks for a square 400x400 JPEG crop written to tempCropPhoto.jpg, with return-data off. Code
     * 102 sends the result to the crop branch of a(int, int, Intent).
     */
    private void cropImage(Uri sourceUri) {
	Intent it = new Intent("com.android.camera.action.CROP");
	it.setDataAndType(sourceUri, "image/*");
	it.putExtra("crop", "true");
	it.putExtra("aspectX", 1);
	it.putExtra("aspectY", 1);
	it.putExtra("outputX", 400);
	it.putExtra("outputY", 400);
	it.putExtra("scale", true);
	it.putExtra("scaleUpIfNeeded", true);
	it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils
		.getDir(b(), PathConfig.imagePath, true),
		"tempCropPhoto.jpg")));
	it.putExtra("return-data", false);
	it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	it.putExtra("noFaceDetection", true);
	a(it, 102);

    }

    private void parseUserInfo(String result) {
	try {
	    JSONObject jsonObject = new JSONObject(result);
	    int status = jsonObject.getInt("status");
	    if (status == 1) {
		JSONObject json = jsonObject.getJSONObject("data");
		// A string field is copied only when it is neither empty nor the text "null". Area skips
		// the "null" check because fillFields handles that text. getString throws on a missing
		// key, and the empty catch then drops the rest of the update and the refill.
		if (!json.getString("mobile").isEmpty()) {
		    if (!json.getString("mobile").equals("null"))
			userInfo.setUserPhone(json.getString("mobile"));
		}
		if (!json.getString("qq").isEmpty()) {
		    if (!json.getString("qq").equals("null")) {
			userInfo.setQq(json.getString("qq"));
		    }
		}

		if (!json.getString("email").isEmpty()) {
		    if (!json.getString("email").equals("null")) {
			userInfo.setUserEmail(json.getString("email"));
		    }
		}
		if (!json.getString("area").isEmpty()) {
		    userInfo.setUserArea(json.getString("area"));
		}
		if (!json.getString("city").isEmpty()) {
		    if (!json.getString("city").equals("null")) {
			userInfo.setUserCity(json.getString("city"));
		    }
		}
		if (!json.getString("province").isEmpty()) {
		    if (!json.getString("province").equals("null")) {
			userInfo.setUserProvince(json.getString("province"));
		    }
		}
		// The three ids are stored without any empty or "null" check.
		String cityId = json.getString("city_id");
		String areaId = json.getString("area_id");
		String provinceId = json.getString("province_id");
		userInfo.setUserAreaId(areaId);
		userInfo.setUserCityId(cityId);
		userInfo.setProvinceId(provinceId);
		if (!json.getString("pic").isEmpty()) {
		    if (!json.getString("pic").equals("null")) {
			userInfo.setUserIcon(json.getString("pic"));
		    }
		}
		if (!json.getString("province").isEmpty()) {
		    if (!json.getString("province").equals("null")) {
			userInfo.setUserProvince(json.getString("province"));
		    }
		}
		userInfo.setUserResidency(json.getString("address"));
		// The fields are refilled only after UserPrefs has been updated, so the saved* values
		// match the server reply.
		fillFields();
	    } else {
		ToastUtil.show(b(), jsonObject.getString("msg"));
	    }
	} catch (Exception e) {

	}
    }

    /**
     * On status 1 the typed phone (when not bound) and QQ are stored, then the activity gets result 10100 and
     * closes. A failure to read the icon or update the image does not stop that.
     */
    private void parseModifyResult(String result) {
	try {
	    JSONObject jsonObject = new JSONObject(result);
	    int status = jsonObject.getInt("status");
	    if (status == 1) {
		// A bound phone keeps its stored value, because the request sent that stored value, not
		// the edit text.
		if (userInfo.getPhoneBindStatus() <= 0) {
		    userInfo.setUserPhone(newPhone);
		}
		userInfo.setQq(newQq);
		try {
		    JSONObject json = jsonObject.getJSONObject("data");
		    if (!json.getString("pic").isEmpty()) {
			if (!json.getString("pic").equals("null"))
			    userInfo.setUserIcon(json.getString("pic"));
		    }
		} catch (Exception e) {
		}

		ToastUtil.show(
			b(),
			a(R.string.base_setting_success_pass));
		try {
		    WKApplication.cacheManager.updateImage(userInfo.getUserIcon(),
			    avatarView, avatarBitmap);
		} catch (Exception e) {

		}
		b().setResult(10100);
		b().finish();
	    } else {
		ToastUtil.show(b(),
			jsonObject.getString("msg"));
	    }
	} catch (Exception e) {
	    ToastUtil
		    .show(b(),
			    a(R.string.main_right_mymsm_soucang_faile));
	    LogUtils.logError(getClass().getName(), e.toString());
	    e.printStackTrace();
	}
    }

    public void onSubmit() {
	// These are read before isDataChanged, which compares them with savedPhone and savedQq.
	newQq = qqEdit.getText().toString().trim();
	newPhone = phoneEdit.getText().toString().trim();
	if (isDataChanged()) {
	    submitModify();
	} else {
	    ToastUtil.show(
		    b(),
		    a(R.string.base_setting_success_pass));
	    // When nothing changed, no request is sent, but the same success toast is shown and the
	    // activity closes.
	    b().finish();
	}
    }

    public void submitModify() {
	try {
	    showLoadingWithMessage(a(R.string.loading_value));
	} catch (Exception e) {
	}
	HashMap<String, String> rR = new HashMap<String, String>();
	rR.put("access_token", accessToken);
	// Bound phone and email are sent from UserPrefs, because their edits are disabled and show
	// masked text.
	if (userInfo.getPhoneBindStatus() > 0) {
	    rR.put("phone", userInfo.getUserPhone());
	} else {
	    rR.put("phone", newPhone);
	}

	if (userInfo.getEmailBindStatus() > 0) {
	    rR.put("email", userInfo.getUserEmail());
	} else {
	    rR.put("email", emailEdit.getText().toString().trim());
	}
	rR.put("qq", newQq);
	rR.put("address", addressEdit.getText().toString().trim());
	// An empty picker falls back to the stored province and city. An empty district is sent as the
	// text "null", matching how fillFields reads area.
	rR.put("province",
		areaPicker.getProvince().isEmpty() ? userInfo.getUserProvince() : areaPicker
			.getProvince());
	rR.put("city",
		areaPicker.getCity().isEmpty() ? userInfo.getUserCity() : areaPicker.getCity());
	rR.put("area", areaPicker.getDistrict().isEmpty() ? "null" : areaPicker.getDistrict());
	// Until a crop succeeds, avatarPath holds the stored icon value, which is sent only if it
	// names an existing file. After a crop it is the temp crop file, uploaded under uploadedfile.
	File file = new File(avatarPath);
	if (file.exists()) {
	    HashMap<String, String> fileParams = new HashMap<String, String>();
	    fileParams.put("uploadedfile", avatarPath);
	    requestWithExtra("m.php?do=modify", rR,
		    fileParams, 0);
	} else {
	    request("m.php?do=modify", rR);
	}
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	this.inflater = inflater;
	rootView = inflater.inflate(R.layout.personalbasedata,
		container, false);
	// findViews must come first, since initData fills the widgets. Clicks are bound last, once
	// areaPicker and imageTypes exist.
	findViews();
	initData();
	bindClickListeners();
	return rootView;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
	super.a(requestCode, resultCode, data);
	switch (requestCode) {
	// Code 100 is the camera reply. The captured photo is sent on to the same square crop as the
	// gallery path, also under code 102.
	case 100:
	    try {
		// The camera writes to this fixed path. The branch runs only when the camera returned
		// RESULT_OK and the file exists.
		File tempFile = new File("/sdcard/takePhoto.jpg");
		if (resultCode == Activity.RESULT_OK && tempFile.exists()) {
		    Uri tempImageUri = Uri.fromFile(tempFile);
		    Intent it = new Intent("com.android.camera.action.CROP");
		    it.setDataAndType(tempImageUri, "image/*");
		    it.putExtra("crop", "true");
		    it.putExtra("aspectX", 1);
		    it.putExtra("aspectY", 1);
		    it.putExtra("outputX", 400);
		    it.putExtra("outputY", 400);
		    it.putExtra("scale", true);
		    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
			    FileUtils.getDir(b(),
				    PathConfig.imagePath, true),
			    "tempCropPhoto.jpg")));
		    it.putExtra("return-data", false);
		    it.putExtra("outputFormat",
			    Bitmap.CompressFormat.JPEG.toString());
		    it.putExtra("noFaceDetection", true);
		    a(it, 102);
		}
	    } catch (Exception e) {

		ToastUtil.show(b(),
			a(R.string.unknow_error));
		e.printStackTrace();
	    }
	    break;
	case 101:
	    try {
		// A null intent, empty path or missing file ends the gallery branch without a crop or a
		// message.
		if (data != null) {
		    String picPath = PhotoUtils.getPathFromPick(b(), data);
		    if (!TextUtils.isEmpty(picPath)) {
			File file = new File(picPath);
			if (file.exists()) {
			    cropImage(Uri.fromFile(file));
			}
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    break;
	case 102:
	    /***** 得到内部存储路径 *****/
	    if (data != null) {

		File cropPhoto = new File(FileUtils.getDir(b(),
			PathConfig.imagePath, true), "tempCropPhoto.jpg");
		avatarBitmap = BitmapUtils.loadBitmap(cropPhoto.getPath());
		/*** 本地路径头像用于显示 ***/
		if (avatarBitmap != null) {
		    avatarView.setImageBitmap(avatarBitmap);
		    // The camera file is removed only once the cropped bitmap has loaded. Setting
		    // avatarPath then makes isDataChanged report a change.
		    new File("/sdcard/takePhoto.jpg").delete();
		    avatarPath = cropPhoto.getPath();
		}
	    }
	    break;
	}
    }

    @Override
    public void l() {
	/**** 关闭定位过程 ****/
	LocationManager.getInstance(b()).removeListener(this);
	super.l();
    }

    @Override
    public void i() {
	super.i();
    }

    @Override
    public void m() {
	// Removes the crop file so a later session does not pick up an old avatar.
	deleteTempPhoto();
	super.m();
    }

    @Override
    public void onLocationReceived(BDLocation location) {
	String province = location.getProvince() + "-" + location.getCity()
		+ "-" + location.getDistrict();
	// A part reported as null makes the joined text contain "null", so a partial fix such as
	// "P-C-null" is ignored.
	if (!province.contains("null")) {
	    areaView.setText(province);
	    areaPicker.setArea(location.getProvince(), location.getCity(),
		    location.getDistrict());
	}
    }

    @Override
    public void onResponse(RequestTask task) {
	// Any code other than 2 is treated as the modify reply. The loading view shown by submitModify
	// is hidden before parsing or on failure.
	int status = task.getStatus();
	int requestCode = task.getRequestCode();
	if (status == 1) {
	    switch (requestCode) {
	    case 2:
		parseUserInfo(task.getDecodedData());
		break;
	    default:
		hideLoading();
		parseModifyResult(task.getDecodedData());
		break;
	    }
	} else {
	    if (requestCode != 2) {
		hideLoading();
	    }
	    ToastUtil.show(b(),
		    a(R.string.net_ungelivable));
	}
    }

    @Override
    public void onClick(final View v) {
	switch (v.getId()) {
	case R.id.selctarea_btn:
	    PopupWindow pw = areaPicker.createPopup(b(), areaView, 0, 1,
		    ScreenUtil.getScreenWidth(b()),
		    ScreenUtil.getScreenHeight(b()));

	    int[] location = new int[2];
	    areaButton.getLocationOnScreen(location);
	    pw.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	    break;
	case R.id.tijiao:
	    // && binds tighter than ||, so this means the picker has province, city and a non-null
	    // district, or the stored province and city are non-empty and the stored area is non-null.
	    if (!areaPicker.getProvince().isEmpty() && !areaPicker.getCity().isEmpty()
		    && areaPicker.getDistrict() != null
		    || !userInfo.getUserProvince().isEmpty()
		    && !userInfo.getUserCity().isEmpty()
		    && userInfo.getUserArea() != null) {
		// Email is required even when the area check passes, and submission stops here with a
		// toast.
		if (emailEdit.getText().toString().trim().isEmpty()) {
		    ToastUtil.show(b(),
			    a(R.string.email_empty_value));
		    return;
		}

		onSubmit();
	    } else {
		ToastUtil.show(b(),
			a(R.string.requirements_add_notnull));
	    }
	    break;
	case R.id.user_head_img:
	    KeyboardUtils.hideKeyboard(b());
	    avatarPicker = new PickerPopup();
	    avatarPicker.show(v, b(), imageTypes,
		    new PhotoSourceListener());
	    break;
	}
    }

    /**
     * Maps the picked position to an image source: 0 opens the camera with code 100 and 1 opens
     * the gallery with code 101. The popup is dismissed for every position.
     */
    class PhotoSourceListener implements OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	    switch (position) {
	    case 0:
		// The camera writes to the fixed path that the code 100 branch reads, so it is opened only
		// when the SD card is mounted.
		if (FileUtils.isSdCardMounted()) {
		    Intent itCamera = new Intent(
			    "android.media.action.IMAGE_CAPTURE");
		    itCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri
			    .fromFile(new File("/sdcard/takePhoto.jpg")));
		    a(itCamera, 100);
		} else {
		    ToastUtil.show(b(),
			    a(R.string.sdcard_unkonw));
		}
		break;
	    case 1:
		Intent picture = new Intent(
			Intent.ACTION_PICK,
			android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		a(picture, 101);
		break;
	    }
	    avatarPicker.dismiss();
	}

    }

}
