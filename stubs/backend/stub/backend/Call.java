// Part of the back end stand-in (see BackendServer): one request as a handler sees it, with
// helpers for params, the session check, answers and uploaded files.
package stub.backend;

import java.util.Map;

public class Call {
    /** Thrown to end a handler early with an answer (failure or session expired). */
    public static class Failure extends RuntimeException {
        final Reply reply;

        Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    public final Store store;
    /** Query string and form (or multipart text) fields, by name. */
    public final Map<String, String> params;
    /** Multipart file parts, by part name. */
    public final Map<String, Multipart.Part> files;

    Call(Store store, Map<String, String> params, Map<String, Multipart.Part> files) {
        this.store = store;
        this.params = params;
        this.files = files;
    }

    /** The field's value, or "" when absent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The field's value trimmed; fails with msg when it is empty. */
    public String need(String name, String msg) {
        String v = param(name).trim();
        check(!v.isEmpty(), msg);
        return v;
    }

    /** Fails with status 0 and msg unless ok. */
    public void check(boolean ok, String msg) {
        if (!ok) {
            throw new Failure(Reply.json(0, msg, ""));
        }
    }

    public Failure fail(int status, String msg, Object data) {
        return new Failure(Reply.json(status, msg, data));
    }

    /** The user of the access_token field; an unknown or logged-out token answers status -4004. */
    public User user() {
        User u = store.userByToken(param("access_token"));
        if (u == null) {
            throw fail(-4004, "登录已过期，请重新登录", "");
        }
        return u;
    }

    /** The user of the access_token field, or null (for calls that also work logged out). */
    public User userOrNull() {
        return store.userByToken(param("access_token"));
    }

    public Reply ok(String msg, Object data) {
        return Reply.json(1, msg, data);
    }

    /** Stores the uploaded file part and returns its URL, or "" when the part was not sent. */
    public String upload(String part) {
        Multipart.Part p = files.get(part);
        return p == null ? "" : store.url(store.putFile(p.filename, p.type, p.data));
    }

    /** Decodes a PasswordEncryptor value of the field (see Crypto); fails when invalid or expired. */
    public String decrypt(String name) {
        String plain = Crypto.decode(store.ucKey, param(name), store.now());
        check(plain != null, "数据校验失败，请重试");
        return plain;
    }
}
