// Part of the back end stand-in (see BackendServer): the server side of the protocol of the app's
// crypto/PasswordEncryptor, and MD5 as the app computes it.
//   key = md5(uckey); plain = %010d(expiresAt) + md5(text + key)[0..16) + text;
//   value = iv (4 hex chars) + Base64(RC4 with key md5(key + iv) over plain's UTF-8 bytes).
package stub.backend;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;

public class Crypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Lowercase hex MD5 of the UTF-8 bytes, like the app's Md5Utils.md5. */
    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes a PasswordEncryptor value made with uckey; null when it is malformed, its check does
     * not match, or now (server seconds) is past its expiry.
     */
    public static String decode(String uckey, String value, long now) {
        try {
            String key = md5(uckey);
            if (value.length() < 5) {
                return null;
            }
            String iv = value.substring(0, 4);
            byte[] plain = rc4(md5(key + iv).getBytes("US-ASCII"), Base64.getDecoder().decode(value.substring(4)));
            if (plain.length < 26) {
                return null;
            }
            String head = new String(plain, 0, 26, "US-ASCII");
            String text = new String(plain, 26, plain.length - 26, UTF8);
            long expiresAt = Long.parseLong(head.substring(0, 10));
            if (now > expiresAt || !head.substring(10).equals(md5(text + key).substring(0, 16))) {
                return null;
            }
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] rc4(byte[] key, byte[] data) {
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = box[i];
            box[i] = box[j];
            box[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + box[i]) & 0xff;
            int t = box[i];
            box[i] = box[j];
            box[j] = t;
            out[n] = (byte) (data[n] ^ box[(box[i] + box[j]) & 0xff]);
        }
        return out;
    }
}
