/*
 * Handles account login: it checks the two input fields, posts the credentials, and on success
 * copies the returned user profile into UserPrefs. login fetches a time value through TimeFetcher
 * and only then sends the request. onResponse passes the reply and the task URL to
 * handleLoginResult, which stores every field, decides whether to keep the password, and then
 * notifies ListenerManager and refreshes the activity. fillSavedAccount, run from i(), fills the
 * fields back in from the saved username and password.
 */
package com.norreza.kubeijie.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norreza.kubeijie.android.BaseSlidingActivity;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.app.WKApplication;
import com.norreza.kubeijie.android.listener.ListenerManager;
import com.norreza.kubeijie.android.net.RequestTask;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.util.JsonWrapper;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.util.Md5Utils;
import com.norreza.kubeijie.android.util.TimeFetcher;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends BaseRequestFragment implements View.OnClickListener {

    private View rootView;
    private BaseSlidingActivity activity;
    private EditText accountEdit, passwordEdit;
    private CheckBox rememberBox;

    private UserPrefs userConfig;

    private void initViews() {

        accountEdit = (EditText) rootView.findViewById(R.id.account_Text);
        passwordEdit = (EditText) rootView.findViewById(R.id.password_Text);
        rootView.findViewById(R.id.btn_login_regist).setOnClickListener(this);
        rememberBox = (CheckBox) rootView.findViewById(R.id.remember_pw_cb);

        rootView.findViewById(R.id.forget_pass).setOnClickListener(this);
        rootView.findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only fields are set up here; userConfig stays null until initUserConfig runs, and
        // fillSavedAccount guards against that.
        activity = (BaseSlidingActivity) b();
        rootView = inflater.inflate(R.layout.layout_slidemenu_left_login, null);
        initViews();
        initUserConfig();
        return rootView;
    }

    private void initUserConfig() {
        userConfig = UserPrefs.getInstance(activity);
    }

    private void login(final String account, final String password) {
        // The loading indicator is hidden on time failure here, or later in onResponse once the
        // login request completes.
        showLoading();
        new TimeFetcher(activity, new TimeFetcher.TimeCallback() {
            @Override
            public void onTimeFailed() {
                hideLoading();
                ToastUtil.show(activity, a(R.string.conection_unavailable));
            }

            @Override
            public void onTimeReceived(long time) {
                HashMap<String, String> map = new HashMap<String, String>();
                Md5Utils.md5(password);

                map.put("txt_account", account);
                map.put("pwd_password", password);
                // The last argument "1" goes with the request; handleLoginResult later keeps the
                // typed password only when its mthord argument equals "1".
                requestWithType("m.php?do=login", map, -1, null, "1");
            }
        });
    }

    /**
     * A non-1 status shows the server message and stores nothing. On success every field is read
     * and written to UserPrefs in one pass. Any exception along the way is logged and shows
     * R.string.login_false, and writes made before the failure stay stored.
     */
    private void handleLoginResult(String jsonString, String mthord) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String message = JsonWrapper.getMessage(json);
            int status = json.getInt("status");
            if (status != 1) {
                ToastUtil.show(activity, message);

            } else {
                JSONObject data = json.getJSONObject("data");

                JsonWrapper jw = new JsonWrapper(data);
                String uid = jw.getString("uid");
                String username = jw.getString("username");
                long reg_time = jw.getLong("reg_time");
                String email = jw.getString("email");
                String phone = jw.getString("phone");
                String qq = jw.getString("qq");
                String balance = jw.getString("balance");
                String pic = jw.getString("pic");

                String g_pic = jw.getString("g_pic");
                String w_pic = jw.getString("w_pic");
                
                
                String realname = jw.getString("realname");
                String shop_id = jw.getString("shop_id");
                String bank_account = jw.getString("bank_account");
                String bank_id = jw.getString("bank_id");

                String city = jw.getString("city");
                String area = jw.getString("area");
                String province = jw.getString("province");

                String city_id = jw.getString("city_id");
                String area_id = jw.getString("area_id");
                String province_id = jw.getString("province_id");

                int isvip = jw.getInt("isvip");
                int auth_realname = jw.getInt("auth_realname");
                int auth_email = jw.getInt("auth_email");
                int auth_mobile = jw.getInt("auth_mobile");
                int auth_bank = jw.getInt("auth_bank");
                // Identity becomes 1 only when the server sends exactly "company"; any other
                // value, including an empty one, stores 0.
                int is_identity = 0;
                String identity = jw.getString("identity");
                if (identity.equals("company"))
                    is_identity = 1;
                String access_token = jw.getString("access_token");
                String vipName = jw.getString("vipname");
                String vipId = jw.getString("vip_id");

                String alipay_img = jw.getString("alipay_img");
                String alipay_title = jw.getString("alipay_title");
                String alipay_desc = jw.getString("alipay_desc");
                JSONArray cash_cove_arr = jw.getJSONArray("cash_cove_arr");

                int is_security_code = jw.getInt("is_security_code");
                String enterpriseId = jw.getString("enterprise_id");
                // The enterprise id and cash_cove_arr are stored before any other field, so they
                // are already written if a later step throws.
                userConfig.setEnterpriseId(enterpriseId);
                userConfig.setCashCoveArr(cash_cove_arr.toString());
                WKApplication.cacheManager.refresh(pic);

                // The password is saved from the edit text only when mthord is "1" and remember is
                // checked. Otherwise both the saved password and the password field are cleared,
                // which also turns off the auto-fill in fillSavedAccount.
                if (mthord.equals("1") && rememberBox.isChecked()) {

                    userConfig.setPassword(passwordEdit.getText().toString().trim());// 保存账号密码
                } else {
                    userConfig.setPassword("");
                    passwordEdit.setText("");
                }

                //用户账户控制
                userConfig.setAlipayText(alipay_desc);
                userConfig.setAlipayImg(alipay_img);
                userConfig.setAlipayText(alipay_title);

                userConfig.setArea(area);
                userConfig.setCity(city);
                userConfig.setProvince(province);

                userConfig.setAreaId(area_id);
                userConfig.setCityId(city_id);
                userConfig.setProvinceId(province_id);

                userConfig.setBankId(bank_id);// 银行id
                userConfig.setBankAccount(bank_account);// 银行
                userConfig.setRealName(realname);// 用户真实姓名

                userConfig.setShopId(shop_id);
                
                userConfig.setUsername(username);
                // The login time is the device clock at the moment the reply is handled, not a
                // value from the server.
                userConfig.setLoginTime(System.currentTimeMillis());
                userConfig.setSecurityCode(String.valueOf(is_security_code));

                userConfig.setRegTime(reg_time);

                userConfig.setUid(uid);

                userConfig.setEmail(email);

                userConfig.setPhone(phone);

                userConfig.setQq(qq);

                userConfig.setBalance(balance);
                userConfig.setPic(pic);

                userConfig.setGPic(g_pic);
                userConfig.setWPic(w_pic);
                
                userConfig.setVip(isvip);// 是否是vip
                userConfig.setAuthRealname(auth_realname);
                userConfig.setAuthEmail(auth_email);
                userConfig.setAuthMobile(auth_mobile);
                userConfig.setAuthBank(auth_bank);
                userConfig.setIdentity(is_identity);
                userConfig.setAccessToken(access_token);

                userConfig.setVipName(vipName);
                userConfig.setVipId(vipId);

                ToastUtil.show(activity, message);
                
                // The refresh notification and refreshAll come last, after every profile field has
                // been written.
                ListenerManager.getInstance().notifyRefresh();
                
                activity.refreshAll();

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(getClass().getName(), e.toString());
            ToastUtil.show(activity, a(R.string.login_false));
        }
    }

    /**
     * 自动填充已保存的登录账号
     */
    public boolean fillSavedAccount() {
        // Returns true only when a non-empty saved password was filled in. It returns false when
        // userConfig is not set up yet or no password is stored, and the username is filled in
        // either way.
        boolean autoLogin = false;
        if (userConfig != null) {
            // A stored token with the sliding menu in mode 0 triggers restoreMenus(true).
            if (!userConfig.getAccessToken().equals("") && activity.getSlidingMenu().getMode() == 0) {
                activity.restoreMenus(true);
            }

            if (userConfig.getPassword().equals("")) {
                accountEdit.setText(userConfig.getUsername());
                passwordEdit.setText("");
            } else {
                accountEdit.setText(userConfig.getUsername());
                passwordEdit.setText(userConfig.getPassword());
                autoLogin = true;
            }
        }
        return autoLogin;
    }

    @Override
    public void onResponse(RequestTask task) {
        hideLoading();
        int status = task.getStatus();
        String result = task.getDecodedData();
        // The task URL is passed as mthord, and handleLoginResult compares it against "1".
        if (status == 1) {
            handleLoginResult(result, task.getUrl());
        } else {
            ToastUtil.show(activity, a(R.string.conection_unavailable));
        }

    }

    @Override
    public void i() {
        super.i();
        fillSavedAccount();
    }

    @Override
    public void k() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                activity.restoreMenus(true);
                break;
            case R.id.btn_login_regist:
                activity.showHelpMenu();
                break;
            case R.id.forget_pass:
                activity.showSettingsMenu();
                break;

            case R.id.btn_login:
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // The account is checked before the password, so when both are blank only the
                // empty-username message is shown. Both values are trimmed first, so whitespace
                // alone counts as empty.
                if (account.equals("")) {
                    ToastUtil.show(activity, a(R.string.username_empty_value));
                } else if (password.equals("")) {
                    ToastUtil.show(activity, a(R.string.passwork_empty_value));
                } else {
                    login(account, password);
                }
                break;
            default:
                break;
        }

    }
}
