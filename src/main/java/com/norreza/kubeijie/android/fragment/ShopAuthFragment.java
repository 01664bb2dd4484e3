/*
 * Collects a shop name and description, the owner's name, ID card number and area, and photos of
 * both card sides, then submits them to "m.php?do=shopspace" with view "open" and identity
 * "personal". Photos come through a PickerPopup: photoTarget records which side (1 front, 2 back)
 * the next result belongs to, and the handlers for results 100, 101 and 102 pass a bitmap and file
 * path to setPhoto. fillAuthInfo marks existing auth info; with auth_status 1 it also locks the
 * name, card, area and photo views, showing masked values. onClick then keeps the stored name and
 * card and no longer requires photos. On a successful reply the shop id is stored and the shop
 * detail screen opens.
 */
package com.norreza.kubeijie.android.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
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
 * 功能：认证店铺
 */

public class ShopAuthFragment extends BaseRequestFragment implements View.OnClickListener {

	private View rootView;

	private final static String LOG_TAG = "StudioFragment";

	private Context context;
	private LayoutInflater layoutInflater;

	// views
	private Spinner areaSpinner;

	private EditText shopNameEdit;
	private EditText shopDescEdit;

	private EditText nameEdit;

	private EditText idCardEdit;

	private ImageView frontImageView;

	private ImageView backImageView;

	private Button submitButton;

	private PickerPopup photoSourceDialog;

	private LinearLayout areaButton;

	private UserPrefs userSession;

	private String[] photoSourceNames;

	String[] areaNames;

	/**
	 * Set before the picker opens; it also goes into the temp file names, so front and back never
	 * share a file.
	 */
	private int photoTarget;

	private String lastPhotoPath = "";

	/**
	 * One-based area index kept as a string; the spinner listener writes position+1 and
	 * fillAuthInfo maps it back with -1.
	 */
	private String zone = "1";

	private String realName;
	private String shopName;
	private String shopDesc;
	private String idCard;

	/**
	 * Empty until a photo is set; onClick requires both to be non-empty only when hasAuthInfo is
	 * not 1.
	 */
	private String frontPhotoPath = "";
	private String backPhotoPath = "";
	/**
	 * Set to 1 by fillAuthInfo before any field is parsed, so even a partly failed fill lifts the
	 * photo requirement.
	 */
	private int hasAuthInfo;

	ArrayAdapter<String> zoneAdapter;

	private int authStatus;

	public void fillAuthInfo(JSONObject data) {
		try {
			// The views must already be bound; otherwise the calls below throw into the catch and
			// the fields stay unlocked.
			hasAuthInfo = 1;

			authStatus = data.getInt("auth_status");
			zone = data.getString("zone");
			realName = data.getString("realname");
			idCard = data.getString("id_card");

			if (authStatus == 1) {
				idCardEdit.setText(StringUtils.maskMiddleDigits(idCard));
				nameEdit.setText(StringUtils.maskName(realName));

				nameEdit.setEnabled(false);
				idCardEdit.setEnabled(false);

				idCardEdit.setTextColor(c().getColor(R.color.ab));
				nameEdit.setTextColor(c().getColor(R.color.ab));

				areaSpinner.setEnabled(false);

				frontImageView.setImageBitmap(AppUtils.decodeRawBitmap(b(), R.drawable.shenfenzheng_hide));
				backImageView.setImageBitmap(AppUtils.decodeRawBitmap(b(), R.drawable.shenfenzheng_fanmian_hide));

				frontImageView.setEnabled(false);
				backImageView.setEnabled(false);

				zoneAdapter = new ArrayAdapter<>(b(), R.layout.my_spinner2, areaNames);
				areaSpinner.setAdapter(zoneAdapter);
				// Stored zone "3" selects position 2, matching the listener's position+1 mapping.
				areaSpinner.setSelection(Integer.parseInt(zone) - 1);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		areaButton = (LinearLayout) rootView.findViewById(R.id.selctarea_btn);
		frontImageView = (ImageView) rootView.findViewById(R.id.card_zhengmian);
		backImageView = (ImageView) rootView.findViewById(R.id.card_fanmian);
		areaSpinner = (Spinner) rootView.findViewById(R.id.sexspinner);
		rootView.findViewById(R.id.now_register).setOnClickListener(this);
		nameEdit = (EditText) rootView.findViewById(R.id.isusername_editText);
		shopDescEdit = (EditText) rootView.findViewById(R.id.shop_detail);
		shopNameEdit = (EditText) rootView.findViewById(R.id.shop_name);
		idCardEdit = (EditText) rootView.findViewById(R.id.certificate);
		submitButton = (Button) rootView.findViewById(R.id.now_register);
	}

	private void initAdapters() {
		photoSourceNames = c().getStringArray(
			R.array.img_type_array);

		userSession = UserPrefs.getInstance(b());

		areaNames = c().getStringArray(
			R.array.areaarray);


		// The dropdown rows get a fixed text color; the row layout must contain a TextView with id
		// text.
		zoneAdapter = new ArrayAdapter<String>(b(),
			R.layout.my_spinner_item, areaNames) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				View view = super.getDropDownView(position, convertView, parent);

				TextView textview = (TextView) view.findViewById(R.id.text);
				textview.setTextColor(c().getColor(R.color.base_black));

				return view;
			}
		};

		areaSpinner.setAdapter(zoneAdapter);
	}

