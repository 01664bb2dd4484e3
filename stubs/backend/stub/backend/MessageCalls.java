// Part of the back end stand-in (see BackendServer): private and system messages, do=msg views
// send (ContactActivity, WriteMailActivity), list (MyMailboxActivity: boxes all, system, accept =
// personal messages received, send = sent), read and del (MyMailboxActivity, MailboxDetailActivity).
// Table written: msg (msg_id: uid and username of the sender, uid "0" for the system; to_uid,
// to_username, title, msg_content, on_time (epoch s), view_status (1 once the recipient read it),
// from_del / to_del ("1" once the sender / the recipient deleted it from their box)).
package stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageCalls {

    static void install(BackendServer s) {
        s.on("msg", "send", MessageCalls::send);
        s.on("msg", "list", MessageCalls::list);
        s.on("msg", "read", MessageCalls::read);
        s.on("msg", "del", MessageCalls::del);
    }

    static Table msgs(Store s) {
        return s.table("msg", "msg_id");
    }

    static JSONObject add(Store s, String fromUid, String fromName, User to, String title, String content)
            throws JSONException {
        return msgs(s).add(new JSONObject().put("uid", fromUid).put("username", fromName).put("to_uid", to.uid)
                .put("to_username", to.username).put("title", title).put("msg_content", content)
                .put("on_time", String.valueOf(s.now())).put("view_status", 0).put("from_del", "0").put("to_del", "0"));
    }

    /** A system message to a user (Java API for the areas whose events notify a user). */
    public static JSONObject notice(Store s, User to, String title, String content) throws JSONException {
        return add(s, "0", "系统", to, title, content);
    }

    /** The recipient is to_uid, or, where none comes, the account to_username. */
    static Reply send(Call c) throws JSONException {
        User u = c.user();
        String toUid = c.param("to_uid").trim();
        User to = toUid.isEmpty() ? c.store.userByAccount(c.param("to_username").trim()) : c.store.user(toUid);
        c.check(to != null, "收件人不存在");
        c.check(to != u, "不能给自己发私信");
        add(c.store, u.uid, u.username, to, c.need("msg_title", "请输入私信标题"), c.need("msg_content", "请输入私信内容"));
        return c.ok("私信发送成功", "");
    }

    /** The box a message is in for the user: system, accept, send, or null when not theirs or deleted. */
    static String box(JSONObject m, String uid) {
        if (uid.equals(m.optString("to_uid")) && !"1".equals(m.optString("to_del"))) {
            return "0".equals(m.optString("uid")) ? "system" : "accept";
        }
        return uid.equals(m.optString("uid")) && !"1".equals(m.optString("from_del")) ? "send" : null;
    }

    /** msg_type all, system, accept or send; newest first, paged by ls/le. */
    static Reply list(Call c) throws JSONException {
        User u = c.user();
        String type = c.param("msg_type");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : msgs(c.store).all()) {
            String box = box(m, u.uid);
            if (box != null && (type.equals("all") || type.equals(box))) {
                JSONObject r = new JSONObject(m.toString()).put("source", box).put("msg_pid", "0").put("msg_status", 0);
                r.remove("from_del");
                r.remove("to_del");
                rows.add(r);
            }
        }
        Collections.reverse(rows);
        return CaseCalls.paged(c, rows, 0); // MyMailboxActivity reads msg as the total
    }

    /** The message msg_id, which must be in the user's box. */
    static JSONObject mine(Call c, User u) {
        JSONObject m = msgs(c.store).get(c.param("msg_id"));
        c.check(m != null && box(m, u.uid) != null, "私信不存在");
        return m;
    }

    static Reply read(Call c) throws JSONException {
        User u = c.user();
        JSONObject m = mine(c, u);
        if (u.uid.equals(m.optString("to_uid"))) {
            m.put("view_status", 1);
        }
        return c.ok("", "");
    }

    /** Takes the message out of the user's box (the other side keeps it). */
    static Reply del(Call c) throws JSONException {
        User u = c.user();
        JSONObject m = mine(c, u);
        m.put(box(m, u.uid).equals("send") ? "from_del" : "to_del", "1");
        return c.ok("删除成功", "");
    }
}
