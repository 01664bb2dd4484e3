/*
 * Gathers static helpers for the app's screens: display unit conversion, bitmap decoding and
 * saving, price formatting, text width, and intents to call, install, uninstall, launch or find
 * apps. Several methods parse JSON into model objects, either from a string kept in UserPrefs or
 * from asset files read through AssetReader. buildLeftMenu is the largest: it turns the left.json
 * asset and user preferences into the grouped side menu. The bank and menu parsers end the process
 * with System.exit(0) if their asset can't be read or parsed, while the others print the error and
 * return what they have, or null.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.model.Announcement;
import com.norreza.kubeijie.android.model.ItemList;
import com.norreza.kubeijie.android.model.NamedCode;
import com.norreza.kubeijie.android.model.Section;
import com.norreza.kubeijie.android.prefs.UserPrefs;
import com.norreza.kubeijie.android.widget.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    public static int tempIndex = 0;
    public static int tempCount = 0;

    /**
     * Multiplies dp by the screen density and adds 0.5 before the int cast truncates, which rounds
     * positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int dpToPx(Context context, float dpi) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpi * scale + 0.5f);
    }

    /**
     * Decodes with RGB_565, two bytes per pixel and no alpha, so transparency in the raw image is
     * not kept. The finally block closes the resource stream even when decoding throws, and
     * BitmapFactory returns null for data it can't decode.
     */
    public static Bitmap decodeRawBitmap(Context context, int id) {
        InputStream innew = null;
        innew = context.getResources().openRawResource(id);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            return BitmapFactory.decodeStream(innew, null, options);
        } finally {
            FileUtils.closeQuietly(innew);
        }
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * The cursor comes from managedQuery, so the activity owns its lifecycle. The uri must match
     * at least one row, since the DATA column is read from the first row.
     */
    public static String getPathFromUri(Uri uri, Activity act) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = act.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Keeps exactly two fraction digits by padding or cutting, never rounding: "12.3" gives
     * "12.30", "12.345" gives "12.34", and "12" gives "12.00". The input must not be null.
     */
    public static String formatMoney(String price) {//保留两位小数
        String temamt = "";
        if (price.indexOf(".") != -1) {
            int i = price.indexOf(".");
            // Strips everything up to and including the first dot, leaving only the fraction
            // digits: "12.345" becomes "345".
            temamt = price.replace(price.substring(0, i + 1), "");
            while (temamt.length() < 2) {
                temamt += "0";
            }
        } else {
            temamt = "00";
            // Appending a dot lets the shared step below find the end of the integer part, just as
            // for a price that already has one.
            price = price + ".";
        }
        temamt = price.substring(0, price.indexOf(".")) + "." + temamt.substring(0, 2);
        return temamt;
    }

    /**
     * Reads a JSON array string from prefs and maps each object into an Announcement: cash_rule_id
     * to title, cove_desc to url, start_cove to content and end_cove to remark. A JSON error stops
     * the loop, but the rules built before it are still returned, so the list may be partial or
     * empty.
     */
    public static ArrayList<Announcement> parseCashRules(Context ctx, UserPrefs prefs) {
        String strCash = prefs.getCashCoveArr();
        ArrayList<Announcement> rules = new ArrayList<>();
        try {
            JSONArray jsons = new JSONArray(strCash);
            for (int idx = 0; idx < jsons.length(); idx++) {
                JSONObject js = jsons.getJSONObject(idx);
                Announcement a = new Announcement();
                a.setTitle(js.getString("cash_rule_id"));
                a.setUrl(js.getString("cove_desc"));
                a.setContent(js.getString("start_cove"));
                a.setRemark(js.getString("end_cove"));
                rules.add(a);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rules;
    }

    /**
     * Each entry's id goes into setName and its name into setCode. Any failure to read or parse
     * bankdata.json ends the process instead of returning.
     */
    public static List<NamedCode> parseBankInfos(Context ctx) {
        List<NamedCode> nameCodes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(AssetReader.getInstance(ctx).readAssetAsString("bankdata.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.getJSONObject(i);
                NamedCode nameCode = new NamedCode();
                nameCode.setName(child.getString("id"));
                nameCode.setCode(child.getString("name"));
                nameCodes.add(nameCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
        return nameCodes;
    }

    /**
     * Builds a tel: URI with a leading plus on the country code: code "86" and phone "123" give
     * "tel:+86123", code "+86" is used as it is, and a null code dials the phone alone.
     * ACTION_CALL dials at once and needs the CALL_PHONE permission.
     */
    public static void callPhone(Context context, String code, String phone) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        if (code != null) {
            if (code.startsWith("+")) {
                intent.setData(Uri.parse("tel:" + code + phone));
            } else {
                intent.setData(Uri.parse("tel:" + "+" + code + phone));
            }
        } else {
            intent.setData(Uri.parse("tel:" + phone));
        }
        context.startActivity(intent);
    }

    /**
     * Compresses to JPEG at quality 80 in memory first, then writes the bytes in one call. Write
     * errors are only printed, so the caller gets no sign of failure.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fos);
        }

    }

    /**
     * Counts each char in U+0391..U+FFE5, a range that includes CJK and fullwidth characters, as
     * two columns and any other char as one: "ab中" gives 4. Surrogate halves also fall in that
     * range, so a character outside the Basic Multilingual Plane counts as 4.
     */
    public static int getStringWidth(String tex) {
        int length = 0;
        for (int i = 0; i < tex.length(); i++) {
            String temp = tex.substring(i, i + 1);
            if (temp.matches("[\u0391-\uFFE5]")) {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    /**
     * Makes one group per title in the user_setting_group array and reads sections with text and
     * typeId from left.json, keeping the typeId through setCount. It then sorts each section by
     * typeId into one of seven lists and hangs those lists on groups 0 to 6 in a fixed order.
     * Icons and some titles come from user prefs. TypeIds not handled below are dropped, and
     * groups past index 6 get no items.
     */
    public static ArrayList<ItemList> buildLeftMenu(Context context, UserPrefs prefs) {

        ArrayList<ItemList> menus = new ArrayList<>();
        String[] mGroupTitles = context.getResources().getStringArray(R.array.user_setting_group);

        for (int i = 0; i < mGroupTitles.length; i++) {
            ItemList group = new ItemList();
            group.setTitle(mGroupTitles[i]);
            menus.add(group);
        }

        List<Section> sections = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(AssetReader.getInstance(context).readAssetAsString("left.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.getJSONObject(i);
                Section c = new Section();
                c.setTitle(child.getString("text"));
                int type = child.getInt("typeId");
                c.setCount(type);
                sections.add(c);
            }
        } catch (Exception e) {
            // A missing or malformed left.json ends the process here.
            e.printStackTrace();
            System.exit(0);
        }

        List<Section> tasks = new ArrayList<>();
        List<Section> casetasks = new ArrayList<>();
        List<Section> scores = new ArrayList<>();
        List<Section> jianli = new ArrayList<>();
        List<Section> qiye = new ArrayList<>();
        List<Section> users = new ArrayList<>();
        List<Section> financeList = new ArrayList<>();
        boolean hasShop = false;

        for (int i = 0; i < sections.size(); i++) {
            switch (sections.get(i).getCount()) {
                case 0:
                    // A shop id of "0" or empty means no shop, and the entry becomes the open-shop
                    // link. Otherwise it links the user's own page and turns on hasShop.
                    if (prefs.getShopId().equals("0") || prefs.getShopId().isEmpty()) {
                        sections.get(i).setTitle(context.getResources().getString(R.string.open_my_shop));
                        sections.get(i).setIcon(R.drawable.open_shop);
                        tasks.add(sections.get(i));
                    } else {
                        sections.get(i).setIcon(R.drawable.expenses_user_mymain);
                        sections.get(i).setTitle(context.getResources().getString(R.string.left_zhuye));
                        tasks.add(sections.get(i));
                        hasShop = true;
                    }
                    break;
                case 1:
                    sections.get(i).setIcon(R.drawable.title_manager);
                    // hasShop is set only by a typeId 0 entry processed earlier. The shop-only
                    // entries (typeIds 1 to 4 and 15) must therefore follow it in left.json, or
                    // they are left out.
                    if (hasShop)
                        tasks.add(sections.get(i));
                    break;
                case 2:
                    sections.get(i).setIcon(R.drawable.case_manager);
                    if (hasShop)
                        tasks.add(sections.get(i));
                    break;
                case 3:
                    sections.get(i).setIcon(R.drawable.case_type_manager);
                    if (hasShop)
                        tasks.add(sections.get(i));
                    break;
                case 4:
                    sections.get(i).setIcon(R.drawable.join_vip);
                    if (hasShop)
                        tasks.add(sections.get(i));
                    break;
                case 5:
                    sections.get(i).setIcon(R.drawable.expenses_user_mytext);
                    casetasks.add(sections.get(i));
                    break;

                case 6:
                    sections.get(i).setIcon(R.drawable.canyu);
                    scores.add(sections.get(i));
                    break;

                case 7:
                    sections.get(i).setIcon(R.drawable.expenses_user_mysave);
                    scores.add(sections.get(i));
                    break;

                case 8:
                    sections.get(i).setIcon(R.drawable.expenses_user_phone);
                    // Shows the masked phone once the mobile is verified, else the default label.
                    if (prefs.getAuthMobile() > 0) {
                        String phone = StringUtils.maskPhoneNumber(prefs.getUserPhone());
                        sections.get(i).setTitle(phone);
                    } else {
                        sections.get(i).setTitle(context.getResources().getString(R.string.left_phone));
                    }
                    users.add(sections.get(i));
                    break;

                case 9:
                    sections.get(i).setIcon(R.drawable.expenses_user_realname);
                    if (prefs.getAuthRealname() > 0) {
                        String masked = prefs.getUnkeyedValue();
                        int isC = prefs.getIsCompany();
                        // For a person (isCompany 0) the name is masked; a company name is shown
                        // in full.
                        if (isC == 0)
                            sections.get(i).setTitle(StringUtils.maskName(masked));
                        else
                            sections.get(i).setTitle(masked);
                    } else {
                        sections.get(i).setTitle(context.getResources().getString(R.string.left_realname));
                    }
                    sections.get(i).setIcon(R.drawable.expenses_user_realname);
                    users.add(sections.get(i));
                    break;

                case 10:
                    sections.get(i).setIcon(R.drawable.expenses_user_card);
                    String account = prefs.getBankAccount();
                    // getBankAccount must not return null. An empty account shows the default bank
                    // label instead of a masked number.
                    if (!account.isEmpty()) {
                        sections.get(i).setTitle(StringUtils.maskLongNumber(account));
                    } else {
                        sections.get(i).setTitle(context.getResources().getString(R.string.left_bank));
                    }

                    users.add(sections.get(i));
                    break;

                case 11:
                    sections.get(i).setIcon(R.drawable.expenses_chongzhi);
                    financeList.add(sections.get(i));
                    break;

                case 12:
                    sections.get(i).setIcon(R.drawable.expenses_tixian);
                    financeList.add(sections.get(i));
                    break;

                case 13:
                    sections.get(i).setIcon(R.drawable.pay_ment);
                    financeList.add(sections.get(i));
                    break;
                case 14:
                    sections.get(i).setIcon(R.drawable.expenses_user_mysms);
                    users.add(sections.get(i));
                    break;

                case 15:
                    sections.get(i).setIcon(R.drawable.vip_person);
                    if (hasShop)
                        tasks.add(sections.get(i));
                    break;
                case 16:
                    sections.get(i).setIcon(R.drawable.jianliguanli);
                    jianli.add(sections.get(i));
                    break;
                case 17:
                    sections.get(i).setIcon(R.drawable.gerenjilu);
                    jianli.add(sections.get(i));
                    break;
                case 18:
                    sections.get(i).setIcon(R.drawable.mianshiyaoqing);
                    jianli.add(sections.get(i));
                    break;

                case 19:
                    sections.get(i).setIcon(R.drawable.qiyeziliao);
                    qiye.add(sections.get(i));
                    break;
                case 20:
                    sections.get(i).setIcon(R.drawable.zhaopinzhiwei);
                    qiye.add(sections.get(i));
                    break;
                case 21:
                    sections.get(i).setIcon(R.drawable.zhaopinrencai);
                    qiye.add(sections.get(i));
                    break;
                case 22:
                    sections.get(i).setIcon(R.drawable.yingpinrencai);
                    qiye.add(sections.get(i));
                    break;
                case 23:
                    sections.get(i).setIcon(R.drawable.chuangyexinxi);
                    jianli.add(sections.get(i));
                    break;
            }
        }

        // The group index picks the list: 0 tasks, 1 casetasks, 2 scores, 3 jianli, 4 qiye, 5
        // users, 6 financeList.
        for (int i = 0; i < menus.size(); i++) {
            switch (i) {
                case 0:
                    menus.get(i).setItems(tasks);
                    break;
                case 1:
                    menus.get(i).setItems(casetasks);
                    break;
                case 2:
                    menus.get(i).setItems(scores);
                    break;
                case 3:
                    menus.get(i).setItems(jianli);
                    break;
                case 4:
                    menus.get(i).setItems(qiye);
                    break;
                case 5:
                    menus.get(i).setItems(users);
                    break;
                case 6:
                    menus.get(i).setItems(financeList);
                    break;
            }
        }

        return menus;
    }

    /**
     * Returns the name field of each bankdata.json entry in file order; a read or parse failure
     * ends the process.
     */
    public static String[] getBankNames(Context context) {
        String[] mBankName = null;
        try {
            JSONArray array = new JSONArray(AssetReader.getInstance(context).readAssetAsString("bankdata.json"));
            mBankName = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.getJSONObject(i);
                mBankName[i] = child.getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }

        return mBankName;
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is higher than "1.9". A part
     * counts by its leading digits, and a missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Cuts each part at its first non-digit, so "2rc1" counts as 2 and "beta" becomes
            // empty and counts as 0.
            String p = i < x.length ? x[i].replaceAll("\\D.*", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D.*", "") : "";
            // Parts are parsed as long, so a numeric part too long for a long throws
            // NumberFormatException.
            long d = (p.length() == 0 ? 0 : Long.parseLong(p)) - (q.length() == 0 ? 0 : Long.parseLong(q));
            // Only -1, 0 or 1 is returned; "1.0" against "1" compares 0 with the missing part's 0
            // and gives 0.
            if (d != 0) return d > 0 ? 1 : -1;
        }
        return 0;
    }

    /** 获得App版本号 */
    public static String getVersionName(Context context) {
        // Returns null when the package info can't be read.
        String versionName = null;

        try {

            String pkName = context.getPackageName();

            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /** 安装App */
    public static void installApk(Context context, File file) {
        // Does nothing when the file is missing. FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // context start the installer.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /** 卸载App */
    public static void uninstallApp(Context context, String packageName) {
        // Asks the system to uninstall the package; the user confirms on the system screen.
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);

        context.startActivity(intent);
    }

    /**
     * Returns null if the label lookup fails.
     */
    public static String getAppName(Context context) {
        String name = null;

        try {
            PackageManager pm = context.getPackageManager();

            name = (String) pm.getApplicationLabel(pm.getApplicationInfo(
                    context.getPackageName(), 0));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }
    
    /**
     * Shows a confirm dialog. When the package is installed, OK starts its launch intent;
     * otherwise OK opens the store page. Cancel does nothing in either case.
     */
    public static void promptOpenApp(final Context context, final String packageName) {
        if (isAppInstalled(context, packageName)) {
            new ConfirmDialog(context, "是否打开拓课app？", new ConfirmDialog.ConfirmListener() {

                @Override
                public void onOk() {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                            packageName);

                    context.startActivity(intent);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(context, "您未下载拓课App，是否跳转到应用商城？",
                    new ConfirmDialog.ConfirmListener() {

                        @Override
                        public void onOk() {
                            openAppStore(context, packageName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            dialog.show();
        }
    }
    
    /**
     * NameNotFoundException is how PackageManager reports a package that isn't installed.
     */
    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * Opens a fixed store page with ACTION_VIEW. If no activity can handle it, the exception is
     * swallowed and nothing happens.
     */
    private static void openAppStore(Context context, String packageName) {
        Uri uri = Uri.parse("http://app.hicloud.com/app/C100121533");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }
}
