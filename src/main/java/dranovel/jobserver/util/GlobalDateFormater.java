/*
 * Formats dates and times through three shared SimpleDateFormat instances created once when the
 * class loads. Because SimpleDateFormat is not thread-safe, every method that uses them is
 * synchronized on the class. The Sql variants wrap the text in single quotes for use as SQL
 * literals, while the getSimpleDateFormater methods hand out a new formatter that the caller owns.
 */
package dranovel.jobserver.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalDateFormater {
    private static SimpleDateFormat _dbDateFormat = null;
    private static SimpleDateFormat _timeFormat = null;
    private static SimpleDateFormat _dbTimeFormat = null;

    // set up the shared formats when the class is loaded
    static {
        // Runs the constructor once so the static formats exist before any static method is
        // called.
        new GlobalDateFormater();
    }

    public GlobalDateFormater() {
        // Each format is built only while still null, so later constructions reuse the shared
        // objects.
        if (_dbDateFormat == null) {
            _dbDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
        if (_timeFormat == null) {
            // Five y's pad the year to five digits, five M's give the full month name, GGG gives
            // the era, hh a 12-hour clock and aaa the AM/PM marker.
            _timeFormat = new SimpleDateFormat("yyyyy.MMMMM.dd GGG hh:mm:ss aaa");
        }
        if (_dbTimeFormat == null) {
            _dbTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    }

    public static synchronized String getSafeDbFormatedDate(Date oDate) {
        return _dbDateFormat.format(oDate);
    }

    public static synchronized String getSafeSqlFormatedDate(Date oDate) {
        return "'" + _dbDateFormat.format(oDate) + "'";
    }

    public static synchronized String getSafeFormatedTime(Date oTime) {
        // Null input returns null here; the other formatting methods make no such check.
        if (oTime == null) {
            return null;
        }
        return _timeFormat.format(oTime);
    }

    public static synchronized String getSafeCurrentTime() {
        return _timeFormat.format(new Date());
    }

    public static synchronized SimpleDateFormat getSimpleDateFormater() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static synchronized SimpleDateFormat getSimpleDateFormater2() {
        return new SimpleDateFormat("yyyy-MM-dd:HH:mm");
    }

    public static void main(String[] args) {

        Date oDate = new Date();
        GlobalDateFormater oGlobalDateFormater = new GlobalDateFormater();
        String stDate = oGlobalDateFormater.getSafeFormatedTime(oDate);
        System.out.println(stDate);

    }

    public static synchronized String getSafeSqlFormatedTime(Date oTime) {
        return "'" + _dbTimeFormat.format(oTime) + "'";
    }

    public static synchronized String getSafeDbFormatedTime(Date oTime) {
        return _dbTimeFormat.format(oTime);
    }

}
