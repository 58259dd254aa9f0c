/*
 * Two static helpers turn date text into display text, and each returns "" when parsing fails. One
 * rewrites a 24-hour "yyyy-MM-dd HH:mm:ss" server time as 12-hour time with AM/PM followed by the
 * date. The other reads a time in a pattern the caller gives and renders it as a span relative to
 * now.
 */
package rd.com.mws_dcon;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DateTimeUtils {

     static String parseDateTime(final String SERVER_DATETIME) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = inputFormat.parse(SERVER_DATETIME);
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a, dd-MMM-yyyy", new Locale("US"));
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getRelativeTimeSpan(String dateinput,String pattern) {
        // The span is measured against the current clock, and "" is returned on a parse failure.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        Date past;
        try {
            past = format.parse(dateinput);
            // DateUtils turns the parsed millisecond value into phrases such as "5 minutes ago".
            return DateUtils.getRelativeTimeSpanString(past.getTime()) .toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


}
