package dranovel.jobserver.util;

public class DbPropUtil {
    private DbPropUtil() {
    }

    /**
     * Cuts the value to the column size; null stays null.
     */
    public static String trimField(String stValue, int iMaxLen) {
        if (stValue == null || stValue.length() <= iMaxLen) {
            return stValue;
        }
        return stValue.substring(0, iMaxLen);
    }
}
