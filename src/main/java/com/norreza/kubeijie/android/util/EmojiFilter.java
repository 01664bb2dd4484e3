package com.norreza.kubeijie.android.util;

/**
 * Finds and strips emoji (characters outside the Basic Multilingual Plane, and the symbol blocks
 * of U+2600..U+27BF) from text the server cannot store.
 */
public class EmojiFilter {

    private static boolean isEmoji(int codePoint) {
        return codePoint > 0xFFFF || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (isEmoji(text.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String filterEmoji(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }
}
