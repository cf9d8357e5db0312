/*
 * Converts epoch milliseconds to a java.sql.Timestamp, treating 0 as no value and returning null.
 */
package dranovel.jobserver.util;

import java.sql.Timestamp;

public class DateUtil {

    public static Timestamp getTimestamp(long lValue) {
        if (lValue == 0) {
            return null;
        }
        return new Timestamp(lValue);        
    }

}
