/*
 * Public, non-final static strings naming the recorder, image and app folders.
 */
package com.norreza.kubeijie.android.constant;

public class PathConfig {
    public static String mediaRecorderPath = "/media_recorder";
    public static String imagePath = "/image";
    public static String appFolder = "demoapp";
}
