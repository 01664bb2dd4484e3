/*
 * Lets the user write or edit a task posting: a title, a description, a three-level category
 * choice, and attachments (gallery or camera photos and audio recordings), capped at five by
 * attachmentLimitReached. loadData builds the category tree from stored JSON or a bundled asset
 * and, for an existing task from the intent, finds the indexes of its stored category ids.
 * initViews and fillFields then show those choices and the task's existing attachments. Picker
 * popups change the three indexes and ids through onItemChecked, filePaths gathers newly added
 * local files, and deletedFiles collects the ids of removed existing attachments. The next button
 * either posts directly through submitTask or hands everything to a follow-up screen, and
 * onActivityResult and onResponse close this screen with a result.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.database.IndustryDao;
import com.norreza.kubeijie.android.model.AddressInfo;
import com.norreza.kubeijie.android.model.Banner;
import com.norreza.kubeijie.android.model.CategoryNode;
import com.norreza.kubeijie.android.model.Publication;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.photoview.PhotoView;
import com.norreza.kubeijie.android.photoview.PhotoViewAttacher;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AssetReader;
import com.norreza.kubeijie.android.util.AudioPlayer;
import com.norreza.kubeijie.android.util.AudioRecorder;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeUtil;
import com.norreza.kubeijie.android.util.WindowFlags;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ImageContainer;
import com.norreza.kubeijie.android.widget.RightImageButton;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own button clicks, audio completion, attachment taps and picker selections through
 * the implemented listener interfaces.
 */
