/*
 * Lets the user hand in work for a task. The work is a trimmed text of at least five characters, a
 * visibility choice from a radio group, and up to five attachments from the camera, the gallery or
 * a voice recording. Each attachment path is added both to the ImageContainer photo wall and to
 * attachmentPaths, and both delete buttons remove it from both, so the upload list matches what
 * the wall shows. Two server calls share onResponse and are told apart by request code: 1 asks
 * whether the visibility options may be offered, and 2 posts the work with the attachments as file
 * parameters. Tapping an attachment stores it in currentView and currentPath, which the delete and
 * quit buttons of the audio popup or the full-screen image viewer then act on.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.model.AddressInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.photoview.PhotoView;
import com.norreza.kubeijie.android.photoview.PhotoViewAttacher;
import com.norreza.kubeijie.android.util.AudioPlayer;
import com.norreza.kubeijie.android.util.AudioRecorder;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeUtil;
import com.norreza.kubeijie.android.util.WindowFlags;
import com.norreza.kubeijie.android.widget.ImageContainer;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TaskMyTurnaroundActivity extends ApiActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, AudioPlayer.PlayCompletionListener,
        ImageContainer.OnImageContainerItemClickListener, RKLoadLayout.OnRetryListener{

    /**
     * Root of the inflated layout; both popups are shown centred on it.
     */
    private View rootView;
    private LayoutInflater inflater;
    private RKLoadLayout loadLayout;
    private EditText contentEdit;
    private RadioGroup radioGroup;
    private ImageContainer photoWall;
    private View recordView;
    private PopupWindow recordPopup;
    private View showView;
    private PopupWindow showPopup;
    /**
     * Attachment view last tapped in the photo wall; together with currentPath it is the target of
     * show_delete and photo_delete.
     */
    private View currentView;
    private LinearLayout authorityLayout;
    private TextView emptyText;
    private View photoContainer;
    private PhotoView photoView;

    private UserPrefs account;
    private String taskId;
    private String accessToken;
    /**
     * Local file paths of the attachments in the order added; a path's index becomes its
     * file-parameter key in submitWork, and checkAttachmentLimit caps the list at five.
     */
    private ArrayList<String> attachmentPaths;
    private String currentPath;
    /**
     * Comes from the "g_hide" extra or the saved state; "1" hides the visibility options without
     * asking the server, and it is also sent back on submit.
     */
    private String hideFlag = "";
    private String modelId = "";

    /**
     * Filled from the text field only when the submit button is pressed.
     */
    private String workDesc = "";
    /**
     * Set by onCheckedChanged to "0", "1" or "2"; it starts at "0", the value radioButton1 maps
     * to.
     */
    private String hideWork = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_my_turnaround_detail, null);
        setContentView(rootView);
        initData(savedInstanceState);
        initViews();
        initRecordPopup();
        initShowPopup();
    }

    /**
     * On first launch the ids come from the intent; after recreation they come from the bundle
     * written by onSaveInstanceState under the same keys.
     */
    private void initData(Bundle savedInstanceState){
        account = UserPrefs.getInstance(this);
        accessToken = account.getUserAccessToken();
        attachmentPaths = new ArrayList<>();
        if (savedInstanceState == null) {
            taskId = getIntent().getStringExtra("task_id");
            hideFlag = getIntent().getStringExtra("g_hide");
            modelId = getIntent().getStringExtra("model_id");
        } else {
            taskId = savedInstanceState.getString("task_id");
            hideFlag = savedInstanceState.getString("g_hide");
            modelId = savedInstanceState.getString("model_id");
        }
        // Example: modelId "2" with getAuthMobile() returning 0 shows a toast and opens
        // PhoneAccActivity with request code 100; onActivityResult finishes this screen if the
        // mobile is still unverified on return. onCreate continues to set up the views in the
        // meantime.
        if ((modelId.equals("1") || modelId.equals("2")) && account.getAuthMobile() == 0) {
            ToastUtil.show(TaskMyTurnaroundActivity.this, getString(R.string.realphone_is_nulls));
            Intent intent = new Intent(TaskMyTurnaroundActivity.this, PhoneAccActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    private void initViews(){
        setNavTitle(getString(R.string.my_home_turnaround));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        // Shows the form right away; requestAuthority may switch the layout to loading later in
        // initViews.
        loadLayout.showSuccess(false);
        contentEdit = (EditText) findViewById(R.id.my_contact_Text);
        photoWall = (ImageContainer) findViewById(R.id.photowall);
        photoWall.setVisibility(View.GONE);
        photoWall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoContainer = findViewById(R.id.photoView);
        photoView = (PhotoView) findViewById(R.id.photo_img);
        // Tapping the enlarged photo closes the viewer the same way photo_quit does, releasing the
        // bitmap first.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                photoView.setImageBitmap(null);
                photoContainer.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.photo_delete).setOnClickListener(this);
        findViewById(R.id.photo_quit).setOnClickListener(this);
        photoWall.setOnImageContainerItemClickListener(this);
        authorityLayout = (LinearLayout) findViewById(R.id.authority_linear_layout);
        emptyText = (TextView) findViewById(R.id.empty_tv_two);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.camera_imgbtn).setOnClickListener(this);
        findViewById(R.id.local_imgbtn).setOnClickListener(this);
        findViewById(R.id.record_imgbtn).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // Three cases: hideFlag "1" shows a fixed message with no request, a VIP account
        // (getIsVip() == 1) gets the options with no request, and any other account waits for
        // handleAuthorityResponse.
        if (hideFlag.equals("1")) {
            authorityLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.authoriyt_manu_scripy_error_value));
        } else {
            if (account.getIsVip() == 1) {
                authorityLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                requestAuthority();
            }
        }
    }

    /**
     * The record popup holds only the stop button, whose click ends the recording in onClick.
     */
    private void initRecordPopup(){
        recordView = inflater.inflate(R.layout.layout_record, null);
        recordView.findViewById(R.id.stop_recordbtn).setOnClickListener(this);
        recordPopup = PopupHelper.createPopup(this, recordView);
    }

    /**
     * The popup shown while an audio attachment plays; its delete and quit buttons act on
     * currentView and currentPath.
     */
    private void initShowPopup(){
        showView = inflater.inflate(R.layout.layout_showview, null);
        showView.findViewById(R.id.show_delete).setOnClickListener(this);
        showView.findViewById(R.id.show_quit).setOnClickListener(this);
        showPopup = PopupHelper.createPopup(this, showView);
    }

    /**
     * Sent with request code 1, so its answer goes through onResponse to handleAuthorityResponse;
     * onRetry calls it again after a failure.
     */
    private void requestAuthority(){
        loadLayout.showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "work_hide_privilege");
        params.put("access_token", accessToken);
        params.put("task_id", taskId);
        sendRequestWithMode("m.php?do=task", params, 1, null, "");
    }

    /**
     * Sent with request code 2, and handled by handleSubmitResponse. It uses the workDesc captured
     * by the click, the current radio choice and hideFlag.
     */
    private void submitWork(){
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "work");
        params.put("action", "work_hand");
        params.put("source", "android");
        params.put("access_token", accessToken);
        params.put("uid", account.getUserId());
        params.put("username", account.getUserAccount());
        params.put("task_id", taskId);
        params.put("work_desc", workDesc);
        params.put("hide_work", hideWork);
        params.put("g_hide", hideFlag);
        HashMap<String, String> fileParams = new HashMap<>();
        int fileSize = attachmentPaths.size();
        if (fileSize > 0) {
            for (int i = 0; i < fileSize; i++) {
                // Keys are positions as strings; two attachments give {"0": first path, "1":
                // second path}.
                fileParams.put("" + i, attachmentPaths.get(i));
            }
        }
        sendRequestWithExtras("m.php?do=task", params, fileParams, 2);
    }

    /**
     * Returns true, after a toast, when five or more attachments are already held, and callers
     * then abort. With four it returns false, so a fifth may be added.
     */
    private boolean checkAttachmentLimit(){
        if (attachmentPaths.size() >= 5) {
            ToastUtil.show(this, getResources().getString(R.string.add_attachment_error));
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("task_id", taskId);
        outState.putString("g_hide", hideFlag);
        outState.putString("model_id", modelId);
    }

    /**
     * Ids outside the three buttons leave hideWork unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioButton1:
                hideWork = "0";
                break;
            case R.id.radioButton2:
                hideWork = "1";
                break;
            case R.id.radioButton3:
                hideWork = "2";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Both the empty case and the short case show the same toast and skip submitWork;
                // "  abcd " trims to four characters and is rejected, "abcde" is sent.
                workDesc = contentEdit.getText().toString().trim();
                if (workDesc.isEmpty()) {
                    ToastUtil.show(this, getString(R.string.requirements_title_contant));
                    return;
                } else if (workDesc.length() < 5) {
                    ToastUtil.show(this, getString(R.string.requirements_title_contant));
                } else {
                    submitWork();
                }
                break;
            case R.id.camera_imgbtn:
                if(checkAttachmentLimit()){
                    return;
                }
                // Request codes 13 (camera) and 12 (gallery) select the matching branch in
                // onActivityResult.
                PhotoUtils.takePhoto(this, 13);
                break;
            case R.id.local_imgbtn:
                if(checkAttachmentLimit()){
                    return;
                }
                PhotoUtils.pickImage(this, 12);
                break;
            // Recording starts only if the limit check passes, the SD card is mounted and
            // startRecording returns true; the popup and keep-screen-on then last until
            // stop_recordbtn.
            case R.id.record_imgbtn:
                if(checkAttachmentLimit()){
                    return;
                }
                if (FileUtils.isSdCardMounted()) {
                    if (AudioRecorder.getInstance(TaskMyTurnaroundActivity.this).startRecording()) {
                        recordPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                        WindowFlags.keepScreenOn(this);

                    }
                } else {
                    ToastUtil.show(this, getString(R.string.sdcard_unkonw));
                }
                break;
            case R.id.stop_recordbtn:
                // Undoes the keep-screen-on set when recording started, then adds the recorded
                // file under a microphone icon to both the wall and the path list.
                WindowFlags.allowScreenOff(this);
                recordPopup.dismiss();
                String recoginsionFile = AudioRecorder.getInstance(TaskMyTurnaroundActivity.this).stopRecording();
                photoWall.addPhoto(getResources().getDrawable(R.drawable.microphone_press), recoginsionFile);
                attachmentPaths.add(recoginsionFile);
                break;
            case R.id.show_delete:
                // Stops playback before the file is deleted from disk, then removes the path;
                // ArrayList.remove(Object) drops the first equal entry. Any exception is toasted
                // and logged.
                try {
                    showPopup.dismiss();
                    photoWall.removePhoto(currentView);
                    AudioPlayer.getInstance(this).stop();
                    new File(currentPath).delete();
                    attachmentPaths.remove(currentPath);
                } catch (Exception e) {
                    ToastUtil.show(this, getString(R.string.unknow_error));
                    LogUtils.logError(getClass().getName(), e.toString());
                    e.printStackTrace();
                }
                break;
            case R.id.show_quit:
                showPopup.dismiss();
                if (StringUtils.isMediaFile(currentPath)) {
                    AudioPlayer.getInstance(this).stop();
                }
                break;
            case R.id.photo_delete:
                // Removes the image from the wall and the upload list; unlike show_delete it does
                // not delete the file on disk.
                try {
                    photoView.setImageBitmap(null);
                    photoContainer.setVisibility(View.GONE);
                    photoWall.removePhoto(currentView);
                    attachmentPaths.remove(currentPath);
                } catch (Exception e) {
                    ToastUtil.show(this, getString(R.string.unknow_error));
                    LogUtils.logError(getClass().getName(), e.toString());
                    e.printStackTrace();
                }
                break;
            case R.id.photo_quit:
                photoView.setImageBitmap(null);
                photoContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled photo requests are ignored; other results are always handled
        if (resultCode != RESULT_CANCELED || requestCode != 12 && requestCode != 13) {
            // The guard lets a cancelled result through for any code other than 12 and 13, so a
            // cancelled return from PhoneAccActivity (100) still reaches its case.
            switch (requestCode) {
                case 13:
                    try {
                        // The camera bitmap is saved under a timestamped .jpg name; an empty
                        // returned path is treated as a storage failure. A null camera bitmap is
                        // ignored quietly, while a null gallery bitmap shows select_pic_error.
                        Bitmap bitmap = PhotoUtils.getCameraBitmap(data);
                        if (bitmap != null) {
                            String camera = BitmapUtils.saveBitmap(this, bitmap,
                                    TimeUtil.now() + ".jpg");
                            if (camera.equals("")) {
                                ToastUtil.show(this, getString(R.string.sdcard_unkonw));
                            } else {
                                photoWall.addPhoto(bitmap, camera);
                                attachmentPaths.add(camera);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(this, getString(R.string.unknow_error));
                    }
                    break;
                case 12:
                    try {
                        Bitmap bitmap = PhotoUtils.getBitmapFromUri(this, data);
                        if (bitmap != null) {
                            String path = BitmapUtils.saveBitmap(this, bitmap, TimeUtil.now() + ".jpg");
                            if (path.equals("")) {
                                ToastUtil.show(this, getString(R.string.sdcard_unkonw));
                            } else {
                                photoWall.addPhoto(bitmap, path);
                                attachmentPaths.add(path);
                            }
                        } else {
                            ToastUtil.show(this, getString(R.string.select_pic_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(this, getString(R.string.unknow_error));
                    }
                    break;
                case 100:
                    // Return from PhoneAccActivity: if the mobile is still unverified the screen
                    // closes.
                    if (account.getAuthMobile() == 0) {
                        finish();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * The tapped view and path are kept for the delete buttons. Media files play inside the audio
     * popup with this activity as the completion listener, and other files are decoded into the
     * full-screen viewer.
     */
    @Override
    public void onItemClick(View attachmentView, String path) {
        currentView = attachmentView;
        currentPath = path;
        if (StringUtils.isMediaFile(path)) {
            showPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            AudioPlayer.getInstance(this).play(path);
            AudioPlayer.getInstance(this).setCompletionListener(this);
        } else {
            photoContainer.setVisibility(View.VISIBLE);
            photoView.setImageBitmap(BitmapFactory.decodeFile(currentPath));
        }
    }

    @Override
    public void onItemClick(View AttachmentView, AddressInfo addressInfo) {
    }

    /**
     * The wall starts hidden in initViews and becomes visible only when ImageContainer reports
     * that it has something to show.
     */
    @Override
    public void onContainerShow() {
        photoWall.setVisibility(View.VISIBLE);
    }

    @Override
    public void onContainerHide() {
        photoWall.setVisibility(View.GONE);
    }

    /**
     * Back closes the full-screen image viewer first and leaves the screen only when the viewer is
     * not showing.
     */
    @Override
    public void onBackPressed() {
        if (photoContainer.getVisibility() == View.VISIBLE) {
            photoContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback and clears the listener set in onItemClick, so a later completion does
        // not reach onComplete on a destroyed activity.
        AudioPlayer.getInstance(this).stop();
        AudioPlayer.getInstance(this).setCompletionListener(null);
        super.onDestroy();
    }

    /**
     * Whether or not playback worked, the popup closes; a null player is reported as a media
     * error.
     */
    @Override
    public void onComplete(MediaPlayer player) {
        showPopup.dismiss();
        if (player == null) {
            ToastUtil.show(TaskMyTurnaroundActivity.this, getString(R.string.media_error));
        } else {
            ToastUtil.show(TaskMyTurnaroundActivity.this, getString(R.string.media_over));
        }
    }

    @Override
    public void onRetry() {
        requestAuthority();
    }

    @Override
    public void onResponse(RequestTask requestTask) {
        // A status of 1 means the request came back; the server's own JSON "status" is checked
        // again in the handlers.
        int status = requestTask.getStatus();
        hideLoading();
        switch (requestTask.getRequestCode()) {
            case 1:
                if (status == 1) {
                    handleAuthorityResponse(requestTask.getDecodedData());
                } else {
                    // A failed authority request shows the error layout, whose retry runs
                    // requestAuthority again through onRetry.
                    loadLayout.showError(false);
                }
                break;
            case 2:
                if (status == 1) {
                    handleSubmitResponse(requestTask.getDecodedData());
                } else {
                    ToastUtil.show(this, getString(R.string.net_ungelivable));
                }
                break;
            default:
                break;
        }
    }

    /**
     * allow_work_hide 0 hides the visibility options and shows a message, and any other value
     * shows them. A server status other than 1 shows the empty layout with the server's message.
     */
    private void handleAuthorityResponse(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 1) {
                JSONObject json = jsonObject.getJSONObject("data");
                int flag = json.getInt("allow_work_hide");
                if (flag == 0) {
                    authorityLayout.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.authoriyt_manu_scripy_value));
                } else {
                    authorityLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
                loadLayout.showSuccess(false);
            } else {
                loadLayout.showEmpty(JsonWrapper.getMessage(jsonObject), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server message is toasted in every case; on status 1 the screen returns result code 1 to
     * its caller and closes.
     */
    private void handleSubmitResponse(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            ToastUtil.show(this, JsonWrapper.getMessage(jsonObject));
            if (status == 1) {
                setResult(1);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.net_ungelivable));
        }
    }

}
