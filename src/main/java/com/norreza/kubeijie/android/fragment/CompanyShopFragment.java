/*
 * Collects a company shop application and posts it to the shopspace endpoint. The user picks a
 * zone from the spinner and types the shop name, description, company name, leader and number. The
 * user also chooses a picture by camera or gallery, which is cropped to a square file whose path
 * ends up in cardPicPath. fillCompanyInfo can preload stored zone, leader, realname and id_card,
 * masking and locking those fields when auth_status is 1; if it runs before the views exist, the
 * JSON is parked and replayed in onCreateView. onResponse handles the reply: on success it stores
 * the shop id, refreshes the menu and opens a success screen.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norreza.kubeijie.android.MyShopSubmittedSuccessActivity;
import com.norreza.kubeijie.android.PersonBaseDataAvitvity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.PickerPopup;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业商铺
 */
public class CompanyShopFragment extends BaseRequestFragment implements View.OnClickListener {

    private EditText shopNameEdit, companyNameEdit, leaderEdit, shopDetailEdit, companyNumEdit;
    private ImageView companyImage;
    private Spinner zoneSpinner;
    private Button registerButton;
    private View contentView;
    private UserPrefs userManager;
    /**
     * zone "1" matches the first spinner entry. leader, idCard and realName stay empty until
     * fillCompanyInfo or the submit handler fills them. cardPicPath is set only after a crop
     * result decodes into a bitmap.
     */
    private String zone = "1", leader = "", idCard = "", realName = "", cardPicPath = "";
    private String shopName, shopDesc;
    private String[] imgTypeArray;
    private LayoutInflater inflater;
    private PickerPopup imageSourceDialog;

    /**
     * Set to 1 at the start of fillCompanyInfo, even if parsing then fails. While it is 1, onClick
     * keeps non-empty preloaded values instead of reading the text fields, and it skips the
     * picture check.
     */
    private int infoLoaded = 0;

    /**
     * hasPendingInfo and pendingInfo are set only when fillCompanyInfo throws, so that
     * onCreateView can retry with the same JSON.
     */
    private int authStatus, hasPendingInfo;
    private JSONObject pendingInfo;

    /**
     * Needs contentView to be inflated first, since every lookup goes through it.
     */
    private void initViews() {
        companyImage = (ImageView) contentView.findViewById(R.id.company_img);
        zoneSpinner = (Spinner) contentView.findViewById(R.id.sexspinner);
        companyNameEdit = (EditText) contentView.findViewById(R.id.company_name);
        leaderEdit = (EditText) contentView.findViewById(R.id.business_entity);
        shopDetailEdit = (EditText) contentView.findViewById(R.id.shop_detail);
        shopNameEdit = (EditText) contentView.findViewById(R.id.shop_name);
        companyNumEdit = (EditText) contentView.findViewById(R.id.company_num);
        registerButton = (Button) contentView.findViewById(R.id.now_register);
    }

