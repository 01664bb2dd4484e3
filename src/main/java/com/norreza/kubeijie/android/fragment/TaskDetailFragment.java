/*
 * Shows one task's detail page: a header with task fields, contact rows, attachments and a bottom
 * action button, above a paged list of comments with nested replies. Every server call goes
 * through requestWithType with a numeric request code, and onResponse sends each reply, by that
 * code, to a parse method that updates views, local counters or the stored balance. The server's
 * buttonstatus value, kept in buttonStatus, decides what the bottom button does, from quoting and
 * turning in work to paying with a security code, accepting, hiring and rating. Results go back to
 * the host through taskActivity and the ViewCallback listener, and child screens report back
 * through onActivityResult.
 */
package com.norreza.kubeijie.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norreza.kubeijie.android.Bid_RestrictionActivity;
import com.norreza.kubeijie.android.BuyVipActivity;
import com.norreza.kubeijie.android.EvaluateActivity;
import com.norreza.kubeijie.android.LoginActivity;
import com.norreza.kubeijie.android.PhoneAccActivity;
import com.norreza.kubeijie.android.PhotowallActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.TaskDetailActivity;
import com.norreza.kubeijie.android.TaskMyQuotedpriceActivity;
import com.norreza.kubeijie.android.TaskMyTurnaroundActivity;
import com.norreza.kubeijie.android.adapter.CaseAdapter;
import com.norreza.kubeijie.android.adapter.EmployImageAdapter;
import com.norreza.kubeijie.android.adapter.GridTextAdapter;
import com.norreza.kubeijie.android.adapter.QuestionDetailAdapter;
import com.norreza.kubeijie.android.adapter.ShopTagAdapter;
import com.norreza.kubeijie.android.callback.ViewCallback;
import com.norreza.kubeijie.android.constant.PathConfig;
import com.norreza.kubeijie.android.listener.OnItemActionListener;
import com.norreza.kubeijie.android.model.CodedText;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.model.Review;
import com.norreza.kubeijie.android.model.Tally;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.security.PasswordEncryptor;
import com.norreza.kubeijie.android.service.FileDownloadServer;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.AudioPlayer;
import com.norreza.kubeijie.android.util.DateUtils;
import com.norreza.kubeijie.android.util.FileUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.PayHelper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.util.TaskParser;
import com.norreza.kubeijie.android.util.TextLinkHandler;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.util.XmlChars;
import com.norreza.kubeijie.android.widget.ConfirmDialog;
import com.norreza.kubeijie.android.widget.DeleteDialog;
import com.norreza.kubeijie.android.widget.LinearGrid;
import com.norreza.kubeijie.android.widget.RKLoadLayout;
import com.norreza.kubeijie.android.widget.RKXListView;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ShowDialog;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for many sources at once: text changes in the send box, clicks on header
 * and dialog views, adapter actions on replies, payment outcomes, audio completion, file-grid
 * taps, load-layout retries, list paging and radio choices. All of these callbacks read and write
 * the same shared fields declared below, so the order in which they run matters.
 */
