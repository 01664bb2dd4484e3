// Part of the back end stand-in (see BackendServer): the calls of the account and money screens:
// register, login, logout, sendcode, forget (password and security code), password, modify, phone,
// user, realauth, bank, withdraw, finance, pay (recharge and VIP), vippay, the VIP pages vip views
// tuo, my and compare (VipActivity's web tabs) and limit_explain.
// Passwords are kept as MD5 and checked in the form each screen sends them: plain (login, register),
// PasswordEncryptor of the plain text (password, forget) or of its MD5 (phone). Security codes are
// kept as MD5: sent plain (set_securitycode, withdraw secode), as MD5 (update_securitycode) or as
// PasswordEncryptor of the MD5 (user sec_code).
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;

public class AccountCalls {

    /** The wait before a new code may be asked for, in ms (the screens' countdown). */
    static final int CODE_WAIT_MS = 60000;

    static void install(BackendServer s) {
        s.on("sendcode", null, AccountCalls::sendCode);
        s.on("register", null, AccountCalls::register);
        s.on("login", null, AccountCalls::login);
        s.on("logout", null, AccountCalls::logout);
        s.on("forget", "password", AccountCalls::forgetSend);
        s.on("forget", "updatepassword", AccountCalls::forgetReset);
        s.on("forget", "securitycode", AccountCalls::securityCodeSend);
        s.on("forget", "set_securitycode", AccountCalls::securityCodeSet);
        s.on("forget", "update_securitycode", AccountCalls::securityCodeChange);
        s.on("password", null, AccountCalls::changePassword);
        s.on("modify", null, AccountCalls::modify);
        s.on("phone", "authinfo", AccountCalls::phoneInfo);
        s.on("phone", "rephone", AccountCalls::phoneSendCode);
        s.on("phone", "verify", AccountCalls::phoneVerify);
        s.on("user", "info", c -> c.ok("", info(c.user())));
        s.on("user", "update_cash", c -> c.ok("", new JSONObject().put("balance", Store.money(c.user().balance))));
        s.on("user", "get_push_filter", c -> c.ok("", c.user().pushFilter));
        s.on("user", "push_filter", AccountCalls::pushFilter);
        s.on("user", "sec_code", AccountCalls::checkSecurityCode);
        s.on("realauth", "authinfo", AccountCalls::realAuthInfo);
        s.on("realauth", null, AccountCalls::realAuthSubmit);
        s.on("bank", "authbankinfo", AccountCalls::bankInfo);
        s.on("bank", "confirm_pay", AccountCalls::bankConfirm);
        s.on("bank", null, AccountCalls::bankSubmit);
        s.on("withdraw", "secode", AccountCalls::withdrawSecode);
        s.on("withdraw", "sub", AccountCalls::withdraw);
        s.on("finance", null, AccountCalls::finance);
        s.on("pay", "aplipay", AccountCalls::recharge);
        s.on("pay", "vipalipay", AccountCalls::vipAlipay);
        s.on("pay", "balance", AccountCalls::vipBalance);
        s.on("vippay", null, AccountCalls::vipInfo);
        s.on("vip", "tuo", AccountCalls::vipTuo);
        s.on("vip", "my", AccountCalls::vipMy);
        s.on("vip", "compare", AccountCalls::vipCompare);
        s.on("limit_explain", null, AccountCalls::limitExplain);
        s.store().orderKinds.put("recharge", (store, o) -> {
            User u = store.user(o.getString("uid"));
            BigDecimal amount = new BigDecimal(o.getString("amount"));
            u.balance = u.balance.add(amount);
            store.addFinance(u.uid, "支付宝充值", amount, null, "0", "", "充值");
        });
        s.store().orderKinds.put("vip", (store, o) -> applyVip(store, store.user(o.getString("uid")),
                o.getString("level_id"), o.getString("name"), Integer.parseInt(o.getString("month"))));
    }

    // ---- register, login, logout, codes

    static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    /** auth_type register_mobile (new account's phone) or auth_mobile_sendcode (withdrawal, own phone). */
    static Reply sendCode(Call c) {
        String mobile = c.need("mobile", "请输入手机号");
        c.check(isMobile(mobile), "手机号格式不正确");
        if (c.param("auth_type").equals("auth_mobile_sendcode")) {
            c.check(mobile.equals(c.user().phone), "手机号与账号的手机号不一致");
            c.store.sendCode(mobile, "withdraw");
        } else {
            c.check(c.param("auth_type").equals("register_mobile"), "未知的验证类型");
            c.check(c.store.userByAccount(mobile) == null, "该手机号已注册");
            c.store.sendCode(mobile, "register");
        }
        return c.ok("验证码已发送，请注意查收", CODE_WAIT_MS);
    }

