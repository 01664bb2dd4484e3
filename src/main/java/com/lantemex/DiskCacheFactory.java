package com.lantemex;

import android.content.Context;

import b.a.a_2;

import java.io.File;
import java.io.IOException;

/**
 * Opens the image disk cache named name in the app's cache directory (external when mounted).
 */
public class DiskCacheFactory {

    private static final long MAX_SIZE = 20 * 1024 * 1024;

    public static a_2 create(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            return a_2.a(dir, 1, 1, MAX_SIZE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open the image cache " + dir, e);
        }
    }
}
