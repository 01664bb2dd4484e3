/*
 * Form for adding a startup project, or showing and editing one, with a name, a team name, team
 * members, a description with a countdown from 300 characters, and a horizontal list of pictures.
 * The "from" extra picks the mode. Outside add mode, the Team passed as "busData" fills the fields
 * and supplies the id that is sent as e_id. Picked images are saved as local JPEG files and added
 * to PicGridAdapter, whose selected ids go out as delete_ids. Saving checks every field and posts
 * text, deletions and new files in one request; an accepted reply closes the screen with
 * RESULT_OK.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.PicGridAdapter;
import com.norreza.kubeijie.android.model.Team;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.BitmapUtils;
import com.norreza.kubeijie.android.util.PhotoUtils;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TimeUtil;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBusinessActivity extends ApiActivity implements View.OnClickListener {

    private EditText projectName;
    /**
     * Its text is checked and sent as team_name, and outside add mode it is filled from
     * busData.getTeamName().
     */
    private EditText finishTime;
    private EditText teamMember;
    private EditText describeText;
    private TextView describeNum;
    private RecyclerView picList;
    private PicGridAdapter photoAdapter;

    /**
     * Set only when busData is present; when non-empty it is sent as e_id, and otherwise the
     * request carries no e_id.
     */
    private String enterpriseId;
    private Team busData;
    /**
     * Value of the "from" extra, 0 by default; equal to addMode means adding a new project, and
     * any other value fills the form from busData.
     */
    private int from;
    private static int addMode = 0;

    @Override
    public void onResponse(RequestTask result) {
        hideLoading();
        int apiCode = result.getStatus();
        int requestCode = result.getRequestCode();
        switch (apiCode) {
            case 1:
                switch (requestCode) {
                    // 10081 is the code onClick sends with the save request; replies with other
                    // codes are dropped.
                    case 10081:
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResponse());
                            String msg = jsonObject.getString("msg");
                            int status = jsonObject.getInt("status");
                            // The server's message is shown whether or not it reports success.
                            ToastUtil.show(this, msg);
                            // On success the caller gets RESULT_OK and the stored refresh flag is
                            // set to 1; on failure the form stays open so the user can try again.
                            if (status == 1) {
                                setResult(RESULT_OK);
                                finish();
                                UserPrefs.getInstance(this).setDataRefresh(1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }
                break;
            // Any status other than 1 shows a generic retry toast.
            default:
                ToastUtil.show(this,"请求异常，请重试");
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business);
        readIntent();
        initView();
    }

    private void readIntent() {
        from = getIntent().getIntExtra("from", 0);
        busData = (Team) getIntent().getSerializableExtra("busData");
        if(busData != null){
            enterpriseId = busData.getId();
        }
    }

    private void initView() {
        // INVISIBLE hides the add button but keeps its space in the layout.
        findViewById(R.id.add_btn).setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(this);
        projectName = (EditText) findViewById(R.id.tv_prj_name);
        finishTime = (EditText) findViewById(R.id.finishtime);
        teamMember = (EditText) findViewById(R.id.professional);
        describeText = (EditText) findViewById(R.id.describe);
        describeNum = (TextView) findViewById(R.id.describe_num);
        picList = (RecyclerView) findViewById(R.id.pic_list);

        if(from==addMode)
            setNavTitle("添加创业项目");
        else{
            setNavTitle("创业项目");
            // This branch reads busData directly, so any mode other than add needs a Team extra.
            projectName.setText(busData.getName());
            finishTime.setText(busData.getTeamName());
            teamMember.setText(busData.getTeamMember());
            describeText.setText(busData.getIntro());
                String desStr = busData.getIntro().toString();
                if (!StringUtils.isEmpty(desStr)) {
                    // Shows how many characters remain from 300: an intro of 120 characters shows
                    // "180", and an empty intro keeps the layout's text.
                    describeNum.setText(
                            "" + (300 - desStr.length()));
                }

        }

        picList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the same mode value as this screen.
        photoAdapter = new PicGridAdapter(this, from);
        if (busData != null && busData.getFiles() != null) {
            // The project's existing attachments are listed before any pictures picked later.
            for (Team.Attachment Attachment : busData.getFiles()) {
                photoAdapter.addPic(Attachment);
            }
        }
        photoAdapter.setOnPicActionListener(new PicGridAdapter.OnPicActionListener() {
            @Override
            public void onAddClick() {
                // 10086 is matched in onActivityResult to receive the picked image.
                PhotoUtils.pickImage(AddBusinessActivity.this, 10086);
            }

            @Override
            public void onPicClick(int position, String pic) {
                Intent intent = new Intent(AddBusinessActivity.this, PhotowallActivity.class);
                intent.putExtra("position", position);
                // The viewer gets every picture URL the adapter holds, plus the tapped index.
                intent.putStringArrayListExtra("imgurls", (ArrayList<String>) photoAdapter.getPicUrls());
                startActivity(intent);
            }
        });

        picList.setAdapter(photoAdapter);
        describeText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // An empty text shows the full count of 300.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String desStr = s.toString();
                if (!StringUtils.isEmpty(desStr)) {
                    describeNum.setText(
                            "" + (300 - desStr.length()));
                } else {
                    describeNum.setText("300");
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10086:
                // A cancelled pick or an empty result is ignored without a message.
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                try {
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(this,data);
                    if(bitmap != null) {
                        // The file is named from the current time plus ".jpg".
                        String path = BitmapUtils.saveBitmap(AddBusinessActivity.this
                                , bitmap, TimeUtil.getCurrentTime() + ".jpg");
                        // An empty path means the bitmap was not written; the toast points to
                        // storage and no attachment is added.
                        if (path.equals("")) {
                            ToastUtil.show(this, getString(R.string.sdcard_unkonw));
                            break;
                        }
                        // The new attachment carries only its local path.
                        Team.Attachment attachment = new Team.Attachment();
                        attachment.setSaveName(path);
                        photoAdapter.addPic(attachment);
                    } else {
                        //getBitmapFromUri fail
                        ToastUtil.show(this, getString(R.string.select_pic_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, getString(R.string.unknow_error));
                }
                break;
        }
    }

    @Override public void onBackPressed() {
        // Leaving always asks for confirmation; OK closes the screen without saving and cancel
        // keeps the user editing.
        new ConfirmDialog(AddBusinessActivity.this,1,getString(R.string.job_fail_edit),
                getString(R.string.job_fail), getString(R.string.job_fail_edit_con),
                new ConfirmDialog.ConfirmListener() {
                    @Override public void onOk() {
                        finish();
                    }

                    @Override public void onCancel() {

                    }
                }).show();
    }

    @Override public void onClick(View v) {
        // Fields are checked in screen order, and the first empty one stops the save with its own
        // toast.
        String ename = projectName.getText().toString();
        if(StringUtils.isEmpty(ename))
        {
            ToastUtil.show(AddBusinessActivity.this,"请输入项目名称");
            return;
        }
        String ent = finishTime.getText().toString();
        if(StringUtils.isEmpty(ent))
        {
            ToastUtil.show(AddBusinessActivity.this,"请输入团队名称");
            return;
        }
        String team = teamMember.getText().toString();
        if(StringUtils.isEmpty(team))
        {
            ToastUtil.show(AddBusinessActivity.this,"请输入团队成员");
            return;
        }
        String intro = describeText.getText().toString();
        if(StringUtils.isEmpty(intro))
        {
            ToastUtil.show(AddBusinessActivity.this,"请输入项目描述");
            return;
        }
        showLoading();
        HashMap<String,String> param = new HashMap<>();
        HashMap<String, String> filePath = new HashMap<>();
        param.put("view", "set_enterprise");
        param.put("access_token", UserPrefs.getInstance(this).getUserAccessToken());
        param.put("e_name", ename);
        param.put("team_name", ent);
        param.put("team_member", team);
        param.put("e_intro", intro);
        // Present only when an existing project was loaded, so a new project is posted without
        // e_id.
        if(!StringUtils.isEmpty(enterpriseId)) param.put("e_id", enterpriseId);
        String delete_ids = photoAdapter.getSelectedIds();
        // drop the trailing separator
        if(!StringUtils.isEmpty(delete_ids)) param.put("delete_ids",
                delete_ids.substring(0,delete_ids.length() - 1));
        // Files are keyed by index, so two new pictures become filePath0 and filePath1.
        List<String> urls = photoAdapter.getUploadedUrls();
        if(urls != null && urls.size() > 0){
            for(int  i = 0; i < urls.size(); i ++){
                filePath.put("filePath" + i, urls.get(i));
            }
            // With files, both maps go through sendRequestWithExtras; without files,
            // sendRequestWithMode is used; both carry code 10081 for onResponse.
            sendRequestWithExtras("m.php?do=resume",
                    param, filePath, 10081);
        } else {
            sendRequestWithMode("m.php?do=resume", param, 10081, null, "");
        }
    }
}