    static Reply register(Call c) throws JSONException {
        String mobile = c.need("mobile", "请输入手机号");
        String password = c.param("password");
        c.check(isMobile(mobile), "手机号格式不正确");
        c.check(password.length() >= 6, "密码不能少于6位");
        c.check(c.store.userByAccount(mobile) == null, "该手机号已注册");
        c.check(c.store.takeCode(mobile, "register", c.param("code")), "验证码错误");
        User u = c.store.newUser(mobile, Crypto.md5(password));
        u.phone = mobile;
        u.role = c.param("role");
        u.school = c.param("school");
        u.graduationTime = c.param("graduation_time");
        u.professional = c.param("professional");
        u.degrees = c.param("degrees");
        return c.ok("注册成功", userJson(c.store, u, c.store.newToken(u)));
    }

    static Reply login(Call c) throws JSONException {
        String account = c.need("txt_account", "请输入账号");
        User u = c.store.userByAccount(account);
        c.check(u != null && u.passwordMd5.equals(Crypto.md5(c.param("pwd_password"))), "账号或密码错误");
        return c.ok("登录成功", userJson(c.store, u, c.store.newToken(u)));
    }

    static Reply logout(Call c) {
        c.user();
        c.store.dropToken(c.param("access_token"));
        return c.ok("已退出登录", "");
    }

    /** The user as the login and register answers give it (LoginActivity, LoginFragment, RegisterActivity). */
    static JSONObject userJson(Store s, User u, String token) throws JSONException {
        JSONObject real = realAuth(s, u);
        JSONObject bank = bank(s, u);
        boolean realPassed = passed(real);
        boolean bankPassed = passed(bank);
        long now = s.now();
        JSONObject d = new JSONObject();
        d.put("uid", u.uid);
        d.put("username", u.username);
        d.put("reg_time", u.regTime);
        d.put("email", u.email);
        d.put("phone", u.phone);
        d.put("qq", u.qq);
        d.put("balance", Store.money(u.balance));
        d.put("pic", u.pic);
        d.put("g_pic", u.gPic);
        d.put("w_pic", u.wPic);
        d.put("shop_id", u.shopId);
        d.put("bank_account", bankPassed ? bank.getString("card_num") : "");
        d.put("bank_id", bankPassed ? bank.getString("bank_a_id") : "");
        d.put("realname", realPassed ? real.getString("realname") : "");
        d.put("province", u.province);
        d.put("city", u.city);
        d.put("area", u.area);
        d.put("province_id", u.provinceId);
        d.put("city_id", u.cityId);
        d.put("area_id", u.areaId);
        d.put("isvip", u.isVip(now) ? 1 : 0);
        d.put("auth_realname", realPassed ? 1 : 0);
        d.put("auth_email", 0);
        d.put("auth_mobile", u.phoneBound ? 1 : 0);
        d.put("auth_bank", bankPassed ? 1 : 0);
        d.put("is_security_code", u.securityCodeMd5.isEmpty() ? 0 : 1);
        d.put("identity", real != null ? real.getString("identity") : "personal");
        d.put("access_token", token);
        d.put("vipname", u.vipName(now));
        d.put("vip_id", u.vipId(now));
        Seed.alipay(s, d);
        d.put("cash_cove_arr", Seed.cashRules());
        d.put("enterprise_id", u.enterpriseId);
        return d;
    }

    // ---- forgotten password, security code

    /** Finds the account of text_str (phone for accout_type 2, e-mail for 1), or fails with reply data. */
    static User forgetAccount(Call c, String account, Object failData) {
        User u = null;
        for (User x : c.store.users.values()) {
            if (c.param("accout_type").equals("2") ? account.equals(x.phone) : account.equals(x.email)) {
                u = x;
            }
        }
        if (u == null) {
            throw c.fail(0, "该账号不存在", failData);
        }
        return u;
    }

