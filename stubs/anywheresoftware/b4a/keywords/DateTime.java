// Stand-in for the B4A Core library's DateTime keywords (written from this app's calls): ticks are milliseconds,
// Date formats with the set pattern in the set time zone.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

public class DateTime {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

    public static void SetTimeZone(double hours) {
        dateFormat.setTimeZone(new SimpleTimeZone((int) Math.round(hours * 3600000), ""));
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static void setDateFormat(String pattern) {
        dateFormat.applyPattern(pattern);
    }

    public static String Date(long ticks) {
        return dateFormat.format(new Date(ticks));
    }
}
