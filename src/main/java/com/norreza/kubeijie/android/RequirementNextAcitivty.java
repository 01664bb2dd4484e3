/*
 * Runs the second step of publishing or editing a task: it collects the task mode, amount, days,
 * contact details, people and winner counts, prize split, paid services and mode-4 restrictions,
 * and checks them against the cached balance. onCreate wires the screen in a fixed order, because
 * later steps read arrays, views and the popup that earlier steps create. All pickers share one
 * popup, and pickType records which field the chosen item belongs to. Publishing either posts the
 * release at once or first checks a safe code against server time. onResponse routes each server
 * reply by request code to release handling, payment or the service list. After a release, the
 * task detail screen opens, the result goes back to the caller, or a payment starts whose
 * callbacks finish the screen.
 */
package com.norreza.kubeijie.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.adapter.ServiceSelectAdapter;
import com.norreza.kubeijie.android.crypto.PasswordEncryptor;
import com.norreza.kubeijie.android.model.Announcement;
import com.norreza.kubeijie.android.model.Banner;
import com.norreza.kubeijie.android.model.PersonName;
import com.norreza.kubeijie.android.model.Publication;
import com.norreza.kubeijie.android.model.Resume;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.AppUtils;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.PayHelper;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.ScreenUtil;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.wheel.widget.AreaPicker;
import com.norreza.kubeijie.android.widget.RankLinear;
import com.norreza.kubeijie.android.widget.RightImageButton;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the money text, dialog buttons, panel animations, payment results,
 * the rank row and the shared radio popup, so each callback branches on view id, pickType or
 * request code.
 */