    static Reply forgetSend(Call c) throws JSONException {
        JSONObject none = new JSONObject().put("spacetime", 0);
        String account = Crypto.decode(c.store.ucKey, c.param("text_str"), c.store.now());
        if (account == null) {
            throw c.fail(0, "数据校验失败，请重试", none);
        }
        forgetAccount(c, account, none);
        c.store.sendCode(account, "forget");
        return c.ok("验证码已发送至 " + account, new JSONObject().put("spacetime", CODE_WAIT_MS));
    }

    static Reply forgetReset(Call c) {
        String account = c.decrypt("text_str");
        String password = c.decrypt("new_password");
        User u = forgetAccount(c, account, "");
        c.check(password.length() >= 6, "密码不能少于6位");
        c.check(c.store.takeCode(account, "forget", c.param("txt_code").trim()), "验证码错误");
        u.passwordMd5 = Crypto.md5(password);
        return c.ok("密码已重置，请用新密码登录", "");
    }

    static Reply securityCodeSend(Call c) throws JSONException {
        User u = c.user();
        c.check(!u.phone.isEmpty() && u.phone.equals(c.param("phone")), "手机号与账号的手机号不一致");
        c.store.sendCode(u.phone, "security");
        return c.ok("验证码已发送，请注意查收", new JSONObject().put("spacetime", CODE_WAIT_MS));
    }

    static Reply securityCodeSet(Call c) {
        User u = c.user();
        String code = c.need("password", "请输入安全码");
        c.check(u.phone.equals(c.param("phone")), "手机号与账号的手机号不一致");
        c.check(c.store.takeCode(u.phone, "security", c.param("phone_code").trim()), "验证码错误");
        u.securityCodeMd5 = Crypto.md5(code);
        return c.ok("安全码设置成功", "");
    }

    static Reply securityCodeChange(Call c) {
        User u = c.user();
        c.check(!u.securityCodeMd5.isEmpty(), "请先设置安全码");
        c.check(u.securityCodeMd5.equals(c.param("old_sepwd")), "当前安全码错误");
        u.securityCodeMd5 = c.need("new_sepwd", "请输入新安全码");
        return c.ok("安全码修改成功", "");
    }

    /** do=user view=sec_code: sec_code = PasswordEncryptor of the code's MD5. */
    static Reply checkSecurityCode(Call c) {
        User u = c.user();
        c.check(!u.securityCodeMd5.isEmpty(), "请先设置安全码");
        c.check(u.securityCodeMd5.equals(c.decrypt("sec_code")), "安全码错误");
        return c.ok("安全码正确", "");
    }

    // ---- password, profile, phone, push

    static Reply changePassword(Call c) {
        User u = c.user();
        c.check(c.param("ac").equals("change"), "未知操作");
        c.check(u.uid.equals(c.param("u_id")), "用户不匹配");
        boolean encrypted = c.param("encryption").equals("1");
        String old = encrypted ? c.decrypt("old_password") : c.param("old_password");
        String neu = encrypted ? c.decrypt("new_password") : c.param("new_password");
        c.check(u.passwordMd5.equals(Crypto.md5(old)), "当前密码错误");
        c.check(neu.length() >= 6, "新密码不能少于6位");
        u.passwordMd5 = Crypto.md5(neu);
        return c.ok("密码修改成功", "");
    }

