/*
 * Converts between yyyy-MM-dd strings, epoch milliseconds and formatted text, using the device's
 * default time zone and locale.
 */
package com.norreza.kubeijie.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static long parseDate(String dateString) {
        long millis = 0L;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(dateString);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            // This is midnight at the start of that day in the default time zone; an unparseable
            // string leaves millis at 0.
            millis = c.getTimeInMillis();
        } catch (ParseException e) {
        }

        return millis;
    }

    public static String formatTime(long millis, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(millis);
    }

}