public class RequirementNextAcitivty extends ApiActivity implements TextWatcher, View.OnClickListener,
        Animation.AnimationListener, PayHelper.PayCallback,
        RankLinear.OnItemSelectListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {

    /**
     * Created in initViews41. handlePayResult hands it the payment string, and the outcome comes
     * back through onPaySuccess, onPayCancel or onPayFail.
     */
    private PayHelper payHelper;

    /**
     * Filled from the release reply in handleReleaseResult and passed on as the "FindRequireData"
     * extra. requestPay reads its name as the task id and its age as the model id.
     */
    private Resume requireData;

    /**
     * Supplies the access token, username, balance, contact defaults and payment account name.
     * After a successful release its cached balance is lowered locally.
     */
    private UserPrefs userSession;

    private LayoutInflater inflater;

    /**
     * The inflated content view; the picker popup and the area popup are shown against it.
     */
    private View rootView;

    /**
     * Restriction panel that slides in over the form. It is shown together with requireView and
     * hidden only when the exit animation ends.
     */
    private View otherView;

    /**
     * requireView is the backdrop behind the restriction panel, publishRequireLayout holds the
     * button that opens the panel, and areaLayout holds the area chooser shown while the area is
     * limited.
     */
    private View requireView, publishRequireLayout, areaLayout;

    private RightImageButton publishRequireCheck;

    private LinearLayout shortlistLayout;

    private EditText shortlistEdit;

    private View winnerLayout;

    private RightImageButton winnerPeopleBtn;

    private RightImageButton joinPeopleBtn;

    /**
     * Rows that the mode picker shows or hides; which of them are visible depends on modelId and,
     * for modelId 4, on taskType.
     */
    private LinearLayout moneyLayout, peopleLayout, countLayout, trusteeshipLayout, taskAmountLayout;

    private LinearLayout prizeLayout;

    /**
     * Each of these opens the shared popup through modeClickListener, and onItemChecked writes the
     * chosen label back to the button.
     */
    private RightImageButton publishModeBtn,
            payMoneyBtn,
            publishPeopleBtn,
            publishMoneyBtn,
            buyServiceBtn,
            publishCountBtn;

    /**
     * 项目类型选择
     */
    private String[] modeNames;

    /**
     * Amount field; its text changes drive onTextChanged, which updates moneyValue and the level
     * rows.
     */
    private EditText moneyEdit;

    /**
     * Days field, read into taskDay when publishing; an empty value blocks publishing.
     */
    private EditText timeEdit;

    /**
     * Says "publish" for a new task; loadTask changes it to the submit text in edit mode.
     */
    private Button publishButton;

    /**
     * Shows the cached balance. It is hidden and shown together with trusteeshipLayout, since both
     * matter only when the balance pays.
     */
    private TextView usableBalanceText;

    /**
     * Row for buying paid services. It is shown only after the service list loads with status 1,
     * and it stays hidden in edit mode.
     */
    private View buyServiceLayout;

    private View popupView, requirementView;

    /**
     * The single popup used by every picker; onItemChecked and onSameItemClick dismiss it.
     */
    private PopupWindow popupWindow;

    /**
     * List inside the shared popup. modeClickListener refills its title and items before each
     * showing.
     */
    private ScrollRadioGroup radioGroup;

    /**
     * Tells onItemChecked which picker the shared popup was opened for: 1 mode, 2 payNames, 3
     * publishPeopleBtn, 4 trusteeNames, 5 join count, 6 winner count, 7 reward count.
     */
    private int pickType;

    /**
     * Mode id sent as model_id. Picker positions 0 to 3 give 1, 2, 3 and 4, and position 4 also
     * gives 4, told apart from position 3 by taskType.
     */
    private int modelId = 1;/* 任务模式*/

    /**
     * 0 for the first three modes; 1 or 2 for picker positions 3 and 4, which both use modelId 4.
     * Sent as task_type.
     */
    private int taskType = 0;/* 任务类型*/
    /**
     * 任务金额
     */
    private String moneyInput = "";
    /**
     * Position in classifyList whose id is sent as task_cash_coverage. -1 marks the hire entry,
     * and submitRelease turns it back into 0 before the lookup.
     */
    private int coverageIndex = 0;
    /**
     * 任务时间
     */
    private String taskDay = "";
    /**
     * 手机
     */
    private String phoneNumber = "";
    /**
     * QQ
     */
    private String qqNumber = "";
    /**
     * 任务金额
     */
    private String[] payNames;
    /**
     * 任务人数
     */
    private String[] peopleCounts;
    /**
     * 任务托管
     */
    private String[] trusteeNames;
    /**
     * 分类
     */
    private ArrayList<Announcement> classifyList = new ArrayList<Announcement>();
    /**
     * 增值服务对话框
     */
    private View dialogView;

    private Dialog serviceDialog;

    private ServiceSelectAdapter serviceAdapter;

    /**
     * Sum of item_cash over the selected services, in whole units. It is added to the amount in
     * balance checks, the pay dialog and payment, and it is the only charge for modelId 4.
     */
    private int payTotal = 0;

    /**
     * Payment choice, set to 1 plus the payment-method picker index. 1 checks the cached balance
     * and asks for the safe code; 3 starts an online payment after the release; onPayFail sets it
     * to 2.
     */
    private int nowTask = 1;

    /**
     * Last amount typed, parsed in onTextChanged. Amounts of 1000 or more show the level row and
     * add w_level for modes 1 and 2; requestPay charges it.
     */
    private long moneyValue;

    /**
     * 1-based level from the rank row, sent as w_level.
     */
    private int rank = 1;

    private EditText phoneEdit;
    private EditText qqEdit;

    /**
     * Asks for the paid service list under request code 1001. onResponse parses the reply only
     * when not editing.
     */
    private void loadServiceList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("view", "item");
        params.put("access_token", userSession.getAccessToken());
        sendRequestWithMode("m.php?do=service", params, 1001, null, null);
    }

    /**
     * Builds a new dialog each time, 90% of the screen wide; a 1080 px screen gives 1080 - 108 =
     * 972. moneyInput must parse as an int here, and the publish handler replaces an empty amount
     * with "0" before it gets here.
     */
    private void showPayDialog() {
        payView = View.inflate(this, R.layout.fukuan, null);
        payDialog = new Dialog(this, R.style.dialog_yuanjiao);
        payDialog.setContentView(payView);
        Window dialogWindow = payDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        params.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.getScreenWidth(this) / 10;
        dialogWindow.setAttributes(params);
        TextView pay_text = (TextView) payView.findViewById(R.id.pay_text);
        View confirm = payView.findViewById(R.id.confirm);
        // Confirm and cancel are handled in onClick under R.id.confirm and R.id.cancel, which
        // validate the code or close the dialog.
        confirm.setOnClickListener(this);
        View cancel = payView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        TextView money = (TextView) payView.findViewById(R.id.money);
        safeCodeEdit = (EditText) payView.findViewById(R.id.safe_code);
        // The total shown is the amount plus services: "200" and 30 give 230. modelId 4 shows only
        // payTotal, matching what requestPay charges for that mode.
        String total = String.valueOf(Integer.valueOf(moneyInput) + payTotal);
        String string3 = "<font color='red'>" + (modelId == 4 ? (payTotal + "") : (total)) + "</font>";

        String tip_money = getString(R.string.fukuan_system, string3);
        money.setText(Html.fromHtml(tip_money));

        payDialog.show();
    }

    /**
     * 支付对话框
     */
    private View payView;

    private Dialog payDialog;
    /**
     * Read by the confirm branch of onClick for its length check and by verifySafeCode for the
     * value sent.
     */
    private EditText safeCodeEdit;/* 安全码*/

    /**
     * Server time is fetched first, because the encryptor takes it together with 60. The code is
     * MD5-hashed, then encrypted, and sent under request code 106. If that reply succeeds,
     * submitRelease runs. A time failure or any exception hides the loading state and shows a
     * toast instead.
     */
    private void verifySafeCode() {
        showLoading();
        new TimeFetcher(this, new TimeFetcher.TimeCallback() {

            @Override
            public void onTimeReceived(long serviceTime) {
                // 获取到服务器时间
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    String safeCode;
                    //加密后安全码
                    safeCode = Md5Utils.md5(safeCodeEdit.getText().toString());

                    params.put("access_token", userSession.getAccessToken());
                    params.put("view", "sec_code");
                    params.put("sec_code", secEncoder.encrypt(safeCode, 60, serviceTime));
                    params.put("access_token", userSession.getAccessToken());
                    sendRequestWithMode("m.php?do=user", params, 106, null, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil.show(RequirementNextAcitivty.this, getString(R.string.unknow_error));
                }

            }

            @Override
            public void onTimeFailed() {
                // 获取服务器时间失败
                hideLoading();
                ToastUtil.show(RequirementNextAcitivty.this, getString(R.string.conection_unavailable));
            }
        });
    }

    /**
     * 偶数标
     */

    private int prizeMax = 0;

    /**
     * Rebuilds prizeLayout with prizeCount + 1 rows and stores prizeCount in prizeMax.
     * setPrizeCount(1) makes rows tagged money0 and money1. The publish check, submitRelease and
     * loadTask look up the fields by those tags. A prizeMax of 0 means submitRelease and the prize
     * check skip the rows entirely.
     */
    private void setPrizeCount(long prizeCount) {
        prizeMax = (int) prizeCount;
        // Clearing first makes a second call replace the rows instead of adding to them, so the
        // tags stay unique.
        prizeLayout.removeAllViews();
        prizeLayout.setOrientation(LinearLayout.VERTICAL);
        String tag = null;
        for (int i = 0; i <= prizeCount; i++) {
            // Ordinals cover rows 0 to 4; from the sixth row on, tag keeps the value it held for
            // the fifth row.
            switch (i) {
                case 0:
                    tag = "一";
                    break;

                case 1:
                    tag = "二";
                    break;

                case 2:
                    tag = "三";
                    break;

                case 3:
                    tag = "四";
                    break;

                case 4:
                    tag = "五";
                    break;

                default:
                    break;
            }
            // Each row is a fixed 70 dp right-aligned label followed by a numeric field whose
            // weight of 1 takes the rest of the width.
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = AppUtils.dpToPx(this, 10);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView textView = new TextView(this);
            textView.setText(tag + getString(R.string.prize_one_values));
            textView.setTextAppearance(this, R.style.require_text);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 70), LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.leftMargin = AppUtils.dpToPx(this, 5);
            textView.setGravity(Gravity.RIGHT);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(textView, linearParams);
            EditText editText = new EditText(this);
            editText.setBackgroundResource(R.drawable.edit_bg);
            // The tag is the only handle other methods use to find this field again.
            editText.setTag("money" + i);
            editText.setPadding(AppUtils.dpToPx(this, 5), AppUtils.dpToPx(this, 5), AppUtils.dpToPx(this, 5), AppUtils.dpToPx(this, 5));
            editText.setHint(tag + getString(R.string.prize_one_value));
            editText.setHintTextColor(getResources().getColor(R.color.ab));
            editText.setTextColor(getResources().getColor(R.color.base_black));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            etParams.weight = 1;
            etParams.height = AppUtils.dpToPx(this, 40);
            etParams.leftMargin = AppUtils.dpToPx(this, 10);
            layout.addView(editText, etParams);
            prizeLayout.addView(layout, layoutParams);
        }
    }

    /**
     * 加密辅助类
     */
    private PasswordEncryptor secEncoder;

    private AreaPicker areaPicker;

    /**
     * Must run before initViews41, which reads modeNames, payNames, peopleCounts and trusteeNames
     * to set the first button labels. payNames is filled in classifyList order, so payNames[i] and
     * classifyList.get(i) describe the same cash rule, and coverageIndex relies on that pairing.
     */
    private void initData(Bundle savedInstanceState) {
        secEncoder = PasswordEncryptor.getInstance(this);
        areaPicker = new AreaPicker();
        userSession = UserPrefs.getInstance(this);
        modeNames = getResources().getStringArray(R.array.head_classify_demand_patterns);
        classifyList = AppUtils.parseCashRules(RequirementNextAcitivty.this, userSession);
        payNames = new String[classifyList.size()];
        for (int i = 0; i < classifyList.size(); i++) {
            payNames[i] = classifyList.get(i).getName();
        }
        peopleCounts = getResources().getStringArray(R.array.head_classify_people_counts);
        trusteeNames = getResources().getStringArray(R.array.head_classify_trusteeship);
        // Any payment method whose label contains the alipay string is shown as the account name
        // stored for the user.
        for (int i = 0; i < trusteeNames.length; i++) {
            if (trusteeNames[i].contains(getString(R.string.alipay))) {
                trusteeNames[i] = userSession.getAlipayName();
            }
        }
        // A fresh start reads the previous step's extras; a restore reads the same keys that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            taskTitle = intent.getStringExtra("content_title");
            taskContent = intent.getStringExtra("content");
            channelId = intent.getStringExtra("channelID");
            classificationId = intent.getStringExtra("classificationID");
            subcategoryId = intent.getStringExtra("subcategoriesID");
            filePaths = intent.getStringArrayListExtra("filepath");
            deleteFile = intent.getStringExtra("delete_file");
        } else {
            taskTitle = savedInstanceState.getString("content_title");
            taskContent = savedInstanceState.getString("content");
            channelId = savedInstanceState.getString("channelID");
            classificationId = savedInstanceState.getString("classificationID");
            subcategoryId = savedInstanceState.getString("subcategoriesID");
            deleteFile = savedInstanceState.getString("delete_file");
            filePaths = savedInstanceState.getStringArrayList("filepath");
        }

    }

    /**
     * Title, description and category ids from the previous step, sent as task_title, task_desc,
     * g_id, indus_pid and indus_id.
     */
    private String taskTitle;
    private String taskContent;
    private String channelId;
    private String classificationId;
    private String subcategoryId;
    /**
     * 文件路径
     */
    private ArrayList<String> filePaths;


    /**
     * Comma-joined names of the selected services, shown on buyServiceBtn while payTotal is above
     * zero.
     */
    private String selectedNames = "";

    /**
     * Comma-joined item ids of the selected services, sent as item_code. An empty value means no
     * service is chosen, which mode 4 uses to decide whether to hide the payment rows.
     */
    private String selectedIds = "";

    /**
     * One flag per serviceList entry, in the same order, recording which services are selected.
     */
    private boolean[] selected;

    /**
     * 任务人数基数
     */
    private int baseCount = 2;
    /**
     * Participant count sent as rw_num; 0 means no picker has set it, and baseCount is sent
     * instead.
     */
    private int rwNum = 0;
    /**
     * 中标人数
     */

    private Long workCount;

    /**
     * Reply to request 1001. On any status other than 1 the message is toasted and the service row
     * hidden. Otherwise each employer_list entry becomes a PersonName holding item_name,
     * item_desc, item_cash and item_id in its first, last, middle and nick names. The row is shown
     * even when the list is empty. A malformed reply is only logged and leaves the row as it was.
     */
    private void parseServiceList(String result) {
        try {
            JSONObject jobject = new JSONObject(result);
            int status = jobject.getInt("status");
            if (status != 1) {
                ToastUtil.show(RequirementNextAcitivty.this, JsonWrapper.getMessage(jobject));
                buyServiceLayout.setVisibility(View.GONE);
            } else {
                serviceList = new ArrayList<PersonName>();
                JSONObject data = jobject.getJSONObject("data");
                JSONArray jarray = data.getJSONArray("employer_list");
                int size = jarray.length();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        JSONObject object = jarray.getJSONObject(i);
                        PersonName itemData = new PersonName();
                        itemData.setFirstName(object.getString("item_name"));
                        itemData.setLastName(object.getString("item_desc"));
                        itemData.setMiddleName(object.getString("item_cash"));
                        itemData.setNickName(object.getString("item_id"));
                        serviceList.add(itemData);
                    }
                }
                buyServiceLayout.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply to request 3: status 1 hands the data string to payHelper, whose result arrives
     * through the PayCallback methods; any other status toasts the server message.
     */
    private void handlePayResult(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int status = object.getInt("status");
            if (status != 1) {
                ToastUtil.show(this, JsonWrapper.getMessage(object));
            } else {
                String payInfo = object.getString("data");
                payHelper.pay2(this, payInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply to a successful release. It builds requireData, lowers the cached balance when nowTask
     * is 1, and then starts payment for nowTask 3, returns result 101 with the data when editing,
     * or opens the task detail with result 100. The server message is toasted in every case, and a
     * malformed reply shows a failure toast.
     */
    private void handleReleaseResult(String dataStr) {
        try {
            JSONObject object = new JSONObject(dataStr);
            int status = object.getInt("status");
            String msg = JsonWrapper.getMessage(object);
            if (status == 1) {

                requireData = new Resume();
                JSONObject data = object.getJSONObject("data");
                String taskId = data.getString("task_id");
                String moneyCover = data.getString("money_cover");
                String taskTitle = data.getString("task_title");
                String taskStatusNames = data.getString("task_status_names");
                String timeTitle = data.getString("time_title");
                String cashStatus = data.getString("cash_status");
                String taskName = data.getString("task_name");
                String share = data.getString("share");
                requireData.setName(taskId);
                requireData.setMarital(moneyCover);
                requireData.setEmail(taskTitle);
                // Stores the locally entered amount, not a value from the reply.
                requireData.setAddress(moneyInput);
                requireData.setIntro(taskStatusNames);
                requireData.setPolitics(timeTitle);
                requireData.setJobTitle(cashStatus);
                requireData.setNation(taskName);
                requireData.setAvatar(share);
                requireData.setSchool(userSession.getUsername());
                // requestPay reads this back as model_id.
                requireData.setAge(modelId);
                // BigDecimal keeps cents exact: a balance of "500", an amount of "200" and
                // services of 30 leave "270".
                if (nowTask == 1 && modelId == 1) {
                    if (moneyInput.equals("")) {
                        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(userSession.getBalance())).subtract(BigDecimal.valueOf(payTotal));
                        userSession.setBalance(b.toPlainString());
                    } else {
                        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(userSession.getBalance())).subtract(BigDecimal.valueOf(Double.parseDouble(moneyInput))).subtract(BigDecimal.valueOf(payTotal));
                        userSession.setBalance(b.toPlainString());
                    }
                }
                if (nowTask == 1 && (modelId == 2 || modelId == 3)) {
                    if (moneyInput.equals("")) {
                        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(userSession.getBalance())).subtract(BigDecimal.valueOf(payTotal));
                        userSession.setBalance(b.toPlainString());
                    } else {
                        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(userSession.getBalance())).subtract(BigDecimal.valueOf(Double.parseDouble(moneyInput))).subtract(BigDecimal.valueOf(payTotal));
                        userSession.setBalance(b.toPlainString());
                    }
                }
                // Mode 4 deducts only the service total, whatever the amount field holds, in line
                // with what showPayDialog displays.
                if (nowTask == 1 && modelId == 4) {
                    if (moneyInput.equals("")) {
                        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(userSession.getBalance())).subtract(BigDecimal.valueOf(payTotal));
                        userSession.setBalance(b.toPlainString());
                    } else {
                        BigDecimal b = BigDecimal.valueOf(Double.parseDouble(userSession.getBalance())).subtract(BigDecimal.valueOf(payTotal));
                        userSession.setBalance(b.toPlainString());
                    }
                }
                // nowTask 3 pays online, so the screen stays open until a PayCallback method
                // finishes it.
                if (nowTask == 3) {
                    requestPay();
                } else {
                    // taskData set means editing, so the caller receives the updated task instead
                    // of a new detail screen opening.
                    if (taskData != null) {
                        Intent intent = new Intent();
                        intent.putExtra("FindRequireData", requireData);
                        intent.putExtra("nowtask", nowTask);
                        setResult(101, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(RequirementNextAcitivty.this, TaskDetailActivity.class);
                        intent.putExtra("FindRequireData", requireData);
                        intent.putExtra("nowtask", nowTask);
                        startActivity(intent);
                        setResult(100);
                        finish();
                    }
                }
            }
            ToastUtil.show(this, msg);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    /**
     * Binds the form views and sets each button's first label from the index fields, which all
     * start at 0. Each of those label arrays except payNames therefore needs at least one entry;
     * payNames is guarded because classifyList can be empty. It ends by requesting the service
     * list.
     */
    private void initViews41() {
        payHelper = new PayHelper(this);
        otherView = findViewById(R.id.xianzhi_view);
        otherView.setVisibility(View.GONE);
        requireView = findViewById(R.id.ohter_view);
        requireView.setVisibility(View.GONE);
        // Touches on the backdrop close the restriction panel and are consumed only while it is
        // visible, since hideOtherView returns false otherwise.
        requireView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return hideOtherView();
            }
        });
        buxianBtn = (RadioButton) findViewById(R.id.buxian);
        publishRequireLayout = findViewById(R.id.fabu_yaoqiu);
        publishRequireCheck = (RightImageButton) findViewById(R.id.fabu_yaoqiu_check);
        publishRequireLayout.setVisibility(View.GONE);
        publishRequireCheck.setOnClickListener(this);
        setNavTitle(getString(R.string.view_right_publishing));
        winnerLayout = findViewById(R.id.zhongbiao_linear);
        joinPeopleBtn = (RightImageButton) findViewById(R.id.ruwei_peopleBtn);
        winnerPeopleBtn = (RightImageButton) findViewById(R.id.zhongbiao_peopleBtn);
        /**
         * 选稿数
         */
        shortlistLayout = (LinearLayout) findViewById(R.id.xuangaoshu);
        shortlistEdit = (EditText) findViewById(R.id.xuangaoshu_text);
        //项目模式
        publishModeBtn = (RightImageButton) findViewById(R.id.publish_moshiBtn);
        taskAmountLayout = (LinearLayout) findViewById(R.id.tasks_amount_linear);
        prizeLayout = (LinearLayout) findViewById(R.id.money_layout);
        countLayout = (LinearLayout) findViewById(R.id.renshu_layout);
        taskAmountLayout.setVisibility(View.GONE);
        /**Tips:"付款方式"*/
        payMoneyBtn = (RightImageButton) findViewById(R.id.pay_moneyBtn);
        /**Tips:"任务金额"*/
        moneyLayout = (LinearLayout) findViewById(R.id.money_linear);
        moneyEdit = (EditText) findViewById(R.id.money_editText);
        // This activity's onTextChanged recomputes moneyValue and the level rows on every edit.
        moneyEdit.addTextChangedListener(this);
        /**Tips:"完成时间"*/
        timeEdit = (EditText) findViewById(R.id.time_EditText);
        /**Tips:"联系方式"*/
        phoneEdit = (EditText) findViewById(R.id.phone_EditText);
        qqEdit = (EditText) findViewById(R.id.qq_EditText);
        /**
         * 任务人数*
         */
        peopleLayout = (LinearLayout) findViewById(R.id.people_linear);
        //任务人数
        publishPeopleBtn = (RightImageButton) findViewById(R.id.publish_peopleBtn);
        publishCountBtn = (RightImageButton) findViewById(R.id.publish_renshuBtn);
        /**任务托管*/
        trusteeshipLayout = (LinearLayout) findViewById(R.id.trusteeship_linear);
        publishMoneyBtn = (RightImageButton) findViewById(R.id.publish_moneyBtn);
        usableBalanceText = (TextView) findViewById(R.id.usable_balance);
        /**项目发布*/
        publishButton = (Button) findViewById(R.id.requirement_publishBtn);
        buyServiceBtn = (RightImageButton) findViewById(R.id.buyserivceBtn);
        buyServiceLayout = findViewById(R.id.buy_serivce_linear);
        publishModeBtn.setText(modeNames[modelIndex]);
        if (payNames.length > 0) {
            payMoneyBtn.setText(payNames[payIndex]);
        }
        publishPeopleBtn.setText(peopleCounts[peopleIndex]);
        joinPeopleBtn.setText(peopleCounts[peopleIndex]);
        winnerPeopleBtn.setText(peopleCounts[peopleIndex]);
        publishMoneyBtn.setText(trusteeNames[rewardIndex]);
        publishCountBtn.setText(peopleCounts[countIndex]);
        // Contact fields start with the user's saved phone and QQ; loadTask overwrites and locks
        // them when editing.
        phoneEdit.setText(userSession.getPhone());
        qqEdit.setText(userSession.getQq());
        initPublishButtons();
        // The balance shown is the cached string, formatted into the balance text resource.
        usableBalanceText.setText(getString(R.string.main_right_nextbtn_balance, userSession.getBalance()));
        /*各项选择控件事件*/
        publishModeBtn.setOnClickListener(modeClickListener);
        payMoneyBtn.setOnClickListener(modeClickListener);
        publishPeopleBtn.setOnClickListener(modeClickListener);
        joinPeopleBtn.setOnClickListener(modeClickListener);
        winnerPeopleBtn.setOnClickListener(modeClickListener);
        publishCountBtn.setOnClickListener(modeClickListener);
        publishMoneyBtn.setOnClickListener(modeClickListener);
        publishButton.setOnClickListener(this);
        // The service row stays hidden until this request's reply is parsed.
        loadServiceList();
    }

    private View selectAreaBtn;


    /**
     * Sets the default labels of the restriction and service buttons; buyServiceBtn is set back to
     * this label when no service stays selected.
     */
    private void initPublishButtons() {
        publishRequireCheck
                .setText(getString(R.string.main_right_nextbtn_join));
        buyServiceBtn.setText(getString(R.string.main_right_nextbtn_buyserivce));
        buyServiceBtn.setOnClickListener(this);
    }

    /**
     * Each button sets pickType, the popup title and its own list with the current index
     * preselected, then shows the popup centered on rootView. The choice returns through
     * onItemChecked, which needs pickType to know which field to update.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publish_moshiBtn:
                    pickType = 1;
                    radioGroup.setTitleText(getString(R.string.contact_choose_moshi));
                    radioGroup.setItems(modeNames, modelIndex);
                    break;

                case R.id.pay_moneyBtn:
                    pickType = 2;
                    radioGroup.setTitleText(getString(R.string.contact_choose_renwujine));
                    radioGroup.setItems(payNames, payIndex);
                    break;

                case R.id.zhongbiao_peopleBtn:
                    pickType = 6;
                    radioGroup.setTitleText(getString(R.string.contact_choose_zhongbiao_renshu));
                    // Winner and join counts share peopleCounts but keep separate indexes, so each
                    // popup reopens at its own last choice.
                    radioGroup.setItems(peopleCounts, winnerIndex);
                    break;
                case R.id.ruwei_peopleBtn:
                    pickType = 5;
                    radioGroup.setTitleText(getString(R.string.contact_choose_renshu));
                    radioGroup.setItems(peopleCounts, joinIndex);
                    break;
                case R.id.publish_renshuBtn:
                    pickType = 7;
                    radioGroup.setTitleText(getString(R.string.main_right_nextbtn_xuanshangrenshu));
                    radioGroup.setItems(peopleCounts, countIndex);
                    break;

                case R.id.publish_peopleBtn:
                    pickType = 3;
                    radioGroup
                            .setTitleText(getString(R.string.contact_choose_renshu));
                    radioGroup.setItems(peopleCounts, peopleIndex);
                    break;

                case R.id.publish_moneyBtn:
                    pickType = 4;
                    radioGroup
                            .setTitleText(getString(R.string.contact_choose_jiangjin));
                    radioGroup.setItems(trusteeNames, rewardIndex);
                    break;

            }
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Creates the one popup that every picker reuses. It has to exist before loadTask, which
     * refills its items for a mode-4 task.
     */
    private void initPopup() {
        popupView = inflater.inflate(R.layout.layout_popup_radiolist, null);
        radioGroup = (ScrollRadioGroup) popupView
                .findViewById(R.id.scrollRadioGroup);
        radioGroup.setOnScrollRadioGroupItemListener(this);
        popupWindow = PopupHelper.create(this, popupView);
        radioGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        radioGroup.setTitleTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Names of remote files to delete when editing, sent as delete_file when not empty and kept
     * across restarts.
     */
    private String deleteFile;

    /**
     * Builds the release request and sends it with files under request code 0. Editing sends the
     * task id, the stored service cash and item codes, and nowtask "2" for modelId 4. A new task
     * sends the current service selection. classifyList must be non-empty for the coverage lookup.
     * Prize fields go out as task_value1 up to task_value(prizeMax+1): prizeMax 1 sends
     * task_value1, task_value2 and txt_prize_count 2.
     */
    private void submitRelease() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> fileMap = new HashMap<String, String>();
        if (editMode) {
            if (!deleteFile.isEmpty()) {
                params.put("delete_file", deleteFile);
            }
            params.put("task_id", taskData.getTitle());
            params.put("pay_item_cash", taskData.getExtra());
            params.put("item_code", taskData.getCaption());

            if (modelId == 4) {
                params.put("nowtask", "2");
            } else {
                params.put("nowtask", nowTask + "");
            }
        } else {
            params.put("item_code", selectedIds);
            params.put("pay_item_cash", payTotal + "");
            params.put("nowtask", nowTask + "");
        }
        params.put("access_token", userSession.getAccessToken());
        params.put("source", "android");
        params.put("ac", "pub_task");
        params.put("username", userSession.getUsername());
        params.put("task_title", taskTitle);
        params.put("task_desc", taskContent);
        params.put("g_id", channelId);
        params.put("indus_pid", classificationId);
        params.put("indus_id", subcategoryId);
        params.put("model_id", modelId + "");
        params.put("task_day", taskDay);
        params.put("phone", phoneNumber);
        params.put("qq", qqNumber);
        params.put("task_type", taskType + "");
        params.put("task_cash", moneyInput);
        // The hire entry keeps -1 until publishing; this maps it to the first cash rule so the get
        // below has a valid index.
        if (coverageIndex == -1) {
            coverageIndex = 0;
        }
        params.put("task_cash_coverage", classifyList.get(coverageIndex).getId());
        params.put("rw_num", (rwNum == 0 ? baseCount : rwNum) + "");
        params.put("work_count", workCount + "");

        if (prizeMax != 0) {
            for (int i = 0; i <= prizeMax; i++) {
                EditText priceEdit = (EditText) prizeLayout.findViewWithTag("money"
                        + i);
                String moneyStr = priceEdit.getText().toString().trim();
                params.put("task_value" + (i + 1), moneyStr);
            }
            params.put("txt_prize_count", (prizeMax + 1) + "");
        }

        int length = filePaths.size();
        if (length > 0) {
            // 已上传的远程文件不再提交
            for (int i = length - 1; i >= 0; i--) {
                if (filePaths.get(i).startsWith("http://")) {
                    filePaths.remove(i);
                }
            }
            for (int i = 0; i < filePaths.size(); i++) {
                fileMap.put(i + "", filePaths.get(i));
            }
        }

        // Level is sent for modes 1 and 2 only when the amount reaches 1000, and always for mode 4
        // together with its restriction flags and area; mode 3 sends none.
        switch (modelId) {
            case 1:
                if (moneyValue >= 1000) {
                    params.put("w_level", rank + "");
                }
                break;

            case 2:
                if (moneyValue >= 1000) {
                    params.put("w_level", rank + "");
                }
                break;
            case 4:
                params.put("w_level", rank + "");
                if (aftermarket) {
                    params.put("aftermarket", "1");
                }
                if (carryOut) {
                    params.put("carry_out", "1");
                }
                if (originalOnly) {
                    params.put("original", "1");
                }
                // Province and city come from the area picker, filled by showAreaPicker or by
                // applyFilter.
                if (limitedArea) {
                    if (areaPicker != null) {

                        params.put("w_province_id", String.valueOf(areaPicker.getProvinceId()));
                        params.put("w_province", areaPicker.getProvince());
                        params.put("w_city_id", String.valueOf(areaPicker.getCityId()));
                        params.put("w_city", areaPicker.getCity());
                    }
                }
                break;
        }
        sendRequestWithExtras("m.php?do=release", params, fileMap, 0);
    }

    /**
     * Called on every mode change so mode-4 restrictions do not carry over. Unchecking the boxes
     * also runs CheckChangeListener, and the flags are cleared here directly as well.
     */
    private void resetOptions() {
        yuanCheck.setChecked(false);
        wanCheck.setChecked(false);
        shouCheck.setChecked(false);
        limitedArea = false;
        aftermarket = false;
        carryOut = false;
        originalOnly = false;
        rankLinear.setItem(0);
    }


    /**
     * 代理模式 项目限制
     */
    private View chengLayout, levelLayout, regionLayout;

    /**
     * Short hint shown when a restriction box is checked; hideHandler hides it again.
     */
    private TextView tipText;

    /**
     * yuan sets originalOnly, wan sets carryOut and shou sets aftermarket, through
     * CheckChangeListener.
     */
    private CheckBox yuanCheck, wanCheck, shouCheck;

    /**
     * Level choices from the rank array; its selection callback sets rank.
     */
    private RankLinear rankLinear;

    /**
     * Binds the restriction panel. It must follow initViews41, because it sets a touch listener on
     * otherView, which initViews41 looks up. The area radio group switches limitedArea and the
     * area row, and choosing unlimited restores the default area label.
     */
    private void initOptionViews() {
        chengLayout = findViewById(R.id.cheng_layout);
        levelLayout = findViewById(R.id.level_layout);
        regionLayout = findViewById(R.id.area_layout);
        tipText = (TextView) findViewById(R.id.bz);
        chengLayout.setVisibility(View.GONE);
        levelLayout.setVisibility(View.GONE);
        regionLayout.setVisibility(View.GONE);
        // Consuming every touch on the panel keeps it from reaching the backdrop, whose listener
        // would close the panel.
        otherView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rankLinear = (RankLinear) findViewById(R.id.rank_linear);
        rankLinear.setData(getResources().getStringArray(R.array.rank));
        rankLinear.setOnItemClickListener(this);
        areaLayout = findViewById(R.id.diqu_layout);
        yuanCheck = (CheckBox) findViewById(R.id.yuan);
        wanCheck = (CheckBox) findViewById(R.id.wan);
        shouCheck = (CheckBox) findViewById(R.id.shou);
        yuanCheck.setOnCheckedChangeListener(new CheckChangeListener());
        wanCheck.setOnCheckedChangeListener(new CheckChangeListener());
        shouCheck.setOnCheckedChangeListener(new CheckChangeListener());

        areaText = (TextView) findViewById(R.id.selectarea);
        areaLayout.setVisibility(View.GONE);
        selectAreaBtn = (View) findViewById(R.id.selctarea_btn);
        selectAreaBtn.setOnClickListener(this);
        // The panel's submit button only closes the panel; the chosen options stay in the fields
        // until publishing.
        Button tijiao = (Button) findViewById(R.id.tijiao);
        tijiao.setOnClickListener(this);
        RadioGroup group = (RadioGroup) findViewById(R.id.group);
        buxianBtn = (RadioButton) findViewById(R.id.buxian);
        xianzhiBtn = (RadioButton) findViewById(R.id.xianzhi);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 地区是否限制
                switch (checkedId) {
                    case R.id.buxian:
                        limitedArea = false;
                        areaLayout.setVisibility(View.GONE);
                        areaText.setText(getString(R.string.personal_selectarea_string));
                        break;
                    case R.id.xianzhi:
                        limitedArea = true;
                        areaLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }


    /**
     * The order matters: data, then form views, popup and restriction views, and only then
     * loadTask and applyFilter, which write into all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.layout_requirement_next, null);
        setContentView(rootView);
        initData(savedInstanceState);
        initViews41();
        initPopup();
        initOptionViews();
        loadTask();
        applyFilter();
        exitAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_exit);
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        // Only the exit animation is listened to, so onAnimationEnd can hide the panels once it
        // has played.
        exitAnim.setAnimationListener(this);
    }

    /**
     * Saves the same keys that initData reads from the intent, so a restored screen submits the
     * same title, categories, files and deletions.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content_title", taskTitle);
        outState.putString("content", taskContent);
        outState.putString("channelID", channelId);
        outState.putString("classificationID", classificationId);
        outState.putString("subcategoriesID", subcategoryId);
        outState.putStringArrayList("filepath", filePaths);
        outState.putString("delete_file", deleteFile);
    }

    /**
     * Does nothing while the panel is showing, so the enter animation is not restarted.
     */
    private void showOtherView() {
        if (requireView.getVisibility() == View.GONE) {
            requireView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.VISIBLE);
            otherView.startAnimation(enterAnim);
        }
    }

    /**
     * Only starts the exit animation; onAnimationEnd hides both views. Returns whether it acted,
     * which the backdrop's touch listener uses to decide whether to consume the touch.
     */
    private boolean hideOtherView() {
        if (requireView.getVisibility() == View.VISIBLE) {
            otherView.startAnimation(exitAnim);
            return true;
        }
        return false;
    }


    /**
     * modelId 4 charges only payTotal; other modes charge the amount plus payTotal. charge_cash has
     * ".00" appended, e.g. 500 becomes "500.00". The reply arrives under request code 3.
     */
    private void requestPay() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (modelId == 4) {
            // Overwriting moneyValue makes the mode-4 charge equal the service total, e.g. 30
            // becomes "30.00". Other modes add the two: 200 and 30 give "230.00".
            moneyValue = payTotal;
        }
        params.put("charge_cash", (modelId == 4 ? moneyValue : moneyValue + payTotal) + ".00");
        params.put("view", "taskaplipay");
        params.put("task_id", requireData.getName());
        params.put("model_id", requireData.getAge() + "");
        params.put("access_token", userSession.getAccessToken());
        sendRequestWithMode("m.php?do=pay", params, 3, null, null);
    }

    /**
     * Current choice of each picker. These are passed back into the popup as the checked item and
     * select labels from their arrays.
     */
    private int rewardIndex,
            countIndex,
            modelIndex,
            payIndex,
            peopleIndex,
            joinIndex,
            winnerIndex;

    /**
     * Stays null until the service list loads with status 1; showServiceDialog builds its adapter
     * and selection flags from it.
     */
    private List<PersonName> serviceList;

    /**
     * Set by loadTask. In edit mode the service row stays hidden, the stored service data is
     * resent and the service reply is ignored.
     */
    private boolean editMode = false;
    /**
     * 编辑的任务
     */
    private Publication taskData;

    /**
     * Built once; onClick reshows the same dialog later, so selections and payTotal persist. Each
     * tap toggles the adapter and selected[] and adds or removes that item's cash: tapping a "30"
     * item gives payTotal 30, tapping it again gives 0. The name and id strings are then rebuilt
     * in list order.
     */
    private void showServiceDialog() {
        dialogView = View.inflate(RequirementNextAcitivty.this, R.layout.buy_serivce, null);
        serviceDialog = new Dialog(RequirementNextAcitivty.this, R.style.dialog);
        serviceDialog.setContentView(dialogView);
        Window dialogWindow = serviceDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = ScreenUtil.getScreenWidth(RequirementNextAcitivty.this);
        dialogWindow.setAttributes(params);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_list);
        serviceAdapter = new ServiceSelectAdapter(RequirementNextAcitivty.this, serviceList);
        dialogList.setAdapter(serviceAdapter);
        Button button = (Button) dialogView.findViewById(R.id.confirmbtn);
        button.setOnClickListener(this);
        // selected[] follows serviceList positions, so it must be sized from the same list the
        // adapter shows.
        selected = new boolean[serviceList.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                serviceAdapter.toggleSelected(position);
                if (selected[position]) {
                    payTotal = payTotal - Integer.valueOf(serviceList.get(position).getMiddleName());
                    selected[position] = false;
                } else {
                    selected[position] = true;
                    payTotal = payTotal + Integer.valueOf(serviceList.get(position).getMiddleName());
                }
                selectedNames = "";
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        if (selectedNames.length() == 0) {
                            selectedNames = serviceList.get(i).getFirstName();
                        } else {
                            selectedNames = selectedNames + "," + serviceList.get(i).getFirstName();
                        }
                    }
                }
                selectedIds = "";
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        if (selectedIds.length() == 0) {
                            selectedIds = serviceList.get(i).getNickName();
                        } else {
                            selectedIds = selectedIds + "," + serviceList.get(i).getNickName();
                        }
                    }
                }
                // A positive total lists the chosen names. Dropping to zero restores the default
                // label and, in mode 4, hides the payment rows, because then nothing is charged.
                if (payTotal > 0) {
                    buyServiceBtn.setText(selectedNames);
                } else {
                    buyServiceBtn.setText(getString(R.string.main_right_nextbtn_buyserivce));
                    if (modelId == 4) {
                        trusteeshipLayout.setVisibility(View.GONE);
                        usableBalanceText.setVisibility(View.GONE);
                    }
                }
                // Any positive total brings the payment choice and balance back, since the
                // services must be paid.
                if (payTotal > 0) {
                    if (trusteeshipLayout.getVisibility() == View.GONE) {
                        trusteeshipLayout.setVisibility(View.VISIBLE);
                        usableBalanceText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        serviceDialog.show();
    }

    /**
     * Converts the 0-based position to the 1-based level: the first item gives 1.
     */
    @Override
    public void onItemSelected(View view, int index) {
        rank = index + 1;
    }

    /**
     * 弹出列表选择结果
     */
    @Override
    public void onItemChecked(RadioButton v, String name, int index, String id) {
        // The popup closes first, and pickType then decides which field the choice updates.
        popupWindow.dismiss();
        switch (pickType) {
            case 1:
                modelIndex = index;
                publishModeBtn.setText(modeNames[modelIndex]);
                /*公勾选项归位*/
                resetOptions();
                // Picker positions 0 to 4 map to modelId 1, 2, 3, 4 and 4. Each case clears the
                // amount and sets the rows its mode uses.
                switch (index) {
                    case 0:
                        modelId = 1;
                        taskType = 0;
                        moneyInput = "";
                        moneyValue = 0;
                        moneyEdit.setText("");
                        countLayout.setVisibility(View.GONE);
                        prizeLayout.setVisibility(View.GONE);
                        shortlistLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        peopleLayout.setVisibility(View.VISIBLE);
                        winnerLayout.setVisibility(View.GONE);
                        trusteeshipLayout.setVisibility(View.VISIBLE);
                        usableBalanceText.setVisibility(View.VISIBLE);
                        buxianBtn.setChecked(true);
                        if (moneyValue < 1000) {
                            chengLayout.setVisibility(View.GONE);
                            regionLayout.setVisibility(View.GONE);
                            levelLayout.setVisibility(View.GONE);
                            publishRequireLayout.setVisibility(View.GONE);
                            areaLayout.setVisibility(View.GONE);
                        } else {
                            publishRequireLayout.setVisibility(View.VISIBLE);
                            chengLayout.setVisibility(View.GONE);
                            regionLayout.setVisibility(View.GONE);
                            levelLayout.setVisibility(View.VISIBLE);
                            areaLayout.setVisibility(View.GONE);
                        }
                        setPrizeCount(0);
                        break;

                    case 1:  //偶数标
                        modelId = 2;
                        taskType = 0;
                        moneyInput = "";
                        moneyEdit.setText("");
                        moneyValue = 0;
                        // Mode 2 starts with 2 participants, 2 winners and prize rows money0 and
                        // money1 from setPrizeCount(1).
                        rwNum = 2;
                        workCount = 2l;
                        winnerPeopleBtn.setText(peopleCounts[0]);
                        setPrizeCount(1l);
                        winnerLayout.setVisibility(View.VISIBLE);
                        countLayout.setVisibility(View.GONE);
                        prizeLayout.setVisibility(View.VISIBLE);
                        shortlistLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        peopleLayout.setVisibility(View.GONE);
                        trusteeshipLayout.setVisibility(View.VISIBLE);
                        usableBalanceText.setVisibility(View.VISIBLE);
                        if (moneyValue < 1000) {
                            chengLayout.setVisibility(View.GONE);
                            regionLayout.setVisibility(View.GONE);
                            levelLayout.setVisibility(View.GONE);
                            publishRequireLayout.setVisibility(View.GONE);
                            areaLayout.setVisibility(View.GONE);
                        } else {
                            levelLayout.setVisibility(View.VISIBLE);
                            chengLayout.setVisibility(View.GONE);
                            regionLayout.setVisibility(View.GONE);
                            publishRequireLayout.setVisibility(View.VISIBLE);
                            areaLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 2: /*选稿*/
                        // Mode 3 uses the shortlist count instead of the people and prize rows;
                        // the count is read and checked at publish time.
                        modelId = 3;
                        taskType = 0;
                        moneyInput = "";
                        moneyEdit.setText("");
                        countLayout.setVisibility(View.GONE);
                        shortlistLayout.setVisibility(View.VISIBLE);
                        shortlistEdit.setHint(getString(R.string.main_xuangaoshu_dayu2));
                        prizeLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        peopleLayout.setVisibility(View.GONE);
                        trusteeshipLayout.setVisibility(View.VISIBLE);
                        usableBalanceText.setVisibility(View.VISIBLE);
                        winnerLayout.setVisibility(View.GONE);
                        chengLayout.setVisibility(View.GONE);
                        regionLayout.setVisibility(View.GONE);
                        levelLayout.setVisibility(View.GONE);
                        publishRequireLayout.setVisibility(View.GONE);
                        areaLayout.setVisibility(View.GONE);
                        setPrizeCount(0);
                        break;
                    /*代理模式*/
                    case 3:
                        modelId = 4;
                        taskType = 1;
                        // The first mode-4 entry picks from cash rules instead of typing an
                        // amount, so it starts at the first rule and refreshes the popup list for
                        // pickType 2.
                        coverageIndex = 0;
                        payIndex = 0;
                        moneyInput = "";
                        moneyEdit.setText("");
                        payMoneyBtn.setText(payNames[coverageIndex]);
                        radioGroup.setItems(payNames, payIndex);
                        countLayout.setVisibility(View.GONE);
                        prizeLayout.setVisibility(View.GONE);
                        shortlistLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.VISIBLE);
                        moneyLayout.setVisibility(View.GONE);
                        peopleLayout.setVisibility(View.GONE);
                        winnerLayout.setVisibility(View.GONE);
                        // The payment rows stay visible if services were already chosen, since
                        // those still have to be paid.
                        if (selectedIds.equals("")) {
                            trusteeshipLayout.setVisibility(View.GONE);
                            usableBalanceText.setVisibility(View.GONE);
                        }
                        chengLayout.setVisibility(View.VISIBLE);
                        regionLayout.setVisibility(View.VISIBLE);
                        publishRequireLayout.setVisibility(View.VISIBLE);
                        levelLayout.setVisibility(View.GONE);
                        buxianBtn.setChecked(true);
                        areaLayout.setVisibility(View.GONE);
                        setPrizeCount(0);
                        if (taskData != null) {

                        }
                        break;
                    /*工资*/
                    case 4:
                        modelId = 4;
                        taskType = 2;
                        moneyValue = 0;
                        moneyInput = "";
                        // -1 marks that no cash rule was picked; the publish check validates the
                        // amount (at least 100) for this entry.
                        coverageIndex = -1;
                        payMoneyBtn.setText(payNames[0]);
                        moneyEdit.setText("");
                        countLayout.setVisibility(View.GONE);
                        prizeLayout.setVisibility(View.GONE);
                        shortlistLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        peopleLayout.setVisibility(View.GONE);
                        winnerLayout.setVisibility(View.GONE);
                        if (selectedIds.equals("")) {
                            trusteeshipLayout.setVisibility(View.GONE);
                            usableBalanceText.setVisibility(View.GONE);
                        }
                        chengLayout.setVisibility(View.VISIBLE);
                        regionLayout.setVisibility(View.VISIBLE);
                        publishRequireLayout.setVisibility(View.VISIBLE);
                        levelLayout.setVisibility(View.GONE);
                        buxianBtn.setChecked(true);
                        areaLayout.setVisibility(View.GONE);
                        setPrizeCount(0);
                        break;

                }
                // Editing never offers services, and mode 4 hides the payment rows, matching
                // loadTask.
                if (editMode) {
                    buyServiceLayout.setVisibility(View.GONE);
                    if (modelId == 4) {
                        trusteeshipLayout.setVisibility(View.GONE);
                        usableBalanceText.setVisibility(View.GONE);
                    }
                }
                break;
            case 2: // 付款方式变更

                // Both indexes follow the chosen rule; any rule after the first shows the level
                // row.
                coverageIndex = index;
                payIndex = index;
                if (coverageIndex > 0) {
                    levelLayout.setVisibility(View.VISIBLE);
                } else {
                    levelLayout.setVisibility(View.GONE);
                }
                payMoneyBtn.setText(payNames[index]);
                break;

            case 3: // 报名人数
                peopleIndex = index;
                // rwNum is baseCount plus the index: index 3 gives 5.
                rwNum = baseCount + index;
                publishPeopleBtn.setText(peopleCounts[peopleIndex]);
                break;

            case 4: // 选择托管商
                rewardIndex = index;
                // The payment method's position becomes nowTask: the first entry gives 1 and the
                // third gives 3.
                nowTask = index + 1;
                publishMoneyBtn.setText(trusteeNames[rewardIndex]);
                break;
            case 5: // 入围人数
                joinIndex = index;
                rwNum = baseCount + index;
                joinPeopleBtn.setText(peopleCounts[joinIndex]);
                break;
            case 6: // 中标人数
                winnerIndex = index;
                // Winner count is index + 1, and setPrizeCount(workCount) builds workCount + 1
                // rows: index 2 gives workCount 3 and rows money0 to money3.
                workCount = (long) (index + 1);
                winnerPeopleBtn.setText(peopleCounts[winnerIndex]);
                setPrizeCount(workCount);
                break;
            case 7: // 悬赏人数
                countIndex = index;
                rwNum = baseCount + index;
                publishCountBtn.setText(peopleCounts[countIndex]);
                break;
        }
    }

    /**
     * Hides the loading state, then routes by request code: 0 release, 3 payment info, 106 safe
     * code check, 1001 service list.
     */
    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        switch (task.getRequestCode()) {
            case 0: //发布
                if (status == 1) {
                    handleReleaseResult(task.getDecodedData());
                } else {
                    try {
                        JSONObject object = new JSONObject(task.getDecodedData());
                        ToastUtil.show(this, object.getString("msg"));
                    } catch (Exception e) {
                        ToastUtil.show(this, getString(R.string.net_ungelivable));
                    }
                }
                break;

            case 3: // 获取支付宝信息
                handlePayResult(task.getDecodedData());
                break;
            case 106: // 安全码验证

                hideLoading();
                // Both the transport status and the body's status must be 1 before the release is
                // sent.
                if (status == 1) {
                    try {
                        JSONObject object = new JSONObject(task.getDecodedData());
                        if (object.getInt("status") == 1) {
                            /**安全码验证成功*/
                            submitRelease();
                        } else {
                            JSONObject jsonObject = new JSONObject(task.getDecodedData());
                            String msg = jsonObject.getString("msg");
                            ToastUtil.show(this, msg);
                        }
                    } catch (Exception e) {
                        ToastUtil.show(this, getString(R.string.net_ungelivable));
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(task.getDecodedData());
                        String msg = jsonObject.getString("msg");
                        ToastUtil.show(this, msg);
                    } catch (Exception e) {
                        ToastUtil.show(this, getString(R.string.net_ungelivable));
                    }
                }
                break;
            case 1001: //增值服务列表
                if (status == 1) {
                    // Editing keeps the service row hidden as loadTask left it, so the list is
                    // parsed only for new tasks.
                    if (!editMode) {
                        parseServiceList(task.getDecodedData());
                    }
                    break;
                } else {
                    ToastUtil.show(RequirementNextAcitivty.this, getString(R.string.get_serivce_error));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picking the item that is already checked just closes the popup.
     */
    @Override
    public void onSameItemClick() {
        popupWindow.dismiss();
    }

    @Override
    public void onAccountChecked(boolean acount) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * A non-empty text is parsed as a whole number into moneyValue; clearing the field leaves the
     * previous value. Mode 3 never changes these rows. Otherwise 1000 or more shows the level and
     * restriction rows, while a smaller amount keeps the restriction row only for mode 4. Typing
     * 1200 shows both; 800 in mode 1 hides both.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null && s.length() > 0) {
            moneyValue = Long.valueOf(s.toString());
        }
        if (modelId != 3) {
            if (s.toString() != null && s.toString().length() > 0) {
                if (moneyValue >= 1000) {
                    levelLayout.setVisibility(View.VISIBLE);
                    publishRequireLayout.setVisibility(View.VISIBLE);
                } else {
                    if (modelId == 4) {
                        levelLayout.setVisibility(View.GONE);
                        publishRequireLayout.setVisibility(View.VISIBLE);
                    } else {
                        levelLayout.setVisibility(View.GONE);
                        publishRequireLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * nowTask is still 3 here and is passed to the detail screen that way; result 100 tells the
     * caller a task was published.
     */
    @Override
    public void onPaySuccess() {
        // 支付宝付款成功
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.putExtra("FindRequireData", requireData);
        intent.putExtra("nowtask", nowTask);
        startActivity(intent);
        setResult(100);
        finish();
    }

    /**
     * Cancelling only logs, so the screen stays open.
     */
    @Override
    public void onPayCancel() {
        // 支付宝付款取消
        LogUtils.logError("payWait");
    }

    /**
     * nowTask is changed to 2 before it is handed to the detail screen, so the detail receives 2
     * instead of the online-payment value.
     */
    @Override
    public void onPayFail() {
        // 支付失败
        nowTask = 2;
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.putExtra("FindRequireData", requireData);
        intent.putExtra("nowtask", nowTask);
        startActivity(intent);
        setResult(100);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmbtn:
                serviceDialog.dismiss();
                break;
            case R.id.confirm:
                // Accepts a code of 6 to 20 characters; verifySafeCode reads the field before the
                // dialog closes.
                if ((safeCodeEdit.getText().toString()) != null && safeCodeEdit.getText().toString().length() > 5 && safeCodeEdit.getText().toString().length() < 21) {
                    verifySafeCode();
                    payDialog.dismiss();
                } else {
                    // An empty field and a wrong length get different messages.
                    if (safeCodeEdit.length() == 0) {
                        ToastUtil.show(this, getString(R.string.safetycode__null));
                    } else {
                        ToastUtil.show(this, getString(R.string.safetycode_lenth));
                    }
                }
                break;
            case R.id.cancel:
                payDialog.dismiss();
                break;
            case R.id.selctarea_btn:
                showAreaPicker();
                break;

            case R.id.tijiao:
                hideOtherView();
                break;
            case R.id.buyserivceBtn:
                // The dialog needs serviceList, so it is built on first tap and reused after that.
                if (serviceDialog == null) {
                    showServiceDialog();
                } else {
                    serviceDialog.show();
                }
                break;
            case R.id.fabu_yaoqiu_check:
                showOtherView();
                break;

            case R.id.requirement_publishBtn:
                // Picker position 0, the modelId 1 mode: the amount is required and, when paying
                // from the balance, must not exceed it.
                if (modelIndex == 0) {
                    moneyInput = moneyEdit.getText().toString().trim();
                    if (moneyInput.equals("")) {
                        ToastUtil.show(this, getString(R.string.release_money_null));
                        return;
                    }
                    if (nowTask == 1 && Double.parseDouble(userSession.getBalance()) < Double.parseDouble(moneyInput)) {
                        ToastUtil.show(this, getString(R.string.blance_error_value));
                        return;
                    }
                }
                // Mode 3 needs a shortlist count of at least 2 and an amount. day holds the amount
                // divided by the count with long division, which must be at least 3: 10 over 3
                // gives 3 and passes, 8 over 3 gives 2 and fails.
                if (modelId == 3) {
                    if (shortlistEdit.getText().toString().trim().isEmpty()) {
                        ToastUtil.show(this, getString(R.string.main_xuangaoshu_is_null));
                        return;
                    }
                    if (Long.valueOf(shortlistEdit.getText().toString().trim()) < 2) {
                        ToastUtil.show(this, getString(R.string.main_xuangaoshu_dayu2));
                        return;
                    }
                    workCount = Long.valueOf(shortlistEdit.getText().toString().trim());
                    if (moneyEdit.getText().toString().trim().isEmpty()) {
                        ToastUtil.show(this, getString(R.string.release_money_null));
                        return;
                    }
                    String num = shortlistEdit.getText().toString().trim();
                    long day = Long.valueOf(moneyEdit.getText().toString().trim()) / Long.valueOf(num);
                    if (day < 3) {
                        ToastUtil.show(this, getString(R.string.budiyu3));
                        return;
                    }
                    moneyInput = moneyEdit.getText().toString().trim();
                    if (nowTask == 1 && Double.parseDouble(userSession.getBalance()) < Double.parseDouble(moneyInput)) {
                        ToastUtil.show(this, getString(R.string.blance_error_value));
                        return;
                    }
                }
                if (modelId == 4) {
                    // Only runs for the hire entry (taskType 2), set by mode picker position 4.
                    // The amount must be at least 100, and the balance must cover the services.
                    // Once all pass, the hire takes the first cash rule.
                    if (taskType == 2) {
                        moneyInput = moneyEdit.getText().toString().trim();
                        if (moneyInput.isEmpty()) {
                            ToastUtil.show(this, getString(R.string.release_money_null));
                            return;
                        }
                        // The hire amount must be at least 100; its balance check covers only
                        // payTotal, since mode 4 charges only services.
                        if (Long.valueOf(moneyInput) < 100) {
                            ToastUtil.show(this, getString(R.string.guyong));
                            return;
                        }
                        if (nowTask == 1 && Double.parseDouble(userSession.getBalance()) < payTotal) {
                            ToastUtil.show(this, getString(R.string.blance_error_value));
                            return;
                        }
                        coverageIndex = 0;
                    }
                }
                // Mode 2 needs a total, and every prize row must be filled, non-zero and strictly
                // smaller than the one before. The rows must sum to the total: 100 split as 60 and
                // 40 passes, while 50 and 50 fails the order check.
                if (modelId == 2) { //偶数标
                    moneyInput = moneyEdit.getText().toString().trim();
                    if (moneyInput.isEmpty()) {
                        moneyInput = "0";
                        ToastUtil.show(this, getString(R.string.all_money));
                        return;
                    }
                    long count = 0;
                    String last;
                    if (prizeMax != 0) {
                        String money;
                        for (int i = 0; i <= prizeMax; i++) {
                            last = null;
                            if (i > 0) {
                                // last is the previous row's text, compared with the current row
                                // to keep prizes strictly descending.
                                last = ((EditText) prizeLayout.findViewWithTag("money" + (i - 1))).getText()
                                        .toString().trim();
                            }
                            EditText priceEdit = (EditText) prizeLayout.findViewWithTag("money" + i);
                            money = priceEdit.getText().toString().trim();
                            if (money.isEmpty() || money.equals("0")) {
                                ToastUtil.show(this,
                                        getString(R.string.jiangjin_money_null, (i + 1) + ""));
                                return;
                            }
                            count = count + Long.valueOf(money);
                            if (i > 0) {
                                if (Long.valueOf(money) >= Long.valueOf(last)) {
                                    ToastUtil.show(this, i + getString(R.string.dayu) + (i + 1)
                                            + getString(R.string.prize_one_values));
                                    return;
                                }
                            }
                        }
                        // The prizes must add up exactly to the entered total.
                        if (count != Long.valueOf(moneyInput)) {
                            ToastUtil.show(this, getString(R.string.jiangjin_budengyu));
                            return;
                        }
                        if (nowTask == 1 && Double.parseDouble(userSession.getBalance()) < Double.parseDouble(moneyInput)) {
                            ToastUtil.show(this, getString(R.string.blance_error_value));
                            return;
                        }
                    }
                }
                // The days field is required for every mode.
                taskDay = timeEdit.getText().toString().trim();
                if (taskDay.equals("")) {
                    ToastUtil.show(this, getString(R.string.release_time_null));
                    return;
                }
                phoneNumber = phoneEdit.getText().toString().trim();
                qqNumber = qqEdit.getText().toString().trim();
                // With services chosen, the balance must cover the amount plus payTotal: balance
                // 250, amount 200 and services 30 give 230, which passes.
                if (selectedIds != null && !selectedIds.equals("")) {
                    if (moneyInput.equals(""))
                        moneyInput = "0";
                    String money = String.valueOf(Integer.parseInt(moneyInput) + payTotal);
                    if (nowTask == 1 && Double.parseDouble(userSession.getBalance()) < Double.parseDouble(money)) {
                        ToastUtil.show(this, getString(R.string.blance_error_value));
                        return;
                    }
                }
                //任务金额为空
                if (moneyInput.equals("")) {
                    moneyInput = "0";
                }
                // Mode 4 asks for the safe code only for a new task whose services are paid from
                // the balance; other modes ask whenever the balance pays a positive amount.
                // Everything else is sent at once.
                if (modelId == 4) {
                    if (payTotal > 0 && nowTask == 1 && taskData == null) {
                        showPayDialog();
                    } else {
                        submitRelease();
                    }
                } else {
                    if (nowTask == 1 && Integer.valueOf(moneyInput) > 0) {
                        showPayDialog();
                    } else {
                        submitRelease();
                    }
                }

                break;
        }
    }

    /**
     * 根据传入的条件恢复限制选项
     */
    public void applyFilter() {
        Banner banner = (Banner)
                getIntent().getSerializableExtra("con");
        if (banner != null) {
            if (banner.getSortOrder() == 0) {
                carryOut = false;
                wanCheck.setChecked(false);
            } else {
                carryOut = true;
                wanCheck.setChecked(true);
            }
            if (banner.getLevel() == 0) {
                originalOnly = false;
                yuanCheck.setChecked(false);
            } else {
                originalOnly = true;
                yuanCheck.setChecked(true);
            }
            if (banner.getStatus() == 0) {
                aftermarket = false;
                shouCheck.setChecked(false);
            } else {
                aftermarket = true;
                shouCheck.setChecked(true);
            }
            if (banner.getCount() == 0) {
                limitedArea = false;
                xianzhiBtn.setChecked(false);
                buxianBtn.setChecked(true);
            } else {
                limitedArea = true;
                // The area comes from the banner's image url and link url as names, and from its
                // title and subtitle as numeric ids.
                areaPicker.setProvince(banner.getImageUrl());
                areaPicker.setCity(banner.getLinkUrl());
                areaPicker.setProvinceId(Integer.valueOf(banner.getTitle()));
                areaPicker.setCityId(Integer.valueOf(banner.getSubtitle()));
                areaText.setText(areaPicker.getProvince() + "-" + areaPicker.getCity());
                xianzhiBtn.setChecked(true);
                buxianBtn.setChecked(false);
            }
            // A non-zero flag is used directly as the rank row's selected item and shows the level
            // row.
            if (banner.getFlag() != 0) {
                levelLayout.setVisibility(View.VISIBLE);
                rankLinear.setItem(banner.getFlag());
            }
        }
    }

    public void loadTask() {
        // A "task" extra switches the screen to edit mode. Publication fields used: subtitle is
        // the mode 1 to 4, extra the service cash, date the amount, content the days, category
        // rwNum, author workCount, entries the prizes (their email is the prize cash), time the
        // coverage id, and place taskType. remark and note are the phone and QQ, which are shown
        // locked.
        taskData = (Publication) getIntent().getSerializableExtra("task");
        // Without the extra the screen stays in new-task mode and keeps its defaults.
        if (taskData == null) {
            return;
        }
        editMode = true;
        buyServiceLayout.setVisibility(View.GONE);
        publishRequireLayout.setVisibility(View.GONE);
        trusteeshipLayout.setVisibility(View.VISIBLE);
        usableBalanceText.setVisibility(View.VISIBLE);
        publishButton.setText(getString(R.string.tijiao));
        setNavTitle(getString(R.string.view_right_edit));
        int modelType = Integer.valueOf(taskData.getSubtitle());
        phoneEdit.setText(taskData.getRemark());
        phoneEdit.setEnabled(false);
        qqEdit.setText(taskData.getNote());
        qqEdit.setTextColor(getResources().getColor(R.color.huise));
        phoneEdit.setTextColor(getResources().getColor(R.color.huise));
        qqEdit.setEnabled(false);
        // Subtitle 1 to 4 becomes picker position 0 to 3; mode 4 then moves to position 3 or 4
        // below, depending on place.
        modelIndex = modelType - 1;
        modelId = modelType;
        publishModeBtn.setText(modeNames[modelIndex]);
        // The stored service cash becomes payTotal, so balance checks and the pay dialog include
        // it.
        payTotal = Integer.valueOf(taskData.getExtra());
        moneyInput = taskData.getDate();
        switch (modelType) {
            default:
                break;

            case 1:
                moneyEdit.setText(taskData.getDate());
                timeEdit.setText(taskData.getContent());
                rwNum = Integer.valueOf(taskData.getCategory());
                // Stored participants map back to a picker position: category "4" gives
                // peopleIndex 2.
                peopleIndex = rwNum - 2;
                publishPeopleBtn.setText(peopleCounts[peopleIndex]);
                buyServiceLayout.setVisibility(View.GONE);
                break;

            case 2:
                winnerLayout.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.GONE);
                prizeLayout.setVisibility(View.VISIBLE);
                shortlistLayout.setVisibility(View.GONE);
                taskAmountLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.VISIBLE);
                peopleLayout.setVisibility(View.GONE);
                buyServiceLayout.setVisibility(View.GONE);
                // The number of stored entries sets the prize rows. setPrizeCount has to run
                // before the loop, which fills rows it creates.
                prizeMax = taskData.getEntries().length - 1;
                workCount = Long.valueOf(taskData.getAuthor());
                // Fewer than two winners is raised to 2, which makes winnerIndex at least 1.
                if (workCount < 2)
                    workCount = 2l;
                winnerIndex = (int) (workCount - 1);
                winnerPeopleBtn.setText(peopleCounts[winnerIndex]);
                rwNum = Integer.valueOf(taskData.getCategory());
                joinIndex = rwNum - 2;
                joinPeopleBtn.setText(peopleCounts[joinIndex]);
                moneyEdit.setText(taskData.getDate());
                timeEdit.setText(taskData.getContent());
                setPrizeCount(prizeMax);
                for (int i = 0; i <= prizeMax; i++) {
                    EditText priceEdit = (EditText) prizeLayout.findViewWithTag("money" + i);
                    priceEdit.setText(taskData.getEntries()[i].getEmail());
                }
                break;
            case 3:
                countLayout.setVisibility(View.GONE);
                buyServiceLayout.setVisibility(View.GONE);
                shortlistLayout.setVisibility(View.VISIBLE);
                shortlistEdit.setHint(getString(R.string.main_xuangaoshu_dayu2));
                prizeLayout.setVisibility(View.GONE);
                taskAmountLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.VISIBLE);
                peopleLayout.setVisibility(View.GONE);
                winnerLayout.setVisibility(View.GONE);
                workCount = Long.valueOf(taskData.getAuthor());
                shortlistEdit.setText(workCount + "");
                moneyEdit.setText(taskData.getDate());
                timeEdit.setText(taskData.getContent());
                setPrizeCount(0);
                break;
            case 4:
                buyServiceLayout.setVisibility(View.GONE);
                trusteeshipLayout.setVisibility(View.GONE);
                usableBalanceText.setVisibility(View.GONE);
                // time holds a cash rule id. The loop turns it into that rule's position; if no id
                // matches, coverageIndex keeps the raw id.
                coverageIndex = Integer.valueOf(taskData.getTime());
                for (int i = 0; i < classifyList.size(); i++) {
                    if (String.valueOf(coverageIndex).equals(classifyList.get(i).getId())) {
                        payIndex = i;
                        coverageIndex = i;
                    }
                }
                taskType = Integer.valueOf(taskData.getPlace());
                switch (Integer.valueOf(taskData.getPlace())) {
                    // Place 1 is the cash-rule entry: it shows the rule picker and clears the
                    // amount, as picking position 3 does.
                    case 1:
                        publishModeBtn.setText(modeNames[3]);
                        moneyInput = "";
                        modelIndex = 3;
                        countLayout.setVisibility(View.GONE);
                        prizeLayout.setVisibility(View.GONE);
                        shortlistLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.VISIBLE);
                        moneyLayout.setVisibility(View.GONE);
                        peopleLayout.setVisibility(View.GONE);
                        winnerLayout.setVisibility(View.GONE);
                        chengLayout.setVisibility(View.VISIBLE);
                        regionLayout.setVisibility(View.VISIBLE);
                        publishRequireLayout.setVisibility(View.VISIBLE);
                        buxianBtn.setChecked(true);
                        areaLayout.setVisibility(View.GONE);
                        timeEdit.setText(taskData.getContent());
                        radioGroup.setItems(payNames, payIndex);
                        if (payIndex > 0) {
                            levelLayout.setVisibility(View.VISIBLE);
                        } else {
                            levelLayout.setVisibility(View.GONE);
                        }
                        payMoneyBtn.setText(payNames[payIndex]);
                        break;

                    // Place 2 is the hire entry: coverageIndex -1 and the typed amount, with the
                    // level row shown when the amount is at least 1000.
                    case 2:
                        publishModeBtn.setText(modeNames[4]);
                        modelIndex = 4;
                        coverageIndex = -1;
                        moneyEdit.setText(taskData.getDate());
                        if (Double.valueOf(taskData.getDate()) >= 1000) {
                            levelLayout.setVisibility(View.VISIBLE);
                            publishRequireLayout.setVisibility(View.VISIBLE);
                        }
                        timeEdit.setText(taskData.getContent());
                        payMoneyBtn.setText(payNames[payIndex]);
                        countLayout.setVisibility(View.GONE);
                        prizeLayout.setVisibility(View.GONE);
                        shortlistLayout.setVisibility(View.GONE);
                        taskAmountLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        peopleLayout.setVisibility(View.GONE);
                        winnerLayout.setVisibility(View.GONE);
                        trusteeshipLayout.setVisibility(View.GONE);
                        usableBalanceText.setVisibility(View.GONE);
                        chengLayout.setVisibility(View.VISIBLE);
                        regionLayout.setVisibility(View.VISIBLE);
                        publishRequireLayout.setVisibility(View.VISIBLE);
                        buxianBtn.setChecked(true);
                        areaLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;

                }
                break;
        }

    }

    /**
     * Hiding waits for the end of the exit animation so the slide-out stays visible; the enter
     * animation ends with nothing to do.
     */
    @Override
    public void onAnimationEnd(Animation ani) {
        if (exitAnim == ani) {
            requireView.setVisibility(View.GONE);
            otherView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    /**
     * Loaded in onCreate; the exit one carries this activity as its listener.
     */
    private Animation exitAnim, enterAnim = null;

    /**
     * 地区选择
     */

    private boolean limitedArea = false;

    /**
     * Area choice buttons: buxian leaves the area unlimited, and xianzhi limits it and shows the
     * area row.
     */
    private RadioButton buxianBtn, xianzhiBtn;


    /**
     * The area picker's popup writes the chosen province and city into areaText and into the
     * picker itself, which submitRelease and applyFilter read.
     */
    public void showAreaPicker() {
        PopupWindow popupWindow = areaPicker.createPopup(this, areaText, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
        int[] location = new int[2];
        selectAreaBtn.getLocationOnScreen(location);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Mode-4 restriction flags, sent as "original", "aftermarket" and "carry_out" with value "1"
     * when set.
     */
    private boolean originalOnly = false,
            aftermarket = false,
            carryOut = false;

    /**
     * Shows the chosen "province-city"; choosing unlimited resets it to the default label.
     */
    private TextView areaText;

    /**
     * Each box writes its flag; checking one shows its hint, and every change, checked or not,
     * schedules the hint to be hidden.
     */
    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.wan:
                    carryOut = isChecked;
                    if (carryOut) {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText(getString(R.string.wan_show));
                    }
                    break;
                case R.id.shou:
                    aftermarket = isChecked;
                    if (aftermarket) {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText(getString(R.string.shou_show));
                    }
                    break;
                case R.id.yuan:
                    originalOnly = isChecked;
                    if (originalOnly) {
                        tipText.setVisibility(View.VISIBLE);
                        tipText.setText(getString(R.string.yuan_show));
                    }
                    break;
            }
            // Each change queues its own message, and the first to arrive hides the tip, so a tip
            // shown soon after an earlier change can vanish before its own two seconds are up.
            hideHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Created with the activity on the main thread; any message it receives hides the tip.
     */
    Handler hideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            tipText.setVisibility(View.GONE);
        }
    };


}
