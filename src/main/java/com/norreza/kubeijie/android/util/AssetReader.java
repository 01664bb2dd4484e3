/*
 * Reads a file from the app's assets into a String through one shared instance, which keeps the
 * AssetManager of the first Context it is given. readAssetAsString copies the stream byte by byte
 * and decodes it with the platform default charset.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    private AssetManager assetManager;

    public AssetReader(Context context) {
        this.assetManager = context.getAssets();
    }

    private static AssetReader instance;

    /**
     * Later calls return the first instance and ignore their Context argument.
     */
    public static AssetReader getInstance(Context context) {
        if (instance == null) {
            instance = new AssetReader(context);
        }

        return instance;
    }

    public String readAssetAsString(String fileName) {
        String result = "";

        try {
            InputStream is = assetManager.open(fileName);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int i = -1;
            while ((i = is.read()) != -1) {
                baos.write(i);
            }

            baos.close();
            is.close();

            result = baos.toString();

        } catch (IOException e) {
            e.printStackTrace();
            // Failure is reported in the return value, not thrown: the text starts with error:
            // followed by the exception text.
            result = "error:" + e.toString();
        }

        return result;
    }
}
