// Part of the back end stand-in (see BackendServer): seed data, only for what the app reads and
// never writes (industries and categories, banners, VIP levels, cash rules, the version record,
// the Alipay display, a few static pages), in its plainest working form, plus plain solid-colour
// placeholder images for the banners and the Alipay icon. Areas are the app's own assets/area.csv.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Seed {

    /** The VIP name of a user without VIP (the app's R.string.normal_shop_value). */
    public static final String NORMAL_VIP_NAME = "普通版";

    /** Version of the industry list (do=get_indus answers it in msg). */
    public static final int INDUSTRY_VERSION = 1;

    /** Industry groups g_id:g_name, classes indus_id:indus_name = sub-items. g_id 1-7 are the menu's. */
    private static final String INDUSTRIES =
            "1:设计|8:平面设计=30:LOGO设计,31:海报设计|9:网页设计=32:网站页面,33:UI设计;"
            + "2:开发|10:网站开发=34:企业网站,35:商城开发|11:软件开发=36:手机应用,37:桌面软件;"
            + "3:文案|12:文案策划=38:广告语,39:起名取名|13:翻译=40:英语翻译,41:日语翻译;"
            + "4:营销|15:网络推广=44:微博推广,45:论坛推广;"
            + "5:装修|14:家装设计=42:室内设计,43:效果图;"
            + "6:商务|16:商务服务=46:公司注册,47:财务代理;"
            + "7:生活|17:生活服务=48:家政服务,49:跑腿代办";

    /** The app's own area table (area_id,title,short_name,pinyin,pid,...), so both sides use its ids. */
    private static final String AREA_CSV = "src/main/assets/area.csv";
    private static List<String> areaRows;

    /** VIP levels id:level_id:name:price for 12 months:price for 24 months:bids allowed (level_id 0: 普通版). */
    private static final String VIP_LEVELS = "0:0:" + NORMAL_VIP_NAME + ":0:0:5;"
            + "2:1:扩展版:600:1100:20;3:2:旗舰版:1200:2200:50;18:3:白金版:2400:4500:100;19:4:钻石版:3600:6800:200;"
            + "20:5:皇冠版:6000:11000:500";

    /** Value-added services of a task item_id:name:price:description (ids as ValueAddedServiceView's icons). */
    private static final String SERVICES = "2:置顶:20:任务在列表中置顶显示;3:加急:10:任务标记为加急;"
            + "4:屏蔽:10:仅登录用户可查看任务;6:隐藏稿件:10:稿件仅雇主可见;13:微博推广:30:在微博推广任务";

    /** Cash rules (task budget ranges) id:desc:start:end. */
    private static final String CASH_RULES =
            "1:100-500元:100:500;2:500-1000元:500:1000;3:1000-5000元:1000:5000;4:5000元以上:5000:0";

    static void install(Store s) {
        s.putStatic("img/banner1.png", "image/png", png(0x3F51B5));
        s.putStatic("img/banner2.png", "image/png", png(0xE91E63));
        s.putStatic("img/alipay.png", "image/png", png(0x1E88E5));
        for (String apk : new String[]{"kubeijie", "weike", "guzhu"}) { // the version record's packages
            s.putStatic("download/" + apk + ".apk", "application/vnd.android.package-archive",
                    ("stand-in package " + apk).getBytes(StandardCharsets.UTF_8));
        }
        page(s, "training", "在线培训", "<p>课程正在整理中，敬请期待。</p>");
        page(s, "organization", "认证机构", "<p>认证服务机构名录整理中。</p>");
        page(s, "guide", "新手指南", "<p>注册账号，完成实名认证后即可发布需求或参与任务。</p>");
        try {
            s.version = new JSONObject();
            s.version.put("version", "1.0");
            s.version.put("url", s.url("download/kubeijie.apk"));
            s.version.put("force_update", 0);
            s.version.put("update_content", "");
            s.version.put("is_wkb", s.url("download/weike.apk"));
            s.version.put("is_gzb", s.url("download/guzhu.apk"));
            s.version.put("ck_url", s.url("page/organization.html"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void page(Store s, String name, String title, String body) {
        try {
            s.putStatic("page/" + name + ".html", "text/html; charset=utf-8",
                    html(title, body).getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The industry tree: [{g_id, g_name, class:[{indus_id, indus_name, data:[{indus_id, indus_name}]}]}]. */
    public static JSONArray industries() throws JSONException {
        JSONArray groups = new JSONArray();
        for (String g : INDUSTRIES.split(";")) {
            String[] parts = g.split("\\|");
            JSONObject group = pair("g_id", "g_name", parts[0]);
            JSONArray classes = new JSONArray();
            for (int i = 1; i < parts.length; i++) {
                String[] cls = parts[i].split("=");
                JSONObject c = pair("indus_id", "indus_name", cls[0]);
                JSONArray items = new JSONArray();
                for (String item : cls[1].split(",")) {
                    items.put(pair("indus_id", "indus_name", item));
                }
                c.put("data", items);
                classes.put(c);
            }
            group.put("class", classes);
            groups.put(group);
        }
        return groups;
    }

    /** The id of the area called name under parent id pid ("0" for provinces), or "" if unknown. */
    public static synchronized String areaId(String name, String pid) {
        try {
            if (areaRows == null) {
                areaRows = Files.readAllLines(Paths.get(AREA_CSV), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("the server is started in the project folder: " + e);
        }
        for (String row : areaRows) {
            String[] f = row.split(",");
            if (f.length > 4 && f[1].equals(name) && f[4].equals(pid)) {
                return f[0];
            }
        }
        return "";
    }

    /** VIP levels as do=vippay lists them: [{id, level_id, name, money:[{month, price}]}], 普通版 not among them. */
    public static JSONArray vipLevels() throws JSONException {
        JSONArray list = new JSONArray();
        for (String l : VIP_LEVELS.substring(VIP_LEVELS.indexOf(';') + 1).split(";")) {
            String[] f = l.split(":");
            JSONObject level = new JSONObject();
            level.put("id", f[0]);
            level.put("level_id", f[1]);
            level.put("name", f[2]);
            JSONArray money = new JSONArray();
            money.put(new JSONObject().put("month", "12").put("price", f[3]));
            money.put(new JSONObject().put("month", "24").put("price", f[4]));
            level.put("money", money);
            list.put(level);
        }
        return list;
    }

    /** The bids a user of the VIP level level_id ("0": 普通版) may place. */
    public static int bidAllowance(String levelId) {
        for (String l : VIP_LEVELS.split(";")) {
            String[] f = l.split(":");
            if (f[1].equals(levelId)) {
                return Integer.parseInt(f[5]);
            }
        }
        return 0;
    }

    /** Cash rules as the login answer's cash_cove_arr: [{cash_rule_id, cove_desc, start_cove, end_cove}]. */
    public static JSONArray cashRules() throws JSONException {
        JSONArray list = new JSONArray();
        for (String r : CASH_RULES.split(";")) {
            String[] f = r.split(":");
            list.put(new JSONObject().put("cash_rule_id", f[0]).put("cove_desc", f[1])
                    .put("start_cove", f[2]).put("end_cove", f[3]));
        }
        return list;
    }

    /** The value-added services as do=service view=item lists them: [{item_id, item_name, item_cash, item_desc}]. */
    public static JSONArray services() throws JSONException {
        JSONArray list = new JSONArray();
        for (String r : SERVICES.split(";")) {
            String[] f = r.split(":");
            list.put(new JSONObject().put("item_id", f[0]).put("item_name", f[1])
                    .put("item_cash", f[2]).put("item_desc", f[3]));
        }
        return list;
    }

    /** The banners of the home page: [{img, url}]. */
    public static JSONArray banners(Store s) throws JSONException {
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("img", s.url("img/banner1.png")).put("url", s.url("page/guide.html")));
        list.put(new JSONObject().put("img", s.url("img/banner2.png")).put("url", s.url("page/training.html")));
        return list;
    }

    /** Fills the Alipay display fields of the login answer. */
    public static void alipay(Store s, JSONObject into) throws JSONException {
        into.put("alipay_img", s.url("img/alipay.png"));
        into.put("alipay_title", "支付宝");
        into.put("alipay_desc", "推荐有支付宝账号的用户使用");
    }

    private static JSONObject pair(String idKey, String nameKey, String idColonName) throws JSONException {
        int c = idColonName.indexOf(':');
        return new JSONObject().put(idKey, idColonName.substring(0, c)).put(nameKey, idColonName.substring(c + 1));
    }

    /** A plain solid-colour 96x48 PNG. */
    static byte[] png(int rgb) {
        try {
            int w = 96, h = 48;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
