/*
 * Runs a two-step phone registration screen. The first step takes a phone number and requests an
 * SMS code. Once the server answers with a countdown length, the second step shows the code and
 * password inputs, plus education inputs when the stored role is "0". The countdown start time and
 * length are kept in TimePrefs, so refreshCountdown can bring back the second step whenever the
 * view is rebuilt or shown again, and can return to the first step once the time has passed. Text
 * watchers, the role radio group, the date picker and the degree popup each recompute whether the
 * register button is red and clickable. Server replies arrive in onResponse, keyed by request code
 * 0 (send code) or 1 (register).
 */
package com.norreza.kubeijie.android.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.TimePrefs;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.CountdownTimerWithListener;
import com.norreza.kubeijie.android.util.DatePickerHelper;
import com.norreza.kubeijie.android.util.DensityUtil;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.KeyboardUtils;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.PopupHelper;
import com.norreza.kubeijie.android.util.StringUtils;
import com.norreza.kubeijie.android.widget.CustomToast;
import com.norreza.kubeijie.android.widget.ScrollRadioGroup;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterFragment extends BaseRequestFragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CountdownTimerWithListener.TickListener, ScrollRadioGroup.OnScrollRadioGroupItemListener {
    /**
     * phone is the number the code was sent to; setupViews restores it from TimePrefs so a rebuilt
     * view can still resend or register. code and password are captured only when the register
     * button is clicked.
     */
    private String phone, code, password;
    /**
     * Read from the inputs only when the stored role is "0"; degrees is only checked for
     * emptiness, because the request sends degreesIndex instead.
     */
    private String degrees, school, graduationTime, professional;

    /**
     * Set once, when the root view is first built, and used for toasts, prefs lookups and the menu
     * calls.
     */
    private BaseSlidingActivity mBaseSlidingActivity;

    /**
     * Popup, its content view and its radio list are built once by initPopup and reused every time
     * the degree button opens them.
     */
    private PopupWindow mPopupWindow;
    private View mPopupView;
    private ScrollRadioGroup mScrollRadioGroup;
    private LayoutInflater mLayoutInflater;

    /**
     * Cached across calls to the view-creating override, so the inputs, watchers and countdown
     * display survive when the view is requested again.
     */
    private View mRootView;

    private LinearLayout mLLSetphone;
    private LinearLayout mLLSetpassword;
    /**
     * Holds the education inputs; shown only while the stored role is "0".
     */
    private LinearLayout mRLRegister1;
    private Button mBtnNext;
    private Button mBtnRegister;
    private Button mBtnLogin;
    /**
     * Serves both as the countdown display and, after the countdown ends, as the clickable resend
     * control.
     */
    private TextView mTimeText;
    private EditText mEditText, mCheckCode, mPassWord, mEditText2,
            mEditText3;
    /**
     * mLC_h shows the chosen graduation date and mLR_h the chosen degree; the enable checks treat
     * their text as filled-in input.
     */
    private Button mLC_h, mLR_h;
    private RadioGroup mRadioGroup;
    private RadioButton radioButton1;

    private TimePrefs mTPrefs;
    private UserPrefs mUPrefs;

    /**
     * Null whenever no countdown is running; refreshCountdown starts a new timer only when this is
     * null, so every path that stops the timer also sets it to null.
     */
    private CountdownTimerWithListener mTimer;

    private CheckBox mCheckBox1;

    /**
     * Degree labels; the position picked in the popup indexes this array and is also the value
     * sent as "degrees".
     */
    private String[] mResume_L;

    // 学历选择按钮，弹出选择框
    private View.OnClickListener mDegreesClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.personal_degrees:
                            // Setting 1 here sends the next popup selection to the degree case in
                            // onItemChecked.
                            mRadioItem = 1;
                            mScrollRadioGroup.setTitleText(a(R.string.right_edu));
                            // Passes the current degreesIndex, which stays -1 until a degree has
                            // been picked.
                            mScrollRadioGroup.setItems(mResume_L,
                                    degreesIndex);
                            break;
                    }
                    // Runs for any clicked view, because only the title and items setup sits
                    // inside the switch.
                    mPopupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
                }
            };

    /**
     * 重写Fragment方法
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views and popup; later calls return the same
        // view.
        if (mRootView == null) {
            mBaseSlidingActivity = (BaseSlidingActivity) b();
            mLayoutInflater = inflater;
            mRootView = inflater.inflate(R.layout.layout_slidemenu_left_register, null);
            setupViews();
            initPopup();

        } else {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned for reuse.
            ViewGroup parent = (ViewGroup) mRootView.getParent();

            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    /**
     * 重写BaseRequestFragment方法
     */
    @Override
    public void k() {
    }

    /**
     * 重写BaseRequestFragment方法
     */
    @Override
    public void onResponse(RequestTask mRequestTask) {
        // Hidden before dispatching, so the loading state clears for both request codes, whatever
        // the status.
        hideLoading();
        int status = mRequestTask.getStatus();
        String data = mRequestTask.getDecodedData();
        switch (mRequestTask.getRequestCode()) {
            case 0:
                // The SMS reply is parsed regardless of the task status; a parse failure shows a
                // toast inside onSendCodeResult.
                onSendCodeResult(data);
                break;
            case 1:
                // A register reply with a task status other than 1 is not parsed; only the
                // connection toast is shown.
                if (status == 1) {
                    onRegisterResult(data);
                } else {
                    CustomToast.show(mBaseSlidingActivity, a(R.string.conection_unavailable));
                }
                break;
        }
    }


    /**
     * 重写BaseRequestFragment方法
     */
    @Override
    public void i() {
        super.i();
        // Menus are restored only when a non-empty access token is stored, which is the case, for
        // example, after onRegisterResult has saved one.
        if (!mUPrefs.getUserAccessToken().equals("")) {
            mBaseSlidingActivity.restoreMenus(true);
        }
        // Brings the visible step and the timer back in line with the persisted countdown each
        // time this runs.
        refreshCountdown();
    }

    @Override
    public void m() {
        // The timer is stopped and cleared before the superclass call, so no tick updates
        // mTimeText afterwards.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.m();
    }


    /**
     * Selects the popup purpose in onItemChecked; stays 0 until the degree button sets it to 1.
     */
    private int mRadioItem = 0;

    /**
     * -1 means no degree has been chosen; it is reset to -1 after a successful registration and
     * when leaving through the login button.
     */
    private int degreesIndex = -1;

    private void setupViews() {

        // Both prefs must be loaded before refreshCountdown below reads them.
        mTPrefs = TimePrefs.getInstance(mBaseSlidingActivity);
        mUPrefs = UserPrefs.getInstance(mBaseSlidingActivity);
        //初始化PopupWindow显示资源
        mResume_L = c().getStringArray(R.array.job_education);

        //点击空白处隐藏键盘
        mRootView.findViewById(R.id.root).setOnClickListener(this);

        mRLRegister1 = (LinearLayout) mRootView
                .findViewById(R.id.role_personal);
        mEditText2 = (EditText) mRootView
                .findViewById(R.id.personal_school);
        mEditText3 = (EditText) mRootView
                .findViewById(R.id.personal_professional);
        mLC_h = (Button) mRootView
                .findViewById(R.id.personal_graduation_time);
        mLC_h.setOnClickListener(this);
        mLR_h = (Button) mRootView.findViewById(R.id.personal_degrees);
        mLR_h.setOnClickListener(mDegreesClickListener);
        mRadioGroup = (RadioGroup) mRootView
                .findViewById(R.id.register_radioGroup);
        mRadioGroup.setOnCheckedChangeListener(this);
        radioButton1 = (RadioButton) mRootView.findViewById(R.id.radioButton1);

        mLLSetphone = (LinearLayout) mRootView
                .findViewById(R.id.register_setphoneLL);

        mEditText = (EditText) mRootView
                .findViewById(R.id.register_phone_num);

        mLLSetpassword = (LinearLayout) mRootView
                .findViewById(R.id.register_setpsdLL);
        mCheckCode = (EditText) mRootView.findViewById(R.id.register_check);

        mTimeText = (TextView) mRootView
                .findViewById(R.id.register_time);

        mPassWord = (EditText) mRootView.findViewById(R.id.register_pwd);

        mCheckBox1 = (CheckBox) mRootView
                .findViewById(R.id.register_cansee);

        mBtnNext = (Button) mRootView.findViewById(R.id.btn_next);
        mBtnNext.setBackgroundResource(R.drawable.button_gray_normal);

        mBtnRegister = (Button) mRootView.findViewById(R.id.btn_register);
        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);

        mBtnLogin = (Button) mRootView.findViewById(R.id.btn_login_regist);
        mBtnLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBtnLogin.setOnClickListener(this);

        mLLSetphone.setVisibility(View.VISIBLE);
        mLLSetpassword.setVisibility(View.GONE);

        // Restored so that a countdown still running after a rebuild keeps the number for
        // resending and registering.
        phone = mTPrefs.getRegisterPhone();

        // Decides which step is visible on first build, before any listeners are attached.
        refreshCountdown();

        // CheckBox点击隐藏显示密码
        mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    // Switches the field to visible text, then moves the caret back to the end of
                    // the text after the input type change.
                    mPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    CharSequence charSequence = mPassWord.getText();
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                } else {
                    // Combines the text class with the password variation so the characters are
                    // masked again.
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    CharSequence charSequence = mPassWord.getText();
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        // 下一步按钮，输入手机号码之后才能点击并有效果
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // With an empty number the click listener is removed, so the next step can only
                // run with non-empty input; onClick still checks the format.
                if (s.length() <= 0) {
                    mBtnNext.setBackgroundResource(R.drawable.button_gray_normal);
                    mBtnNext.setOnClickListener(null);
                } else {
                    mBtnNext.setBackgroundResource(R.drawable.btn_red);
                    mBtnNext.setOnClickListener(RegisterFragment.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 注册按钮，输入信息之后才能点击并有效果
        mCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For role "0", all six inputs must be non-blank; for any other role, only code
                // and password. Example: role "1", code "1234", password "a" enables the button,
                // and onClick then rejects the password for being shorter than 6.
                if (mUPrefs.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && mPassWord.getText().toString().trim().length() > 0
                            && mEditText2.getText().toString().trim().length() > 0
                            && mLC_h.getText().toString().trim().length() > 0
                            && mEditText3.getText().toString().trim().length() > 0
                            && mLR_h.getText().toString().trim().length() > 0) {
                        mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                        mBtnRegister.setOnClickListener(RegisterFragment.this);
                    } else {
                        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                        mBtnRegister.setOnClickListener(null);
                    }
                } else {
                    if (s.length() > 0 && mPassWord.getText().toString().trim().length() > 0) {
                        mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                        mBtnRegister.setOnClickListener(RegisterFragment.this);
                    } else {
                        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                        mBtnRegister.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same rule as the code watcher, with this field's text taking the place of the code.
        mPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mUPrefs.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && mCheckCode.getText().toString().trim().length() > 0
                            && mEditText2.getText().toString().trim().length() > 0
                            && mLC_h.getText().toString().trim().length() > 0
                            && mEditText3.getText().toString().trim().length() > 0
                            && mLR_h.getText().toString().trim().length() > 0) {
                        mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                        mBtnRegister.setOnClickListener(RegisterFragment.this);
                    } else {
                        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                        mBtnRegister.setOnClickListener(null);
                    }
                } else {
                    if (s.length() > 0 && mCheckCode.getText().toString().trim().length() > 0) {
                        mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                        mBtnRegister.setOnClickListener(RegisterFragment.this);
                    } else {
                        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                        mBtnRegister.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 毕业院校
        mEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only for role "0"; for other roles the education block is hidden and this
                // field does not affect the button.
                if (mUPrefs.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && mPassWord.getText().toString().trim().length() > 0
                            && mCheckCode.getText().toString().trim().length() > 0
                            && mLC_h.getText().toString().trim().length() > 0
                            && mEditText3.getText().toString().trim().length() > 0
                            && mLR_h.getText().toString().trim().length() > 0) {
                        mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                        mBtnRegister.setOnClickListener(RegisterFragment.this);
                    } else {
                        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                        mBtnRegister.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 所学专业
        mEditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same six-field rule as the school watcher, with this field's text as the changed
                // value.
                if (mUPrefs.getRegisterRole().equals("0")) {
                    if (s.length() > 0 && mPassWord.getText().toString().trim().length() > 0
                            && mEditText2.getText().toString().trim().length() > 0
                            && mLC_h.getText().toString().trim().length() > 0
                            && mCheckCode.getText().toString().trim().length() > 0
                            && mLR_h.getText().toString().trim().length() > 0) {
                        mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                        mBtnRegister.setOnClickListener(RegisterFragment.this);
                    } else {
                        mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                        mBtnRegister.setOnClickListener(null);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void initPopup() {
        // Inflated once; the degree button later fills it with the degree items before showing it.
        mPopupView = mLayoutInflater.inflate(
                R.layout.layout_popup_radiolist, null);
        mScrollRadioGroup = (ScrollRadioGroup) mPopupView
                .findViewById(R.id.scrollRadioGroup);
        // Choices come back through onItemChecked, and a repeated choice through onSameItemClick.
        mScrollRadioGroup.setOnScrollRadioGroupItemListener(this);
        mPopupWindow = PopupHelper.createPopupWindow(b(), mPopupView);

        // 设置PopupWindow的文本颜色，背景颜色等
        mScrollRadioGroup.setTitleBackground(c().getColor(
                R.color.title_qian));
        mScrollRadioGroup.setTitleTextColor(c().getColor(R.color.white));
    }

    private void sendSmsCode() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        // Request code 0 sends the reply to onSendCodeResult through onResponse.
        params.put("auth_type", "register_mobile");
        params.put("mobile", phone);
        requestWithType("m.php?do=sendcode", params, 0, null, "");
    }

    private void submitRegister() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", password);
        // Stored role "0" is sent as role "4" with the education fields, "1" as role "5"; any
        // other stored value sends no role at all.
        if (mUPrefs.getRegisterRole().equals("0")) {
            params.put("role", "4");
            params.put("school", school);
            params.put("graduation_time", graduationTime);
            params.put("professional", professional);
            // Sent as the popup position; for example, picking the third entry sends "2".
            params.put("degrees", String.valueOf(degreesIndex));
        } else if (mUPrefs.getRegisterRole().equals("1")) {
            params.put("role", "5");
        }
        // Request code 1 sends the reply to the register branch in onResponse.
        requestWithType("m.php?do=register", params, 1, null, "");
    }

    private void showCountdownStyle() {
        // Switches to the round counting style and removes the click listener, so no resend is
        // possible while counting; the paint reset clears any text flags set earlier.
        mTimeText.setText(String.valueOf(999));
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(DensityUtil.dpToPx(mBaseSlidingActivity, 30.0F),
                        DensityUtil.dpToPx(mBaseSlidingActivity, 30.0F));
        mTimeText.setBackgroundResource(R.drawable.shape_circle_gray);
        mTimeText.setTextColor(c().getColor(R.color.white));
        mTimeText.getPaint().reset();
        mTimeText.setOnClickListener(null);
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTimeText.setLayoutParams(layoutParams);
    }

    private void showResendButton() {
        // Restores the resend look and the click listener; a click reaches the register_time case
        // in onClick and resends to the stored phone.
        mTimeText.setText(a(R.string.reSend));
        mTimeText.setBackgroundResource(R.color.transparent);
        mTimeText.setTextColor(c().getColor(R.color.register_text_hintcolor));
        mTimeText.setOnClickListener(this);
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTimeText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void refreshCountdown() {
        // Remaining time comes from the persisted start time and length, and the length is treated
        // as milliseconds. Example: length 60000, started 15000 ms ago, gives diff 15000 < 60000,
        // so a 45000 ms timer with 1000 ms ticks.
        long startTime = mTPrefs.getRegisterStartTime();
        long diff = System.currentTimeMillis() - startTime;
        int totalCount = mTPrefs.getRegisterTime();
        if (diff < totalCount) {
            // Skipped while a timer exists, so repeated calls from setupViews, i() and
            // onSendCodeResult don't create a second countdown.
            if (mTimer == null) {
                mLLSetphone.setVisibility(View.GONE);
                mLLSetpassword.setVisibility(View.VISIBLE);
                // Education inputs are shown for role "0" and hidden for "1"; any other value
                // leaves their visibility unchanged.
                if (mUPrefs.getRegisterRole().equals("0")) {
                    mRLRegister1.setVisibility(View.VISIBLE);
                } else if (mUPrefs.getRegisterRole().equals("1")) {
                    mRLRegister1.setVisibility(View.GONE);
                }
                showCountdownStyle();
                mTimer = new CountdownTimerWithListener(totalCount - diff, 1000, this);
                mTimer.start();
            }
        } else {
            // The time has passed or a registration succeeded, so the screen returns to the phone
            // step, the first radio button is selected and the role is reset to "0".
            mLLSetphone.setVisibility(View.VISIBLE);
            mLLSetpassword.setVisibility(View.GONE);
            radioButton1.setChecked(true);
            mUPrefs.setRegisterRole("0");
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    private void onSendCodeResult(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int status = object.getInt("status");
            // The server message is shown for every status, before the status is checked.
            CustomToast.show(mBaseSlidingActivity, JsonWrapper.getMessage(object));
            if (status == 1) {
                // "data" gives the countdown length, and the start time is recorded as now, so
                // refreshCountdown sees diff near 0 and starts the full countdown.
                int registerTime = object.getInt("data");
                mTPrefs.setRegisterStartTime(System.currentTimeMillis());
                mTPrefs.setRegisterTime(registerTime);
                mTPrefs.setRegisterPhone(phone);
                refreshCountdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Shown for any failure, including invalid JSON and a missing "status" or "data" key.
            CustomToast.show(mBaseSlidingActivity, a(R.string.main_right_mymsm_soucang_faile));
        }
    }

    private void onRegisterResult(String data) {
        UserPrefs userPrefs = UserPrefs.getInstance(mBaseSlidingActivity);

        try {
            JSONObject object = new JSONObject(data);
            int status = object.getInt("status");
            String msg = JsonWrapper.getMessage(object);
            // A failed status shows only the server message; the form and countdown are left as
            // they are.
            if (status != 1) {
                CustomToast.show(mBaseSlidingActivity, msg);
            } else {
                JSONObject obj = object.getJSONObject("data");
                JsonWrapper wrapper = new JsonWrapper(obj);
                String uid = wrapper.getString2("uid");
                String username = wrapper.getString2("username");
                long reg_time = wrapper.getLong("reg_time");
                String email = wrapper.getString2("email");
                // This local phone shadows the field of the same name; the field is not changed
                // here.
                String phone = wrapper.getString2("phone");
                String qq = wrapper.getString2("qq");
                String balance = wrapper.getString2("balance");
                String pic = wrapper.getString2("pic");
                String g_pic = wrapper.getString2("g_pic");
                String w_pic = wrapper.getString2("w_pic");
                int isvip = wrapper.getInt("isvip");
                int auth_realname = wrapper.getInt("auth_realname");
                int auth_email = wrapper.getInt("auth_email");
                int auth_mobile = wrapper.getInt("auth_mobile");
                int auth_bank = wrapper.getInt("auth_bank");
                String access_token = wrapper.getString2("access_token");
                String vipname = wrapper.getString2("vipname");
                String vip_id = wrapper.getString2("vip_id");
                String enterprise_id = wrapper.getString2("enterprise_id");

                // Every returned value is written to UserPrefs; the stored access token is what
                // i() checks to restore the menus.
                userPrefs.setEnterpriseId(enterprise_id);
                userPrefs.setUserAccount(username);
                userPrefs.setUserLoginTime(System.currentTimeMillis());
                userPrefs.setUserRegisterTime(reg_time);
                userPrefs.setUserId(uid);
                userPrefs.setUserEmail(email);
                userPrefs.setUserPhone(phone);
                userPrefs.setQq(qq);
                userPrefs.setUserBalance(balance);
                userPrefs.setUserIcon(pic);
                userPrefs.setGPic(g_pic);
                userPrefs.setWPic(w_pic);
                userPrefs.setVip(isvip);
                userPrefs.setAuthRealname(auth_realname);
                userPrefs.setAuthEmail(auth_email);
                userPrefs.setAuthMobile(auth_mobile);
                userPrefs.setAuthBank(auth_bank);
                userPrefs.setUserAccessToken(access_token);
                userPrefs.setVipName(vipname);
                userPrefs.setVipId(vip_id);

                CustomToast.show(mBaseSlidingActivity, msg);
                // Clears the whole form, including the phone input, so the screen starts empty
                // next time.
                mEditText.setText("");
                mCheckCode.setText("");
                mPassWord.setText("");
                mEditText2.setText("");
                mLC_h.setText("");
                mEditText3.setText("");
                mLR_h.setText("");
                degreesIndex = -1;
                // With a length of -1, any non-negative diff fails diff < totalCount, so the next
                // refreshCountdown shows the phone step.
                mTPrefs.setRegisterTime(-1);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                // Called last, after all profile values have been stored.
                mBaseSlidingActivity.refreshAll();
            }
        } catch (Exception e) {
            // Any exception, such as a missing "data" object, is logged and reported with the JSON
            // error toast.
            LogUtils.logError(getClass().getName(), e.toString());
            CustomToast.show(mBaseSlidingActivity, a(R.string.register_json_error));
            e.printStackTrace();
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The watchers react only to text changes, so switching roles recomputes the button state
        // here from the current input.
        switch (checkedId) {
            case R.id.radioButton1:
                mUPrefs.setRegisterRole("0");
                mRLRegister1.setVisibility(View.VISIBLE);
                // Role "0" requires all six inputs, the same rule the watchers use.
                setRegisterEnabled(mCheckCode.getText().toString().trim().length() > 0 && mPassWord.getText().toString().trim().length() > 0 &&
                        mEditText2.getText().toString().trim().length() > 0 && mLC_h.getText().toString().trim().length() > 0 &&
                        mEditText3.getText().toString().trim().length() > 0 && mLR_h.getText().toString().trim().length() > 0);
                break;
            case R.id.radioButton2:
                mUPrefs.setRegisterRole("1");
                mRLRegister1.setVisibility(View.GONE);
                // Role "1" requires only the code and the password.
                setRegisterEnabled(mCheckCode.getText().toString().trim().length() > 0 && mPassWord.getText().toString().trim().length() > 0);
                break;
        }
    }

    /**
     * Red background with a click listener when enabled, gray with none when disabled; without the
     * listener, taps on a gray button do nothing.
     */
    private void setRegisterEnabled(boolean enabled) {
        mBtnRegister.setBackgroundResource(enabled ? R.drawable.btn_red : R.drawable.button_gray_normal);
        mBtnRegister.setOnClickListener(enabled ? this : null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                KeyboardUtils.hideKeyboard(b());
                break;
            case R.id.register_time:
                sendSmsCode();
                break;
            case R.id.btn_next:
                // The phone field is overwritten only after the format check passes, so a bad
                // entry keeps the previous number.
                if (StringUtils.isValidMobile(mEditText.getText().toString())) {
                    phone = mEditText.getText().toString();
                    sendSmsCode();
                } else {
                    CustomToast.show(mBaseSlidingActivity, a(R.string.phone_error));
                }
                break;
            case R.id.btn_login_regist:
                // Stops the countdown but keeps the persisted start time and length, so
                // refreshCountdown can show the code step again while time remains; the phone
                // input is not cleared.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mCheckCode.setText("");
                mPassWord.setText("");
                mEditText2.setText("");
                mLC_h.setText("");
                mEditText3.setText("");
                mLR_h.setText("");
                degreesIndex = -1;
                mBaseSlidingActivity.showHomeMenu();
                break;
            case R.id.btn_register:
                // The code is trimmed but the password is not, so spaces count toward the
                // 6-character minimum; for example, "  abcd" passes.
                code = mCheckCode.getText().toString().trim();
                password = mPassWord.getText().toString();
                if (code.equals("")) {
                    CustomToast.show(mBaseSlidingActivity,
                            a(R.string.forget_password_validate_error_value));
                    return;
                }
                if (password.equals("")) {
                    CustomToast.show(mBaseSlidingActivity, a(R.string.passwork_empty_value));
                    return;
                }
                if (password.length() < 6) {
                    CustomToast.show(mBaseSlidingActivity, a(R.string.pwd_l));
                    return;
                }
                // Education checks run only for role "0"; school is trimmed, while graduation
                // time, professional and degree are not.
                if (mUPrefs.getRegisterRole().equals("0")) {
                    school = mEditText2.getText().toString().trim();
                    graduationTime = mLC_h.getText().toString();
                    professional = mEditText3.getText().toString();
                    degrees = mLR_h.getText().toString();

                    if (school.isEmpty()) {
                        CustomToast.show(mBaseSlidingActivity, a(R.string.school_err));
                        return;
                    }
                    if (graduationTime.isEmpty()) {
                        CustomToast.show(mBaseSlidingActivity,
                                a(R.string.graduation_time_err));
                        return;
                    }
                    if (professional.isEmpty()) {
                        CustomToast.show(mBaseSlidingActivity,
                                a(R.string.professional_err));
                        return;
                    }
                    if (degrees.isEmpty()) {
                        CustomToast.show(mBaseSlidingActivity,
                                a(R.string.register_xueli_choose));
                        return;
                    }
                }
                submitRegister();
                break;
            case R.id.personal_graduation_time:
                new DatePickerHelper(mBaseSlidingActivity, new DatePickerHelper.DateSetCallback() {
                    @Override
                    public void onDateSelected(String year, String month, String day) {
                        // The date text is built as year-month-day from the strings the picker
                        // supplies; setting text on a Button fires no watcher, so the button state
                        // is recomputed here.
                        mLC_h.setText(year + "-" + month + "-" + day);
                        // The button state is recomputed only for role "0"; for other roles it is
                        // left as it was.
                        if (mUPrefs.getRegisterRole().equals("0")) {
                            if (mCheckCode.getText().toString().trim().length() > 0
                                    && mPassWord.getText().toString().trim().length() > 0
                                    && mEditText2.getText().toString().trim().length() > 0
                                    && mLR_h.getText().toString().trim().length() > 0
                                    && mEditText3.getText().toString().trim().length() > 0) {
                                mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                                mBtnRegister.setOnClickListener(RegisterFragment.this);
                            } else {
                                mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                                mBtnRegister.setOnClickListener(null);
                            }
                        }
                    }
                });

                break;

        }
    }

    @Override
    public void onTick2(long millisUntilFinished) {
        // Integer division rounds down; for example, 4500 ms remaining shows "4".
        mTimeText.setText(millisUntilFinished / 1000 + "");
    }

    @Override
    public void onFinish2() {
        // Cleared so that a later refreshCountdown can start a new timer; the display then
        // switches to the resend control.
        mTimer = null;
        showResendButton();
    }

    @Override
    public void onItemChecked(RadioButton radioButton, String item, int position, String itemId) {
        mPopupWindow.dismiss();
        switch (mRadioItem) {
            case 1:
                // The position is kept both as the request value and as the index into mResume_L
                // for the label.
                degreesIndex = position;
                mLR_h.setText(
                        mResume_L[degreesIndex]);
                // The stored role is not checked here; the five other inputs must be non-blank for
                // the button to become clickable.
                if (mCheckCode.getText().toString().trim().length() > 0
                        && mPassWord.getText().toString().trim().length() > 0
                        && mEditText2.getText().toString().trim().length() > 0
                        && mLC_h.getText().toString().trim().length() > 0
                        && mEditText3.getText().toString().trim().length() > 0) {
                    mBtnRegister.setBackgroundResource(R.drawable.btn_red);
                    mBtnRegister.setOnClickListener(this);
                } else {
                    mBtnRegister.setBackgroundResource(R.drawable.button_gray_normal);
                    mBtnRegister.setOnClickListener(null);
                }
                break;
        }
    }

    @Override
    public void onSameItemClick() {
        // Choosing the already chosen item only closes the popup; degreesIndex and the label stay
        // unchanged.
        mPopupWindow.dismiss();
    }
}
