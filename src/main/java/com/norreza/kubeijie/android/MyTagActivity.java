/*
 * Shows the user's tags as a checkbox list loaded from the server, lets the user delete the
 * checked ones, and opens TagManagerActivity, whose 101 result with a "skills" list replaces the
 * whole list. loadTags posts request code 1 and deleteSelectedTags posts code 2 to the same tag
 * endpoint, and onResponse routes each reply by that code to parseTagList or parseDeleteResult.
 * tagList holds every shown tag and selectedTags the checked subset. onItemChecked keeps
 * selectedTags up to date and turns the delete button red while anything is checked and gray
 * otherwise.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norreza.kubeijie.android.model.LinkItem;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.ToastUtil;
import com.norreza.kubeijie.android.widget.WkCheckBoxList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的标签
 **/
public class MyTagActivity extends ApiActivity implements View.OnClickListener, RKLoadLayout.OnRetryListener,
        WkCheckBoxList.OnItemCheckedListener {
    private UserPrefs userSession;
    private RKLoadLayout loadLayout;
    private WkCheckBoxList checkBoxList;
    private Button tagButton;
    /**
     * Every tag shown in checkBoxList, in the order received; each item's title carries the tag id
     * and its url the tag name.
     */
    private ArrayList<LinkItem> tagList;
    /**
     * Tags currently checked; emptied after a successful delete and when the manager sends back a
     * new list.
     */
    private ArrayList<LinkItem> selectedTags;
    /**
     * Comma-joined ids sent with the last delete request; rebuilt on each delete.
     */
    private String tagIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mytag);
        // initData must run first, because initViews ends by calling loadTags, which reads
        // userSession and fills tagList.
        initData();
        initViews();
    }

    private void initViews() {
        setNavTitle(getString(R.string.my_tag));
        loadLayout = (RKLoadLayout) findViewById(R.id.rkLoadLayout);
        checkBoxList = (WkCheckBoxList) findViewById(R.id.groupList);
        checkBoxList.setOnWkRadioButtonListListener(this);
        checkBoxList.setDividerHeight(10f);
        checkBoxList.setDividerWidth(10f);
        checkBoxList.setItemBackgroundResource(R.drawable.selector_check_m_d);

        tagButton = (Button) findViewById(R.id.mytag_btn);
        // Gray marks the button as having nothing selected; onItemChecked switches it to red.
        tagButton.setBackgroundResource(R.drawable.button_gray_normal);

        loadLayout.setRKRetryListener(this);
        tagButton.setOnClickListener(this);
        findViewById(R.id.add_btn).setOnClickListener(this);
        loadTags();
    }

    private void initData() {
        userSession = UserPrefs.getInstance(this);
        tagList = new ArrayList<LinkItem>();
        selectedTags = new ArrayList<LinkItem>();
    }

    private void loadTags() {
        loadLayout.showLoading();
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("view", "showtag");
        requestData.put("access_token", userSession.getUserAccessToken());
        // Request code 1 routes the reply to parseTagList in onResponse.
        sendRequestWithMode("m.php?do=tag", requestData, 1, null, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 is handled, whatever the request code; the returned list replaces
        // the current one and drops the selection.
        switch (resultCode) {
            case 101:
                if (data != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<LinkItem> skills = (ArrayList<LinkItem>) data
                            .getSerializableExtra("skills");
                    tagList.clear();
                    selectedTags.clear();
                    tagButton.setBackgroundResource(R.drawable.button_gray_normal);
                    tagList.addAll(skills);
                    checkBoxList.setItems(tagList);
                    loadLayout.showSuccess(false);
                }
                break;
        }
    }

    @Override
    public void onItemChecked(LinkItem item, boolean checked) {
        if (checked) {
            selectedTags.add(item);
        } else {
            // remove drops the first element equal to item, so unchecking undoes one earlier add.
            selectedTags.remove(item);
        }
        // The colour follows the selection count: 0 gives gray, 1 or more gives red.
        if (selectedTags.size() <= 0) {
            tagButton.setBackgroundResource(R.drawable.button_gray_normal);
        } else {
            tagButton.setBackgroundResource(R.drawable.btn_red);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_btn:
                Intent intent = new Intent(this, TagManagerActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.mytag_btn:
                // A gray button still receives clicks; deleteSelectedTags does nothing when no tag
                // is checked.
                deleteSelectedTags();
                break;
        }
    }

    /**
     * Checked tags are left out of a copy of tagList before the request; tagList itself is trimmed
     * only when the delete succeeds. The server is then sent the tags
     * that remain, not the ones removed. Example: titles 3,7,9 with 7 checked sends "3,9".
     * Checking all three sends "-1". Nothing is sent when nothing is checked.
     */
    private void deleteSelectedTags() {
        int size = selectedTags.size();
        if (size > 0) {
            ArrayList<LinkItem> remaining = new ArrayList<LinkItem>(tagList);
            for (int i = 0; i < size; i++) {
                LinkItem item = selectedTags.get(i);
                remaining.remove(item);
            }
            size = remaining.size();
            if (size == 0) {
                tagIds = "-1";
            } else {
                for (int i = 0; i < size; i++) {
                    LinkItem item = remaining.get(i);
                    if (i == 0) {
                        tagIds = item.getTitle();
                    } else {
                        tagIds = tagIds + "," + item.getTitle();
                    }
                }
            }
            showLoading();
            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("view", "deltag");
            requestData.put("access_token", userSession.getUserAccessToken());
            requestData.put("str", tagIds);
            // Request code 2 routes the reply to parseDeleteResult.
            sendRequestWithMode("m.php?do=tag", requestData, 2, null, "");
        }
    }

    @Override
    public void onRetry() {
        loadTags();
    }

    @Override
    public void onResponse(RequestTask task) {
        // The loading indicator is hidden for both request codes before any outcome is handled.
        hideLoading();
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        if (status == 1) {
            String result = task.getDecodedData();
            switch (requestCode) {
                case 1:
                    parseTagList(result);
                    break;
                case 2:
                    parseDeleteResult(result);
                    break;
            }
        } else if (requestCode == 1) {
            loadLayout.showError(false);
        }
    }

    /**
     * 解析标签列表
     **/
    private void parseTagList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String message = JsonWrapper.getMessage(json);
            // Status 1 appends each entry to tagList; any other status, or any parse error, shows
            // the empty view.
            if (status == 1) {
                loadLayout.showSuccess(false);
                JSONArray jsonArray = json.getJSONArray("data");
                LinkItem item;
                JSONObject dataObject;
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    item = new LinkItem();
                    dataObject = jsonArray.getJSONObject(i);
                    // indus_id becomes the title and indus_name the url; deleteSelectedTags later
                    // sends these titles as the ids.
                    item.setTitle(dataObject.getString("indus_id"));
                    item.setUrl(dataObject.getString("indus_name"));
                    tagList.add(item);
                }
                checkBoxList.setData(tagList);
            } else {
                loadLayout.showEmptyLayout(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadLayout.showEmptyLayout(false);
        }
    }

    private void parseDeleteResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String message = JsonWrapper.getMessage(json);
            // The server message is shown whether or not the delete succeeded.
            ToastUtil.show(this, message);
            if (status == 1) {
                // On success the checked tags are removed from tagList, the selection is cleared
                // and the button reset to gray. tagList is then redrawn, or shown as empty.
                tagList.removeAll(selectedTags);
                selectedTags.clear();
                tagButton.setBackgroundResource(R.drawable.button_gray_normal);
                if (tagList.size() <= 0) {
                    loadLayout.showEmptyLayout(false);
                } else {
                    checkBoxList.setItems(tagList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure tagList and the selection stay unchanged.
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }
}
