/*
 * Collects a personal shop registration, namely shop name, description, real name, ID number, zone
 * and front and back ID photos, and posts it to the shopspace endpoint. On creation it fills the
 * zone spinner and requests real-name auth info under request code 1. parseAuthInfo takes such an
 * auth info object and, when auth_status is 1, masks and locks the identity fields and shows fixed
 * images in place of the ID photos. Tapping a photo view records pickTarget and opens a source
 * popup whose listener starts the camera (code 100) or the gallery (code 101); onActivityResult
 * saves the image and showIdPhoto files it under the current target. The register button validates
 * the form and calls submitShop, and onResponse acts only on code 0, storing the shop id and
 * opening the shop page on success.
 */
package com.norreza.kubeijie.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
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

import com.norreza.kubeijie.android.PersonBaseDataAvitvity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.ShopDetailActivity;
import com.norreza.kubeijie.android.constant.PathConfig;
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
 * 个人店铺开通表单
 */
public class ShopRegisterFragment extends BaseRequestFragment implements
		View.OnClickListener {

	private static String TAG = "PersonalFragment";

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The popup being shown; PhotoSourceListener dismisses it after any item tap, so it must be
	 * assigned before show is called.
	 */
	private PickerPopup photoSourceDialog;
	/**
	 * Popup items; PhotoSourceListener treats position 0 as the camera and position 1 as the
	 * gallery.
	 */
	private String[] imageTypes;

	private View rootView;
	private Button submitButton;
	private EditText nameEdit,idCardEdit,shopNameEdit,shopDescEdit;
	private ImageView frontCardView, backCardView;
	/**
	 * Path from the latest saveBitmap call; an empty string means the save failed.
	 */
	private String photoPath = "";
	/**
	 * One-based zone index as a string, equal to the spinner position plus one, so the first entry
	 * is "1"; parseAuthInfo can overwrite it.
	 */
	private String zone = "1";
	private String shopName,shopDesc,realName,idCard;
	private UserPrefs userManager;
	/**
	 * 1 means the identity is verified: the fields show masked text and are not read again on
	 * submit.
	 */
	private int authStatus;
	/**
	 * Saved ID photo paths; empty until showIdPhoto stores one, and onClick requires both unless
	 * auth info is present.
	 */
	private String idFrontPath = "";
	private String idBackPath = "";
	/**
	 * 1 for the front photo and 2 for the back; set before the popup opens and read by showIdPhoto
	 * and in the saved file names.
	 */
	private int pickTarget;
	private Spinner zoneSpinner;
	/**
	 * Set to 1 when parseAuthInfo runs, which lets the register button skip the ID photo checks.
	 */
	private int hasAuthInfo;

	private void initViews() {
		frontCardView = (ImageView) rootView.findViewById(R.id.card_zhengmian);
		backCardView = (ImageView) rootView.findViewById(R.id.card_fanmian);
		zoneSpinner = (Spinner) rootView.findViewById(R.id.sexspinner);
		rootView.findViewById(R.id.now_register).setOnClickListener(this);
		nameEdit=(EditText) rootView.findViewById(R.id.isusername_editText);
		shopDescEdit=(EditText) rootView.findViewById(R.id.shop_detail);
		shopNameEdit=(EditText) rootView.findViewById(R.id.shop_name);
		idCardEdit=(EditText) rootView.findViewById(R.id.certificate);
		submitButton = (Button) rootView.findViewById(R.id.now_register);
	}

	/**
	 * Must run after initViews because it attaches the adapter to the spinner. The adapter colors
	 * the text view with id text in each drop-down row, then auth info is requested under code 1.
	 */
	private void loadAuthInfo() {
		imageTypes = getResources().getStringArray(R.array.img_type_array);
		userManager = UserPrefs.getInstance(getActivity());
		areaNames = getResources().getStringArray(R.array.areaarray);
		zoneAdapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner_item, areaNames) {

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view.findViewById(R.id.text);
                        tv.setTextColor(getResources().getColor(R.color.base_black));
                        return view;
                    }
                };
        zoneSpinner.setAdapter(zoneAdapter);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", userManager.getUserAccessToken());
        params.put("view", "authinfo");
        requestWithType("m.php?do=realauth", params, 1, null, null);
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		frontCardView.setOnClickListener(this);
		backCardView.setOnClickListener(this);
		zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the zero-based position to the one-based zone, so position 2 gives "3".
				zone = "" + (position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}
	
	/**
	 * Sends every form field with shop_type 1 and identity personal, attaching each ID photo only
	 * if its file exists. With no photo, for instance when auth info let the user skip them, it
	 * falls back to a plain request; both paths use code 0 so onResponse handles either.
	 */
	private void submitShop() {
		showLoadingWithMessage(getString(R.string.loading_value));
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();
		params.put("access_token", userManager.getUserAccessToken());
		params.put("view", "open");
		params.put("shop_name", shopName);
		params.put("shop_desc", shopDesc);
		params.put("shop_type", "1");
		params.put("zone", zone);
		params.put("id_card", idCard);
		params.put("realname", realName);
		params.put("identity", "personal");
		File frontIdPhoto = new File(idFrontPath);
		File backIdPhoto = new File(idBackPath);
		if (frontIdPhoto.exists()) {
			files.put("id_pic", idFrontPath);
		}
		if (backIdPhoto.exists()) {
			files.put("id_pic_back", idBackPath);
		}
		if (files.size() > 0) {
			requestWithExtra("m.php?do=shopspace", params, files, 0);
		} else {
			requestWithType("m.php?do=shopspace", params, 0, null, null);
		}
	}

	/**
	 * Any pickTarget other than 1 or 2, such as 0 before any photo view is tapped, drops the
	 * photo.
	 */
	private void showIdPhoto(Bitmap bitmap, String path) {
		if(pickTarget == 1){
			idFrontPath = path;
			frontCardView.setImageBitmap(bitmap);
		}else if(pickTarget == 2){
			idBackPath = path;
			backCardView.setImageBitmap(bitmap);
		}
	}

	/**
	 * initViews must come first, since loadAuthInfo and bindListeners use the views it finds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = getActivity();
		rootView = inflater.inflate(R.layout.personalfragment, container,false);
		initViews();
		loadAuthInfo();
		bindListeners();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "requestCode" + requestCode);
		// 100: camera shot, 101: gallery pick, 102: cropped photo
		switch (requestCode) {
        // The camera writes to the file passed as EXTRA_OUTPUT in PhotoSourceListener, so the
        // image is read from that path rather than from data, and the file is deleted once it is
        // copied. Nothing happens if the file is missing.
        case 100:
        	
            try {
				File f = new File("/sdcard/takePhoto.jpg");
				if(resultCode == android.app.Activity.RESULT_OK && f.exists()){
					Bitmap bitmap = BitmapUtils.loadBitmap(f.getPath());
					// The name includes pickTarget, so the front is saved as tempCropPhoto1.jpg
					// and the back as tempCropPhoto2.jpg and each side keeps its own file name.
					photoPath = BitmapUtils.saveBitmap(getActivity(),bitmap, "tempCropPhoto" + pickTarget + ".jpg");
					f.delete();
					if (photoPath.equals("")) {
						ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
						break;
					}
					showIdPhoto(bitmap,photoPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
        // If decoding throws, the bitmap is taken from the data extra instead; a null result from
        // the decoder shows an error and then fails the null check below, so nothing is saved.
        case 101:
        	if (data != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = PhotoUtils.getBitmapFromUri(getActivity(), data);
                    if (null == bitmap) {
                        ToastUtil.show(getActivity(), getString(R.string.select_pic_error));
                    }

                } catch (Exception e) {
                    bitmap = (Bitmap) data.getParcelableExtra("data");
                }
                if (null != bitmap) {
                    photoPath = BitmapUtils.saveBitmap(getActivity(),bitmap, "tempCropPhoto" + pickTarget + ".jpg");
                    if (photoPath.equals("")) {
                        ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
                        break;
                    }
                    showIdPhoto(bitmap,photoPath);
                }
            }

            break;
        // Reads tempCropPhoto.jpg from the image directory given by FileUtils.getDir and uses that
        // path as it is, without saving a copy; the camera file is deleted first.
        case 102:
        	File path = FileUtils.getDir(getActivity(),PathConfig.imagePath, true);
        	 File f = new File(path, "tempCropPhoto.jpg");
    		Bitmap bitmap = BitmapUtils.loadBitmap(f.getPath());
    		File f2 = new File("/sdcard/takePhoto.jpg");
			f2.delete();
    		photoPath = f.getPath();
    		showIdPhoto(bitmap,photoPath);
    		 break;
     	}
	};

	/**
	 * The transport status must be 1; then a JSON status of 1 saves shop_id, refreshes the left
	 * menu and replaces this screen with ShopDetailActivity. Otherwise a msg equal to the wanshan
	 * string opens PersonBaseDataAvitvity and shows the message, and any other msg is only shown.
	 * msg is read before the status check, so a reply without msg ends in the JSONException
	 * handler with no message.
	 */
	@Override
	public void onResponse(RequestTask result) {
		hideLoading();
		int status = result.getStatus();

		switch (result.getRequestCode()) {
		case 0:
			if (status == 1) {
				String data = result.getDecodedData();
                try {
					JSONObject object = new JSONObject(data);
                    String shopInfo = object.getString("msg");
					if (object.getInt("status") == 1) {
						JSONObject dataObject = object.getJSONObject("data");
						String shopId = dataObject.getString("shop_id");
                        userManager.setShopId(shopId);
                        LeftMenuFragment.getInstance().refreshShopMenuData();
                        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
						startActivity(intent);
						getActivity().finish();
					}else if (shopInfo.equals(getString(R.string.wanshan))) {
                        Intent intent = new Intent(getActivity(), PersonBaseDataAvitvity.class);
                        startActivity(intent);
                        ToastUtil.show(getActivity(), object.getString("msg"));
                    }else{
                        ToastUtil.show(getActivity(), object.getString("msg"));
                    }
				}catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else{
                ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
            }
			break;

		default:
			break;
		}
	}

	/**
	 * Sets hasAuthInfo before parsing, so it stays 1 even if a later key is missing or the zone is
	 * not a number. Only when auth_status is 1 are the views changed: a zone of "3" selects
	 * position 2, and the name and ID are shown masked and locked. The adapter is replaced with
	 * the my_spinner2 layout and the selection is set again because a new adapter resets it.
	 */
	public void parseAuthInfo(JSONObject originJSON) {
		try {
			hasAuthInfo = 1;
			authStatus = originJSON.getInt("auth_status");
			zone = originJSON.getString("zone");
			realName = originJSON.getString("realname");
			idCard = originJSON.getString("id_card");
			if(authStatus == 1){
				zoneSpinner.setSelection(Integer.parseInt(zone)-1);
				idCardEdit.setText(StringUtils.maskMiddleDigits(idCard));
				nameEdit.setText(StringUtils.maskName(realName));
				nameEdit.setEnabled(false);
	            idCardEdit.setEnabled(false);
	            zoneSpinner.setEnabled(false);
	            idCardEdit.setTextColor(getResources().getColor(R.color.ab));
	            nameEdit.setTextColor(getResources().getColor(R.color.ab));
				Bitmap frontCardBitmap = AppUtils.decodeRawBitmap(getActivity(), R.drawable.shenfenzheng_hide);
				Bitmap backCardBitmap = AppUtils.decodeRawBitmap(getActivity(), R.drawable.shenfenzheng_fanmian_hide);
				frontCardView.setImageBitmap(frontCardBitmap);
				backCardView.setImageBitmap(backCardBitmap);
				frontCardView.setEnabled(false);
				backCardView.setEnabled(false);
				zoneAdapter = new ArrayAdapter<String>(getActivity(), R.layout.my_spinner2, areaNames);
		        zoneSpinner.setAdapter(zoneAdapter);
		        zoneSpinner.setSelection(Integer.parseInt(zone)-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Set in loadAuthInfo; parseAuthInfo reuses areaNames when it swaps the adapter.
     */
    ArrayAdapter<String> zoneAdapter;
    String[] areaNames;

	/**
	 * For register, name and ID are read from the fields only when the identity is not verified.
	 * Checks run in order shop name, real name, ID number, and the first empty one shows its
	 * message. With auth info present the photos are not required; otherwise both sides must be
	 * picked. Example: a verified user who fills only the shop name submits with the stored name
	 * and ID and no photos.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.card_zhengmian:
			pickTarget = 1;
			KeyboardUtils.hideKeyboard(getActivity());
			photoSourceDialog = new PickerPopup();
			photoSourceDialog.show(v, getActivity(), imageTypes, new PhotoSourceListener());
			break;
		case R.id.card_fanmian:
			pickTarget = 2;
			KeyboardUtils.hideKeyboard(getActivity());
			photoSourceDialog = new PickerPopup();
			photoSourceDialog.show(v, getActivity(), imageTypes, new PhotoSourceListener());
			break;
		case R.id.now_register:
			if(authStatus != 1){
				realName=nameEdit.getText().toString().trim();
				idCard=idCardEdit.getText().toString().trim();
			}
			shopName=shopNameEdit.getText().toString().trim();
			shopDesc=shopDescEdit.getText().toString().trim();
			if(shopName.isEmpty()){
				ToastUtil.show(getActivity(), getString(R.string.shop_name_is_null));
			}else if(realName.isEmpty()){
				ToastUtil.show(getActivity(), getString(R.string.name_is_null));
			}else if(idCard.isEmpty()){
				ToastUtil.show(getActivity(), getString(R.string.id_card_is_null));
			}else {
					if(hasAuthInfo == 1){
						submitShop();
						break;
					}
				if(idFrontPath.isEmpty()){
					ToastUtil.show(getActivity(), getString(R.string.id_pic_is_null));
				}else if(idBackPath.isEmpty()){
					ToastUtil.show(getActivity(), getString(R.string.id_pic_back_is_null));
				}else {
					submitShop();
				}
			}
			break;
		}
	}

	/**
	 * Position 0 starts the camera with code 100, writing to the file that case 100 reads, but
	 * only when the SD card is mounted; otherwise it shows a message. Position 1 opens the gallery
	 * with code 101. The popup is dismissed after every tap.
	 */
	class PhotoSourceListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			switch(position){
			case 0:
				@SuppressWarnings("static-access")
				boolean flag = FileUtils.isSdCardMounted();
				if (flag) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/takePhoto.jpg")));
					ShopRegisterFragment.this.startActivityForResult(intent, 100);
				}else {
					ToastUtil.show(getActivity(), getString(R.string.sdcard_unkonw));
				}
				break;
			case 1:
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				ShopRegisterFragment.this.startActivityForResult(intent, 101);
				break;
			}
			photoSourceDialog.dismiss();
		}
	}
}
