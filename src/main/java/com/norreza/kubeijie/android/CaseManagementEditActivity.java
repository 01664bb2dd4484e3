/*
 * Lets the user create or edit a case, meaning a name, a description, a category and a set of
 * images, and submits it to the server. The launch extras pick one of three modes. With no extras
 * it is a new case and the category list is fetched. With "catedata" it is a new case in a fixed
 * category. With "data" it edits an existing case: its file list is fetched first and then its
 * category list. Each server call carries a request code from 1 to 5, and onResponse uses that
 * code to route the reply to the matching parse or result method. Several of those methods share
 * state: the image lists and counters, the selected category and the position of a pending delete.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.norreza.kubeijie.android.model.CategoryNode;
import com.norreza.kubeijie.android.model.Link;
import com.norreza.kubeijie.android.model.SearchParams;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.PickerPopup;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.util.TimeUtil;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.EditDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RightImageButton;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.SquareWidthImageView;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.widget.WkImageViewList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 新建/管理案例详细 */
public class CaseManagementEditActivity extends ApiActivity implements View.OnClickListener, RKLoadLayout.OnRetryListener,
        ScrollRadioGroup.OnScrollRadioGroupItemListener, WkImageViewList.OnImageListListener {
    /**
     * Set only in fixed-category mode; its url is used as the category id and its label as the
     * category name shown.
     */
    private Link cateData;
    /**
     * Set only in edit mode. keyword is the case id, sortOrder the name, timeRange the
     * description, and sortField a three-character prefix followed by the category name.
     */
    private SearchParams caseData;

    private PopupWindow catePopup;
    private ScrollRadioGroup cateRadioGroup;
    private View rootView, popupView;
    private LayoutInflater inflater;
    private UserPrefs userInfo;

    private String[] imgTypeArray;
    private ArrayList<CategoryNode> cateList;
    /**
     * Paths of images added in this session, which are uploaded on submit, and two parallel lists
     * for images already on the server: index i of fileIds and of saveNames describe the same
     * file.
     */
    private ArrayList<String> newImagePaths, fileIds, saveNames;
    private RKLoadLayout loadLayout;
    private EditText caseNameEdit, caseDepictEdit;
    private RightImageButton channelBtn;
    private WkImageViewList imageList;
    private Button okBtn;
    private PickerPopup imageChooser;
    /**
     * The original values are captured once in edit mode so that submitting an unchanged case can
     * be refused.
     */
    private String caseName, caseDepict, originalName, originalDepict;
    EditDialog addCateDialog;
    /**
     * Index into cateList of the category shown on channelBtn; 0 unless a loaded name matches
     * cateName or the user picks another.
     */
    private int selectedCateIndex = 0;
    private String cateId = "";
    /**
     * Request code of the most recent response; onRetry uses it to choose which load to repeat.
     */
    private int lastRequestType = 1;
    /**
     * Image position targeted by the pending delete, set before the confirm dialog and read again
     * when the server answers.
     */
    private int deletePosition = -1;
    /**
     * Filled by splitting caseData's sortField in edit mode; both stay empty in the other modes.
     */
    private String catePrefix = "", cateName = "";
    /**
     * Tracks how many children the image list is expected to have. Local adds and removes update
     * it, but a server-side delete only removes the child. A mismatch with getChildCount()
     * therefore counts as an edit.
     */
    private int imageCount = 0;
    int extraCount = 0;

    /**
     * Saved state takes priority over the intent, so a recreated activity comes back in the same
     * mode.
     */
    private void initData(Bundle savedInstanceState) {
        imgTypeArray = getResources().getStringArray(R.array.img_type_array);
        userInfo = UserPrefs.getInstance(this);

        cateList = new ArrayList<>();
        newImagePaths = new ArrayList<>();
        saveNames = new ArrayList<>();
        fileIds = new ArrayList<>();
        if (savedInstanceState == null) {
            cateData = (Link) getIntent().getSerializableExtra("catedata");
            caseData = (SearchParams) getIntent().getSerializableExtra("data");
        } else {
            cateData = (Link) savedInstanceState.getSerializable("catedata");
            caseData = (SearchParams) savedInstanceState.getSerializable("data");
        }
    }

    /**
     * Fills cateList from a status-1 reply, preselects the category named cateName and shows the
     * form. Any other status prompts the user to create a first category. A parse failure shows
     * the error state.
     */
    private void parseCateList(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            if (status == 1) {
                JSONArray array = obj.getJSONArray("data");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    CategoryNode ch = new CategoryNode();
                    // CategoryNode's code holds the category name and its title holds the id;
                    // onItemChecked and the lines below read them that way.
                    ch.setCode(jsonObj.getString("cate_name"));
                    ch.setTitle(jsonObj.getString("cate_id"));
                    // With duplicate names the last match wins. With no match the index keeps its
                    // previous value, 0 on first load.
                    if (cateName.equals(jsonObj.getString("cate_name"))) {
                        selectedCateIndex = i;
                    }
                    cateList.add(ch);
                }
                cateRadioGroup.setItems(cateList, selectedCateIndex);

                // An empty data array makes this get(0) throw, which lands in the catch and shows
                // the error state.
                channelBtn.setText(cateList.get(selectedCateIndex).getCode());
                cateId = cateList.get(selectedCateIndex).getTitle();

                loadLayout.showSuccess(false);

            } else {
                // A reply with any other status opens a dialog to create a category. Confirming
                // submits the name, and cancelling just reveals the form.
                addCateDialog = new EditDialog(this, getString(R.string.case_add), "",
                        new EditDialog.EditDialogListener() {
                            @Override
                            public void onConfirm(String content) {
                                submitNewCate(content);
                            }

                            @Override
                            public void onCancel() {
                                loadLayout.showSuccess(false);
                            }
                        });
                addCateDialog.setOkTextColor(this);
                addCateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadLayout.showError(false);
        }

    }

    /**
     * A blank or whitespace-only name shows a toast and reopens the same dialog. Otherwise request
     * 5 is sent, and its success triggers a fresh category list load.
     */
    private void submitNewCate(String newCate) {
        if (newCate.trim().equals("")) {
            ToastUtil.show(this, getString(R.string.case_tag_null));
            addCateDialog.show();
        } else {
            showLoading();
            HashMap<String, String> params = new HashMap<>();
            params.put("view", "add");
            params.put("access_token", userInfo.getUserAccessToken());
            params.put("cate_name", newCate);
            sendRequestWithMode("m.php?do=cate", params, 5, null, "");
        }
    }

    /**
     * Reads the case's existing files into the parallel fileIds and saveNames lists, shows them by
     * saved name, and only then loads categories. So in edit mode the category list depends on
     * this reply succeeding.
     */
    private void parseFileList(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("status") == 1) {
                JSONArray array = obj.getJSONArray("data");
                int len = array.length();
                JSONObject jsonObj;
                for (int i = 0; i < len; i++) {
                    jsonObj = array.getJSONObject(i);
                    fileIds.add(jsonObj.getString("file_id"));
                    saveNames.add(jsonObj.getString("save_name"));
                }
                imageList.setImgUrls(saveNames);
                // Baseline for the unchanged check in onClick, taken right after the server images
                // are shown.
                imageCount = imageList.getChildCount();

                requestCateList();

            } else {
                loadLayout.showError(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadLayout.showError(false);
        }
    }

    /**
     * The server message is always shown. Only status 1 drops the entry at deletePosition from
     * both fileIds and the image list, so the two must stay in the same order.
     */
    private void onDeleteFileResult(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            ToastUtil.show(CaseManagementEditActivity.this, JsonWrapper.getMessage(obj));
            if (status == 1) {
                fileIds.remove(deletePosition);
                imageList.removeItem(deletePosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    /**
     * On status 1, edit mode writes the new values back into caseData and returns it with result
     * code 100, while a new case returns result code 200. Either way the activity finishes. Other
     * statuses only show the server message.
     */
    private void onEditResult(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            int status = obj.getInt("status");
            ToastUtil.show(CaseManagementEditActivity.this, JsonWrapper.getMessage(obj));
            if (status == 1) {
                Intent intent;
                if (caseData != null) {
                    intent = new Intent();
                    caseData.setSortOrder(caseName);
                    caseData.setTimeRange(caseDepict);
                    // Rebuilds sortField in the same prefix-plus-name form that initViews splits.
                    caseData.setSortField(catePrefix + channelBtn.getText());
                    intent.putExtra("data", caseData);
                    setResult(100, intent);
                } else {
                    setResult(200);
                }

                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    private void initViews() {

        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        caseNameEdit = (EditText) findViewById(R.id.case_nameET);
        channelBtn = (RightImageButton) findViewById(R.id.channel_btn);
        channelBtn.alignTextLeft();
        caseDepictEdit = (EditText) findViewById(R.id.case_depictET);
        imageList = (WkImageViewList) findViewById(R.id.case_imgLIV);
        okBtn = (Button) findViewById(R.id.case_okBtn);

        imageList.setOnWkImageViewListListener(this);
        imageList.enterEditMode();

        initCatePopup();

        channelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        loadLayout.setRKRetryListener(this);
        // Shown until the first load finishes; in fixed-category mode it is dismissed at once
        // because nothing is loaded.
        loadLayout.showLoading();
        // 添加
        if (cateData == null && caseData == null) {
            setNavTitle(getString(R.string.case_new));
            requestCateList();
            // 发布指定类型作品
        } else if (cateData != null) {
            setNavTitle(getString(R.string.case_new));
            loadLayout.showSuccess(false);
            // Category id and name come straight from the extra, and the picker button is disabled
            // so the category can't change.
            cateId = cateData.getUrl();
            channelBtn.setText(cateData.getLabel());
            channelBtn.setClickable(false);
            channelBtn.setFocusable(false);
            channelBtn.setBackgroundResource(R.drawable.spinner_bg_press);
            // 编辑
        } else if (caseData != null) {
            setNavTitle(getString(R.string.case_management_edit));
            String str = caseData.getSortField();
            // Assumes sortField has at least three characters. For a six-character value,
            // characters 0–2 become the prefix and characters 3–5 the category name.
            catePrefix = str.substring(0, 3);
            cateName = str.substring(3, str.length());

            caseNameEdit.setText(caseData.getSortOrder());
            channelBtn.setText(cateName);
            TextLinkHandler.getInstance().setHtmlText(this, caseData.getTimeRange(), caseDepictEdit);
            requestFileList();

            // Read back from the fields after they are filled, so the later comparison uses the
            // same trimmed text the user sees.
            originalName = caseNameEdit.getText().toString().trim();
            originalDepict = caseDepictEdit.getText().toString().trim();
        }

    }

    private void initCatePopup() {
        // Needs inflater, which onCreate sets before initViews runs.
        popupView = inflater.inflate(R.layout.layout_popup_radiolist, null);
        cateRadioGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
        cateRadioGroup.setOnScrollRadioGroupItemListener(this);
        catePopup = PopupHelper.createPopupWindow(this, popupView);
        cateRadioGroup.setTitleText(getString(R.string.case_genre));
        cateRadioGroup.setTitleBackground(getResources().getColor(R.color.text_color_1));
        cateRadioGroup.setTitleTextColor(getResources().getColor(R.color.white));
    }

    private void requestCateList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "list");
        params.put("access_token", userInfo.getUserAccessToken());
        // Asks for entries 0 to 10000 so the whole category list arrives in one reply.
        params.put("ls", "0");
        params.put("le", "10000");

        sendRequestWithMode("m.php?do=cate", params, 1, null, "");
    }

    private void requestFileList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "file");
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("case_id", caseData.getKeyword());

        sendRequestWithMode("m.php?do=case", params, 2, null, "");
    }

    /**
     * Builds the edit request. case_id is added only in edit mode, and new images are attached as
     * uploads keyed "0", "1", … in the order they were added.
     */
    private void submitEdit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "edit");
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("case_name", caseName);
        params.put("case_desc", caseDepict);
        if (caseData != null) {
            params.put("case_id", caseData.getKeyword());
            params.put("cate_id", cateId);
        } else {
            params.put("cate_id", cateId);
        }
        HashMap<String, String> uploadParmas = new HashMap<>();
        int pathsLen = newImagePaths.size();
        if (pathsLen > 0) {
            for (int i = 0; i < pathsLen; i++) {
                uploadParmas.put(i + "", newImagePaths.get(i));
            }

        } else {
            // Without new images the case must still have at least one image in the list.
            // Otherwise nothing is sent. The list's add button is always one of its children.
            if (imageList.getChildCount() <= 1) {
                ToastUtil.show(CaseManagementEditActivity.this, getString(R.string.case_pic_null));
                return;
            }
        }
        // The loading indicator starts only after the image check passes, so a refused submit
        // leaves the screen untouched.
        showLoading();
        sendRequestWithExtras("m.php?do=case", params, uploadParmas, 3);

    }

    private void requestDeleteFile() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "delupload");
        // deletePosition must index a server image here, because fileIds holds only server files.
        params.put("f_id", fileIds.get(deletePosition));
        params.put("access_token", userInfo.getUserAccessToken());

        sendRequestWithMode("m.php?do=case", params, 4, null, "");

    }

    /**
     * Counts only images added in this session, so at most 5 new images can be attached on top of
     * any that already exist. The toast is shown as a side effect.
     */
    private boolean isImageLimitReached() {
        if (newImagePaths.size() >= 5) {
            ToastUtil.show(this, getResources().getString(R.string.add_attachment_error));
            return true;
        }
        return false;
    }

    /**
     * Item 0 of the picker opens the camera (request 13) and item 1 the gallery (request 12). When
     * the limit is reached the popup is left open, and any other item just closes it.
     */
    class ImagePickItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    if (!isImageLimitReached()) {
                        PhotoUtils.takePhoto(CaseManagementEditActivity.this, 13);
                    } else {
                        return;
                    }
                    break;
                case 1:
                    if (!isImageLimitReached()) {
                        PhotoUtils.pickImage(CaseManagementEditActivity.this, 12);
                    } else {
                        return;
                    }
                    break;
            }
            imageChooser.dismiss();
        }
    }

    @Override
    public void onItemDelete(View view, final String imagePath, int position) {
        // Stored before the dialog, because the delete response handler reads it later.
        deletePosition = position;

        new ConfirmDialog(this, getString(R.string.del_img), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                // An image added in this session is removed locally without a request. Any other
                // image is deleted on the server first and leaves the list only when that
                // succeeds.
                if (newImagePaths.contains(imagePath)) {
                    newImagePaths.remove(imagePath);
                    imageList.removeItem(deletePosition);
                    imageCount--;
                } else {
                    requestDeleteFile();
                }

            }

            @Override
            public void onCancel() {

            }
        }).show();

    }

    @Override
    public void onItemChecked(RadioButton button, String code, int position, String title) {
        catePopup.dismiss();
        selectedCateIndex = position;
        channelBtn.setText(code);
        cateId = title;

    }

    @Override
    public void onResponse(RequestTask task) {
        // Hidden for every reply, since each request path may have shown it.
        hideLoading();
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        lastRequestType = requestCode;
        if (status == 1) {
            String result = task.getDecodedData();
            switch (requestCode) {
                case 1:
                    parseCateList(result);
                    break;
                case 2:
                    parseFileList(result);
                    break;
                case 3:
                    onEditResult(result);
                    break;
                case 4:
                    onDeleteFileResult(result);
                    break;
                case 5:
                    requestCateList();
                    break;
            }

        } else {
            // A failed load still reveals the form instead of an error screen; failures of other
            // requests give no feedback here.
            if (requestCode == 1 || requestCode == 2) {
                loadLayout.showSuccess(false);
            }
        }
    }

    @Override
    public void onImageClick(SquareWidthImageView imageV, int position) {

    }

    @Override
    public void onSameItemClick() {
        catePopup.dismiss();
    }

    @Override
    public void addImage(View view) {
        KeyboardUtils.hideKeyboard(this);
        imageChooser = new PickerPopup();
        imageChooser.show(view, this, imgTypeArray, new ImagePickItemListener());

    }

    @Override
    public void onRetry() {
        loadLayout.showLoading();
        if (lastRequestType == 1) {
            requestCateList();
        } else {
            requestFileList();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera or gallery adds nothing; results with other request codes fall
        // through to the switch.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 12 || requestCode == 13) {
                return;
            }
        }
        Bitmap bitmap = null;
        String path;
        switch (requestCode) {
            case 12:// 相册获取图片
                try {
                    // The picked image is decoded at the image list's item size, then saved under
                    // a timestamp name. An empty path means saving failed, and nothing is added.
                    bitmap = PhotoUtils.getBitmapFromPick(this, data, imageList.getItemWidth(),
                            imageList.getItemHeight());
                    if (bitmap != null) {
                        path = BitmapUtils.saveBitmap(this, bitmap, TimeUtil.getTimeStamp() + ".jpg");
                        if (path.equals("")) {
                            ToastUtil.show(CaseManagementEditActivity.this, getString(R.string.sdcard_unkonw));
                            return;
                        }
                        imageList.addItem(bitmap, path);
                        newImagePaths.add(path);
                        imageCount++;
                    } else {
                        ToastUtil.show(CaseManagementEditActivity.this, getString(R.string.select_pic_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CaseManagementEditActivity.this, getString(R.string.unknow_error));
                }
                break;
            case 13:// 拍照所得到的图片
                try {
                    // Unlike the gallery branch, a null camera bitmap is ignored without a toast.
                    bitmap = PhotoUtils.getCameraBitmap(data);
                    if (bitmap != null) {
                        path = BitmapUtils.saveBitmap(this, bitmap, TimeUtil.getTimeStamp() + ".jpg");
                        if (path.equals("")) {
                            ToastUtil.show(CaseManagementEditActivity.this, getString(R.string.sdcard_unkonw));
                            return;
                        }
                        imageList.addItem(bitmap, path);
                        newImagePaths.add(path);
                        imageCount++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(CaseManagementEditActivity.this, getString(R.string.unknow_error));
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_btn:
                int cateSize = cateList.size();
                // With one category or none there is nothing to switch to, so the popup isn't
                // shown.
                if (cateSize <= 1) {
                    ToastUtil.show(this, getString(R.string.nomore_case));
                    return;
                }
                catePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                // Items are reset after showing so the radio group marks the currently selected
                // category.
                cateRadioGroup.setItems(cateList, selectedCateIndex);

                break;
            case R.id.case_okBtn:
                caseName = caseNameEdit.getText().toString().trim();
                caseDepict = caseDepictEdit.getText().toString().trim();

                if (caseData != null) {
                    // In edit mode, submitting is refused when name, description and category
                    // match the originals and no image was added or deleted.
                    if (originalName.equals(caseName) && originalDepict.equals(caseDepict)
                            && newImagePaths.size() <= 0 && imageCount == imageList.getChildCount()
                            && cateName.equals(channelBtn.getText())) {
                        ToastUtil.show(this, getString(R.string.date_null));
                        return;
                    }
                }
                // Name and description are both required, even when only the images changed.
                if (caseName.equals("")) {
                    ToastUtil.show(this, getString(R.string.case_name_null));
                    return;
                }
                if (caseDepict.equals("")) {
                    ToastUtil.show(this, getString(R.string.case_depict_null));
                    return;
                }
                if (caseName.equals("") && caseDepict.equals("") && newImagePaths.size() <= 0
                        && imageCount == imageList.getChildCount()) {
                    ToastUtil.show(this, getString(R.string.date_null));
                    return;
                }
                submitEdit();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_casemanagement_edit, null);
        setContentView(rootView);
        initData(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("catedata", cateData);
        outState.putSerializable("data", caseData);
        super.onSaveInstanceState(outState);
    }
}
