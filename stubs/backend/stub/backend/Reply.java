// Part of the back end stand-in (see BackendServer): an HTTP answer (JSON, a page or a file).
package stub.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

public class Reply {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public final int code;
    public final String type;
    public final byte[] body;

    public Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    /** The app's answer shape: {"status":status,"msg":msg,"data":data}. */
    public static Reply json(int status, Object msg, Object data) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", status);
            o.put("msg", msg == null ? "" : msg);
            o.put("data", data == null ? "" : data);
            return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(UTF8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
    }
}