    /** The profile as do=user view=info (PersonalInfoFragment) reads it. */
    static JSONObject info(User u) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("mobile", u.phone);
        d.put("qq", u.qq);
        d.put("email", u.email);
        d.put("province", u.province);
        d.put("city", u.city);
        d.put("area", u.area);
        d.put("province_id", u.provinceId);
        d.put("city_id", u.cityId);
        d.put("area_id", u.areaId);
        d.put("pic", u.pic);
        d.put("address", u.address);
        return d;
    }

    /** Saves the profile; a bound phone changes only through the phone screen. Answers info with pic. */
    static Reply modify(Call c) throws JSONException {
        User u = c.user();
        String phone = c.param("phone").trim();
        if (u.phoneBound) {
            c.check(phone.equals(u.phone), "已认证的手机号请在手机认证中修改");
        } else {
            c.check(phone.isEmpty() || isMobile(phone), "手机号格式不正确");
            User other = phone.isEmpty() ? null : c.store.userByAccount(phone);
            c.check(other == null || other == u, "该手机号已被其他账号使用");
            u.phone = phone;
        }
        String email = c.param("email").trim();
        c.check(email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
        u.email = email;
        u.qq = c.param("qq").trim();
        u.address = c.param("address").trim();
        u.province = c.param("province").trim();
        u.city = c.param("city").trim();
        u.area = c.param("area").trim().equals("null") ? "" : c.param("area").trim();
        u.provinceId = Seed.areaId(u.province, "0");
        u.cityId = u.provinceId.isEmpty() ? "" : Seed.areaId(u.city, u.provinceId);
        u.areaId = u.cityId.isEmpty() ? "" : Seed.areaId(u.area, u.cityId);
        String pic = c.upload("uploadedfile");
        if (!pic.isEmpty()) {
            u.pic = pic;
        }
        return c.ok("资料修改成功", info(u));
    }

    static Reply phoneInfo(Call c) throws JSONException {
        User u = c.user();
        return c.ok("", new JSONObject().put("auth_status", u.phoneBound ? 1 : 0).put("mobile", u.phone));
    }

    /** password = PasswordEncryptor of the login password's MD5, phone = PasswordEncryptor of the phone. */
    static Reply phoneSendCode(Call c) throws JSONException {
        User u = c.user();
        c.check(u.passwordMd5.equals(c.decrypt("password")), "登录密码错误");
        String phone = c.decrypt("phone");
        c.check(isMobile(phone), "手机号格式不正确");
        User other = c.store.userByAccount(phone);
        c.check(other == null || other == u, "该手机号已被其他账号使用");
        c.store.sendCode(phone, "bind");
        return c.ok("验证码已发送，请注意查收", new JSONObject().put("spacetime", CODE_WAIT_MS));
    }

    static Reply phoneVerify(Call c) {
        User u = c.user();
        String phone = c.need("phone", "请输入手机号");
        c.check(c.store.takeCode(phone, "bind", c.param("phone_code").trim()), "验证码错误");
        User other = c.store.userByAccount(phone);
        c.check(other == null || other == u, "该手机号已被其他账号使用");
        u.phone = phone;
        u.phoneBound = true;
        return c.ok("手机认证成功", "");
    }

    static Reply pushFilter(Call c) {
        User u = c.user();
        String f = c.param("filter");
        c.check(f.matches("[0-3]"), "参数错误");
        u.pushFilter = Integer.parseInt(f);
        return c.ok("设置成功", u.pushFilter);
    }

    // ---- real name and bank card (records reviewed through review(...), the reviewer's Java API)

    public static JSONObject realAuth(Store s, User u) {
        return s.table("realauth", "auth_id").last("uid", u.uid);
    }

    public static JSONObject bank(Store s, User u) {
        return s.table("bank", "bank_a_id").last("uid", u.uid);
    }

    public static boolean passed(JSONObject record) {
        return record != null && "1".equals(record.optString("auth_status"));
    }

    /**
     * The reviewer's decision on a user's real-name ("realauth") or bank ("bank") record: auth_status
     * 1 passed or 2 rejected. Java API for tests; false when the user has no such record.
     */
    public static boolean review(Store s, String kind, String uid, boolean pass) throws JSONException {
        JSONObject r = s.table(kind, kind.equals("bank") ? "bank_a_id" : "auth_id").last("uid", uid);
        if (r == null) {
            return false;
        }
        r.put("auth_status", pass ? "1" : "2");
        Store.log(kind + " record of uid " + uid + (pass ? " passed" : " rejected"));
        return true;
    }

    /** data {realname, auth_status, id_card, zone, identity, leader}; all "" while nothing was sent. */
    static Reply realAuthInfo(Call c) throws JSONException {
        JSONObject r = realAuth(c.store, c.user());
        JSONObject d = new JSONObject();
        for (String k : new String[]{"realname", "auth_status", "id_card", "zone", "identity", "leader"}) {
            d.put(k, r == null ? "" : r.getString(k));
        }
        return c.ok("", d);
    }

    /** A real-name application (photos id_pic, id_pic_back); allowed when none is pending or passed. */
    static Reply realAuthSubmit(Call c) throws JSONException {
        User u = c.user();
        JSONObject old = realAuth(c.store, u);
        c.check(old == null || old.getString("auth_status").equals("2"),
                passed(old) ? "实名认证已通过" : "实名认证正在审核中");
        String identity = c.param("identity");
        c.check(identity.equals("personal") || identity.equals("company"), "认证类型错误");
        JSONObject r = new JSONObject();
        r.put("uid", u.uid);
        r.put("identity", identity);
        r.put("realname", c.need("realname", identity.equals("company") ? "请输入企业名称" : "请输入真实姓名"));
        r.put("id_card", c.need("id_card", "请输入证件号码"));
        r.put("leader", identity.equals("company") ? c.need("leader", "请输入法人姓名") : "");
        r.put("zone", c.param("zone").isEmpty() ? "1" : c.param("zone"));
        String front = c.upload("id_pic");
        String back = c.upload("id_pic_back");
        r.put("id_pic", front.isEmpty() && old != null ? old.getString("id_pic") : front);
        r.put("id_pic_back", back.isEmpty() && old != null ? old.getString("id_pic_back") : back);
        r.put("auth_status", "0");
        r.put("time", String.valueOf(c.store.now()));
        c.store.table("realauth", "auth_id").add(r);
        return c.ok("提交成功，请等待审核", "");
    }

    /**
     * data {pay_status, auth_status, card_num, bank_name, bank_sub_name, area_pname, area_cname,
     * area_aname, bank_a_id}; pay_status 0 and the rest "" while no card was sent.
     */
    static Reply bankInfo(Call c) throws JSONException {
        JSONObject b = bank(c.store, c.user());
        JSONObject d = new JSONObject();
        d.put("pay_status", b == null ? 0 : b.getInt("pay_status"));
        for (String k : new String[]{"auth_status", "card_num", "bank_name", "bank_sub_name", "area_pname",
                "area_cname", "area_aname", "bank_a_id"}) {
            d.put(k, b == null ? "" : b.getString(k));
        }
        return c.ok("", d);
    }

    /** A bank card to verify: the server at once pays a small amount into it (logged) to confirm. */
    static Reply bankSubmit(Call c) throws JSONException {
        User u = c.user();
        JSONObject old = bank(c.store, u);
        c.check(old == null || old.getString("auth_status").equals("2"),
                passed(old) ? "银行卡已认证" : "银行卡正在认证中");
        String card = c.need("card_num", "请输入银行卡号").replace(" ", "");
        c.check(card.matches("\\d{12,19}"), "银行卡号格式不正确");
        JSONObject b = new JSONObject();
        b.put("uid", u.uid);
        b.put("bank_name", c.need("bank_name", "请输入开户银行"));
        b.put("bank_name_sort", c.param("bank_name_sort"));
        b.put("card_num", card);
        b.put("bank_sub_name", c.need("bank_sub_name", "请输入开户支行"));
        b.put("area_pname", c.param("area_pname"));
        b.put("area_cname", c.param("area_cname"));
        b.put("area_aname", c.param("area_aname"));
        b.put("auth_status", "0");
        b.put("pay_status", 1);
        b.put("pay_money", String.format("0.%02d", 1 + c.store.random.nextInt(99)));
        c.store.table("bank", "bank_a_id").add(b);
        Store.log("BANK paid " + b.getString("pay_money") + " yuan into card " + card + " (uid " + u.uid + ") to verify it");
        return c.ok("提交成功，我们已向该卡打入一笔小额款项，请查收后确认金额", "");
    }

    static Reply bankConfirm(Call c) throws JSONException {
        User u = c.user();
        JSONObject b = bank(c.store, u);
        c.check(b != null && b.getString("bank_a_id").equals(c.param("bank_a_id")), "银行卡信息不存在");
        c.check(!passed(b), "银行卡已认证");
        c.check(money(c, "user_get_cash").compareTo(new BigDecimal(b.getString("pay_money"))) == 0, "打款金额不正确");
        b.put("auth_status", "1");
        b.put("pay_status", 0); // confirmed: the menu shows the card's status again, not the deposit form
        return c.ok("银行卡认证成功", new JSONObject().put("card_num", b.getString("card_num")));
    }

    // ---- money

    /** The amount in a field ("¥" and spaces allowed); fails unless it is a number above 0. */
    static BigDecimal money(Call c, String field) {
        try {
            BigDecimal v = new BigDecimal(c.param(field).replace("¥", "").replace("\u00A5", "").trim());
            c.check(v.signum() > 0, "金额必须大于0");
            return v;
        } catch (NumberFormatException e) {
            throw c.fail(0, "金额格式不正确", "");
        }
    }

    static Reply withdrawSecode(Call c) {
        User u = c.user();
        c.check(!u.securityCodeMd5.isEmpty(), "请先设置安全码");
        c.check(u.securityCodeMd5.equals(Crypto.md5(c.param("sec_code"))), "安全码错误");
        return c.ok("安全码正确", "");
    }

    /** Withdraws to the user's verified card; with check_code=1 the SMS code is checked. */
    static Reply withdraw(Call c) throws JSONException {
        User u = c.user();
        JSONObject b = bank(c.store, u);
        c.check(passed(b), "请先完成银行卡认证"); // bank_id: "" until the next login after the card is verified
        BigDecimal cash = money(c, "withdraw_cash");
        c.check(cash.compareTo(u.balance) <= 0, "余额不足");
        if (c.param("check_code").equals("1")) {
            c.check(c.store.takeCode(u.phone, "withdraw", c.param("code").trim()), "验证码错误");
        }
        u.balance = u.balance.subtract(cash);
        c.store.table("withdraw", "withdraw_id").add(new JSONObject().put("uid", u.uid)
                .put("bank_a_id", b.getString("bank_a_id")).put("withdraw_cash", Store.money(cash))
                .put("time", String.valueOf(c.store.now())));
        c.store.addFinance(u.uid, "提现到银行卡", null, cash, "0", "", "提现");
        return c.ok("提现申请已提交", "");
    }

    /** view basic|in|out, fina_date one_week|one_month|three_month|half_year, page ls/le; newest first. */
    static Reply finance(Call c) throws JSONException {
        User u = c.user();
        String view = c.param("view");
        long days = c.param("fina_date").equals("one_month") ? 30 : c.param("fina_date").equals("three_month") ? 91
                : c.param("fina_date").equals("half_year") ? 183 : 7;
        long since = c.store.now() - days * 86400;
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        JSONArray rows = new JSONArray();
        List<JSONObject> all = c.store.table("finance", "fina_id").where("uid", u.uid);
        int ls = parseInt(c.param("ls"), 0), le = parseInt(c.param("le"), 10), n = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject r = all.get(i);
            if (Long.parseLong(r.getString("fina_time")) < since) {
                continue;
            }
            boolean isIn = !r.getString("in").isEmpty();
            if (isIn) {
                in = in.add(new BigDecimal(r.getString("in")));
            } else {
                out = out.add(new BigDecimal(r.getString("out")));
            }
            if (view.equals("basic") || view.equals(isIn ? "in" : "out")) {
                if (n >= ls && n < ls + le) {
                    JSONObject row = new JSONObject(r.toString());
                    row.remove("uid");
                    rows.put(row);
                }
                n++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("total", new JSONObject().put("in", Store.money(in)).put("out", Store.money(out)));
        data.put("data", rows);
        return c.ok("", data);
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** do=pay view=aplipay: an Alipay order to recharge charge_cash; data = the order info. */
    static Reply recharge(Call c) {
        User u = c.user();
        BigDecimal cash = money(c, "charge_cash");
        return c.ok("", Store.orderInfo(c.store.newOrder(u.uid, "recharge", cash, "账户充值", null)));
    }

    /** The VIP level id/level_id, and its price for month, from the seed; fails when unknown. */
    static JSONObject vipChoice(Call c) throws JSONException {
        JSONArray levels = Seed.vipLevels();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            if (l.getString("id").equals(c.param("id")) && l.getString("level_id").equals(c.param("level_id"))) {
                JSONArray money = l.getJSONArray("money");
                for (int j = 0; j < money.length(); j++) {
                    if (money.getJSONObject(j).getString("month").equals(c.param("month"))) {
                        return new JSONObject().put("level_id", l.getString("level_id")).put("name", l.getString("name"))
                                .put("month", c.param("month")).put("price", money.getJSONObject(j).getString("price"));
                    }
                }
                throw c.fail(0, "所选时长不存在", "");
            }
        }
        throw c.fail(0, "会员等级不存在", "");
    }

    static void applyVip(Store s, User u, String levelId, String name, int months) {
        u.vipLevel = levelId;
        u.vipName = name;
        u.vipStart = s.now();
        u.vipEnd = u.vipStart + months * 30L * 86400;
    }

    static Reply vipAlipay(Call c) throws JSONException {
        User u = c.user();
        JSONObject v = vipChoice(c);
        String subject = "购买" + v.getString("name") + v.getString("month") + "个月";
        return c.ok("", Store.orderInfo(c.store.newOrder(u.uid, "vip", new BigDecimal(v.getString("price")), subject, v)));
    }

    /** Buys the VIP level with the balance; status 3 when the balance does not cover the price. */
    static Reply vipBalance(Call c) throws JSONException {
        User u = c.user();
        JSONObject v = vipChoice(c);
        BigDecimal price = new BigDecimal(v.getString("price"));
        if (u.balance.compareTo(price) < 0) {
            throw c.fail(3, "余额不足，请先充值", "");
        }
        u.balance = u.balance.subtract(price);
        applyVip(c.store, u, v.getString("level_id"), v.getString("name"), Integer.parseInt(v.getString("month")));
        c.store.addFinance(u.uid, "购买" + v.getString("name"), null, price, "0", "", "VIP会员");
        return c.ok("购买成功", "");
    }

    /** data {list: the VIP levels, show {vipname, starttime, endtime, vip_id}}. */
    static Reply vipInfo(Call c) throws JSONException {
        User u = c.user();
        long now = c.store.now();
        JSONObject show = new JSONObject();
        show.put("vipname", u.vipName(now));
        show.put("starttime", u.isVip(now) ? String.valueOf(u.vipStart) : "");
        show.put("endtime", u.isVip(now) ? String.valueOf(u.vipEnd) : "");
        show.put("vip_id", u.vipId(now));
        return c.ok("", new JSONObject().put("list", Seed.vipLevels()).put("show", show));
    }

    /** The button of the VIP pages: the page's "vip" bridge (ProgressWebView) opens the purchase screen. */
    static final String VIP_BUTTON = "<p><button onclick=\"vip.startFunction()\">购买VIP</button></p>";

    /** Recommends the levels above the user's own (the first tab, titled with the user's VIP name). */
    static Reply vipTuo(Call c) throws JSONException {
        User u = c.user();
        long now = c.store.now();
        StringBuilder b = new StringBuilder("<p>您当前的会员版本：" + u.vipName(now) + "</p><ul>");
        JSONArray levels = Seed.vipLevels();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            if (l.getInt("level_id") > Integer.parseInt(u.vipId(now))) {
                b.append("<li>").append(l.getString("name")).append(" ¥")
                        .append(l.getJSONArray("money").getJSONObject(0).getString("price")).append("/年</li>");
            }
        }
        return Reply.html(Seed.html("推荐升级", b.append("</ul>").append(VIP_BUTTON).toString()));
    }

    /** The user's own VIP: version and period. */
    static Reply vipMy(Call c) {
        User u = c.user();
        long now = c.store.now();
        String body = "<p>会员版本：" + u.vipName(now) + "</p>" + (u.isVip(now)
                ? "<p>有效期：" + HomeCalls.date(u.vipStart) + " 至 " + HomeCalls.date(u.vipEnd) + "</p>"
                : "<p>您还不是VIP会员</p>");
        return Reply.html(Seed.html("我的VIP", body + VIP_BUTTON));
    }

    /** All levels with their prices; the level_id top is marked. */
    static Reply vipCompare(Call c) throws JSONException {
        StringBuilder b = new StringBuilder("<table><tr><th>版本</th><th>12个月</th><th>24个月</th></tr>");
        JSONArray levels = Seed.vipLevels();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            JSONArray money = l.getJSONArray("money");
            b.append(l.getString("level_id").equals(c.param("top")) ? "<tr class=\"current\">" : "<tr>")
                    .append("<td>").append(l.getString("name")).append("</td><td>¥")
                    .append(money.getJSONObject(0).getString("price")).append("</td><td>¥")
                    .append(money.getJSONObject(1).getString("price")).append("</td></tr>");
        }
        return Reply.html(Seed.html("版本对比", b.append("</table>").append(VIP_BUTTON).toString()));
    }

    /** The bidding-restriction page (a web page, Bid_RestrictionActivity). */
    static Reply limitExplain(Call c) throws JSONException {
        User u = c.userOrNull();
        StringBuilder b = new StringBuilder("<p>投标次数与会员版本相关，会员版本越高，可参与的任务越多。</p><ul>");
        b.append("<li>").append(Seed.NORMAL_VIP_NAME).append("</li>");
        JSONArray levels = Seed.vipLevels();
        for (int i = 0; i < levels.length(); i++) {
            b.append("<li>").append(levels.getJSONObject(i).getString("name")).append("</li>");
        }
        b.append("</ul>");
        if (u != null) {
            b.append("<p>您当前的会员版本：").append(u.vipName(c.store.now())).append("</p>");
        }
        return Reply.html(Seed.html("投标限制说明", b.toString()));
    }
}
