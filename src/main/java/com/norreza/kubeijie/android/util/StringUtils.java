/*
 * Static helpers for showing and checking strings: formatting dates, masking phone numbers, long
 * numbers, e-mail addresses and names, checking e-mail and mobile formats, classifying files by
 * extension, and reading status and message from raw API result strings. The helpers work
 * independently, except that isMediaFile and isImageFile both rely on getFileExtension.
 */
package com.norreza.kubeijie.android.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class StringUtils {
    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = dateFormat.format(new Date(dateTime));

        return dateString;
    }

    /**
     * The color int is written in decimal, so 0xFF0000 becomes 16711680, and a colon is appended
     * after the second font tag.
     */
    public static String buildColoredLabel(String title, String content, String spacing, int color) {
        String result = "<font color=" + color + ">" + title + "</font>"
                + spacing
                + "<font color=" + color + ">" + content + "</font>"
                + ":";

        return result;
    }

    public static boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    public static String maskPhoneNumber(String phoneNum) {
        String between;
        String result = "";

        // Only 11-character input is masked: characters 4 to 7 become four asterisks, so
        // 12345678901 gives 1234****901. Any other length is returned as is.
        if (phoneNum.length() == 11) {
            between = phoneNum.substring(0, 4);
            int middle = 8;
            int end = phoneNum.length();
            String afterTest = phoneNum.substring(middle, end);
            result = between + "****" + afterTest;
        } else {
            result = phoneNum;
        }
        return result;
    }

    public static String maskLongNumber(String wx) {
        if (!wx.isEmpty()) {
            // Above 11 characters, the first four characters and everything from index 11 are kept
            // and the seven in between become stars, so abcdefghijklmn gives abcd*******lmn with
            // its length unchanged.
            if (wx.length() > 11) {
                StringBuilder builder = new StringBuilder();
                builder.append(wx.substring(0, 4));
                builder.append("*******");
                builder.append(wx.substring(11, wx.length()));
                wx = builder.toString();
            }
        }
        return wx;
    }

    public static String formatWithSpaces(String number) {
        if (!number.isEmpty()) {
            if (number.length() > 11) {
                // n counts the spaces already inserted and shifts each insert point. For
                // 1234567890123, spaces go before original indexes 4, 8 and 12, giving 1234 5678
                // 9012 3.
                int n = 0;
                StringBuilder builder = new StringBuilder(number);
                for (int i = 1; i < number.length(); i++) {
                    if (i % 4 == 0) {
                        builder.insert(i + n, " ");
                        n++;
                    }
                }
                number = builder.toString();
            }
        }
        return number;
    }

    public static String maskMiddleDigits(String phone) {
        if (!phone.isEmpty()) {
            if (phone.length() > 9) {
                StringBuilder builder = new StringBuilder();
                builder.append(phone.substring(0, 4));

                // Stars fill everything but the first four and last three characters, so the
                // length is kept: 0123456789 gives 0123***789.
                for (int i = 0; i < phone.length() - 7; i++) {
                    builder.append("*");
                }
                builder.append(phone.substring(phone.length() - 3, phone.length()));
                phone = builder.toString();
            }
        }
        return phone;
    }

    public static String maskEmailAddress(String email) {
        if (!email.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            String[] splited = email.split("@");
            if (splited.length > 1) {
                if (splited[0].length() > 4) {
                    builder.append(splited[0].substring(0, 3));
                    builder.append("***");
                    builder.append("@");
                    builder.append(splited[1]);
                } else {
                    builder.append("***");
                    builder.append("@");
                    builder.append(splited[1]);
                }
                email = builder.toString();
            }
        } else {
            email = "";
        }
        return email;
    }

    public static String maskName(String name) {
        String result = "";
        if (name != null && name.length() > 0) {
            StringBuilder builder = new StringBuilder();
            // Keeps the first and last character and stars the rest, so abcd gives a**d. Names of
            // one or two characters become the first character plus one star, so ab gives a*.
            if (name.length() > 2) {
                builder.append(name.substring(0, 1));

                for (int i = 0; i < name.length() - 2; i++) {
                    builder.append("*");
                }
                builder.append(name.substring(name.length() - 1, name.length()));
            } else {
                builder.append(name.substring(0, 1));
                builder.append("*");
            }

            result = builder.toString();
        }

        return result;
    }

    // Checks a string to see if it is in the correct e-mail format....
    public static boolean isValidEmail(String email) {
        boolean valid = false;
        int atIndex = email.indexOf("@", 0);
        int dotIndex = email.indexOf(".", atIndex);
        if ((atIndex > 0) && (dotIndex - 1 > atIndex) && (dotIndex != (email.length() - 1)))
            valid = true;

        return valid;
    }

    // Checks whether a string is a number within the mobile number range
    public static boolean isValidMobile(String mobile) {
        boolean valid = false;
        try {
            long number = Long.parseLong(mobile);
            // Both bounds are exclusive, so only 13000000001 through 19999999999 pass. Anything
            // Long.parseLong rejects gives false.
            if (number > 13000000000L && number < 20000000000L) {
                valid = true;
            }
        } catch (Exception e) {
        }
        return valid;
    }

    // Returns true if mobile number is not in a simple pattern: 11111111111
    public static boolean isSimplePattern(String mobile) {
        boolean valid = true;
        int[] nums = new int[mobile.length()];
        int n = mobile.length();
        for (int i = 0; i < n; i++) {
            try {
                // Integer.valueOf(char) stores the character code, not the digit. Digit codes are
                // consecutive, so the differences below equal the digit differences.
                nums[i] = Integer.valueOf(mobile.charAt(i));
            } catch (Exception e) {
                return valid;
            }
        }
        int zero = 0, inc = 0, dec = 0;
        for (int i = 0; i < n - 1; i++) {
            switch (nums[i] - nums[i + 1]) {
                case -1:
                    inc++;
                    break;
                case 0:
                    zero++;
                    break;
                case 1:
                    dec++;
                    break;
                default:
            }
        }
        // Returns false when every adjacent pair is equal, every pair rises by one, or every pair
        // falls by one, as in 1111, 1234 or 4321. 12345678901 gives true because the step from 9
        // to 0 breaks the run. A single character counts as all-equal and gives false.
        if (zero == n - 1)
            valid = false;
        else if (dec == n - 1)
            valid = false;
        else if (inc == n - 1)
            valid = false;
        return valid;
    }

    public static boolean isMediaFile(String filename) {
        String suffix = getFileExtension(filename);
        // getFileExtension lowercases, so MP3 also matches.
        if (suffix.equals("3gp") || suffix.equals("mp3")) {
            return true;
        } else {
            return false;
        }
    }

    // 判断文件是否为图片格式
    public static boolean isImageFile(String filename) {
        String suffix = getFileExtension(filename);
        if (suffix.equals("")) {
            return false;
        } else {
            if (suffix.equals("jpg") || suffix.equals("gif") || suffix.equals("png")
                    || suffix.equals("jpeg") || suffix.equals("bmp") || suffix.equals("wbmp")
                    || suffix.equals("ico") || suffix.equals("jpe")) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    public static String getFileExtension(String filename) {
        if (filename == null || filename.equals(""))
            return "";
        String extension = "";
        // Only the text after the last dot is taken and lowercased, so a.tar.GZ gives gz. No dot,
        // or a trailing dot, gives the empty string.
        int index = filename.lastIndexOf(".");
        if (index != -1) {
            extension = filename.substring(index + 1).toLowerCase();
        }

        return extension;
    }

    // Checks whether an API result carries the status -4004.
    public static boolean isLoginExpired(String apiResult) {
        boolean expired = false;
        try {
            // Any text that is not a JSON object, or has no integer status, counts as not expired.
            JSONObject json = new JSONObject(apiResult);
            int status = json.getInt("status");
            if (status == -4004) {
                expired = true;
            }
        } catch (Exception e) {
        }

        return expired;
    }

    // Retrieves the message from an API result
    public static String getErrorMessage(String apiResult) {
        String message = "";
        try {
            // Same lookup as JsonWrapper.getMessage, but it parses the raw string once per
            // attempt.
            message = new JSONObject(apiResult).getJSONObject("msg").getString("r");
        } catch (Exception e) {
            try {
                message = new JSONObject(apiResult).getString("msg");
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return message;
    }

}