    /**
     * Also loads userManager and the picker labels, so it must run before submitShop or the image
     * popup is used.
     */
    private void initialSpinner() {
        userManager = UserPrefs.getInstance(getActivity());
        imgTypeArray = getResources().getStringArray(R.array.img_type_array);

        String[] areaArray = getResources().getStringArray(R.array.areaarray);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.my_spinner_item, areaArray) {
            // Each dropdown row is recolored, which relies on the row layout holding a TextView
            // with id text.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setTextColor(getResources().getColor(R.color.base_black));

                return view;
            }
        };
        zoneSpinner.setAdapter(spinnerArrayAdapter);
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored 1-based as text: position 0 gives "1" and position 2 gives "3".
                // fillCompanyInfo reverses this by subtracting 1.
                zone = position + 1 + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindListeners() {
        companyImage.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * shop_type "3" and identity "company" are fixed for this form, and every other value comes
     * from the fields filled by onClick or fillCompanyInfo. The reply arrives later in onResponse.
     */
    private void submitShop() {
        showLoadingWithMessage(getString(R.string.loading_value));

        HashMap<String, String> nValuePairs = new HashMap<>();
        HashMap<String, String> fileValuePairs = new HashMap<>();

        nValuePairs.put("access_token", userManager.getUserAccessToken());
        nValuePairs.put("view", "open");
        nValuePairs.put("shop_name", shopName);
        nValuePairs.put("shop_desc", shopDesc);
        nValuePairs.put("shop_type", "3");
        nValuePairs.put("zone", zone);
        nValuePairs.put("id_card", idCard);
        nValuePairs.put("leader", leader);
        nValuePairs.put("realname", realName);
        nValuePairs.put("identity", "company");

        // An empty cardPicPath names a file that does not exist, so no file part is added and the
        // plain request without an upload is sent.
        if (new File(cardPicPath).exists()) {
            fileValuePairs.put("company_card_pic", cardPicPath);
        }
        if (fileValuePairs.size() > 0) {
            requestWithExtra("m.php?do=shopspace", nValuePairs, fileValuePairs, 0);
        } else {
            request("m.php?do=shopspace", nValuePairs);
        }
    }

    /**
     * Removes the crop output; m() calls this before delegating to the base class.
     */
    private void deleteTempPhoto() {
        File tempPhoto = new File(FileUtils.getDir(getActivity(), PathConfig.imagePath, true),
                "tempCropPhoto.jpg");
        tempPhoto.delete();
    }

    private void showCompanyImage(Bitmap bm) {
        companyImage.setImageBitmap(bm);
    }

    /**
     * Order matters here: views must be found before the spinner and listeners are set up. Pending
     * info is applied last because fillCompanyInfo touches the spinner and edit texts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        contentView = inflater.inflate(R.layout.companyfragment, container, false);

        initViews();
        initialSpinner();
        bindListeners();

        if (hasPendingInfo == 1) {
            fillCompanyInfo(pendingInfo);
        }

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File tempFile;

        // Flow: 100 is the camera capture and 101 the gallery pick, which feed the cropper; the
        // cropper returns as 102.
        switch (requestCode) {
            case 101:
            case 100:
                try {
                    // The camera writes to this fixed path rather than returning data. So for 100
                    // the result must be OK and the file must exist, while for 101 a non-null data
                    // intent carrying the picked URI is enough.
                    tempFile = new File("/sdcard/takePhoto.jpg");
                    if (requestCode == 101 ? data != null : (resultCode == android.app.Activity.RESULT_OK && tempFile.exists())) {
                        Uri uri = requestCode == 101 ? data.getData() : Uri.fromFile(tempFile);
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("crop", "true");

                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        // The crop is square, 600 by 600, and is written to tempCropPhoto.jpg in
                        // the image directory instead of being returned in the intent.
                        intent.putExtra("outputX", 600);
                        intent.putExtra("outputY", 600);
                        intent.putExtra("scale", true);
                        intent.putExtra("output",
                                Uri.fromFile(new File(FileUtils.getDir(getActivity(), PathConfig.imagePath, true),
                                "tempCropPhoto.jpg")));
                        intent.putExtra("return-data", false);
                        intent.putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("noFaceDetection", true); // no face detection
                        startActivityForResult(intent, 102);
                    }
                } catch (Exception e) {
                    // Any exception, such as no app handling the crop action, ends in a generic
                    // error toast and leaves the current picture unchanged.
                    ToastUtil.show(getActivity(), getString(R.string.unknow_error));
                    e.printStackTrace();
                }

                break;
            // The crop is accepted only when the output file decodes to a bitmap. On success the
            // camera file is deleted and the path is kept for submitShop; otherwise the previous
            // picture and path stay.
            case 102:
                tempFile = new File(FileUtils.getDir(getActivity(), PathConfig.imagePath, true),
                        "tempCropPhoto.jpg");
                Bitmap bm = BitmapUtils.loadBitmap(tempFile.getPath());
                if (bm != null) {
                    new File("/sdcard/takePhoto.jpg").delete();
                    cardPicPath = tempFile.getPath();
                    showCompanyImage(bm);
                }

                break;
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        if (task.getStatus() == 1) {
            String result = task.getResult();
            try {
                JSONObject resultObject = new JSONObject(result);
                String msg = resultObject.getString("msg");
                if (resultObject.getInt("status") == 1) {
                    JSONObject dataObject = resultObject.getJSONObject("data");
                    String shopId = dataObject.getString("shop_id");

                    // The returned shop_id is saved and the menu refreshed before the success
                    // screen opens. That screen receives the submitted values, and then the host
                    // activity finishes.
                    userManager.setShopId(shopId);
                    LeftMenuFragment.getInstance().refreshShopMenuData();
                    Intent intent = new Intent(getActivity(), MyShopSubmittedSuccessActivity.class);
                    intent.putExtra("shop_type", 3);
                    intent.putExtra("leader", leader);
                    intent.putExtra("shop_name", shopName);
                    intent.putExtra("realname", realName);
                    intent.putExtra("id_card", idCard);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    // A rejection whose message equals the wanshan string also opens the personal
                    // data screen; the message is toasted in every rejection.
                    if (msg.equals(getString(R.string.wanshan))) {
                        startActivity(new Intent(getActivity(), PersonBaseDataAvitvity.class));
                    }
                    ToastUtil.show(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
        }
    }

    /**
     * zone must be a numeric string from 1 up to the spinner's size; for example, "2" selects
     * index 1. Any exception, including views that are not yet created, is caught below.
     */
    public void fillCompanyInfo(JSONObject info) {
        try {
            infoLoaded = 1;

            authStatus = info.getInt("auth_status");
            zone = info.getString("zone");
            leader = info.getString("leader");
            realName = info.getString("realname");
            idCard = info.getString("id_card");

            zoneSpinner.setSelection(Integer.parseInt(zone) - 1);

            // Verified info replaces the picture with a bundled drawable and shows the fields
            // masked and disabled. The raw strings stay in leader, realName and idCard, and
            // onClick submits those because infoLoaded is 1 and they are non-empty.
            if (authStatus == 1) {
                companyImage.setImageBitmap(AppUtils.decodeRawBitmap(getActivity(), R.drawable.yingyezhizhao));

                String framedLeader = leader;
                String framedRealname = realName;
                String framedIdCard = idCard;

                leaderEdit.setText(StringUtils.maskName(framedLeader));
                companyNameEdit.setText(StringUtils.maskName(framedRealname));
                companyNumEdit.setText(StringUtils.maskMiddleDigits(framedIdCard));

                zoneSpinner.setEnabled(false);
                leaderEdit.setEnabled(false);
                companyNameEdit.setEnabled(false);

                int color = getResources().getColor(R.color.ab);
                leaderEdit.setTextColor(color);
                companyNumEdit.setTextColor(color);
                companyNameEdit.setTextColor(color);
                companyNumEdit.setEnabled(false);
                companyImage.setEnabled(false);
            }
        } catch (Exception e) {
            // views are not ready yet: keep the info and apply it in onCreateView
            hasPendingInfo = 1;
            pendingInfo = info;

            e.printStackTrace();
        }
    }

    @Override
    public void m() {
        deleteTempPhoto();
        super.m();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_img:
                KeyboardUtils.hideKeyboard(getActivity());
                // A new popup is created on each tap and kept in a field so that
                // ImageSourceListener can dismiss it.
                imageSourceDialog = new PickerPopup();
                imageSourceDialog.show(v, getActivity(), imgTypeArray, new ImageSourceListener());
                break;
            case R.id.now_register:
                shopName = shopNameEdit.getText().toString().trim();
                shopDesc = shopDetailEdit.getText().toString().trim();
                if (shopName.isEmpty()) {
                    ToastUtil.show(getActivity(), getString(R.string.shop_name_is_null));
                    return;
                }
                if (shopDesc.isEmpty()) {
                    ToastUtil.show(getActivity(), getString(R.string.shop_desc_is_null));
                    return;
                }

                // With loaded info, a non-empty stored value wins over the field, which may show
                // only a masked copy. Otherwise the field text is used and must be non-empty.
                if (infoLoaded != 1 || realName.isEmpty()) {
                    realName = companyNameEdit.getText().toString().trim();
                    if (realName.isEmpty()) {
                        ToastUtil.show(getActivity(), getString(R.string.name_company_is_null));
                        return;
                    }
                }
                if (infoLoaded != 1 || leader.isEmpty()) {
                    leader = leaderEdit.getText().toString().trim();
                    if (leader.isEmpty()) {
                        ToastUtil.show(getActivity(), getString(R.string.leader_is_null));
                        return;
                    }
                }

                if (shopDesc.isEmpty()) {
                    ToastUtil.show(getActivity(), getString(R.string.shop_desc_is_null));
                    return;
                }
                if (infoLoaded != 1 || idCard.isEmpty()) {
                    idCard = companyNumEdit.getText().toString().trim();
                    if (idCard.isEmpty()) {
                        ToastUtil.show(getActivity(), getString(R.string.id_card_company_is_null));
                        return;
                    }
                }
                // A picture is required only when no info was loaded. For example, with infoLoaded
                // 1 and an empty cardPicPath, submitShop sends no file part.
                if (infoLoaded != 1) {
                    if (cardPicPath.isEmpty()) {
                        ToastUtil.show(getActivity(), getString(R.string.id_pic_company_is_null));
                        return;
                    }
                }

                submitShop();

                break;
            default:
                break;
        }
    }

    /**
     * Position 0 opens the camera under request 100, writing to the fixed capture path, and only
     * when the card is mounted. Position 1 opens the gallery under request 101. The popup is
     * dismissed for any position.
     */
    class ImageSourceListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File tempFile;
            switch (position) {
                case 0:
                    if (FileUtils.isSdCardMounted()) {
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        tempFile = new File("/sdcard/takePhoto.jpg");
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                        startActivityForResult(openCameraIntent, 100);
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
                    }
                    break;
                case 1:
                    Intent intent;
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 101);
                    break;
                default:
                    break;
            }
            imageSourceDialog.dismiss();
        }

    }
}
