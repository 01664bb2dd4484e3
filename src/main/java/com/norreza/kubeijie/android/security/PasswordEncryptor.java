package com.norreza.kubeijie.android.security;

import android.content.Context;

/**
 * The same cipher as crypto.PasswordEncryptor under the name some screens import; it hands on to
 * that class.
 */
public class PasswordEncryptor {

    private Context context;

    private PasswordEncryptor(Context context) {
        this.context = context;
    }

    public static PasswordEncryptor getInstance(Context context) {
        return new PasswordEncryptor(context);
    }

    public String encrypt(String text, int expirySeconds, long serverTime) {
        return com.norreza.kubeijie.android.crypto.PasswordEncryptor.getInstance(context)
                .encrypt(text, expirySeconds, serverTime);
    }

    public String encryptWithTime(String text, int expirySeconds, long serverTime) {
        return encrypt(text, expirySeconds, serverTime);
    }
}
