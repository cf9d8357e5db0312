package dranovel.wgf.base;

/**
 * Provides a centralized set of resource names for easy updating of resources.
 */
public class BaseResourceNames {

    //You can easily change format and path if needed
    static final String RESOURCE_PATH = "/dranovel/cmn/base/csjs/";

    public static final String CALENDAR_MAIN_SCRIPT =
        RESOURCE_PATH + "cal/calendar.js";

    // English only
    public static final String CALENDAR_LANG_SCRIPT =
        RESOURCE_PATH + "cal/lang/calendar-en.js";

    public static final String CALENDAR_SETUP_SCRIPT =
        RESOURCE_PATH + "cal/calendar-setup.js";

    public static final String CALENDAR_UTIL_SCRIPT =
        RESOURCE_PATH + "cal/calendar-util.js";

    public static final String CALENDAR_CAT_SCRIPT =
        RESOURCE_PATH + "cal/calendar-cat.js";

}