	private void bindListeners() {
		submitButton.setOnClickListener(this);
		frontImageView.setOnClickListener(this);
		backImageView.setOnClickListener(this);

		areaSpinner
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
					// Third entry (position 2) gives zone "3".
					zone = (position + 1) + "";
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	}

	private void submitShop() {
		showLoadingWithMessage(a(
			R.string.loading_value));

		HashMap<String, String> data = new HashMap<String, String>();
		HashMap<String, String> extra = new HashMap<String, String>();

		data.put("access_token", userSession.getUserAccessToken());
		data.put("view", "open");
		data.put("shop_name", shopName);
		data.put("shop_desc", shopDesc);
		data.put("shop_type", "2");

		data.put("zone", zone);
		data.put("id_card", idCard);
		data.put("realname", realName);

		data.put("identity", "personal");// 认证类型：个人认证

		// Only photo files that exist are attached, under id_pic and id_pic_back; with neither
		// present the plain request without extras is used.
		if (new File(frontPhotoPath).exists()) {
			extra.put("id_pic", frontPhotoPath);
		}

		if (new File(backPhotoPath).exists()) {
			extra.put("id_pic_back", backPhotoPath);
		}

		if (extra.size() > 0) {
			requestWithExtra("m.php?do=shopspace", data, extra, 0);
		}
		else {
			request("m.php?do=shopspace", data);
		}

	}

	private void setPhoto(Bitmap bitmap, String path) {
		// Any other photoTarget value leaves both photos unchanged.
		if (photoTarget == 1) {// 身份证正面
			frontPhotoPath = path;
			frontImageView.setImageBitmap(bitmap);
		}
		else if (photoTarget == 2) {// 身份证反面
			backPhotoPath = path;
			backImageView.setImageBitmap(bitmap);
		}

	}

	@Override
	public View a(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;

		context = b();

		// Unlike a kept root view, the layout is inflated and rebound on every call.
		rootView = inflater.inflate(R.layout.personalfragment,
			container, false);

		findViews();
		initAdapters();
		bindListeners();

		return rootView;
	}

