/*
 * Drives a two-step phone registration screen: the user first enters a mobile number and requests
 * an SMS code, then enters the code, a password and a role, plus school, graduation date, major
 * and degree when role "0" is chosen. The code request's start time, duration and phone are kept
 * in TimePrefs, so refreshCountdown can reopen the second step with the remaining time after the
 * screen is recreated. Text watchers, the date picker, the degree popup and the role radio group
 * each recompute whether the register button is red and clickable. Requests go through
 * sendRequestWithMode with request code 0 for the SMS code and 1 for registration, and onResponse
 * routes the replies; a successful registration writes the returned profile into UserPrefs and
 * closes the screen.
 */
package com.norreza.kubeijie.android;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.TimePrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.DensityUtil;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends ApiActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CountdownTimerWithListener.TickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {

    /**
     * Starts gray with no click listener; the phone watcher turns it red and attaches this
     * activity once the phone field holds any text.
     */
    private Button nextButton;
    /**
     * Enabled means a red background plus this activity as its click listener; disabled means gray
     * with the listener removed, so taps do nothing.
     */
    private Button registerButton;
    private EditText codeEdit;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private CheckBox showPwdBox;
    private RadioGroup roleGroup;
    private LayoutInflater inflater;
    private View contentView;
    /**
     * Snapshots read from the inputs when a button is tapped; phone is also restored from
     * TimePrefs so a resend after recreation targets the number the countdown belongs to.
     */
    private String code;
    private String phone;
    /**
     * Holds the SMS countdown's start time, its length and the number the code went to, so the
     * pending state outlives this activity.
     */
    private TimePrefs accountCache;
    /**
     * Holds the register role, "0" or "1", which every enablement check, refreshCountdown and
     * submitRegister consult.
     */
    private UserPrefs userInfo;
    /**
     * Non-null only while a countdown runs; refreshCountdown starts a new timer only when this is
     * null, and onFinish2 and the cancel paths set it back to null.
     */
    private CountdownTimerWithListener countDownTimer;
    private Button loginButton;
    private View popupView;
    private PopupWindow popupWindow;
    private ScrollRadioGroup degreeGroup;
    /**
     * Position of the chosen degree in educationOptions, sent as the degrees parameter; -1 until
     * an item is picked in the popup.
     */
    private int degreeIndex = -1;
    private String[] educationOptions;
    /**
     * Taken from pwdEdit without trimming, so surrounding spaces count toward the six-character
     * minimum.
     */
    private String password;
    private TextView sendCodeView;
    private String school;
    private String graduationTime;
    private String professional;
    private String degrees;

    private EditText schoolEdit;
    private EditText professionalEdit;
    private Button graduationButton;
    private Button degreesButton;
    /**
     * Tells onItemChecked which picker opened the shared popup; only the degree button sets it, to
     * 1.
     */
    private int pickerType;
    private LinearLayout personalLayout;
    private LinearLayout phoneLayout; //输入手机号布局
    private LinearLayout pwdLayout;   //输入验证码布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.layout_page_register, null);
        setContentView(contentView);
        // initData has to run before initViews39, because refreshCountdown, called at the end of
        // initViews39, reads the role from userInfo.
        initData();
        initViews39();
        initPopup();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no further onTick2 or onFinish2 calls reach views of a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private void initData() {

        userInfo = UserPrefs.getInstance(this);
        educationOptions = getResources().getStringArray(R.array.job_education);
    }

    private void initViews39() {

        personalLayout = (LinearLayout) findViewById(R.id.role_personal);
        schoolEdit = (EditText) findViewById(R.id.personal_school);
        professionalEdit = (EditText) findViewById(R.id.personal_professional);
        graduationButton = (Button) findViewById(R.id.personal_graduation_time);
        graduationButton.setOnClickListener(this);
        degreesButton = (Button) findViewById(R.id.personal_degrees);
        degreesButton.setOnClickListener(degreeClickListener);

        roleGroup = (RadioGroup) findViewById(R.id.register_radioGroup);//注册类型
        roleGroup.setOnCheckedChangeListener(this);
        // Must be assigned before the refreshCountdown call later in this method, which reads the
        // saved countdown from it.
        accountCache = TimePrefs.getInstance(this);

        phoneLayout = (LinearLayout) findViewById(R.id.register_setphoneLL);
        phoneEdit = (EditText) findViewById(R.id.register_phone_num);//手机号编辑

        pwdLayout = (LinearLayout) findViewById(R.id.register_setpsdLL);
        codeEdit = (EditText) findViewById(R.id.register_check);//验证码
        sendCodeView = (TextView) findViewById(R.id.register_time);
        pwdEdit = (EditText) findViewById(R.id.register_pwd);//密码
        showPwdBox = (CheckBox) findViewById(R.id.register_cansee);
        nextButton = (Button) findViewById(R.id.btn_next);
        // Both buttons start gray and without a listener; the text watchers decide when they
        // become active.
        nextButton.setBackgroundResource(R.drawable.button_gray_normal);

        registerButton = (Button) findViewById(R.id.btn_register);
        registerButton.setBackgroundResource(R.drawable.button_gray_normal);

        loginButton = (Button) findViewById(R.id.btn_login_regist);
        loginButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(this);

        phoneLayout.setVisibility(View.VISIBLE);  //首次显示输入手机号布局
        pwdLayout.setVisibility(View.GONE);       //隐藏输入验证码，角色等布局

        // Restores the number of a pending code request, so register_time resends to it even
        // though phoneEdit is empty and hidden after recreation.
        phone = accountCache.getRegisterPhone();
        // Runs after both layouts are set to the phone step, so a countdown still pending switches
        // them to the code step with the remaining time.
        refreshCountdown();
        showPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password in plain text; unchecked restores masked text input.
                if (isChecked) {
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Moves the cursor back to the end of the text after the input type changes.
                    pwdEdit.setSelection(pwdEdit.getText().length());
                } else {
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEdit.setSelection(pwdEdit.getText().length());
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, including a space, enables the next button; the mobile format is
                // only checked when it is tapped.
                if (s.length() <= 0) {
                    nextButton.setBackgroundResource(R.drawable.button_gray_normal);
                    nextButton.setOnClickListener(null);
                } else {
                    nextButton.setBackgroundResource(R.drawable.btn_red);
                    nextButton.setOnClickListener(RegisterActivity.this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Role "0" needs the code, password and all four personal fields; role "1" needs
                // only code and password. The edited field is tested untrimmed while the others
                // are trimmed, so a code of spaces enables the button here but is rejected on tap
                // after trimming.
                if (userInfo.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && pwdEdit.getText().toString().trim().length() > 0 &&
                            schoolEdit.getText().toString().trim().length() > 0 && graduationButton.getText().toString().trim().length() > 0 &&
                            professionalEdit.getText().toString().trim().length() > 0 && degreesButton.getText().toString().trim().length() > 0) {
                        registerButton.setBackgroundResource(R.drawable.btn_red);
                        registerButton.setOnClickListener(RegisterActivity.this);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                        registerButton.setOnClickListener(null);
                    }
                } else if (userInfo.getRegisterRole().equals("1")) {
                    if (s.length() > 0 && pwdEdit.getText().toString().trim().length() > 0) {
                        registerButton.setBackgroundResource(R.drawable.btn_red);
                        registerButton.setOnClickListener(RegisterActivity.this);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                        registerButton.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the code watcher's rule with the password as the field being edited.
                if (userInfo.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && codeEdit.getText().toString().trim().length() > 0 &&
                            schoolEdit.getText().toString().trim().length() > 0 && graduationButton.getText().toString().trim().length() > 0 &&
                            professionalEdit.getText().toString().trim().length() > 0 && degreesButton.getText().toString().trim().length() > 0) {
                        registerButton.setBackgroundResource(R.drawable.btn_red);
                        registerButton.setOnClickListener(RegisterActivity.this);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                        registerButton.setOnClickListener(null);
                    }
                } else if (userInfo.getRegisterRole().equals("1")) {
                    if (s.length() > 0 && codeEdit.getText().toString().trim().length() > 0) {
                        registerButton.setBackgroundResource(R.drawable.btn_red);
                        registerButton.setOnClickListener(RegisterActivity.this);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                        registerButton.setOnClickListener(null);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        schoolEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // School and professional only matter for role "0"; for role "1" this watcher
                // leaves the button as it is.
                if (userInfo.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && codeEdit.getText().toString().trim().length() > 0 &&
                            pwdEdit.getText().toString().trim().length() > 0 && graduationButton.getText().toString().trim().length() > 0 &&
                            professionalEdit.getText().toString().trim().length() > 0 && degreesButton.getText().toString().trim().length() > 0) {
                        registerButton.setBackgroundResource(R.drawable.btn_red);
                        registerButton.setOnClickListener(RegisterActivity.this);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                        registerButton.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        professionalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (userInfo.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && codeEdit.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0 &&
                            schoolEdit.getText().toString().trim().length() > 0 && graduationButton.getText().toString().trim().length() > 0 &&
                            degreesButton.getText().toString().trim().length() > 0) {
                        registerButton.setBackgroundResource(R.drawable.btn_red);
                        registerButton.setOnClickListener(RegisterActivity.this);
                    } else {
                        registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                        registerButton.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initPopup() {
        // The popup is built once and reused for every degree choice; degreeClickListener only
        // refills and shows it.
        popupView = inflater.inflate(R.layout.layout_popup_radiolist, null);
        degreeGroup = (ScrollRadioGroup) popupView.findViewById(R.id.scrollRadioGroup);
        degreeGroup.setOnScrollRadioGroupItemListener(this);
        // degreeClickListener shows this window, so it has to exist before the degree button can
        // be tapped.
        popupWindow = PopupHelper.createPopup(this, popupView);
        degreeGroup.setTitleBackground(getResources().getColor(R.color.title_qian));
        degreeGroup.setTitleTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Request code 0 makes onResponse pass the reply to onSendCodeResult.
     */
    private void requestSmsCode() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth_type", "register_mobile");
        // Sends the phone field, which btn_next sets or which was restored from TimePrefs for a
        // resend.
        params.put("mobile", phone);
        sendRequestWithMode("m.php?do=sendcode", params, 0, null, "");
    }

    /**
     * Reads the code, password and personal fields captured in onClick's btn_register branch, so
     * it must only run after that branch has filled them.
     */
    private void submitRegister() {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", password);
        // Local role "0" is sent as server role "4" with the personal fields, and "1" as role "5";
        // any other stored value sends no role at all.
        if (userInfo.getRegisterRole().equals("0")) {
            params.put("role", "4");
            params.put("school", school);
            params.put("graduation_time", graduationTime);
            params.put("professional", professional);
            // Sends the array position, not the displayed degree text held in degrees.
            params.put("degrees", String.valueOf(degreeIndex));
        } else if (userInfo.getRegisterRole().equals("1")) {
            params.put("role", "5");
        }
        sendRequestWithMode("m.php?do=register", params, 1, null, "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_regist:
                // Stops the countdown before leaving, since finish alone would leave it ticking
                // until onDestroy.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.btn_next:
                // Only a number that passes isValidMobile is stored in phone and used for the
                // request; otherwise the field stays as typed.
                if (StringUtils.isValidMobile(phoneEdit.getText().toString())) {
                    phone = phoneEdit.getText().toString();
                    requestSmsCode();
                } else {
                    ToastUtil.show(this, getString(R.string.phone_error));
                }
                break;
            // sendCodeView only has this activity as its listener after styleResendButton, so a
            // resend cannot start while a countdown runs.
            case R.id.register_time:
                requestSmsCode();
                break;
            case R.id.personal_graduation_time:
                // The date callback sets the button text itself and then recomputes enablement,
                // since a button label change fires none of the text watchers.
                new DatePickerHelper(this, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        // The text is year, month and day joined with hyphens and is later sent
                        // unchanged as graduation_time.
                        graduationButton.setText(year + "-" + month + "-" + day);
                        // Same role "0" rule as the watchers, with the graduation date as the
                        // field just filled.
                        if (userInfo.getRegisterRole().equals("0")) {
                            if (codeEdit.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0 &&
                                    schoolEdit.getText().toString().trim().length() > 0 && degreesButton.getText().toString().trim().length() > 0 &&
                                    professionalEdit.getText().toString().trim().length() > 0) {
                                registerButton.setBackgroundResource(R.drawable.btn_red);
                                registerButton.setOnClickListener(RegisterActivity.this);
                            } else {
                                registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                                registerButton.setOnClickListener(null);

                            }
                        }
                    }
                });
                break;
            case R.id.btn_register:
                // The code is trimmed, so a code of only spaces falls into the empty check below.
                code = codeEdit.getText().toString().trim();
                password = pwdEdit.getText().toString();
                if (code.equals("")) {
                    ToastUtil.show(this, getString(R.string.forget_password_validate_error_value));
                    return;
                } else if (password.equals("")) {
                    ToastUtil.show(this, getString(R.string.passwork_empty_value));
                    return;
                } else if (password.length() < 6) {
                    ToastUtil.show(this, getString(R.string.pwd_l));
                    return;
                }

                // The personal fields are checked in order school, graduation time, professional,
                // degree; the first empty one shows its message and stops the submission.
                if (userInfo.getRegisterRole().equals("0")) {

                    school = schoolEdit.getText().toString().trim();
                    // Graduation time and professional are not trimmed here, unlike school, so
                    // what is sent keeps any spaces that were entered.
                    graduationTime = graduationButton.getText().toString();
                    professional = professionalEdit.getText().toString();
                    degrees = degreesButton.getText().toString();

                    if (school.isEmpty()) {
                        ToastUtil.show(this, getString(R.string.school_err));
                        return;
                    } else if (graduationTime.isEmpty()) {
                        ToastUtil.show(this, getString(R.string.graduation_time_err));
                        return;
                    } else if (professional.isEmpty()) {
                        ToastUtil.show(this, getString(R.string.professional_err));
                        return;
                    } else if (degrees.isEmpty()) {
                        ToastUtil.show(this, getString(R.string.register_xueli_choose));
                        return;
                    }
                }
                // Reached only when every check for the current role has passed.
                submitRegister();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Stores the chosen role and shows or hides the personal fields, then recomputes the
        // button because the rule depends on the role.
        switch (checkedId) {
            case R.id.radioButton1:
                userInfo.setRegisterRole("0");
                personalLayout.setVisibility(View.VISIBLE);
                // Role "0" requires all six inputs; role "1" below requires only code and
                // password.
                setRegisterEnabled(codeEdit.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0 &&
                        schoolEdit.getText().toString().trim().length() > 0 && graduationButton.getText().toString().trim().length() > 0 &&
                        professionalEdit.getText().toString().trim().length() > 0 && degreesButton.getText().toString().trim().length() > 0);
                break;
            case R.id.radioButton2:
                userInfo.setRegisterRole("1");
                personalLayout.setVisibility(View.GONE);
                setRegisterEnabled(codeEdit.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0);
                break;
        }
    }

    /**
     * Central helper for the enabled look and behaviour; the watchers and callbacks repeat the
     * same two calls inline.
     */
    private void setRegisterEnabled(boolean enabled) {
        registerButton.setBackgroundResource(enabled ? R.drawable.btn_red : R.drawable.button_gray_normal);
        registerButton.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onTick2(long millisUntilFinished) {
        // Shows whole seconds left, rounded down: 59500 ms gives "59".
        sendCodeView.setText(millisUntilFinished / 1000 + "");
    }

    @Override
    public void onFinish2() {
        // Clearing the field lets a later refreshCountdown start a fresh timer after a new code
        // request.
        countDownTimer = null;
        styleResendButton();
    }

    @Override
    public void onResponse(RequestTask task) {
        // Runs for both request codes, so the loading indicator closes before any reply is
        // handled.
        hideLoading();
        int status = task.getStatus();
        String data = task.getDecodedData();
        switch (task.getRequestCode()) {
            // The SMS reply is parsed whatever the transport status; unreadable data ends in
            // onSendCodeResult's catch with a generic failure toast.
            case 0:
                onSendCodeResult(data);
                break;
            case 1:
                // A registration reply is only parsed when the task status is 1; otherwise a
                // connection message is shown.
                if (status == 1) {
                    onRegisterResult(data);
                } else {
                    ToastUtil.show(this, getString(R.string.conection_unavailable));
                }
                break;
        }

    }

    private void onSendCodeResult(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            // Missing status or data keys throw and are handled by the catch below.
            int status = obj.getInt("status");
            String message = JsonWrapper.getMessage(obj);
            // The server message is shown for success and failure alike.
            ToastUtil.show(this, message);
            if (status == 1) {

                // data holds the countdown length; refreshCountdown compares it directly with
                // elapsed milliseconds and passes the difference to the timer as milliseconds.
                int authTime = obj.getInt("data");

                // Start time, length and phone must be saved before refreshCountdown, which reads
                // all of them back from TimePrefs.
                accountCache.setRegisterStartTime(System.currentTimeMillis());
                accountCache.setRegisterTime(authTime);
                accountCache.setRegisterPhone(phone);

                refreshCountdown();
            }

        } catch (Exception e) {
            // Any parse error leaves the screen on its current step and shows a generic failure
            // toast.
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.main_right_mymsm_soucang_faile));
        }
    }

    private void onRegisterResult(String data) {
        // This local shadows the field of the same name and fetches the prefs instance again.
        UserPrefs userInfo = UserPrefs.getInstance(this);
        try {
            JSONObject rootJson = new JSONObject(data);
            int status = rootJson.getInt("status");
            String message = JsonWrapper.getMessage(rootJson);
            if (status == 1) {
                JSONObject userJSON = rootJson.getJSONObject("data");
                JsonWrapper wrapper = new JsonWrapper(userJSON);
                String uid = wrapper.getString2("uid");
                String username = wrapper.getString2("username");
                long regTime = wrapper.getLong("reg_time");
                String email = wrapper.getString2("email");
                // This local shadows the field; it holds the phone returned by the server, which
                // is what gets stored.
                String phone = wrapper.getString2("phone");
                String qq = wrapper.getString2("qq");
                String balance = wrapper.getString2("balance");
                String pic = wrapper.getString2("pic");
                String gpic = wrapper.getString2("g_pic");
                String wpic = wrapper.getString2("w_pic");
                int isvip = wrapper.getInt("isvip");
                int authRealName = wrapper.getInt("auth_realname");
                int authEmail = wrapper.getInt("auth_email");
                int authBank = wrapper.getInt("auth_bank");
                int authMobile = wrapper.getInt("auth_mobile");
                String accessToken = wrapper.getString2("access_token");
                String vipName = wrapper.getString2("vipname");
                String vipId = wrapper.getString2("vip_id");

                String enterprise_id = wrapper.getString2("enterprise_id");  //企业ID


                // Every profile value read above is written to UserPrefs before the screen closes,
                // so later screens see the newly registered account.
                userInfo.setEnterpriseId(enterprise_id);
                userInfo.setUserAccount(username);
                userInfo.setUserLoginTime(System.currentTimeMillis());
                userInfo.setUserRegisterTime(regTime);
                userInfo.setUserId(uid);
                userInfo.setUserEmail(email);
                userInfo.setUserPhone(phone);
                userInfo.setQq(qq);
                userInfo.setUserBalance(balance);
                userInfo.setUserIcon(pic);
                userInfo.setGPic(gpic);
                userInfo.setWPic(wpic);
                userInfo.setVip(isvip);
                userInfo.setAuthRealname(authRealName);
                userInfo.setAuthEmail(authEmail);
                userInfo.setAuthMobile(authMobile);
                userInfo.setAuthBank(authBank);
                userInfo.setUserAccessToken(accessToken);
                userInfo.setVipName(vipName);
                userInfo.setVipId(vipId);
                // The inputs are cleared after the profile is stored, just before the screen
                // closes.
                ToastUtil.show(this, message);
                phoneEdit.setText("");
                codeEdit.setText("");
                pwdEdit.setText("");
                // A length of -1 makes the next refreshCountdown's comparison false, so a reopened
                // screen starts at the phone step.
                accountCache.setRegisterTime(-1);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // The screen closes only on status 1; other statuses keep it open with the server
                // message.
                finish();
            } else {
                ToastUtil.show(this, message);
            }
        } catch (Exception e) {
            // Covers a missing data object or bad JSON; the profile may be partly written if the
            // error occurs during the writes.
            LogUtils.logError(getClass().getName(), e.toString());
            ToastUtil.show(this, getString(R.string.register_json_error));
            e.printStackTrace();
        }
    }

    private void styleCountdownActive() {
        // Turns the resend control into a 30 dp gray circle that holds the seconds left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 30), DensityUtil.dpToPx(this, 30));
        sendCodeView.setBackgroundResource(R.drawable.shape_circle_gray);
        sendCodeView.setTextColor(getResources().getColor(R.color.white));
        // Resetting the paint also clears the underline flag and the text size, which is why the
        // size is set again right after.
        sendCodeView.getPaint().reset();
        // Removes the listener so no new code can be requested until onFinish2 restores it.
        sendCodeView.setOnClickListener(null);
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sendCodeView.setLayoutParams(params);
    }

    private void styleResendButton() {
        // Restores the resend text at wrap-content size with this activity as listener, undoing
        // styleCountdownActive.
        sendCodeView.setText(getString(R.string.reSend));
        sendCodeView.setBackgroundResource(R.color.transparent);
        sendCodeView.setTextColor(getResources().getColor(R.color.register_text_hintcolor));
        sendCodeView.setOnClickListener(this);
        sendCodeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Replaces the fixed 30 dp size set during the countdown.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendCodeView.setLayoutParams(params);
    }

    private void refreshCountdown() {
        // Example: start at 10:00:00, length 60000 and now 20 s later gives passTime 20000, below
        // 60000, so a timer for the remaining 40000 ms starts.
        long startTime = accountCache.getRegisterStartTime();
        long currentTime = System.currentTimeMillis();
        long passTime = currentTime - startTime;
        int authTime = accountCache.getRegisterTime();
        // A saved length of -1 or an elapsed period always fails this test and falls to the phone
        // step.
        if (passTime < authTime) {
            // When a timer is already running nothing changes, so repeated calls do not restart it
            // or reset the layout.
            if (countDownTimer == null) {

                phoneLayout.setVisibility(View.GONE);  //输入手机号仅一次，获得验证码后隐藏手机号输入
                pwdLayout.setVisibility(View.VISIBLE); //显示输入验证码布局

                // Restores the personal fields to match the role saved when the code was
                // requested.
                if (userInfo.getRegisterRole().equals("0")) {
                    personalLayout.setVisibility(View.VISIBLE);//显示注册为学生布局
                } else if (userInfo.getRegisterRole().equals("1")) {
                    personalLayout.setVisibility(View.GONE);
                }

                styleCountdownActive();
                // Ticks every 1000 ms and reports to onTick2 and onFinish2 on this activity.
                countDownTimer = new CountdownTimerWithListener(authTime - passTime, 1000, this);
                countDownTimer.start();
            }

        } else {
            // With no pending code the screen returns to the phone step.
            phoneLayout.setVisibility(View.VISIBLE);
            pwdLayout.setVisibility(View.GONE);

            // The stored role goes back to "0", but the radio group's checked button is not
            // changed here.
            userInfo.setRegisterRole("0");  //重置注册角色
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

        }
    }

    /**
     * 这里记录下拉列表中选中item的id，并手动更新ui
     *
     * @param button
     * @param checkedText
     * @param id
     * @param oldCheckedText
     */
    @Override
    public void onItemChecked(RadioButton button, String checkedText, int id, String oldCheckedText) {
        // The popup closes first whichever picker is active.
        popupWindow.dismiss();
        switch (pickerType) {

            case 1:
                // The id is used directly as an index into educationOptions, so it must be a
                // position in that array.
                degreeIndex = id;
                degreesButton.setText(educationOptions[degreeIndex]);
                // The degree has just been set, so only the other five inputs are checked; the
                // role is not consulted here.
                if (codeEdit.getText().toString().trim().length() > 0 && pwdEdit.getText().toString().trim().length() > 0 &&
                        schoolEdit.getText().toString().trim().length() > 0 && graduationButton.getText().toString().trim().length() > 0 &&
                        professionalEdit.getText().toString().trim().length() > 0) {
                    registerButton.setBackgroundResource(R.drawable.btn_red);
                    registerButton.setOnClickListener(RegisterActivity.this);
                } else {
                    registerButton.setBackgroundResource(R.drawable.button_gray_normal);
                    registerButton.setOnClickListener(null);
                }
                break;
        }

    }

    @Override
    public void onSameItemClick() {
        // Picking the already selected item only closes the popup, keeping degreeIndex and the
        // button text.
        popupWindow.dismiss();
    }

    /**
     * A field initialiser, so it already exists when initViews39 attaches it; it reads degreeGroup
     * and popupWindow only when tapped, after initPopup.
     */
    private View.OnClickListener degreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.personal_degrees:
                    pickerType = 1;
                    degreeGroup.setTitleText(getString(R.string.right_edu));
                    // Passes degreeIndex so the popup reopens with the current choice marked, or
                    // none while it is -1.
                    degreeGroup.setItems(educationOptions, degreeIndex);
                    break;
            }

            //点击后在屏幕中间显示下拉列表
            popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

        }
    };
}
