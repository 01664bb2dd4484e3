/*
 * Checks strings for, or strips them of, the characters isInvalidXmlChar rejects.
 */
package com.norreza.kubeijie.android.util;

public class XmlChars {

	private static boolean isInvalidXmlChar(char c) {
		// Tab, line feed, carriage return and 0 count as valid. Other control characters below
		// 0x20 are invalid, as are 0xD800 to 0xDFFF, 0xFFFE and 0xFFFF. A char never exceeds
		// 0xFFFF, so the last range test always passes, and surrogate halves make any character
		// outside the Basic Multilingual Plane invalid.
		if ((c == 0x0) || (c == 0x09) || (c == 0x0A) || (c == 0x0D)) {
			return false;
		} else if ((c < 0x20) || (c > 0xD7FF)
				&& ((c < 0xE000) || (c > 0xFFFD))
				&& ((c < 0x10000) || (c > 0x10FFFF))) {
			return true;
		}
		return false;
	}

	public static boolean containsInvalidChar(String str) {
		int len = str.length();
		boolean found = false;
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (isInvalidXmlChar(c)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static String removeInvalidChars(String str) {
		int len = str.length();
		// Created lazily on the first kept char. Empty input, or input where every char is
		// removed, returns ""; input with nothing removed returns the same instance. Example: a,
		// 0x01, b becomes "ab".
		StringBuilder sb = null;
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (!isInvalidXmlChar(c)) {
				if (sb == null) {
					sb = new StringBuilder(str.length());
				}
				sb.append(c);
			}
		}
		if (sb == null) {
			return "";
		}
		if (sb.length() != len) {
			return sb.toString();
		}
		return str;
	}

}