public class TaskDetailFragment extends BaseRequestFragment
        implements TextWatcher, View.OnClickListener, OnItemActionListener, PayHelper.PayCallback,
        AudioPlayer.PlayCompletionListener, LinearGrid.GridItemClickListener, RKLoadLayout.OnRetryListener,
        RKXListView.OnRefreshListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {
    /**
     * Id of the shown task. Every request this class builds sends it, and the header shows it. It
     * is set by newInstance or read back from the saved Bundle.
     */
    private String taskId;
    private RKLoadLayout loadLayout;
    private RKXListView commentList;
    private View headView;
    private View rootView;
    private QuestionDetailAdapter commentAdapter;
    private View radioPopupView;
    private ScrollRadioGroup radioGroup;
    private PopupWindow radioPopup;
    private ShopTagAdapter fileAdapter;
    /**
     * Next comment page to request, counting from 0. It goes up only after a page parses with
     * status 1. Page 0 replaces the adapter's items and later pages append to them.
     */
    private int page = 0;
    private TaskDetailActivity taskActivity;
    private UserPrefs userInfo;
    private String modelId;
    private TextView nameTv;
    private TextView userTimeTv;
    private TextView descTv;
    private TextView mailTv;
    private TextView mailLabel;
    private TextView qqTv;
    private TextView qqLabel;
    private Button phoneBtn;
    private TextView phoneLabel;
    private TextView timeTv;
    private TextView taskIdTv;
    private TextView numberTv;
    private TextView leaveNumTv;
    private LinearLayout fileLayout;
    private LinearGrid imgGrid;
    private LinearGrid fileGrid;
    private LinearGrid yaoqiuGrid;
    private Button bottomBtn;
    private View line1;
    private View line2;
    private View line3;
    private View manzuView;
    private View yaoqiuView;
    private ImageButton editBtn;
    private String workId;
    /**
     * Set true once the detail parses. onRetry uses it to choose between retrying the detail and
     * retrying only the comments.
     */
    private boolean loaded = false;
    /**
     * Text from tender_num_remain_desc. When it is not empty, statuses 3 and 4 show it in an
     * upgrade prompt instead of opening the quote screen.
     */
    private String tenderDesc = "";
    /**
     * uid of the task's owner, from the detail. It is compared with the current user's id to
     * decide whether manzuView is shown.
     */
    private String ownerUid = "";
    /**
     * Action code from the detail's buttonstatus. It is forced to 0 for a logged-in user who is
     * not the owner when inster entries exist. 0 disables the bottom button. Each of 1 to 12 picks
     * a branch in onClick, and 1, 6 and 7 also steer the pay dialog, the payment choices and the
     * security-code flow.
     */
    private int buttonStatus;
    private String gHide = "";
    private ArrayList<CodedText> imageItems;
    private ArrayList<CodedText> fileItems;
    private ArrayList<String> imageUrls;
    private ArrayList<String> insterUrls;
    private AudioPlayer recordHelper;
    /**
     * Value of the detail's start_time, read as a long. For modelIds containing 1 or 2 it is
     * compared with the user's register time to block joining.
     */
    private long startTime = 0;
    private ShowDialog recordDialog;
    private String taskCash;
    private PayHelper pageHelper;
    private Dialog payDialog;
    private String[] payOptions;
    private EditText safeCodeEdit;
    private String attCash;
    private View sendView;
    private PopupWindow sendPopup;
    private Button sendBtn;
    private EditText sendEdit;
    private ArrayList<Tally> weikeUsers;
    private View payView;
    private LayoutInflater inflater;
    private View weikeView;
    /**
     * startPay adds obj_type task_pay only when modelId equals this value.
     */
    private static String payModelId = "4";
    private PasswordEncryptor secCodeHelper;
    /**
     * Sent as pid when a comment is added and as comment_id when one is deleted. It is empty for a
     * new top-level comment.
     */
    private String commentId = "";
    /**
     * Adapter index of the comment being acted on. After a delete, removeAt or removeAnswer read
     * it.
     */
    private int commentPos = 0;
    /**
     * -1 marks a new top-level comment, which also moves commentCount and commentOffset. Otherwise
     * it is the index of the comment that a new reply belongs to, and it is passed as is to
     * addItemAt.
     */
    private int replyPos = -1;
    /**
     * Sent as p_username with a new comment. It is empty for a top-level comment.
     */
    private String replyUsername = "";
    /**
     * -1 means the delete removes a whole comment. Any other value is the reply index that the
     * adapter reported, and only that reply is removed. It is reset to -1 after each delete
     * result.
     */
    private int deletePos = -1;
    /**
     * Total comment count taken from the comments reply's msg field. It then moves by one for each
     * local add or delete of a top-level comment.
     */
    private int commentCount = 0;
    /**
     * Net count of top-level comments added (positive) or deleted (negative) locally since paging
     * began. It is added to the ls start so the next page neither repeats nor skips rows. For
     * example, page 1 after two local adds asks from row 12.
     */
    private int commentOffset = 0;
    /**
     * Callback set through setListener that receives status texts, loading state and progress.
     * Most calls check it for null first.
     */
    private ViewCallback detailListener;
    /**
     * How the task money was settled on publishing (1 balance, 2 later, 3 online), from the
     * activity's "nowtask" extra.
     */
    private int nowTask;

    /**
     * Values are written straight into fields, not into an arguments Bundle. taskId, taskCash and
     * modelId are put back through onSaveInstanceState; taskActivity is taken from the host
     * activity when the state is restored.
     */
    public static TaskDetailFragment newInstance(String taskId, String taskCash, int modelId,
            TaskDetailActivity activity) {
        TaskDetailFragment fragment = new TaskDetailFragment();
        fragment.taskId = taskId;
        fragment.taskCash = taskCash;
        fragment.modelId = String.valueOf(modelId);
        fragment.taskActivity = activity;
        return fragment;
    }

    /**
     * Builds the payment-choice popup once. Its items are filled from payOptions each time it is
     * shown, and the chosen position comes back through onItemChecked. It uses the inflater field,
     * so onCreateView must set that field first.
     */
    private void initRadioPopup() {
        radioPopupView = inflater.inflate(R.layout.layout_popup_radiolist, null);
        radioGroup = (ScrollRadioGroup) radioPopupView.findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        radioPopup = PopupHelper.createPopup(getActivity(), radioPopupView);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Binds the header and list views, wires the click and paging listeners, and ends by
     * requesting the detail. It relies on initData having already created userInfo and
     * commentAdapter, and on headView having been inflated in onCreateView.
     */
    private void initViews() {
        loadLayout = (RKLoadLayout) rootView.findViewById(R.id.rkLoadLayout);
        loadLayout.setRKRetryListener(this);
        loadLayout.setSmallBackground(getActivity());
        commentList = (RKXListView) rootView.findViewById(R.id.task_detail_list);
        bottomBtn = (Button) rootView.findViewById(R.id.btn_bottom);
        bottomBtn.setOnClickListener(this);
        yaoqiuView = headView.findViewById(R.id.yaoqiu);
        manzuView = headView.findViewById(R.id.manzu);
        yaoqiuGrid = (LinearGrid) headView.findViewById(R.id.yaoqiu_item);
        yaoqiuGrid.setLine(3);
        yaoqiuGrid.setDividerWidth(10);
        yaoqiuGrid.setDividerHeight(10);
        yaoqiuGrid.setItemBackgroundResource(R.drawable.button_white_normal);
        userTimeTv = (TextView) headView.findViewById(R.id.task_username_time_tv);
        descTv = (TextView) headView.findViewById(R.id.task_desc_tv);
        nameTv = (TextView) headView.findViewById(R.id.tv_name);
        numberTv = (TextView) headView.findViewById(R.id.number_tv);
        timeTv = (TextView) headView.findViewById(R.id.tv_time);
        line1 = headView.findViewById(R.id.line1);
        phoneBtn = (Button) headView.findViewById(R.id.task_phone);
        phoneBtn.setOnClickListener(this);
        phoneLabel = (TextView) headView.findViewById(R.id.task_phone_T);
        line2 = headView.findViewById(R.id.line2);
        qqTv = (TextView) headView.findViewById(R.id.task_qq);
        qqLabel = (TextView) headView.findViewById(R.id.task_qq_T);
        line3 = headView.findViewById(R.id.line3);
        mailTv = (TextView) headView.findViewById(R.id.task_m);
        mailLabel = (TextView) headView.findViewById(R.id.task_m_T);
        taskIdTv = (TextView) headView.findViewById(R.id.task_id);
        // The string resource's % is replaced literally by the task id.
        taskIdTv.setText(getString(R.string.listview_item_task_id_value).replace("%", taskId));
        fileLayout = (LinearLayout) headView.findViewById(R.id.file_linear_layout);
        // Stays hidden until parseDetail finds at least one attachment.
        fileLayout.setVisibility(View.GONE);
        fileGrid = (LinearGrid) headView.findViewById(R.id.fileGrid);
        fileGrid.setLine(1);
        fileGrid.setDividerHeight(10);
        imgGrid = (LinearGrid) headView.findViewById(R.id.imgGrid);
        imgGrid.setLine(3);
        imgGrid.setDividerHeight(13);
        imgGrid.setDividerWidth(13);
        fileAdapter = new ShopTagAdapter(getActivity());
        leaveNumTv = (TextView) headView.findViewById(R.id.task_ly_num);
        editBtn = (ImageButton) headView.findViewById(R.id.head_showEdit);
        editBtn.setOnClickListener(this);
        commentList.addHeaderView(headView);
        commentList.setRKXListViewListener(this);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 3 are not comment rows. Position 3 is adapter index 0, so each
                // index is the position minus 3.
                if (position < 3) {
                    return;
                }
                // Tapping a comment makes it the reply target. Its id becomes pid, its author
                // becomes p_username, and replyPos places the new reply under this comment.
                replyPos = commentPos = position - 3;
                final Review review = commentAdapter.getDetailAt(replyPos);
                replyUsername = review.getAuthor();
                commentId = review.getId();
                // Needs a login and getAuthMobile of 1. Without the second, the user is sent to
                // PhoneAccActivity. The comment's own author gets the delete flow, and deletePos
                // keeps its default of -1, so the whole comment is removed. Anyone else gets the
                // reply box with the author in the hint.
                if (checkLogin(review)) {
                    if (userInfo.getAuthMobile() == 1) {
                        if (userInfo.getUserAccount().equals(replyUsername)) {
                            new DeleteDialog(getActivity(), new DeleteDialog.OnDeleteListener() {

                                @Override
                                public void onDelete() {
                                    new ConfirmDialog(getActivity(),
                                            getString(R.string.delete_msg_value),

                                            new ConfirmDialog.ConfirmListener() {

                                        @Override
                                        public void onOk() {
                                            deleteComment();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }).show();
                                }
                            }).show();
                        } else {
                            showSendPopup();
                            sendEdit.setHint(getResources().getString(R.string.system_user_message_sendback) + review.getAuthor());
                        }
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.liuyan_phone));
                        startActivity(new Intent(getActivity(), PhoneAccActivity.class));
                    }
                }
            }
        });
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a non-comment row does nothing, but the method still returns
                // true. That consumes the press, so no tap follows it.
                if (position < 3) {
                } else {
                    commentPos = position - 3;
                    final Review review = commentAdapter.getDetailAt(commentPos);
                    // Only the comment's author, with a non-empty token, may delete. commentId is
                    // taken only once the deletion is confirmed, so a cancelled dialog leaves the
                    // earlier target alone.
                    if (userInfo.getUserAccount().equals(review.getAuthor()) && !userInfo.getUserAccessToken().equals("")) {
                        new DeleteDialog(getActivity(), new DeleteDialog.OnDeleteListener() {

                            @Override
                            public void onDelete() {
                                new ConfirmDialog(getActivity(), getString(R.string.delete_msg_value),

                                        new ConfirmDialog.ConfirmListener() {

                                    @Override
                                    public void onOk() {
                                        commentId = review.getId();
                                        deleteComment();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show();
                            }
                        }).show();
                    } else {
                        ToastUtil.show(getActivity(), getResources().getString(R.string.del_liuyan_error));
                    }
                }
                return true;
            }
        });
        loadDetail();
    }

    /**
     * Created lazily on the first showSendPopup. The fragment watches the edit text so that it can
     * strip invalid characters and cap the length.
     */
    private void initSendPopup() {
        sendView = inflater.inflate(R.layout.layout_send, null);
        sendEdit = (EditText) sendView.findViewById(R.id.task_detail_edit);
        sendBtn = (Button) sendView.findViewById(R.id.task_detail_send_btn);
        sendBtn.setOnClickListener(this);
        sendPopup = PopupHelper.createPopup(getActivity(), sendView);
        sendEdit.addTextChangedListener(this);
    }

    /**
     * Requests 10 comments starting at page * 10 + commentOffset. For example, page 2 after one
     * local delete asks from row 19. The reply, code 1003, goes to parseComments, which advances
     * page.
     */
    private void loadComments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "comment");
        params.put("task_id", taskId);
        params.put("ls", String.valueOf(page * 10 + commentOffset));
        params.put("le", String.valueOf(10));
        requestWithType("m.php?do=task", params, 1003, null, "");
    }

    /**
     * Deletes the entry in commentId. The reply, code 1005, ends in parseDeleteResult, which reads
     * commentPos and deletePos, so both must be set before this call.
     */
    private void deleteComment() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "comment");
        params.put("task_id", taskId);
        params.put("op", "del");
        params.put("comment_id", commentId);
        requestWithType("m.php?do=task", params, 1005, null, "");
    }

    /**
     * Second step after the security code passes (code 106) when buttonStatus is not 7. It posts
     * to release3 with the entered code as typed, and the reply, code 2, goes to
     * parseConfirmResult. It reads safeCodeEdit, so the pay dialog must already have been built.
     */
    private void publishWithSecCode() {
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", userInfo.getUserAccessToken());
        map.put("ac", "pub_task");
        map.put("task_id", taskId);
        map.put("uid", userInfo.getUserId());
        map.put("username", userInfo.getUserAccount());
        map.put("sec_code", safeCodeEdit.getText().toString());

        requestWithType("m.php?do=release3", map, 2, null, "");
    }

    /**
     * The same second step for buttonStatus 7. It posts to release4 without any code, and the
     * reply, code 103, ends in parseAcceptResult.
     */
    private void publishWithSecCode4() {
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", userInfo.getUserAccessToken());
        map.put("ac", "pub_task");
        map.put("task_id", taskId);
        map.put("uid", userInfo.getUserId());
        map.put("username", userInfo.getUserAccount());
        requestWithType("m.php?do=release4", map, 103, null, "");
    }

    /**
     * Shows the input bar at the bottom of rootView and toggles the soft keyboard. Callers set the
     * hint and the reply target fields themselves.
     */
    private void showSendPopup() {
        if (sendPopup == null) {
            initSendPopup();
        }
        sendPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        sendView.setVisibility(View.VISIBLE);
        sendEdit.setFocusable(true);
        KeyboardUtils.toggleKeyboard((Context) getActivity());
    }

    /**
     * Clears the text before dismissing, so the next popup starts empty. The popup must already
     * exist, which holds here because this runs only after a send from it.
     */
    private void hideSendPopup() {
        sendEdit.setText("");
        sendPopup.dismiss();
    }

    /**
     * Sent by bottom status 12. The reply, code 109, pushes new status texts to the listener on
     * success.
     */
    private void workComplete() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "work_complate");
        params.put("task_id", taskId);
        requestWithType("m.php?do=task", params, 109, null, "");
    }

    /**
     * Sent after the status 10 confirmation. The reply, code 107, also tells the host through
     * onTaskAccepted.
     */
    private void acceptTask() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "accept_task");
        params.put("task_id", taskId);
        requestWithType("m.php?do=task", params, 107, null, "");
    }

    /**
     * Sent after the status 11 confirmation. The reply, code 108, sets edit mode 1 on success.
     */
    private void cancelHire() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "cancle_hire");
        params.put("task_id", taskId);
        requestWithType("m.php?do=task", params, 108, null, "");
    }

    /**
     * Bottom status 5 fetches the work info for the workId taken from the detail. parseQuotedPrice
     * then hands the raw JSON on to the quote screen.
     */
    private void loadWorkInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "work_info");
        params.put("task_id", taskId);
        params.put("work_id", workId);
        params.put("type", "1");
        requestWithType("m.php?do=task", params, 101, null, "");
    }

    /**
     * Bottom status 8. The reply, code 104, goes to parseWeikeUsers, which chooses whom to rate.
     */
    private void loadZbUserList() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "work_zb_user_list");
        params.put("task_id", taskId);
        requestWithType("m.php?do=task", params, 104, null, "");
    }

    /**
     * Fetches a time first. It then sends the MD5 of the entered code, passed through
     * encryptWithTime with 60 and that time, for checking (code 106). On success, onResponse
     * continues with publishWithSecCode or publishWithSecCode4 depending on buttonStatus. A failed
     * time fetch or any exception ends the loading state and shows a toast.
     */
    private void submitSecCodeForAccept() {
        showLoadingDialog();
        new TimeFetcher(getActivity(), new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeFailed() {
                dismissLoadingDialog();
                ToastUtil.show(getActivity(), getString(R.string.conection_unavailable));
            }

            @Override
            public void onTimeReceived(long time) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    String secCode = Md5Utils.md5(safeCodeEdit.getText().toString());
                    params.put("view", "task_seccode");
                    params.put("access_token", userInfo.getUserAccessToken());
                    String seccode = secCodeHelper.encryptWithTime(secCode, 60, time);
                    params.put("sec_code", seccode);
                    params.put("task_id", taskId);

                    requestWithType("m.php?do=task", params, 106, null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    ToastUtil.show(getActivity(), getString(R.string.unknow_error));
                }
            }
        });
    }

    /**
     * Encodes the code the same way as submitSecCodeForAccept, but for task_confirm (code 102). It
     * is used for buttonStatus 6.
     */
    private void submitSecCodeForConfirm() {
        showLoadingDialog();
        new TimeFetcher(getActivity(), new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeFailed() {
                dismissLoadingDialog();
                ToastUtil.show(getActivity(), getString(R.string.conection_unavailable));
            }

            @Override
            public void onTimeReceived(long time) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    String secCode = Md5Utils.md5(safeCodeEdit.getText().toString());
                    params.put("access_token", userInfo.getUserAccessToken());
                    params.put("view", "task_confirm");
                    params.put("sec_code", secCodeHelper.encryptWithTime(secCode, 60, time));
                    params.put("task_id", taskId);
                    requestWithType("m.php?do=task", params, 102, null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    ToastUtil.show(getActivity(), getString(R.string.unknow_error));
                }
            }
        });
    }

    /**
     * Posts the text under pid commentId to p_username replyUsername. Both are empty for a
     * top-level comment. The reply, code 1004, goes to parseAddResult.
     */
    private void addComment(String content) {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "comment");
        params.put("task_id", taskId);
        params.put("pid", commentId);
        params.put("op", "add");
        params.put("content", content);
        params.put("p_username", replyUsername);
        requestWithType("m.php?do=task", params, 1004, null, "");
    }

    // Not logged in: prompt and open the login page
    private boolean checkLogin(Review review) {
        boolean loggedIn;
        // Being logged in means the access token is not empty. The login screen is started with
        // request 100, which onActivityResult handles.
        if (!userInfo.getUserAccessToken().equals("")) {
            loggedIn = true;
        } else {
            ToastUtil.show(getActivity(), getResources().getString(R.string.login_liuyan));
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
            loggedIn = false;
        }
        return loggedIn;
    }

    /**
     * Keeps only users whose mark_status is 0 and rebuilds weikeUsers on each call. Exactly one
     * such user opens EvaluateActivity for them with flag 1. None or several go to the picking
     * dialog, which then lists nothing or all of them. A failed parse shows a toast.
     */
    private void parseWeikeUsers(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            int status = obj.getInt("status");

            if (status == 1) {
                JSONArray array = obj.getJSONObject("data").getJSONArray("user_list");
                if (array != null) {
                    int count = array.length();
                    weikeUsers = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        // Tally fields carry the username in code, the uid in label, the work_id
                        // in note and the mark_status in count.
                        Tally object = new Tally();
                        JSONObject item = array.getJSONObject(i);
                        object.setCode(item.getString("username"));
                        object.setLabel(item.getString("uid"));
                        object.setNote(item.getString("work_id"));
                        object.setCount(item.getInt("mark_status"));
                        if (item.getInt("mark_status") == 0)
                            weikeUsers.add(object);
                    }
                    if (weikeUsers.size() == 1) {
                        if (weikeUsers.get(0).getCount() == 0) {
                            Intent goToEvaluate = new Intent(getActivity(), EvaluateActivity.class);
                            goToEvaluate.putExtra("weike", weikeUsers.get(0));
                            goToEvaluate.putExtra("task_id", taskId);
                            goToEvaluate.putExtra("flag", 1);
                            startActivityForResult(goToEvaluate,  1234);
                        }
                    } else {
                        showWeikeDialog();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
        }
    }

    /**
     * Shows a full-width dialog at the bottom that lists weikeUsers. A tap opens EvaluateActivity
     * for that user with request 1234 and closes the dialog. It reuses the payDialog field, so
     * R.id.cancel dismisses whichever of the two dialogs was built last.
     */
    private void showWeikeDialog() {
        weikeView = View.inflate(getActivity(), R.layout.pj_weike, null);
        payDialog = new Dialog(getActivity(), R.style.dialog_yuanjiao);
        payDialog.setContentView(weikeView);
        Window window = payDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = ScreenUtil.getScreenWidth(getActivity());
        window.setAttributes(params);
        ListView weikeList = (ListView) weikeView.findViewById(R.id.wk_list);
        CaseAdapter adapter = new CaseAdapter(getActivity());
        adapter.setItems(weikeUsers);
        weikeList.setAdapter(adapter);
        weikeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent goToEvaluate = new Intent(getActivity(), EvaluateActivity.class);
                goToEvaluate.putExtra("weike", (Serializable) weikeUsers.get(position));
                goToEvaluate.putExtra("task_id", taskId);
                goToEvaluate.putExtra("flag", 1);
                startActivityForResult(goToEvaluate, 1234);
                payDialog.dismiss();
            }
        });
        payDialog.show();
    }

    /**
     * The argument only changes the heading, and 1 shows the tuoguan string. The amount line
     * follows the buttonStatus field instead: 1 shows taskCash plus attCash added as doubles, so
     * 100 and 5 give 105.0; 7 shows attCash; any other value shows taskCash. The confirm and
     * cancel views route to onClick, which reads safeCodeEdit.
     */
    private void showPayDialog(int buttonStatus) {
        payView = View.inflate(getActivity(), R.layout.fukuan, null);
        payDialog = new Dialog(getActivity(), R.style.dialog_yuanjiao);
        payDialog.setContentView(payView);
        Window window = payDialog.getWindow();// 得到对象
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);// 设置显示在屏幕正中间
        // The width is the screen width minus a tenth of it, using integer division. For example,
        // 1080 gives 1080 - 108 = 972.
        params.width = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.getScreenWidth(getActivity()) / 10;
        window.setAttributes(params);
        TextView payText = (TextView) payView.findViewById(R.id.pay_text);
        if (buttonStatus == 1) {
            payText.setText(getString(R.string.tuoguan));
        }

        payView.findViewById(R.id.confirm).setOnClickListener(this);
        payView.findViewById(R.id.cancel).setOnClickListener(this);
        TextView money = (TextView) payView.findViewById(R.id.money);
        safeCodeEdit = (EditText) payView.findViewById(R.id.safe_code);
        if (this.buttonStatus == 1) {
            money.setText(
                    Html.fromHtml(getString(R.string.tuoguan_system,
                            "<font color='red'>" + (Double.valueOf(taskCash) + Double.valueOf(attCash)) + "</font>")));
        } else if (this.buttonStatus == 7) {
            money.setText(Html.fromHtml(getString(R.string.fukuan_system, "<font color='red'>" + attCash + "</font>")));
        } else {
            money.setText(Html.fromHtml(getString(R.string.fukuan_weike, "<font color='red'>" + taskCash + "</font>")));
        }
        payDialog.show();
    }

    /**
     * Handles code 1000, which is requested after a successful payment or at position 3.
     * TaskParser builds a Resume whose job title, intro and politics go to the listener. Any
     * exception is ignored without a message.
     */
    private void parseTopTitle(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                Resume model = TaskParser.parseTask(jsonObject,taskId);
                if (detailListener != null) {
                    detailListener.showMessage(model.getJobTitle(), model.getIntro(), model.getPolitics());
                }
            } else {
                if (!getActivity().isFinishing())
                ToastUtil.show(getActivity(), jsonObject.getString("msg"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles the payment-order reply (code 3). On status 1 the data string goes to
     * PayHelper.pay2, and its outcome arrives later in onPaySuccess, onPayCancel or onPayFail.
     */
    private void parseSendResult(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                dismissLoadingDialog();
                pageHelper.pay2(getActivity(), jsonObject.getString("data"));
            } else {
                ToastUtil.show(getActivity(), JsonWrapper.getMessage(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from the code 1 reply and then requests the first comment page, so comments
     * load only after a good detail. A status other than 1 shows the error view with loaded still
     * false. Any exception, such as a missing key, shows the empty view.
     */
    private void parseDetail(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                String title;
                String user_title;
                String mobile, qq, email;
                jsonObject = jsonObject.getJSONObject("data");

                title = jsonObject.getString("task_desc");
                user_title = jsonObject.getString("contitle");
                qq = jsonObject.getString("user_qq");
                mobile = jsonObject.getString("user_mobile");
                email = jsonObject.getString("user_email");
                String userTitle = jsonObject.getString("username");
                String sTime = jsonObject.getString("start_time");
                taskCash = jsonObject.getString("task_cash");
                attCash = jsonObject.getString("att_cash");
                tenderDesc = jsonObject.getString("tender_num_remain_desc");
                // The contact fields all follow one rule. An empty value hides the whole row, -1
                // shows the label in place of the value, and any other value is shown. The phone
                // number is also kept as the button's tag so that it can be dialled.
                if (mobile.equals("")) {
                    line1.setVisibility(View.GONE);
                } else if (mobile.equals("-1")) {
                    phoneLabel.setVisibility(View.VISIBLE);
                    phoneBtn.setVisibility(View.GONE);
                } else {
                    phoneLabel.setVisibility(View.GONE);
                    phoneBtn.setText(mobile);
                    phoneBtn.setTag(mobile);
                }
                if (qq.equals("")) {
                    line2.setVisibility(View.GONE);
                } else if (qq.equals("-1")) {
                    qqLabel.setVisibility(View.VISIBLE);
                    qqTv.setVisibility(View.GONE);
                } else {
                    qqLabel.setVisibility(View.GONE);
                    qqTv.setVisibility(View.VISIBLE);
                    qqTv.setText(qq);

                }
                if (email.equals("")) {
                    line3.setVisibility(View.GONE);
                } else if (email.equals("-1")) {
                    mailTv.setVisibility(View.GONE);
                    mailLabel.setVisibility(View.VISIBLE);
                } else {
                    mailTv.setVisibility(View.VISIBLE);
                    mailLabel.setVisibility(View.GONE);
                    mailTv.setText(email);
                }
                workId = jsonObject.getString("work_id");
                gHide = jsonObject.getString("g_hide");
                // An empty buttonvalue hides the button. Whether it can be clicked is set further
                // down from buttonStatus.
                String buttonvalue = jsonObject.getString("buttonvalue");
                buttonStatus = jsonObject.getInt("buttonstatus");
                if (buttonvalue.equals("")) {
                    bottomBtn.setVisibility(View.GONE);
                } else {
                    bottomBtn.setVisibility(View.VISIBLE);
                    bottomBtn.setText(buttonvalue);
                }
                // task_edit 1 gives edit mode 0 on the host; any other value gives 1.
                if (jsonObject.getInt("task_edit") == 1) {
                    taskActivity.setEditMode(0);
                } else {
                    taskActivity.setEditMode(1);
                }
                startTime = jsonObject.getLong("start_time");
                JSONArray file = jsonObject.getJSONArray("task_file");
                JSONArray msg = jsonObject.getJSONArray("inster");
                insterUrls = new ArrayList<>();
                for (int i = 0; i < msg.length(); i++) {
                    insterUrls.add(msg.get(i).toString());
                }
                // For a logged-in user whose id differs from the task's uid, buttonStatus is
                // forced to 0, which greys out the bottom button below, and the tags are set with
                // true. The owner and logged-out users get false.
                if (insterUrls.size() > 0) {
                    if (!userInfo.getUserId().isEmpty()) {
                        if (userInfo.getUserId().equals(jsonObject.getString("uid"))) {
                            fileAdapter.setTags(insterUrls, false);
                        } else {
                        	buttonStatus = 0;
                            fileAdapter.setTags(insterUrls, true);
                        }
                    } else {
                        fileAdapter.setTags(insterUrls, false);
                    }
                    yaoqiuGrid.setAdapter(fileAdapter, 1);
                    yaoqiuView.setVisibility(View.VISIBLE);
                } else {
                    yaoqiuView.setVisibility(View.GONE);
                }
                ownerUid = jsonObject.getString("uid");
                // Hidden for the owner or a logged-out user. onActivityResult shows it again after
                // a login by someone else.
                if (userInfo.getUserId().equals(ownerUid) || userInfo.getUserId().isEmpty())
                        manzuView.setVisibility(View.GONE);

                // Status 0 uses the grey shape and turns off clicks. Every other status uses the
                // red background and can be clicked.
                if (buttonStatus == 0) {
                    bottomBtn.setBackgroundResource(R.drawable.detail_shape);
                    bottomBtn.setClickable(false);
                    bottomBtn.setFocusable(false);
                } else {
                    bottomBtn.setBackgroundResource(R.drawable.btn_red);
                    bottomBtn.setClickable(true);
                }
                // Every entry goes into imageItems, coded 1 for an image, 2 for audio/video and 3
                // for another file. Only code 3 entries go into fileItems, and only image paths go
                // into imageUrls. imageItems feeds imgGrid; fileItems feeds fileGrid through
                // onItemClick.
                int length = file.length();
                if (length > 0) {
                    fileItems = new ArrayList<>();
                    imageItems = new ArrayList<>();
                    fileLayout.setVisibility(View.VISIBLE);
                    fileGrid.setVisibility(View.VISIBLE);
                    imgGrid.setVisibility(View.VISIBLE);
                    for (int i = 0; i < length; i++) {
                        JSONObject item = file.getJSONObject(i);
                        CodedText cText = new CodedText();
                        cText.setTitle(item.getString("name"));
                        String content1 = item.getString("path");
                        cText.setSummary(content1);
                        if (StringUtils.isImageFile(content1)) {
                            // Image paths are added to imageUrls, which initData creates.
                            // onImageItemClick finds the viewer's start index with indexOf on this
                            // list.
                            imageUrls.add(content1);
                            cText.setCode(1);
                        } else if (StringUtils.isMediaFile(content1)) {
                            cText.setCode(2);
                        } else {
                            cText.setCode(3);
                            fileItems.add(cText);
                        }
                        imageItems.add(cText);
                    }
                    // Both grids are rebuilt on each detail load. The local fileAdapter below is a
                    // GridTextAdapter and is separate from the ShopTagAdapter field that has the
                    // same name.
                    EmployImageAdapter imageAdapter = new EmployImageAdapter(getActivity(), imageItems);
                    imgGrid.setAdapter(imageAdapter, 0);
                    imgGrid.setOnItemClickListener(onImageItemClick);
                    GridTextAdapter fileAdapter = new GridTextAdapter(getActivity(), fileItems);
                    fileGrid.setAdapter(fileAdapter, 0);
                    fileGrid.setOnItemClickListener(this);
                } else {
                    fileLayout.setVisibility(View.GONE);
                    imgGrid.setVisibility(View.GONE);
                }
                TextLinkHandler.getInstance().setHtmlText(getActivity(), title, descTv);

                userTimeTv.setText(user_title);
                nameTv.setText(userTitle);
                numberTv.setText("任务编号：" + taskId);
                // start_time is multiplied by 1000 before formatting, so 1500000000 becomes
                // 1500000000000. A value that is not a number throws and ends in the empty view.
                timeTv.setText("发布于" + DateUtils.formatTime(Long.valueOf(sTime) * 1000, "yyyy-MM-dd  HH:mm"));
                loaded = true;
                loadComments();
            } else {
                loaded = false;
                loadLayout.showError(false);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
            loadLayout.showEmptyDefault(false);
        }
    }

    /**
     * Handles code 1003, where the msg field carries the total count rather than a message.
     * Load-more stays on while the total is above page * 10 + 10 + commentOffset. With 25 comments
     * and an offset of 0, page 1 checks 25 > 20 and keeps it on, and page 2 checks 25 > 30 and
     * turns it off.
     */
    private void parseComments(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                int loadCount = 10;
                int start = page * loadCount;
                int count;
                commentCount = jsonObject.getInt("msg");
                leaveNumTv.setText("(" + commentCount + ")");
                JSONArray array = jsonObject.getJSONArray("data");
                count = array.length();
                if (commentCount > (start + loadCount + commentOffset)) {
                    commentList.setPullLoadEnable(true);
                } else {
                    commentList.setPullLoadEnable(false);
                }
                ArrayList<Review> datas = new ArrayList<>();
                // Review's setters hold these values: date holds the comment text and score holds
                // on_time. Replies also keep p_username in content. A comment without a son array
                // keeps an empty reply list, because the inner catch swallows the error.
                for (int i = 0; i < count; i++) {
                    Review detailBean = new Review();
                    JSONObject item = array.getJSONObject(i);
                    String id = item.getString("comment_id");
                    String name = item.getString("username");
                    String content1 = item.getString("content");
                    String scoreTitle = item.getString("on_time");
                    detailBean.setId(id);
                    detailBean.setAuthor(name);
                    detailBean.setDate(content1);
                    detailBean.setScore(scoreTitle);
					ArrayList<Review> answers = new ArrayList<>();
					try {
                    JSONArray answerJsons = item.getJSONArray("son");
                    int count2 = answerJsons.length();
                    for (int j = 0; j < count2; j++) {
                        JSONObject item2 = answerJsons.getJSONObject(j);
                        String id2 = item2.getString("comment_id");
                        String name2 = item2.getString("username");
                        String p_username = item2.getString("p_username");
                        String content2 = item2.getString("content");
                        String scoreTitle2 = item2.getString("on_time");
                        Review bean = new Review();
                        bean.setId(id2);
                        bean.setAuthor(name2);
                        bean.setContent(p_username);
                        bean.setDate(content2);
                        bean.setScore(scoreTitle2);
                        answers.add(bean);
                    }
					} catch(Exception e){}
                    detailBean.setReplies(answers);
                    datas.add(detailBean);
                }
                if (page == 0) {
                    commentAdapter.setItems(datas);
                } else {
                    commentAdapter.addItems(datas);
                }
                page++;
            }
            // Runs after any parse that does not throw, even when the JSON status is not 1 and
            // nothing was added.
            loadLayout.showSuccess(false);
        } catch (Exception e) {
            e.printStackTrace();
            loadLayout.showEmptyDefault(false);
        }
    }

    /**
     * When deletePos is -1, the whole comment at commentPos is removed and both commentCount and
     * commentOffset drop by one, so the next page starts a row earlier. Otherwise only reply
     * deletePos under commentPos is removed and the counts stay the same. The server message is
     * shown either way.
     */
    private void parseDeleteResult(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            int status = obj.getInt("status");
            if (status == 1) {
                if (deletePos == -1) {
                    commentAdapter.removeAt(commentPos);
                    commentCount -= 1;
                    leaveNumTv.setText("(" + commentCount + ")");
                    commentOffset -= 1;
                } else {
                    commentAdapter.removeAnswer(commentPos, deletePos);
                }
            }
            ToastUtil.show(getActivity(), JsonWrapper.getMessage(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        deletePos = -1;
    }

    /**
     * Closes the send box before parsing, whatever the result. The new entry uses the same field
     * mapping as parseComments. replyPos -1 counts it as a new top-level comment by raising
     * commentCount and commentOffset.
     */
    private void parseAddResult(String content) {
        hideSendPopup();
        try {
            JSONObject obj = new JSONObject(content);
            int status = obj.getInt("status");
            if (status == 1) {
                Review bean = new Review();
                JSONObject item = obj.getJSONObject("data");
                String id = item.getString("comment_id");
                String demand = item.getString("content");
                String name = item.getString("username");
                String replyTo = item.getString("p_username");
                String on_time = item.getString("on_time");
                bean.setId(id);
                bean.setDate(demand);
                bean.setAuthor(name);
                bean.setContent(replyTo);
                bean.setScore(on_time);
                bean.setReplies(new ArrayList<Review>());
                if (replyPos == -1) {
                    commentCount += 1;
                    leaveNumTv.setText("(" + commentCount + ")");
                    commentOffset += 1;
                }
                commentAdapter.addItemAt(replyPos, bean);
            }
            ToastUtil.show(getActivity(), JsonWrapper.getMessage(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the release3 reply (code 2). On status 1 it sets edit mode from the host's task
     * status (3 gives 0, anything else 1), hides the bottom button, lowers the stored balance and
     * pushes status texts. The host's task is refreshed and the message shown for any reply that
     * parses.
     */
    private void parseConfirmResult(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            String msg = JsonWrapper.getMessage(jsonObject);
            if (status == 1) {
                if (taskActivity.getTaskStatus() == 3) {
                    taskActivity.setEditMode(0);
                } else {
                    taskActivity.setEditMode(1);
                }
                JSONObject data = jsonObject.getJSONObject("data");
                buttonBottomGone();
                // The stored balance is reduced locally by taskCash, plus attCash for status 1,
                // e.g. "500" minus "120" and "5" is stored as "375.0". A non-numeric balance or
                // cash throws and ends in the error toast.
                BigDecimal money = BigDecimal.valueOf(Double.parseDouble(userInfo.getUserBalance())).subtract(BigDecimal.valueOf(Double.parseDouble(taskCash)))
                        .subtract(BigDecimal.valueOf(buttonStatus == 1 ? Double.parseDouble(attCash) : 0));
                userInfo.setUserBalance(money.toPlainString());
                String cash_status = data.getString("cash_status");
                String task_status_names = data.getString("task_status_names");
                String time_title = data.getString("time_title");
                if (detailListener != null) {
                    detailListener.showMessage(cash_status, task_status_names, time_title);
                }
            }
            taskActivity.refreshTask();
            ToastUtil.show(getActivity(), msg);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
        }
    }

    private void buttonBottomGone() {
        bottomBtn.setVisibility(View.GONE);
    }

    /**
     * Runs once per new root view. A saved Bundle restores taskId, taskCash and modelId over the
     * values set by newInstance, and takes taskActivity from the host activity.
     */
    private void initData(Bundle bundle) {
        secCodeHelper = PasswordEncryptor.getInstance(getActivity());
        if (bundle != null) {
            taskId = bundle.getString("task_id");
            taskCash = bundle.getString("task_cash");
            modelId = bundle.getString("model_id");
            taskActivity = (TaskDetailActivity) getActivity();
        }
        userInfo = UserPrefs.getInstance(getActivity());
        // Pay choices come from the alpay array, and any entry containing the alipay string is
        // replaced by the user's stored Alipay title. In onItemChecked, position 0 opens the
        // security-code dialog and position 1 calls startPay.
        payOptions = getResources().getStringArray(R.array.alpay);
        for (int i = 0; i < payOptions.length; i++) {
            if (payOptions[i].contains(getString(R.string.alipay))) {
                payOptions[i] = userInfo.getAlipayTitle();
            }
        }
        // PayHelper reports back to this fragment through the PayCallback methods further down.
        pageHelper = new PayHelper(this);
        imageUrls = new ArrayList<String>();
        commentAdapter = new QuestionDetailAdapter(getActivity());
        commentAdapter.setListener(this);
    }

    /**
     * Handles the release4 reply (code 103). The balance is lowered by the att_cash in the
     * response data, not by the field, so 300 minus 20 is stored as 280.0. Edit mode becomes 0. A
     * refresh and a toast follow any reply that parses.
     */
    private void parseAcceptResult(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            String msg = JsonWrapper.getMessage(jsonObject);
            if (status == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                buttonBottomGone();
                BigDecimal money = BigDecimal.valueOf(Double.parseDouble(userInfo.getUserBalance())).subtract(BigDecimal.valueOf(Double.parseDouble(data.getString("att_cash"))));
                userInfo.setUserBalance(money.toPlainString());
                String cash_status = data.getString("cash_status");
                String task_status_names = data.getString("task_status_names");
                String time_title = data.getString("time_title");
                taskActivity.setEditMode(0);
                if (detailListener != null) {
                    detailListener.showMessage(cash_status, task_status_names, time_title);
                }
            }
            taskActivity.refreshTask();
            ToastUtil.show(getActivity(), msg);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
        }
    }

    /**
     * Handles the work_info reply (code 101). Status 1 opens the quote screen with the raw JSON
     * under request 102, and onActivityResult treats its result like a new quote.
     */
    private void parseQuotedPrice(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TaskMyQuotedpriceActivity.class);
                intent.putExtra("task_id", taskId);
                intent.putExtra("g_hide", gHide);
                intent.putExtra("json", content);
                startActivityForResult(intent, 102);
            } else {
                if (!getActivity().isFinishing())
                    ToastUtil.show(getActivity(), jsonObject.getString("msg"));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the loading view and requests the detail (code 1). onRetry also calls it while loaded
     * is false.
     */
    public void loadDetail() {
        loadLayout.showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", userInfo.getUserAccessToken());
        params.put("view", "detail");
        params.put("task_id", taskId);
        requestWithType("m.php?do=task", params, 1, null, "");
    }

    /**
     * The root and header views are kept in fields and reused when the view is created again, so
     * setup and the detail request run only the first time. On reuse the root is removed from its
     * old parent, because Android will not add a view that still has one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = LayoutInflater.from(getActivity());
        if (headView == null) {
            headView = this.inflater.inflate(R.layout.layout_task_detail_head, null);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_task_detail_fragment, null);
            // initData must run before initViews, since initViews reads userInfo and
            // commentAdapter and ends by sending a request.
            initData(savedInstanceState);
            initViews();
            initRadioPopup();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Stops any playback and removes the completion listener before the base class runs, so this
     * fragment no longer receives the player's completion.
     */
    @Override
    public void m() {
        if (recordHelper != null) {
            recordHelper.stop();
            recordHelper.setCompletionListener(null);
        }
        super.m();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a login, the manzuView visibility is worked out again for the new user, and the
        // listener gets the loading state with progress -100.
        if (requestCode == 100 && resultCode == 1 && detailListener != null) {
            if ((userInfo.getUserId().equals(ownerUid) || userInfo.getUserId().isEmpty())) {
                manzuView.setVisibility(View.GONE);
            } else {
                manzuView.setVisibility(View.VISIBLE);
            }
            detailListener.showLoading();
            detailListener.onProgress(-100);
        }
        if ((requestCode == 101 || requestCode == 102 || requestCode == 103) && resultCode == 1) {
            if (detailListener != null) {
            	detailListener.onError(1,"");
                detailListener.hideLoading();
                if (requestCode == 102 || requestCode == 103) { //已报价和同意竞价都需要变成已报价状态
                    bottomBtn.setBackgroundResource(R.drawable.detail_shape);
                    bottomBtn.setClickable(false);
                    bottomBtn.setFocusable(false);
                    bottomBtn.setText(getString(R.string.quotedpriced));
                    detailListener.onProgress(-100);
                }
            }
        }
        // Evaluation hides the listener's loading whatever the result code.
        if(requestCode == 1234){
        	detailListener.hideLoading();
        }
    }

    @Override
    public void onItemAction(int position, final int action, Review item) {
        String author = item.getAuthor();
        if (userInfo.getUserAccount().equals(author)) {
            commentId = item.getId();
            commentPos = position;
            new DeleteDialog(getActivity(), new DeleteDialog.OnDeleteListener() {

                @Override
                public void onDelete() {
                    new ConfirmDialog(getActivity(), getString(R.string.delete_msg_value),

                            new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onOk() {
                            deletePos = action;
                            deleteComment();
                        }

                        @Override
                        public void onCancel() {
                            deletePos = -1;
                        }
                    }).show();
                }
            }).show();
        }
    }

    /**
     * item 评论 replyItem 回复
     */
    @Override
    public void onItemActionPair(int position, final int action, Review item, Review replyItem) {
        if (checkLogin(item)) {
            if (userInfo.getAuthMobile() == 1) {
                // The reply becomes the target: its id becomes pid, its author becomes p_username,
                // and replyPos becomes the comment index so the answer joins that comment. The
                // replied-to name comes from getContent, which parseComments filled with
                // p_username.
                String replyName = replyItem.getAuthor();
                String replyTo = replyItem.getContent();
                commentId = replyItem.getId();
                replyUsername = replyName;
                replyPos = position;
                commentPos = position;
                // A tap on one's own reply offers deletion, with action as the reply index.
                // Otherwise the reply box opens, and the hint starts with the user's own account
                // when the reply itself answered someone.
                if (userInfo.getUserAccount().equals(replyUsername)) {
                    new DeleteDialog(getActivity(), new DeleteDialog.OnDeleteListener() {

                        @Override
                        public void onDelete() {
                            new ConfirmDialog(getActivity(), getString(R.string.delete_msg_value),

                                    new ConfirmDialog.ConfirmListener() {

                                @Override
                                public void onOk() {
                                    deletePos = action;
                                    deleteComment();
                                }

                                @Override
                                public void onCancel() {
                                    deletePos = -1;
                                }
                            }).show();
                        }
                    }).show();
                } else {
                    showSendPopup();
                    if (!replyTo.equals("") && replyTo != null) {
                        sendEdit.setHint(userInfo.getUserAccount() + getResources().getString(R.string.system_user_message_sendback) + replyName);
                    } else {
                        sendEdit.setHint(getResources().getString(R.string.system_user_message_sendback) + replyName);
                    }
                }
            } else {
                ToastUtil.show(getActivity(), getString(R.string.liuyan_phone));
                startActivity(new Intent(getActivity(), PhoneAccActivity.class));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * imageItems holds every attachment, so this listener branches on the code. Code 1 opens the
     * photo wall at the path's index in imageUrls, the first match for a repeated path. Code 2
     * plays the file through the shared AudioPlayer, with a dialog whose quit stops playback. Code
     * 3 asks first and then starts the download service into the app folder.
     */
    private LinearGrid.GridItemClickListener onImageItemClick = new LinearGrid.GridItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            final CodedText cText = imageItems.get(position);
            if (cText.getCode() == 1) {
                String urlPath = imageItems.get(position).getSummary();
                int imgIndex = imageUrls.indexOf(urlPath);
                Intent intent = new Intent(getActivity(), PhotowallActivity.class);
                intent.putExtra("position", imgIndex);
                intent.putStringArrayListExtra("imgurls", imageUrls);
                startActivity(intent);
            } else if (cText.getCode() == 2) {
                // The player is fetched and given this fragment as completion listener once. Later
                // taps reuse it.
                if (recordHelper == null) {
                    recordHelper = AudioPlayer.getInstance(getActivity());
                    recordHelper.setCompletionListener(TaskDetailFragment.this);
                }
                // When play returns false, an error toast is shown and no dialog opens.
                if (!recordHelper.play(cText.getSummary())) {
                    ToastUtil.show(getActivity(), getString(R.string.view_rcord_error));
                } else {
                    if (recordDialog == null) {
                        recordDialog = new ShowDialog(getActivity(), new ShowDialog.ShowDialogListener() {
                            @Override
                            public void onQuit() {
                                recordHelper.stop();
                            }
                        });
                    }
                    recordDialog.show();
                }
            } else {

                final String name = cText.getTitle();
                new ConfirmDialog(getActivity(), getString(R.string.read_file_content_value, name),

                        new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onOk() {
                        Intent intent = new Intent(getActivity(), FileDownloadServer.class);
                        intent.putExtra("url", cText.getSummary());
                        intent.putExtra("name", name);
                        intent.putExtra("paths", FileUtils.getSdDir(PathConfig.appFolder).getPath());
                        getActivity().startService(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        }
    };

    @Override
    public void onComplete(MediaPlayer mp) {
        if (recordDialog != null) {
            recordDialog.cancel();
        }
        if (mp == null) {
            ToastUtil.show(getActivity(), getString(R.string.media_error));
        } else {
            ToastUtil.show(getActivity(), getString(R.string.media_over));
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        int code = fileItems.get(position).getCode();
        final String url = fileItems.get(position).getSummary();
        switch (code) {
            case 3:
         final String name = fileItems.get(position).getTitle();
                new ConfirmDialog(getActivity(), getString(R.string.read_file_content_value, name),

                        new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onOk() {
                        Intent intent = new Intent(getActivity(), FileDownloadServer.class);
                        intent.putExtra("url", url);
                        intent.putExtra("name", name);
                        intent.putExtra("paths", FileUtils.getSdDir(PathConfig.appFolder).getPath());
                        getActivity().startService(intent);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onItemChecked(RadioButton radioBtn, String radioTitle, int position, String value) {
        radioPopup.dismiss();
        switch (buttonStatus) {
            case 1:
                switch (position) {
                    case 0:
                        showPayDialog(1);
                        break;
                    case 1:
                        startPay();
                        break;
                }
                break;
            case 7:
                switch (position) {
                    case 0:
                        showPayDialog(2);
                        break;
                    case 1:
                        startPay();
                        break;
                }
                break;
        }
    }

    /**
     * Builds the order sent as code 3. Status 7 charges attCash alone. Any other status charges
     * taskCash plus attCash summed as doubles, so 100 and 5 become the string 105.0 before
     * AppUtils.formatMoney.
     */
    private void startPay() {
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("view", "taskaplipay");
        if (buttonStatus == 7) {
            params.put("charge_cash", AppUtils.formatMoney(attCash));
        } else {
            params.put("charge_cash", AppUtils.formatMoney(Double.valueOf(Double.valueOf(taskCash) + Double.valueOf(attCash)).toString()));
        }
        params.put("task_id", taskId);
        params.put("model_id", modelId);
        if (modelId.equals(payModelId)) {
            params.put("obj_type", "task_pay");
        }
        params.put("access_token", userInfo.getUserAccessToken());
        requestWithType("m.php?do=pay", params, 3, null, null);
    }

    /**
     * The host sets this before results arrive. Branches that find it null skip their status
     * updates.
     */
    public void setListener(ViewCallback listener) {
        detailListener = listener;
    }

    public void setNowTask(int nowTask) {
        this.nowTask = nowTask;
    }

    /**
     * Thin wrappers over the base class's loading state, used around each blocking request.
     */
    private void showLoadingDialog() {
        showLoading();
    }

    private void dismissLoadingDialog() {
        hideLoading();
    }

    @Override
    public void onResponse(RequestTask tmp) {
        int status = tmp.getStatus();
        switch (tmp.getRequestCode()) {
            case 1:
                if (status == 1) {
                    parseDetail(tmp.getDecodedData());
                } else {
                    loadLayout.showError(false);
                }
                break;
            case 2:
                dismissLoadingDialog();
                if (status == 1) {
                    parseConfirmResult(tmp.getDecodedData());
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                        taskActivity.refreshTask();
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                break;
            case 3:
                parseSendResult(tmp.getDecodedData());
                taskActivity.finishLoading();
                break;
            case 101:
                parseQuotedPrice(tmp.getDecodedData());
                taskActivity.finishLoading();
                break;
            // After the confirm code is accepted, status 1 opens the payment choices. Any other
            // status sends the new status texts to the listener. The host refreshes in every
            // outcome.
            case 102:
                dismissLoadingDialog();
                if (status == 1) {

                    try {
                        JSONObject obj = new JSONObject(tmp.getDecodedData());
                        if (obj.getInt("status") == 1) {
                            if (buttonStatus == 1) {
                                radioGroup.setTitleText(getString(R.string.contact_choose_jiangjin));
                                radioGroup.setItems(payOptions, -1);
                                radioPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                            } else {
                                if (detailListener != null) {
                                    JSONObject data = obj.getJSONObject("data");
                                    String cash_status = data.getString("cash_status");
                                    String time_title = data.getString("time_title");
                                    String task_status_names = data.getString("task_status_names");
                                    detailListener.showMessage(cash_status, task_status_names, time_title);
                                    detailListener.showLoading();
                                }
                                ToastUtil.show(getActivity(), obj.getString("msg"));
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                            ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                taskActivity.refreshTask();
                break;
            case 103:
                dismissLoadingDialog();
                if (status == 1) {
                    parseAcceptResult(tmp.getDecodedData());
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        taskActivity.setEditMode(0);
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                taskActivity.refreshTask();
                break;
            case 104:
                dismissLoadingDialog();
                if (status == 1) {
                    parseWeikeUsers(tmp.getDecodedData());
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                break;
            // A code that passes moves on to publishing: release4 for status 7 and release3
            // otherwise. The loading state is ended here and raised again by the next request.
            case 106:
                dismissLoadingDialog();
                if (status == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        int status1 = jsonObject.getInt("status");
                        if (status1 == 1) {
                            if (buttonStatus == 7)
                                publishWithSecCode4();
                            else
                                publishWithSecCode();
                        } else {
                            JSONObject obj = new JSONObject(tmp.getDecodedData());
                            ToastUtil.show(getActivity(), obj.getString("msg"));
                        }
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                } else {
                    try {
                        taskActivity.refreshTask();
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                break;
            // On success, onTaskAccepted and the status push run only when a listener is set.
            // finishLoading runs in every outcome.
            case 107:
                dismissLoadingDialog();
                if (status == 1) {
                    try {
                        JSONObject object = new JSONObject(tmp.getDecodedData());
                        if (object.getInt("status") == 1) {
                            if (detailListener != null) {
                                JSONObject obj = object.getJSONObject("data");
                                String cash_status = obj.getString("cash_status");
                                String time_title = obj.getString("time_title");
                                String task_status_names = obj.getString("task_status_names");
                                detailListener.showMessage(cash_status, task_status_names, time_title);
                                taskActivity.onTaskAccepted();
                                detailListener.hideLoading();
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                            ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                            taskActivity.refreshTask();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                        taskActivity.refreshTask();
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                taskActivity.finishLoading();
                break;
            // A successful cancel sets edit mode 1 before pushing the new status texts.
            case 108:
                dismissLoadingDialog();
                if (status == 1) {
                    try {
                        JSONObject object = new JSONObject(tmp.getDecodedData());
                        if (object.getInt("status") == 1) {
                            if (detailListener != null) {
                            	taskActivity.setEditMode(1);
                                JSONObject obj = object.getJSONObject("data");
                                String cash_status = obj.getString("cash_status");
                                String time_title = obj.getString("time_title");
                                String task_status_names = obj.getString("task_status_names");
                                detailListener.showMessage(cash_status, task_status_names, time_title);
                                detailListener.hideLoading();
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                            ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                            taskActivity.refreshTask();
                        }
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                        taskActivity.refreshTask();
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                break;
            case 109:
                dismissLoadingDialog();
                if (status == 1) {
                    try {
                        JSONObject object = new JSONObject(tmp.getDecodedData());
                        if (object.getInt("status") == 1) {
                            if (detailListener != null) {
                                JSONObject obj = object.getJSONObject("data");
                                String cash_status = obj.getString("cash_status");
                                String time_title = obj.getString("time_title");
                                String task_status_names = obj.getString("task_status_names");
                                detailListener.showMessage(cash_status, task_status_names, time_title);
                                detailListener.hideLoading();
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                            ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                            taskActivity.refreshTask();
                        }
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(tmp.getDecodedData());
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                        taskActivity.refreshTask();
                    } catch (Exception e) {
                        ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                    }
                }
                break;
            case 1000:
                parseTopTitle(tmp.getDecodedData());
                taskActivity.finishLoading();
                break;
            // A failure shows the error view. Because loaded is already true by then, a retry only
            // reloads comments.
            case 1003:
                if (status == 1) {
                    parseComments(tmp.getDecodedData());
                } else {
                    loadLayout.showError(false);
                }
                break;
            case 1004:
                dismissLoadingDialog();
                if (status == 1) {
                    parseAddResult(tmp.getDecodedData());
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                }
                break;
            case 1005:
                dismissLoadingDialog();
                if (status == 1) {
                    parseDeleteResult(tmp.getDecodedData());
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.net_ungelivable));
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();
        String string = s.subSequence(start, length).toString();
        if (XmlChars.containsInvalidChar(string)) {
            String string2 = XmlChars.removeInvalidChars(s.toString());
            sendEdit.setText(string2);
            sendEdit.setSelection(string2.length());
        } else if (length > 200) {
            sendEdit.setText(s.subSequence(0, 200));
            sendEdit.setSelection(200);
            ToastUtil.show(getActivity(), getString(R.string.liuyan_max));
        }
    }

    @Override
    public void onSameItemClick() {
    }

    /**
     * Only position 3 reloads the top title. Other positions do nothing.
     */
    public void onPositionChanged(int position) {
        if (position == 3) {
            loadTopTitle();
        }
    }

    /**
     * Reply code 1000 goes to parseTopTitle. This runs on position 3 and after a successful
     * payment.
     */
    private void loadTopTitle() {
        HashMap<String, String> params = new HashMap<>();
        params.put("task_id", taskId);
        params.put("access_token", userInfo.getUserAccessToken());
        requestWithType("m.php?do=toptasktile", params, 1000, null, "");
    }

    @Override
    public void onAccountChecked(boolean loaded) {
    }

    @Override
    public void onRetry() {
        if (!loaded) {
            loadDetail();
        } else {
            loadComments();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadComments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("task_id", taskId);
        outState.putString("task_cash", taskCash);
        outState.putString("model_id", modelId);
    }

    @Override
    public void onPaySuccess() {
        loadTopTitle();
    }

    @Override
    public void onPayCancel() {
    }

    @Override
    public void onPayFail() {
        dismissLoadingDialog();
        ToastUtil.show(getActivity(), getResources().getString(R.string.tuoguanshibai));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_showEdit:
                if (!userInfo.getUserAccessToken().equals("")) {
                    if (!(userInfo.getAuthMobile() == 1)) {
                        ToastUtil.show(getActivity(), getString(R.string.liuyan_phone));
                        startActivity(new Intent(getActivity(), PhoneAccActivity.class));
                    } else {
                        // Clears the reply target so that addComment posts a new top-level
                        // comment, which parseAddResult counts.
                        commentId = "";
                        replyPos = -1;
                        replyUsername = "";
                        showSendPopup();
                        sendEdit.setHint(getResources().getString(R.string.liuyan));
                    }
                } else {
                    ToastUtil.show(getActivity(), getResources().getString(R.string.login_liuyan));
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
                }
                break;
            case R.id.task_phone:

                // ACTION_CALL places the call directly instead of opening the dialler. Android
                // allows this only with the CALL_PHONE permission. The number comes from the tag
                // set in parseDetail.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (String) phoneBtn.getTag()));
                startActivity(intent);
                break;
            case R.id.task_detail_send_btn:
                addComment(sendEdit.getText().toString());
                break;
            case R.id.cancel:
                payDialog.dismiss();
                break;
            case R.id.confirm:

                // The code must be 6 to 20 characters long. Status 1 and 7 check it for accepting
                // and status 6 for confirming. The dialog closes only when the length passes.
                if (safeCodeEdit.getText().toString() != null && safeCodeEdit.getText().toString().length() > 5 && safeCodeEdit.getText().toString().length() < 21) {
                    if (buttonStatus == 1 || buttonStatus == 7) {
                        submitSecCodeForAccept();
                    } else if (buttonStatus == 6) {
                        submitSecCodeForConfirm();
                    }
                    payDialog.dismiss();
                } else {
                    if (safeCodeEdit.length() == 0) {
                        ToastUtil.show(getActivity(), getString(R.string.safetycode__null));
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.safetycode_lenth));
                    }
                }

                break;
            case R.id.btn_bottom:
                // Any action status without a user id opens the login first.
                if (buttonStatus > 0 && userInfo.getUserId().equals("")) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
                } else {
                    // Joining is blocked when modelId contains 1 or 2, the status is 2, and the
                    // user registered after startTime, for example an account made after the task
                    // began. In that case a toast replaces the turnaround screen.
                    if ((modelId.contains("1") || modelId.contains("2")) && userInfo.getUserRegisterTime() > startTime && !userInfo.getUserId().equals("") && buttonStatus == 2) {
						ToastUtil.show(getActivity(), getString(R.string.unjoin));
                    } else {
                        Intent intent1 = new Intent();
                        switch (buttonStatus) {
                            // Status 1 and status 7 both open the payment choices, and
                            // onItemChecked tells them apart by buttonStatus.
                            case 1:
                                radioGroup.setTitleText(getString(R.string.contact_choose_jiangjin));
                                radioGroup.setItems(payOptions, -1);
                                radioPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                                break;
                            // Opens the turnaround screen with request 101, whose resultCode 1
                            // refreshes the listener.
                            case 2:
                                intent1.setClass(getActivity(), TaskMyTurnaroundActivity.class);
                                intent1.putExtra("task_id", taskId);
                                intent1.putExtra("g_hide", gHide);
                                intent1.putExtra("model_id", modelId);
                                startActivityForResult(intent1, 101);
                                break;
                            // With no tenderDesc the quote screen opens under request 102.
                            // Otherwise an upgrade prompt appears: OK opens BuyVipActivity and the
                            // icon opens Bid_RestrictionActivity.
                            case 3:
                                if(tenderDesc.equals("")){
                                    intent1.setClass(getActivity(), TaskMyQuotedpriceActivity.class);
                                    intent1.putExtra("task_id", taskId);
                                    intent1.putExtra("g_hide", gHide);
                                    startActivityForResult(intent1, 102);
                                }else{
                                    new ConfirmDialog(getActivity(), tenderDesc,getString(R.string.update_vip),1,
                                	            new ConfirmDialog.ExtraActionListener() {
                                	        @Override
                                	        public void onOk() {
                                	            Intent intent = new Intent(getActivity(), BuyVipActivity.class); 
                                	            getActivity().startActivity(intent);
                                	        }
                                			
                                			@Override
                                			public void onCancel() {
                                			
                                			}
                                			
                                			@Override
                                			public void onIconClick() {
                                				Intent intent = new Intent(getActivity(),Bid_RestrictionActivity.class);
                                				getActivity().startActivity(intent);
                                			}
                                	    }).show();       
                                }
                                break;
                            // Same as status 3, but it also passes taskCash as money and uses
                            // request 103.
                            case 4:
                                if(tenderDesc.equals("")){
                                    intent1.setClass(getActivity(), TaskMyQuotedpriceActivity.class);
                                    intent1.putExtra("task_id", taskId);
                                    intent1.putExtra("g_hide", gHide);
                                    intent1.putExtra("money", taskCash);
                                    startActivityForResult(intent1, 103);
                                }else{
                                    new ConfirmDialog(getActivity(), tenderDesc,getString(R.string.update_vip),1,
                                    	            new ConfirmDialog.ExtraActionListener() {
                                    	            
                                    	        @Override
                                    	        public void onOk() {
                                    	        	Intent intent = new Intent(getActivity(), BuyVipActivity.class); 
                                    	            getActivity().startActivity(intent);
                                    	        }
                                    	            
                                    	        @Override
                                    	        public void onCancel() {

                                    	        }
                                    	        @Override
                                    	        public void onIconClick() {
                                    	        	Intent intent = new Intent(getActivity(),Bid_RestrictionActivity.class);
                                    				getActivity().startActivity(intent);
                                    	        }
                                    	    }).show();       
                                }
                                break;
                            case 5:
                                loadWorkInfo();
                                break;
                            // getAuthMobile of 0 sends the user to PhoneAccActivity first.
                            // Otherwise the pay dialog opens with heading 2, and its confirm leads
                            // to submitSecCodeForConfirm.
                            case 6:
                                if (userInfo.getAuthMobile() == 0) {
                                    ToastUtil.show(taskActivity, getString(R.string.realphone_is_null));
                                    startActivity(new Intent(taskActivity, PhoneAccActivity.class));
                                } else {
                                    showPayDialog(2);
                                }
                                break;
                            case 7:
                                radioGroup.setTitleText(getString(R.string.contact_choose_jiangjin));
                                radioGroup.setItems(payOptions, -1);
                                radioPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                                break;
                            case 8:
                                loadZbUserList();
                                break;
                            // Rating without a chosen user uses flag 0. Picks from the user list
                            // use flag 1.
                            case 9:
                                Intent goToEvaluate = new Intent(getActivity(), EvaluateActivity.class);
                                goToEvaluate.putExtra("task_id", taskId);
                                goToEvaluate.putExtra("flag", 0);
                                startActivityForResult(goToEvaluate, 1234);
                                break;
                            // Status 10 and 11 each ask for confirmation before sending acceptTask
                            // or cancelHire. Status 12 sends workComplete at once.
                            case 10:
                                new ConfirmDialog(getActivity(), getString(R.string.agree_cj), getString(R.string.btn_text_confirm),

                                        new ConfirmDialog.ConfirmListener() {

                                    @Override
                                    public void onOk() {
                                        acceptTask();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show();
                                break;
                            case 11:
                                new ConfirmDialog(getActivity(), getString(R.string.fq_guyong), getString(R.string.btn_text_confirm),

                                        new ConfirmDialog.ConfirmListener() {

                                    @Override
                                    public void onOk() {
                                        cancelHire();

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }).show();

                                break;
                            case 12:
                                workComplete();
                                break;
                        }
                    }
                }
                break;
        }
    }

}
