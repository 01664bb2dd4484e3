// Part of the back end stand-in (see BackendServer): all state, in memory for the server's life:
// users and sessions, the codes "sent" by SMS or e-mail, stored files, generic record tables,
// money (finance records, Alipay orders) and the seed data (Seed).
package stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class Store {

    /** What happens on the server when an Alipay order of one kind is paid. */
    public interface OrderHandler {
        void paid(Store store, JSONObject order) throws Exception;
    }

    /** The server's root URL, e.g. http://localhost:8900/ (the app's url_root). */
    public final String base;
    /** The uc key that PasswordEncryptor values are made with (the app writes "YOUR_UC_KEY"). */
    public String ucKey = "YOUR_UC_KEY";
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** The seeded version record answered by do=check_version. */
    public JSONObject version;
    /** Order kind (for example "recharge", "vip") -> what paying it does; see payOrder. */
    public final Map<String, OrderHandler> orderKinds = new HashMap<String, OrderHandler>();
    public final Random random = new SecureRandom();

    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, Reply> files = new HashMap<String, Reply>();
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private int nextUid = 1;
    private int nextFile = 1;

    Store(String base) {
        this.base = base;
        Seed.install(this);
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** Server time in seconds (what do=gettime answers). */
    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String url(String path) {
        return base + path;
    }

    // ---- users and sessions

    public User newUser(String username, String passwordMd5) {
        User u = new User(String.valueOf(nextUid++), now());
        u.username = username;
        u.passwordMd5 = passwordMd5;
        users.put(u.uid, u);
        return u;
    }

    public User user(String uid) {
        return users.get(uid);
    }

    /** The user whose user name, phone or e-mail is account, or null. */
    public User userByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.username) || account.equals(u.phone) || account.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    public String newToken(User u) {
        String token = Crypto.md5(u.uid + ":" + random.nextLong() + ":" + System.nanoTime());
        tokens.put(token, u.uid);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    public User userByToken(String token) {
        String uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    // ---- SMS and e-mail codes

    /** "Sends" a new 6-digit code to a phone or e-mail address for a purpose: keeps and logs it. */
    public String sendCode(String to, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + "|" + to, code);
        lastCodes.put(to, code);
        log((to.contains("@") ? "MAIL" : "SMS") + " to " + to + " (" + purpose + "): code " + code);
        return code;
    }

    /** True (and the code is used up) when code is the last one sent to this address for purpose. */
    public boolean takeCode(String to, String purpose, String code) {
        String key = purpose + "|" + to;
        if (code == null || code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** The last code sent to a phone or e-mail address (tests read it as a user reads the SMS). */
    public String lastCode(String to) {
        return lastCodes.get(to);
    }

    // ---- files

    /** Keeps an uploaded file and returns its path (served at base + path). */
    public String putFile(String filename, String type, byte[] data) {
        String name = filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "uploads/" + (nextFile++) + "_" + name;
        putStatic(path, type, data);
        return path;
    }

    public void putStatic(String path, String type, byte[] data) {
        files.put(path, new Reply(200, type, data));
    }

    Reply file(String path) {
        return files.get(path);
    }

    // ---- generic records

    /** The table of one kind of record, created on first use with the given id field. */
    public Table table(String kind, String idField) {
        Table t = tables.get(kind);
        if (t == null) {
            t = new Table(idField);
            tables.put(kind, t);
        }
        return t;
    }

    // ---- money

    public static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Adds a finance record (do=finance lists them). One of in / out is the amount, the other null.
     * taskId "0" when it belongs to no task.
     */
    public JSONObject addFinance(String uid, String desc, BigDecimal in, BigDecimal out,
                                 String taskId, String taskTitle, String payitem) {
        try {
            JSONObject r = new JSONObject();
            r.put("uid", uid);
            r.put("desc", desc);
            r.put("in", in == null ? "" : money(in));
            r.put("out", out == null ? "" : money(out));
            r.put("task_id", taskId);
            r.put("task_title", taskTitle);
            r.put("fina_time", String.valueOf(now()));
            r.put("payitem_name", payitem);
            return table("finance", "fina_id").add(r);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Opens an Alipay order (unpaid); extra holds what its kind's OrderHandler needs. */
    public JSONObject newOrder(String uid, String kind, BigDecimal amount, String subject, JSONObject extra) {
        try {
            JSONObject o = extra == null ? new JSONObject() : extra;
            o.put("uid", uid);
            o.put("kind", kind);
            o.put("amount", money(amount));
            o.put("subject", subject);
            o.put("paid", "0");
            table("order", "order_id").add(o);
            log("Alipay order " + o.getString("order_id") + " (" + kind + ", " + o.getString("amount") + ") opened for uid " + uid);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The order info string handed to the Alipay client (PayTask.pay). */
    public static String orderInfo(JSONObject order) {
        return "out_trade_no=\"" + order.optString("order_id") + "\"&subject=\"" + order.optString("subject")
                + "\"&total_fee=\"" + order.optString("amount") + "\"";
    }

    /**
     * Alipay's payment notice for an order (Java API for tests only, as the Alipay stand-in answers
     * unpaid): marks it paid and runs its kind's handler. False if unknown or already paid.
     */
    public synchronized boolean payOrder(String orderId) throws Exception {
        JSONObject o = table("order", "order_id").get(orderId);
        if (o == null || "1".equals(o.getString("paid"))) {
            return false;
        }
        o.put("paid", "1");
        orderKinds.get(o.getString("kind")).paid(this, o);
        log("Alipay order " + orderId + " paid");
        return true;
    }
}
