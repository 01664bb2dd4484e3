/*
 * Shows the user's messages in a paged, swipeable list, filtered by a message type picked from a
 * radio popup under the title. List loads go out as request code 0, ten rows at a time, and
 * deletes go out as request code 1. onResponse routes both, resetting page for first loads and
 * refreshes before handleMailboxList replaces or appends rows. selectedPosition is shared by the
 * swipe menu, item clicks, the delete reply and results from other screens, so the row it names
 * must still sit at that index when the reply arrives. Result codes from the compose and detail
 * screens decide whether to remove a row, call a(), or switch to the send box.
 */
package com.norreza.kubeijie.android;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norreza.kubeijie.android.adapter.InboxAdapter;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.model.UserInfo;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.SwipeMenuUtils;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMailboxActivity extends ApiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, RKLoadLayout.OnRetryListener, RKXListView.OnRefreshListener {

    private LinearLayout titleLayout;
    private ImageButton okButton;
    private View popupContentView;
    private PopupWindow popupWindow;
    private RKLoadLayout loadLayout;
    private SwipeMenuListView mailListView;
    private LayoutInflater inflater;
    private UserPrefs session;
    private InboxAdapter mailAdapter;
    private NotificationManager notificationManager;
    private RadioGroup typeRadioGroup;
    private RadioButton sendRadio;

    /**
     * Number of pages loaded for the current type. handleMailboxList increments it after each
     * non-empty page, and onResponse resets it on a successful refresh or first load.
     */
    private int page = 0; // 记录页数
    /**
     * Sent as msg_type. Only the radio popup listener changes it.
     */
    private String msgType = "all"; // 消息类型
    /**
     * Adapter index of the row being acted on. onMenuItemClick's confirm and onItemClick write it,
     * and handleDeleteResult and onActivityResult read it.
     */
    private int selectedPosition;

    private void deleteMessage(int pos) {
        // The loading view shown here is closed by hideLoading at the top of onResponse, for every
        // reply.
        showLoading();
        UserInfo moreInfo = (UserInfo) mailAdapter.getItem(pos);
        HashMap<String, String> map = new HashMap<>();
        map.put("view", "del");
        map.put("access_token", session.getUserAccessToken());
        map.put("msg_id", moreInfo.getMsgId());
        sendRequestWithMode("m.php?do=msg", map, 1, null, "1");
    }

    /**
     * ls is the row offset and le the page size, so pageNum 3 starts at row 30. page itself is not
     * changed here.
     */
    private void requestMailbox(int pageNum, RequestTask.LoadMode loadMode) {
        HashMap<String, String> inboxParam = new HashMap<>();
        inboxParam.put("view", "list");
        inboxParam.put("access_token", session.getUserAccessToken());
        inboxParam.put("msg_type", msgType);
        inboxParam.put("uid", session.getUserId());
        inboxParam.put("ls", String.valueOf((pageNum * 10)));
        inboxParam.put("le", String.valueOf(10));
        inboxParam.put("ns", "1");
        sendRequestWithMode("m.php?do=msg", inboxParam, 0, loadMode, "0");
    }

    @SuppressLint("DefaultLocale")
    private void handleMailboxList(String result) {
        final ArrayList<UserInfo> mailList;
        try {
            JSONObject json = new JSONObject(result);
            // msg holds the total count. data is read before the status check, so a reply without
            // an array throws and goes to showListError.
            int msg = json.getInt("msg");
            int nn = json.getInt("status");
            JSONArray arr = json.getJSONArray("data");
            int ll = arr.length();
            // A non-1 status and an empty array are treated alike, through showListError.
            if (nn == 1 && ll > 0) {
                mailList = new ArrayList<>();
                for (int i = 0; i < ll; i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    JsonWrapper mObj = new JsonWrapper(jsonObj);
                    UserInfo info = new UserInfo();
                    info.setMsgId(mObj.getString2("msg_id"));
                    info.setMsgPid(mObj.getString2("msg_pid"));
                    info.setFromUid(mObj.getString2("uid"));
                    info.setFromUsername(mObj.getString2("username"));
                    info.setToUid(mObj.getString2("to_uid"));
                    info.setToUsername(mObj.getString2("to_username"));
                    info.setMsgStatus(mObj.getInt("msg_status"));
                    info.setViewStatus(mObj.getInt("view_status"));
                    info.setTitle(mObj.getString2("title"));
                    info.setSendTime(mObj.getString2("on_time"));
                    info.setContent(mObj.getString2("msg_content"));
                    // The source is lower-cased so that the "top" check in onMenuItemClick matches
                    // whatever case the server sends.
                    info.setType(mObj.getString2("source").toLowerCase());
                    mailList.add(info);
                }
                // With 23 messages in total, page 1 gives 20 < 23 and load more stays on. Page 2
                // gives 30 < 23, which is false.
                boolean hasMore = 10 * (page + 1) < msg;

                mailListView.setPullLoadEnable(hasMore);
                if (page == 0){
                    mailAdapter.setMessages(mailList);
                    loadLayout.showSuccess(false);
                }else{
                    mailAdapter.addMessages(mailList);
                    loadLayout.showSuccess(true);
                }
                // Incremented only after a non-empty page, so onLoadMore asks for the next offset.
                page++;
            } else {
                showListError();
            }
        } catch (JSONException e) {
            LogUtils.logError(getClass().getName(), e.toString());
            showListError();
            e.printStackTrace();
        }
    }

    private void showListError() {
        // Before any page has loaded, an empty or failed reply shows the full empty layout. After
        // that it shows the inline variant.
        if (page <= 0) {
            loadLayout.showEmptyLayout(false);
        } else {
            loadLayout.showEmptyDefault(true);
        }
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        int requestCode = task.getRequestCode();
        String decodedData = task.getDecodedData();
        if (status == 1) {
            switch (requestCode) {
                case 0: // 收信
                    // Refresh and first load set page to 0 before parsing, so handleMailboxList
                    // replaces the rows. Load more keeps page, so it appends. A failed refresh
                    // leaves page unchanged.
                    if (task.getLoadMode() == RequestTask.LoadMode.REFRESH){
                        mailListView.c();
                        page = 0;
                    }else if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE){
                        mailListView.d();
                    }else{
                        page = 0;
                    }
                    // 加载列表
                    handleMailboxList(decodedData);
                    break;
                case 1: // 删除
                    handleDeleteResult(decodedData);
                    break;
            }
        } else {
            switch (requestCode) {
                // A failed list load still shows the empty state, not an error view. Failures of
                // other requests only toast a network message.
                case 0:
                    if (task.getLoadMode() == RequestTask.LoadMode.REFRESH){
                        mailListView.c();
                    }else if (task.getLoadMode() == RequestTask.LoadMode.LOADMORE){
                        mailListView.d();
                    }
                    showListError();
                    break;
                default:
                    ToastUtil.show(this, getString(R.string.net_ungelivable));
                    break;
            }
        }
    }

    private void handleDeleteResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String msg = JsonWrapper.getMessage(json);
            if (json.getInt("status") == 1) {
                // The row is looked up again by selectedPosition when the reply arrives, not by
                // message id. The server message is toasted whether or not the delete succeeded.
                mailAdapter.removeMessage((UserInfo) mailAdapter.getItem(selectedPosition));
                if (mailAdapter.getCount() <= 0){
                    loadLayout.showEmptyLayout(false);
                }
            }
            ToastUtil.show(this, msg);
        } catch (Exception e) {
            LogUtils.logError(getClass().getName(), e.toString());
            e.printStackTrace();
        }
    }

    private void initTypeMenu() {
        // Built once from initViews25. This radio listener is the only place msgType changes.
        popupContentView = inflater.inflate(R.layout.layout_mailbox_popup, null);
        popupWindow = PopupHelper.createPopup(this, popupContentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        typeRadioGroup = (RadioGroup) popupContentView.findViewById(R.id.radiogroup);
        sendRadio = (RadioButton) popupContentView.findViewById(R.id.radio4);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String title = "";
                // An unmatched id leaves msgType as it was and sets an empty title. Every checked
                // change, matched or not, dismisses the popup and requests page 0 with a full
                // loading view.
                switch (checkedId) {
                    case R.id.radio1: // 全部
                        msgType = "all";
                        title = getString(R.string.mail_all);
                        break;
                    case R.id.radio2: // 系统消息
                        msgType = "system";
                        title = getString(R.string.mail_system);
                        break;
                    case R.id.radio3: // 个人消息
                        msgType = "accept";
                        title = getString(R.string.mail_person);
                        break;
                    case R.id.radio4: // 发件箱
                        msgType = "send";
                        title = getString(R.string.mail_send);
                        break;
                }
                setNavTitle(title);
                popupWindow.dismiss();
                loadLayout.showLoading();
                requestMailbox(0, RequestTask.LoadMode.FISTLOAD);
            }

        });
    }

    private void initAdapter() {
        inflater = LayoutInflater.from(MyMailboxActivity.this);
        session = UserPrefs.getInstance(MyMailboxActivity.this);
        mailAdapter = new InboxAdapter(MyMailboxActivity.this);
    }

    private void initViews25() {
        setNavTitle(getString(R.string.mail_all));
        titleLayout = (LinearLayout) findViewById(R.id.title_btn);
        okButton = (ImageButton) findViewById(R.id.ok_btn);
        loadLayout = (RKLoadLayout)findViewById(R.id.rkLoadLayout);
        mailListView = (SwipeMenuListView) findViewById(R.id.mailbox_listV);

        titleLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);

        loadLayout.setRKRetryListener(this);
        loadLayout.showLoading();
        mailListView.setRKXListViewListener(this);
        mailListView.setPullRefreshEnable(true);
        mailListView.setAdapter(mailAdapter);
        mailListView.setOnItemClickListener(this);
        mailListView.setMenuCreator(createSwipeMenu());
        mailListView.setOnMenuItemClickListener(this);

        // page is 0 here, so this loads the first page of the "all" type.
        requestMailbox(page, RequestTask.LoadMode.FISTLOAD);
        initTypeMenu();
    }

    private SwipeMenuCreator createSwipeMenu(){
        // The arrays each have one entry, so each swiped row gets a single delete item.
        return SwipeMenuUtils.createStyledMenuCreator(this,new int[]{R.color.text_color_1},
                new int[]{R.string.btn_text_del}, R.color.white, 75, 16);
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        // position indexes mailAdapter directly here, unlike onItemClick, which stores position
        // minus two.
        String value = ((UserInfo) mailAdapter.getItem(position)).getType();
        // Rows of type "top" cannot be deleted. Only a confirmed dialog stores the
        // position and sends the delete.
        if (value.equals("top")){
            ToastUtil.show(MyMailboxActivity.this, getString(R.string.no_del_top));
        }else{
            new ConfirmDialog(this, getResources().getString(R.string.delete_msg_value), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    selectedPosition = position;
                    deleteMessage(position);
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn:
                // The x offset is a third of the title width minus 35 pixels, and the y offset is
                // half of 25dp, upward. At density 2 with a 300-pixel title, that gives (65, -25).
                popupWindow.showAsDropDown(titleLayout, titleLayout.getWidth() / 3 - 35, -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()) / 2);
                break;
            case R.id.ok_btn:
                // Replies from the compose screen are routed by result code in onActivityResult,
                // like those from the detail screen.
                startActivityForResult(new Intent(this, WriteMailActivity.class),101);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mailbox);
        setResult(200); // the side menu refreshes on 200 when the mailbox closes
        WKApplication.debugMode = false;
        // Cancels the notification posted with id 1 when the mailbox opens.
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        initAdapter();
        initViews25();
    }

    @Override
    public void onRetry() {
        loadLayout.showLoading();
        // Retry always starts over at page 0.
        requestMailbox(0, RequestTask.LoadMode.FISTLOAD);
    }

    @Override
    public void onRefresh() {
        // Asks for offset 0. page itself is reset to 0 only when the reply succeeds.
        requestMailbox(0, RequestTask.LoadMode.REFRESH);
    }
    @Override
    public void onLoadMore() {
        // page counts the loaded pages, so it is also the index of the next page.
        requestMailbox(page, RequestTask.LoadMode.LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserInfo info = (UserInfo) parent.getAdapter().getItem(position);
        // The row is read through the list's own adapter at the raw position, while the stored
        // index is position minus two for later lookups in mailAdapter.
        selectedPosition = position - 2;
        if (info != null) {
            Intent intent = new Intent();
            intent.putExtra("data", info);
            intent.setClass(this, MailboxDetailActivity.class);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so replies from the compose and
        // detail screens share these cases.
        switch (resultCode) {
            case 10:
                if(msgType.equals("send")) {
                    mailListView.a();
                }else {
                    // Checking the send radio runs the radio listener when it was not already
                    // checked, which sets msgType to "send" and reloads from page 0.
                    sendRadio.setChecked(true);
                }
                break;
            case 100:
                // Result 100 removes the row found at selectedPosition. If the adapter is then
                // empty, the empty layout is shown.
                mailAdapter.removeMessage((UserInfo) mailAdapter.getItem(selectedPosition));
                if (mailAdapter.getCount() <= 0){
                    loadLayout.showEmptyLayout(false);
                }
                break;
            case 101:
                mailListView.a();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared on every start as well as in onCreate.
        if (WKApplication.debugMode) {
            WKApplication.debugMode = false;
        }
    }

}