public class RequirementAcitivty extends ApiActivity implements View.OnClickListener, AudioPlayer.PlayCompletionListener,
		ImageContainer.OnImageContainerItemClickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {

	/**
	 * Used for the root layout and for the three popup layouts, so it must be set before the init
	 * methods run.
	 */
	private LayoutInflater inflater;
	private View rootView;

	private EditText titleEdit, contactEdit;

	private RightImageButton channelButton, classificationButton, subcategoriesButton;
	private ScrollRadioGroup pickerGroup;
	/**
	 * pickerPopup is shared by all three category levels, recordPopup stays up while recording,
	 * and showPopup stays up while an audio attachment plays.
	 */
	private PopupWindow pickerPopup, recordPopup, showPopup;
	private View pickerView, recordView, showView;
	/**
	 * 1 = channel, 2 = classification, 3 = subcategory; onClick sets it before showing the picker,
	 * and onItemChecked reads it to learn which level was chosen.
	 */
	private int pickerType = 1;

	/**
	 * channelIndex points into categories, classificationIndex into that channel's children, and
	 * subcategoryIndex into that classification's children, so a lower index is only meaningful
	 * under the current higher ones.
	 */
	private int channelIndex = 0, classificationIndex = 0, subcategoryIndex = 0;
	/**
	 * Tree filled by loadData, where each CategoryNode keeps the id in its title and the display
	 * name in its code.
	 */
	private ArrayList<CategoryNode> categories;

	private ImageContainer imageContainer;
	/**
	 * Set by the onItemClick handlers and read by the delete buttons; currentPhoto is null for
	 * newly added local files.
	 */
	private View selectedImageView;
	private AddressInfo currentPhoto;
	/**
	 * Paths of attachments added in this session, which are passed on to the next screen or
	 * uploaded by submitTask.
	 */
	private ArrayList<String> filePaths;
	/**
	 * Comma-separated zip codes of existing attachments the user removed, for example "12,15"; an
	 * empty string means none.
	 */
	private String deletedFiles = "";

	private View photoPanel;
	private PhotoView photoView;
	/**
	 * Path or URL of the attachment last tapped, used to delete the file and to remove it from
	 * filePaths.
	 */
	private String currentPath;
	/**
	 * The posting being edited, or null when a new one is created.
	 */
	private Publication task;

	private String taskTitle, taskContent, channelId, classificationId, subcategoryId;

	private UserPrefs userPrefs;
	/**
	 * fromPage, titleFlag and buttonFlag come from intent extras and only switch labels and which
	 * path the next button takes.
	 */
	private String fromPage;
	private int titleFlag;
	private int buttonFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.layout_requirement, null);
		setContentView(rootView);

		// Order matters: initViews reads categories at the indexes loadData finds, fillFields
		// needs the imageContainer from initViews, and the popups need the inflater set above.
		loadData();
		initViews();
		fillFields();
		initPickerPopup();
		initRecordPopup();
		initShowPopup();
	}

	@Override
	protected void onDestroy() {
		// Stops playback and clears the listener so the shared player no longer calls onComplete
		// on this finished activity.
		AudioPlayer player = AudioPlayer.getInstance(getApplicationContext());
		player.stop();
		player.setCompletionListener(null);
		super.onDestroy();
	}


	/**
	 * Shows an existing task's title and description and its stored attachments. Each record's
	 * street selects the path field: "flash" uses district but is added only when that is a media
	 * file, "image" uses district, and any other value uses contact.
	 */
	private void fillFields() {
		if (task != null) {
			titleEdit.setText(task.getPublisher());
			contactEdit.setText(task.getUrl());
			if (task.getRecords() != null) {
				for (int i = 0; i < task.getRecords().length; i++) {
					if (task.getRecords()[i].getStreet().equals("flash")) {
						if (StringUtils.isMediaFile(task.getRecords()[i].getDistrict())) {
							imageContainer.addPhoto(task.getRecords()[i].getDistrict(), task.getRecords()[i]);
						}
					} else if (task.getRecords()[i].getStreet().equals("image")) {
						imageContainer.addPhoto(task.getRecords()[i].getDistrict(), task.getRecords()[i]);
					} else {
						imageContainer.addPhoto(task.getRecords()[i].getContact(), task.getRecords()[i]);
					}
				}
			}
		}
	}

	/**
	 * Expects a JSON array of channels with g_id, g_name and a "class" array, whose
	 * classifications carry indus_id, indus_name and a "data" array of subcategories with the same
	 * two keys.
	 */
	private void loadData() {
		userPrefs = UserPrefs.getInstance(this);

		checkLogin();

		task = (Publication) getIntent().getSerializableExtra("task");
		fromPage = getIntent().getStringExtra("page");
		titleFlag = getIntent().getIntExtra("title_flag", 0);
		buttonFlag = getIntent().getIntExtra("button_flag", 0);

		categories = new ArrayList<CategoryNode>();
		filePaths = new ArrayList<String>();

		IndustryDao industryDao = new IndustryDao(this);
		// An empty stored string means no category data has been saved yet.
		String industryString = industryDao.getIndustry();

		// Fall back to the bundled category list when nothing is stored
		if (industryString.equals("")) {
			AssetReader assetReader = AssetReader.getInstance(this);
			industryString = assetReader.readAssetAsString("requirement.txt");
		}

		try {
			JSONArray channelArray = new JSONArray(industryString);

			int size = channelArray.length();
			for (int i = 0; i < size; i++) {
				CategoryNode channel = new CategoryNode();
				JSONObject jsonObject = channelArray.getJSONObject(i);
				// When editing, the index of the entry whose id equals the task's summary
				// (channel), region (classification) or code (subcategory) is kept; with no match
				// the index stays 0.
				if (task != null) {
					if (jsonObject.getString("g_id").equals(task.getSummary())) {
						channelIndex = i;
					}
				}
				channel.setTitle(jsonObject.getString("g_id"));// g_id
				channel.setCode(jsonObject.getString("g_name"));// g_name
				ArrayList<CategoryNode> classifications = new ArrayList<CategoryNode>();
				JSONArray classificationArray = jsonObject.getJSONArray("class");
				int classSize = classificationArray.length();
				for (int j = 0; j < classSize; j++) {
					CategoryNode classification = new CategoryNode();
					// jsonObject is reused for the nested level, so the channel's g_id, g_name and
					// "class" array must be read before this reassignment.
					jsonObject = classificationArray.getJSONObject(j);
					if (task != null) {
						if (jsonObject.getString("indus_id").equals(task.getRegion())) {
							classificationIndex = j;
						}
					}
					classification.setTitle(jsonObject.getString("indus_id"));
					classification.setCode(jsonObject.getString("indus_name"));

					ArrayList<CategoryNode> subItems = new ArrayList<CategoryNode>();
					JSONArray itemArray = jsonObject.getJSONArray("data");
					int itemSize = itemArray.length();
					for (int k = 0; k < itemSize; k++) {
						CategoryNode subItem = new CategoryNode();
						jsonObject = itemArray.getJSONObject(k);
						if (task != null) {
							if (jsonObject.getString("indus_id").equals(task.getCode())) {
								subcategoryIndex = k;
							}
						}
						subItem.setTitle(jsonObject.getString("indus_id"));
						subItem.setCode(jsonObject.getString("indus_name"));
						subItems.add(subItem);
					}
					classification.setChildren(subItems);
					classifications.add(classification);
				}
				channel.setChildren(classifications);
				categories.add(channel);
			}

			// Without a task all three indexes are 0, so a new posting starts on the first
			// channel, its first classification and that classification's first subcategory.
			channelId = categories.get(channelIndex).getTitle();
            classificationId = currentClassificationId();
            subcategoryId = currentSubcategoryId();
		} catch (JSONException e) {
			LogUtils.logError(getClass().getName(), e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * An empty access token counts as logged out: the login screen opens with "shops" set to false
	 * and this screen finishes.
	 */
	private void checkLogin() {
		UserPrefs userPrefs = UserPrefs.getInstance(this);
		if (userPrefs.getUserAccessToken().equals("")) {
			Intent intent = new Intent(RequirementAcitivty.this, LoginActivity.class);
			intent.putExtra("shops", false);
			startActivity(intent);
			finish();
		}
	}

	private void initViews() {
		// titleFlag 1 shows the edit title and buttonFlag 1 relabels the next button, which in
		// onClick also makes it submit directly.
		if (titleFlag == 1) {
			setNavTitle(getString(R.string.view_right_edit));
		} else {
			setNavTitle(getString(R.string.view_right_publishing));
		}
		titleEdit = (EditText) findViewById(R.id.title_Text);
		contactEdit = (EditText) findViewById(R.id.contact_Text);
		channelButton = (RightImageButton) findViewById(R.id.channel_btn);
		classificationButton = (RightImageButton) findViewById(R.id.classification_btn);
		subcategoriesButton = (RightImageButton) findViewById(R.id.subcategories_btn);
		findViewById(R.id.camera_imgbtn).setOnClickListener(this);
		findViewById(R.id.local_imgbtn).setOnClickListener(this);
		findViewById(R.id.record_imgbtn).setOnClickListener(this);
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		if (buttonFlag == 1) {
			btn_next.setText(getString(R.string.tijiao));
		}
		imageContainer = (ImageContainer) findViewById(R.id.photowall);
		// Hidden at first; onContainerShow and onContainerHide switch it on and off as the
		// container reports.
		imageContainer.setVisibility(View.GONE);
		imageContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);

		photoPanel = findViewById(R.id.photoView);
		photoView = (PhotoView) findViewById(R.id.photo_img);
		// Tapping the enlarged photo clears its bitmap and hides the panel, like the quit button.
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				photoView.setImageBitmap(null);
				photoPanel.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.photo_delete).setOnClickListener(this);
		findViewById(R.id.photo_quit).setOnClickListener(this);

		imageContainer.setOnImageContainerItemClickListener(this);

		// The buttons show the display names of the current selection, which is the task's
		// categories when editing.
		channelButton.setText(categories.get(channelIndex).getCode());

		classificationButton.setText(categories.get(channelIndex).getChildren().get(classificationIndex).getCode());

		subcategoriesButton.setText(categories.get(channelIndex).getChildren().get(classificationIndex).getChildren()
                .get(subcategoryIndex).getCode());

		channelButton.setOnClickListener(this);
		classificationButton.setOnClickListener(this);
		subcategoriesButton.setOnClickListener(this);
	}

	/**
	 * The radio list gets its items and title in onClick each time the popup opens.
	 */
	private void initPickerPopup() {
		pickerView = inflater.inflate(R.layout.layout_popup_radiolist, null);
		pickerGroup = (ScrollRadioGroup) pickerView.findViewById(R.id.scrollRadioGroup);
		pickerGroup.setOnScrollRadioGroupItemListener(this);
		pickerPopup = PopupHelper.createPopup(RequirementAcitivty.this, pickerView);
		pickerGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
		pickerGroup.setTitleTextColor(getResources().getColor(R.color.white));
	}

	private void initRecordPopup() {
		recordView = inflater.inflate(R.layout.layout_record, null);
		// The stop button is handled in onClick, which ends the recording and adds the file.
		recordView.findViewById(R.id.stop_recordbtn).setOnClickListener(this);
		recordPopup = PopupHelper.createPopup(this, recordView);
	}

	private void initShowPopup() {
		showView = inflater.inflate(R.layout.layout_showview, null);
		// Delete and quit act on the audio attachment currently playing.
		showView.findViewById(R.id.show_delete).setOnClickListener(this);
		showView.findViewById(R.id.show_quit).setOnClickListener(this);
		showPopup = PopupHelper.createPopup(this, showView);
	}

	// Shows a toast and returns true when no more attachments may be added
	// (at most five, counting the task's existing attachments not marked for deletion)
	private boolean attachmentLimitReached() {
		// Five new files alone reach the limit.
		if (filePaths.size() >= 5) {
			ToastUtil.show(RequirementAcitivty.this, getResources().getString(R.string.add_attachment_error));
			return true;
		} else {
			// When editing, existing attachments count too, minus deleted ones. With 4 records, 1
			// new file and deletedFiles "7": 4 - 1 + 1 = 4, so adding is allowed; with nothing
			// deleted, 4 + 1 = 5 blocks it.
			if (task != null && task.getRecords() != null) {
				if (task.getRecords().length >= 5 && deletedFiles.equals("")) {
					ToastUtil.show(RequirementAcitivty.this, getResources().getString(R.string.add_attachment_error));
					return true;
				} else if (task.getRecords().length + filePaths.size() >= 5) {
					if (!deletedFiles.equals("")) {
						// The number of deleted attachments is the count of comma-separated
						// entries.
						int j = deletedFiles.split(",").length;
						if (task.getRecords().length - j + filePaths.size() >= 5) {
							ToastUtil.show(RequirementAcitivty.this,
									getResources().getString(R.string.add_attachment_error));
							return true;
						} else {
							return false;
						}
					} else {
						ToastUtil.show(RequirementAcitivty.this, getResources().getString(R.string.add_attachment_error));
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Names come from a node's code and ids from its title, all read at the current indexes, which
	 * must be in range.
	 */
	private String currentClassificationName() {
		return categories.get(channelIndex).getChildren().get(classificationIndex).getCode();
	}

	private String currentClassificationId() {
		return categories.get(channelIndex).getChildren().get(classificationIndex).getTitle();
	}

	private String currentSubcategoryName() {
		return categories.get(channelIndex).getChildren().get(classificationIndex).getChildren().get(subcategoryIndex)
				.getCode();
	}

	private String currentSubcategoryId() {
		return categories.get(channelIndex).getChildren().get(classificationIndex).getChildren().get(subcategoryIndex)
				.getTitle();
	}

	/**
	 * Sends the posting directly as request code 0, which onResponse handles; it uses the
	 * taskTitle and taskContent that onClick captured just before.
	 */
	private void submitTask() {

		showLoading();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("access_token", userPrefs.getUserAccessToken());
		paramsMap.put("source", "android");
		paramsMap.put("ac", "pub_task");
		paramsMap.put(".zou", userPrefs.getUserId());
		paramsMap.put("username", userPrefs.getUserAccount());
		paramsMap.put("task_title", taskTitle);
		paramsMap.put("task_desc", taskContent);
		paramsMap.put("g_id", channelId);
		paramsMap.put("indus_pid", classificationId);
		paramsMap.put("indus_id", subcategoryId);


		HashMap<String, String> filesMap = new HashMap<String, String>();
		int size = filePaths.size();
		// Only local files are uploaded
		for (int i = 0; i < size; i++) {
			if (filePaths.get(i).startsWith("http://")) {
				filePaths.remove(i);
			}
		}

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Files are keyed by their position as a string, "0", "1" and so on.
                filesMap.put(i +"", filePaths.get(i));
            }
        }

		if (!deletedFiles.isEmpty()) {
			paramsMap.put("delete_file", deletedFiles);
		}

		// Reads the existing task's id, so this path expects task to be set.
		paramsMap.put("task_id", task.getTitle());

        sendRequestWithExtras("m.php?do=release", paramsMap, filesMap, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 12 is a gallery pick and 13 a camera shot; each decodes a bitmap, saves it as a
		// timestamped JPEG, and adds it to both the container and filePaths.
		switch (requestCode) {
			case 12:
				// A cancelled pick or shot returns before the result checks below, which concern
				// the follow-up screen's request codes.
				if (resultCode == RESULT_CANCELED) {
					return;
				}

				try {
					Bitmap bitmap = PhotoUtils.getBitmapFromUri(this, data);
					if (bitmap != null) {
						String filePath = BitmapUtils.saveBitmap(this, bitmap, TimeUtil.getTimestamp() + ".jpg");
						// An empty path from saveBitmap means the image could not be stored, which
						// is reported as a storage problem.
						if (!filePath.equals("")) {
							imageContainer.addPhoto(bitmap, filePath);
							filePaths.add(filePath);
						} else {
							ToastUtil.show(this, getString(R.string.sdcard_unkonw));
						}
					} else {
						ToastUtil.show(this, getString(R.string.select_pic_error));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(RequirementAcitivty.this, getString(R.string.unknow_error));
				}

				break;

			case 13:
				if (resultCode == RESULT_CANCELED) {
					return;
				}

				try {
					Bitmap bitmap = PhotoUtils.getCameraBitmap(data);
					if (bitmap != null) {
						String filePath = BitmapUtils.saveBitmap(this, bitmap, TimeUtil.getTimestamp() + ".jpg");
						if (!filePath.equals("")) {
							imageContainer.addPhoto(bitmap, filePath);
							filePaths.add(filePath);
						} else {
							ToastUtil.show(this, getString(R.string.sdcard_unkonw));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(RequirementAcitivty.this, getString(R.string.unknow_error));
				}

				break;

			default:
				break;
		}

		// Result 100 is checked whatever the request code; the screen finishes, reporting 1 to the
		// caller only when opened from "MyTaskActvity".
		if (resultCode == 100) {
			if (fromPage != null && fromPage.equals("MyTaskActvity")) {
				setResult(1);
			}
			finish();
		}

        // Request 101 is the edit flow, whose result data is forwarded to this screen's caller
        // with code 501.
        if (requestCode == 101 && data != null) {
            setResult(501, data);
            finish();
        }
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo panel, then behaves normally.
		if (photoPanel.getVisibility() == View.VISIBLE) {
			photoPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.channel_btn:
				// pickerType is set before the list is filled, and the current index is passed so
				// the selected item shows as checked.
				pickerType = 1;
				pickerPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				pickerGroup.setTitleText(getString(R.string.degrees_prompt));
				pickerGroup.setItems(categories, channelIndex);
				break;

			case R.id.classification_btn:
				pickerType = 2;
				pickerPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				pickerGroup.setTitleText(getString(R.string.contact_classification));
				pickerGroup.setItems(categories.get(channelIndex).getChildren(), classificationIndex);
				break;

			case R.id.subcategories_btn:
				pickerType = 3;
				pickerPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
				pickerGroup.setTitleText(getString(R.string.contact_classification_items));
				pickerGroup.setItems(categories.get(channelIndex).getChildren().get(classificationIndex).getChildren(),
						subcategoryIndex);
				break;

			case R.id.camera_imgbtn:
				// The limit is checked before the camera opens; request code 13 matches
				// onActivityResult.
				if (attachmentLimitReached())
					return;
				PhotoUtils.takePhoto(this, 13);
				break;

			case R.id.local_imgbtn:
				if (attachmentLimitReached())
					return;
				PhotoUtils.pickImage(this, 12);
				break;

			case R.id.record_imgbtn:
				if (attachmentLimitReached()) {
					return;
				}

				// Recording needs mounted external storage, and the popup and screen-on flag apply
				// only when startRecording reports success.
				if (!FileUtils.isSdCardMounted()) {
					ToastUtil.show(RequirementAcitivty.this, getString(R.string.sdcard_unkonw));
					return;
				}

				if (AudioRecorder.getInstance(this).startRecording()) {
					recordPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
					WindowFlags.keepScreenOn(this);
				}

				break;

			case R.id.stop_recordbtn:
				WindowFlags.allowScreenOff(this);
				recordPopup.dismiss();

				// stopRecording returns the saved file's path, shown with a microphone icon as its
				// thumbnail.
				String filePath = AudioRecorder.getInstance(this).stopRecording();
				imageContainer.addPhoto(getResources().getDrawable(R.drawable.microphone_press), filePath);
				filePaths.add(filePath);
				break;

			case R.id.btn_next:
				taskTitle = titleEdit.getText().toString().trim();
				taskContent = contactEdit.getText().toString().trim();

				// buttonFlag 1 submits at once without the length checks; otherwise the trimmed
				// title must be 2 to 50 characters and the description at least 5, so "ab" passes
				// as a title and "a" does not.
				if (buttonFlag == 1) {
					submitTask();
				} else {
					if (taskTitle.length() >= 2 && taskTitle.length() <= 50) {
						if (taskContent.length() >= 5) {
							Intent intent = new Intent(this, RequirementNextAcitivty.class);
							intent.putExtra("content_title", taskTitle);
							intent.putExtra("content", taskContent);
							intent.putExtra("channelID", channelId);
							intent.putExtra("classificationID", classificationId);
							intent.putExtra("subcategoriesID", subcategoryId);
							intent.putStringArrayListExtra("filepath", filePaths);
							intent.putExtra("delete_file", deletedFiles);
							intent.putExtra("task", task);
							Banner banner = (Banner) getIntent().getSerializableExtra("con");
							if (banner != null) {
								intent.putExtra("con", banner);
							}
							// Request code 101 marks an edit and 100 a new posting;
							// onActivityResult tells the two apart by these values.
							if (task != null) {
								startActivityForResult(intent, 101);
							} else {
								startActivityForResult(intent, 100);
							}
						} else {
							ToastUtil.show(RequirementAcitivty.this, getString(R.string.requirements_title_contant));
						}
					} else {
						ToastUtil.show(RequirementAcitivty.this, getString(R.string.requirements_title_null));
					}

				}
				break;

			case R.id.show_delete:
				// For an existing attachment, removal waits for confirmation and its zip code is
				// added to deletedFiles; a newly added file is removed at once. Both paths drop
				// the thumbnail, stop audio, delete the file at currentPath and remove it from
				// filePaths.
				try {
					if (task != null && currentPhoto != null) {
						new ConfirmDialog(this, getString(R.string.delete_fj), new ConfirmDialog.ConfirmListener() {
							@Override
							public void onOk() {
								if (deletedFiles.isEmpty()) {
									deletedFiles = currentPhoto.getZipCode();
								} else {
									deletedFiles = deletedFiles + "," + currentPhoto.getZipCode();
								}
								showPopup.dismiss();
								imageContainer.removePhoto(selectedImageView);
								AudioPlayer.getInstance(RequirementAcitivty.this).stop();

								File file = new File(currentPath);
								file.delete();

                                filePaths.remove(currentPath);
							}

							@Override
							public void onCancel() {

							}
						}).show();
					} else {
						showPopup.dismiss();
						imageContainer.removePhoto(selectedImageView);
						AudioPlayer.getInstance(this).stop();

						File file = new File(currentPath);
						file.delete();
                        filePaths.remove(currentPath);
					}
				} catch (Exception e) {
					ToastUtil.show(RequirementAcitivty.this, getString(R.string.unknow_error));
					LogUtils.logError(RequirementAcitivty.this.getClass().getName(), e.toString());
					e.printStackTrace();
				}
				break;

			case R.id.show_quit:
				showPopup.dismiss();
				AudioPlayer.getInstance(this).stop();
				break;

			case R.id.photo_delete:
				// Same as the audio popup's delete, except the local file stays on disk and a zip
				// code already in deletedFiles is not added twice.
				try {
					if (task != null && currentPhoto != null) {
						new ConfirmDialog(this, getString(R.string.delete_fj), new ConfirmDialog.ConfirmListener() {
							@Override
							public void onOk() {
								if (deletedFiles.isEmpty()) {
									deletedFiles = currentPhoto.getZipCode();
								} else if (!("," + deletedFiles + ",").contains("," + currentPhoto.getZipCode() + ",")) {
									deletedFiles = deletedFiles + "," + currentPhoto.getZipCode();
								}
								photoView.setImageBitmap(null);
								photoPanel.setVisibility(View.GONE);
								imageContainer.removePhoto(selectedImageView);
                                filePaths.remove(currentPath);
							}

							@Override
							public void onCancel() {

							}
						}).show();
					} else {
						photoView.setImageBitmap(null);
						photoPanel.setVisibility(View.GONE);
						imageContainer.removePhoto(selectedImageView);
                        filePaths.remove(currentPath);
					}
				} catch (Exception e) {
					ToastUtil.show(RequirementAcitivty.this, getString(R.string.unknow_error));
					LogUtils.logError(RequirementAcitivty.this.getClass().getName(), e.toString());
					e.printStackTrace();
				}
				break;

			case R.id.photo_quit:
				photoView.setImageBitmap(null);
				photoPanel.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	@Override
	public void onComplete(MediaPlayer mp) {
		showPopup.dismiss();
		if (mp == null) {
			ToastUtil.show(RequirementAcitivty.this, getString(R.string.media_error));
		} else {
			ToastUtil.show(RequirementAcitivty.this, getString(R.string.media_over));
		}
	}

	@Override
	public void onItemClick(View view, final AddressInfo photo) {
		selectedImageView = view;
		currentPath = photo.getDistrict();
		currentPhoto = photo;
		if (currentPhoto.getStreet().equals("other")) {
			new ConfirmDialog(this, getString(R.string.delete_fj), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onOk() {
					if (deletedFiles.isEmpty()) {
						deletedFiles = photo.getZipCode();
					} else {
						deletedFiles = deletedFiles + "," + photo.getZipCode();
					}
					showPopup.dismiss();
					imageContainer.removePhoto(selectedImageView);
					AudioPlayer.getInstance(RequirementAcitivty.this).stop();

					File file = new File(currentPath);
					file.delete();
                    filePaths.remove(currentPath);
				}

				@Override
				public void onCancel() {

				}
			}).show();
		} else if (StringUtils.isMediaFile(currentPath)) {
			showPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			AudioPlayer.getInstance(this).play(currentPath);
			// Registering this activity lets onComplete close the audio popup when playback ends.
			AudioPlayer.getInstance(this).setCompletionListener(this);
		} else {
			photoPanel.setVisibility(View.VISIBLE);
			if (currentPath.startsWith("http://")) {
				WKApplication.cacheManager.loadImage(currentPath, photoView, R.drawable.bg_load);
			} else {
				photoView.setImageBitmap(BitmapFactory.decodeFile(currentPath));
			}
		}
	}

	@Override
	public void onItemClick(View view, String filePath) {
		selectedImageView = view;
		currentPath = filePath;
		currentPhoto = null;
		if (StringUtils.isMediaFile(filePath)) {
			showPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			AudioPlayer.getInstance(this).play(filePath);
			AudioPlayer.getInstance(this).setCompletionListener(this);
		} else {
			photoPanel.setVisibility(View.VISIBLE);
			if (filePath.startsWith("http://")) {
				WKApplication.cacheManager.loadImage(filePath, photoView, R.drawable.bg_load);
			} else {
				photoView.setImageBitmap(BitmapFactory.decodeFile(currentPath));
			}
		}
	}

	@Override
	public void onItemChecked(RadioButton radioButton, String name, int index, String id) {
		pickerPopup.dismiss();
		switch (pickerType) {
			case 1:
				channelIndex = index;
				classificationIndex = 0;
				subcategoryIndex = 0;

				channelButton.setText(name);
				classificationButton.setText(currentClassificationName());
				subcategoriesButton.setText(currentSubcategoryName());

				channelId = id;
				classificationId = currentClassificationId();
				subcategoryId = currentSubcategoryId();
				break;

			case 2:
				classificationIndex = index;
				subcategoryIndex = 0;
				classificationButton.setText(name);
				classificationId = id;
				subcategoriesButton.setText(currentSubcategoryName());
				subcategoryId = currentSubcategoryId();
				break;

			case 3:
				subcategoryIndex = index;
				subcategoriesButton.setText(name);
				subcategoryId = id;
				break;

			default:
				break;
		}

	}

	@Override
	public void onSameItemClick() {
		pickerPopup.dismiss();
	}


	@Override
	public void onContainerShow() {
		imageContainer.setVisibility(View.VISIBLE);
	}


	@Override
	public void onContainerHide() {
		imageContainer.setVisibility(View.GONE);
	}

	@Override
	public void onResponse(RequestTask requestTask) {
		hideLoading();
		int status = requestTask.getStatus();
		switch (requestTask.getRequestCode()) {
			case 0:
				if (status == 1) {
					try {
						JSONObject jsonObject = new JSONObject(requestTask.getDecodedData());
						status = jsonObject.getInt("status");

						if (status == 1) {
							Intent intent = new Intent();
							intent.putExtra("title", taskTitle);
							setResult(501, intent);
							finish();
						}

						ToastUtil.show(RequirementAcitivty.this, jsonObject.getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(RequirementAcitivty.this, getString(R.string.net_ungelivable));
                    }
				} else {
					try {
						ToastUtil.show(RequirementAcitivty.this,
								new JSONObject(requestTask.getDecodedData()).getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(RequirementAcitivty.this, getString(R.string.net_ungelivable));
                    }
				}
				break;

			default:
				break;
		}
	}

}
