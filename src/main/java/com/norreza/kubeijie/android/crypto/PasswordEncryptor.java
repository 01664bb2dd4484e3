package com.norreza.kubeijie.android.crypto;

import android.content.Context;
import android.util.Base64;

import com.norreza.kubeijie.android.prefs.ModelPrefs;
import com.norreza.kubeijie.android.util.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

/**
 * Encrypts a password, account or code for the server with a keyed, time-limited cipher that the
 * server decodes with the same uc key:
 * key = md5(uckey); plain = 10-digit expiry time + md5(text + key)[0..16) + text;
 * iv = 4 random hex chars; output = iv + Base64(RC4(md5(key + iv)) over plain).
 */
public class PasswordEncryptor {

    private static PasswordEncryptor instance;
    private Context context;
    private SecureRandom random = new SecureRandom();

    private PasswordEncryptor(Context context) {
        this.context = context;
    }

    public static synchronized PasswordEncryptor getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PasswordEncryptor(app);
        }
        return instance;
    }

    /**
     * @param text          the value to encrypt
     * @param expirySeconds how long the server accepts the result
     * @param serverTime    the server's time in seconds (m.php?do=gettime)
     */
    public String encrypt(String text, int expirySeconds, long serverTime) {
        String key = Md5Utils.md5(ModelPrefs.getInstance(context).getUckey());
        String plain = String.format("%010d", serverTime + expirySeconds)
                + Md5Utils.md5(text + key).substring(0, 16) + text;
        String iv = String.format("%04x", random.nextInt(0x10000));
        try {
            byte[] cipher = rc4(Md5Utils.md5(key + iv).getBytes("US-ASCII"), plain.getBytes("UTF-8"));
            return iv + Base64.encodeToString(cipher, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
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