	@Override
	public void a(int requestCode, int resultCode,
		Intent data) {
		super.a(requestCode, resultCode, data);

		Log.e(LOG_TAG, "requestCode" + requestCode);
		switch (requestCode) {
			case 100:
				try {
					// The camera wrote to the file named after photoTarget, so the target must not
					// change between launching the camera and getting this result.
					File temp = cameraFile();
					if (resultCode == Activity.RESULT_OK && temp.exists()) {
						Bitmap bitmap = BitmapUtils
							.loadBitmap(temp.getPath());
						lastPhotoPath = temp.getPath();

						setPhoto(bitmap, lastPhotoPath);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 101:
				if (data != null) {
					Bitmap bitmap = null;
					try {
						bitmap = PhotoUtils.getBitmapFromUri(b(),
							data);

						if (bitmap == null) {
							ToastUtil.show(b(),
								a(R.string.select_pic_error));
						}
					}
					catch (Exception e) {
						// If reading through the URI throws, the bitmap is taken from the intent's
						// "data" extra instead.
						bitmap = (Bitmap) data
							.getParcelableExtra("data");
					}

					if (bitmap != null) {
						// The picked image is copied to tempCropPhoto<target>.jpg; an empty path
						// means the save failed, so the photo is not set.
						lastPhotoPath = BitmapUtils.saveBitmap(b(),
							bitmap, "tempCropPhoto" + photoTarget + ".jpg");
						if (lastPhotoPath.equals("")) {
							ToastUtil.show(b(), a(R.string.sdcard_unkonw));
							break;
						}
						setPhoto(bitmap, lastPhotoPath);
					}

				}
				break;
			case 102:
				// This result reads a shared tempCropPhoto.jpg without the target suffix and then
				// deletes the camera file.
				File tempFile = new File(FileUtils.getDir(b(),
					PathConfig.imagePath, true),
					"tempCropPhoto.jpg");
				Bitmap bitmap = BitmapUtils.loadBitmap(tempFile
					.getPath());

				cameraFile().delete();

				lastPhotoPath = tempFile.getPath();

				setPhoto(bitmap, lastPhotoPath);

				break;
		}
	}

	/**
	 * The camera's file for the current card, in the app's own image folder.
	 */
	private File cameraFile() {
		// Example: while photoTarget is 2 this is takePhoto2.jpg.
		return new File(FileUtils.getDir(b(), PathConfig.imagePath, true), "takePhoto" + photoTarget + ".jpg");
	}

	@Override
	public void onResponse(RequestTask task) {
		hideLoading();
		int status = task.getStatus();
		if (status == 1) {
			String result = task.getDecodedData();
			try {
				JSONObject jsonResult = new JSONObject(result);
				// msg is read before status, so a reply without msg, or a success without
				// data.shop_id, lands in the catch, which also calls finish().
				String msg = jsonResult.getString("msg");
				// On success the identity photos are deleted, the shop id is stored and the left
				// menu refreshed, then the shop detail opens and this activity finishes.
				if (jsonResult.getInt("status") == 1){
					new File(frontPhotoPath).delete();
					new File(backPhotoPath).delete();
					JSONObject data = jsonResult.getJSONObject("data");
					String shopId = data.getString("shop_id");
					userSession.setShopId(shopId);

					LeftMenuFragment.getInstance().refreshShopMenuData();
					a(new Intent(b(), ShopDetailActivity.class));

					b().finish();
				}else {
					// A failure whose message equals the R.string.wanshan text also opens
					// PersonBaseDataAvitvity; the message is toasted either way.
					if (msg.equals(a(R.string.wanshan))) {
						a(new Intent(b(), PersonBaseDataAvitvity.class));
					}
					ToastUtil.show(b(), msg);
				}
			}
			catch (JSONException e) {
				b().finish();
				e.printStackTrace();
			}

		}
		else {
			ToastUtil
				.show(b(), a(R.string.net_ungelivable));
		}
	}

	/**
	 * Position 0 starts the camera with result 100, position 1 the gallery with 101; the popup is
	 * dismissed after any position.
	 */
	class PhotoSourceListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
			Intent intent;
			switch (position) {
				case 0:
					// The camera writes to the file in the app's own image folder that the result for
					// code 100 reads back, so a mounted SD card is required.
					if (FileUtils.isSdCardMounted()) {
						intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(cameraFile()));
						a(intent, 100);
					}
					else {
						ToastUtil.show(b(),
							a(R.string.sdcard_unkonw));
					}
					break;
				case 1:
					intent = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					a(intent, 101);
					break;
			}

			photoSourceDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.now_register:// 注册 按钮
				// With auth_status 1 the name and card keep the values from fillAuthInfo, since
				// the inputs show only masked text.
				if (authStatus != 1) {
					realName = nameEdit.getText().toString().trim();

					idCard = idCardEdit.getText().toString().trim();
				}
				shopName = shopNameEdit.getText().toString().trim();
				shopDesc = shopDescEdit.getText().toString().trim();

				if (shopName.isEmpty()) {
					ToastUtil.show(b(),
						a(R.string.shop_name_is_null));
				}
				else if (realName.isEmpty()) {
					ToastUtil.show(b(),
						a(R.string.name_is_null));
				}
				else if (idCard.isEmpty()) {
					ToastUtil.show(b(),
						a(R.string.id_card_is_null));
				}
				else if (hasAuthInfo != 1) {
					if (frontPhotoPath.isEmpty()) {
						ToastUtil.show(
							b(),
							a(R.string.id_pic_is_null));
					}
					else if (backPhotoPath.isEmpty()) {
						ToastUtil.show(
							b(),
							a(R.string.id_pic_back_is_null));
					}
					else {
						submitShop();
					}
				}
				else {
					submitShop();
				}
				break;
			case R.id.card_zhengmian:// 身份证正面
				// The target is set before the popup opens so the later result updates this card
				// side.
				photoTarget = 1;
				KeyboardUtils.hideKeyboard(b());
				photoSourceDialog = new PickerPopup();
				photoSourceDialog.show(v, b(),
					photoSourceNames, new PhotoSourceListener());
				break;
			case R.id.card_fanmian:// 身份证反面
				photoTarget = 2;
				KeyboardUtils.hideKeyboard(b());
				photoSourceDialog = new PickerPopup();
				photoSourceDialog.show(v, b(),
					photoSourceNames, new PhotoSourceListener());
				break;
		}
	}

}
