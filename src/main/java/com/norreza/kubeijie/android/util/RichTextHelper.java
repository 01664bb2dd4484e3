package com.norreza.kubeijie.android.util;

import android.content.Context;
import android.widget.TextView;

/**
 * The name EmploylActivity uses for TextLinkHandler: shows html text with its links.
 */
public class RichTextHelper {

    private static RichTextHelper instance;

    public static RichTextHelper getInstance() {
        if (instance == null) {
            instance = new RichTextHelper();
        }
        return instance;
    }

    public void setText(Context context, String html, TextView textView) {
        TextLinkHandler.getInstance().setHtmlText(context, html, textView);
    }
}
