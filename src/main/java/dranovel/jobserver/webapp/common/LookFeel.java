/*
 * Holds the shared fonts, colors, sizes and label texts that the web pages use for a consistent
 * look. Every member is a public static final value, created once when the class loads and read
 * directly by other classes.
 */
package dranovel.jobserver.webapp.common;

import nextapp.echo.Color;
import nextapp.echo.Font;

/**
 * A collection of constants, statics and defaults, with which to control the
 * look and feel.
 */
public class LookFeel {
    /**
     * Fonts are all Arial and are built from a style code and a point size.
     */
    public final static Font LINK_TEXT = new Font(Font.ARIAL, 4, 11);
    public final static Font FONT_LIST_BOX_SMALL = new Font(Font.ARIAL,
            Font.PLAIN, 8);

    public final static Font TITLE_FONT = new Font(Font.ARIAL, 2, 18);

    /**
     * Colors given as a single hexadecimal RGB value.
     */
    public final static Color TOOLBAR_BG_COLOR = new Color(0xBFD5E3);
    public final static Color APP_BG_COLOR = Color.WHITE;

    public final static Font FOOTNOTE_FONT = new Font(Font.ARIAL, 2, 9);

    public final static Font HEADER_FONT = new Font(Font.ARIAL, Font.PLAIN, 14);

    public final static Font SMALL_HEADER_FONT = new Font(Font.ARIAL,
            Font.PLAIN, 12);

    public final static Font TABLE_SUB_ROW_FONT = new Font(Font.ARIAL,
            2, 8);

    public final static Font TABLE_SUB_HEADER_FONT = new Font(Font.ARIAL,
            1, 8);

    public final static Font TABLE_HEADER_FONT = new Font(Font.ARIAL,
            1, 10);

    public final static Color TABLE_HEADER_COLOR = new Color(0xBFBFE3);

    /**
     * Three gray shades from light to dark, 242, 232 and 202 in each channel.
     */
    public final static Color ODD2_COLOR = new Color(242, 242, 242);

    public final static Color EVEN_COLOR = new Color(232, 232, 232);

    public final static Color ODD_COLOR = new Color(202, 202, 202);

    public final static Color DARK_GREEN = new Color(0x008000);

    /**
     * Character limit used by a job drop-down list in the page layout.
     */
    public final static int JOB_DROPDOWN_LIST_MAX_CHARS = 66; // ****LAYOUT_CONTROL

    public final static Font TEXT_FONT_7 = new Font(Font.ARIAL, Font.PLAIN, 7);

    public final static Font TEXT_FONT_8 = new Font(Font.ARIAL, Font.PLAIN, 8);
    
    public final static Font TEXT_FONT_9 = new Font(Font.ARIAL, Font.PLAIN, 9);
    
    public final static Font TEXT_FONT_10 = new Font(Font.ARIAL, Font.PLAIN, 10);
    
    /**
     * Insets in pixels shared by panels for their horizontal and vertical edges.
     */
    public final static int PANEL_HORIZONTAL_INSET = 10;
    public final static int PANEL_VERTICAL_INSET = 10;

    /**
     * Fixed label texts shown by the job and app search controls.
     */
    public final static String SEARCH_PATTERN_JOB_LABEL = "Search by Job Name/ID (wildcard: *)";
    public final static String SEARCH_PATTERN_APP_LABEL = "Search by App Name/ID (wildcard: *)";
    public final static String SEARCH_SELECT_JOBS_LABEL = "Choose From Search Results";
    public final static String SEARCH_RESULTS_MATCHING_LABEL = "Refine Job Search";
    public final static String SEARCH_NO_MATCHES_FOUND_LABEL = "No Matches Found - Try Another Search";
    public final static String SEARCH_NO_SEARCH_ENTERED_LABEL = "No Search Pattern Entered Yet";
    public final static String SEARCH_TIME_RANGE_LABEL = "(Specify Time Range)";

    /**
     * Preset row counts for the named lists, tables and logs.
     */
    public final static int LIST_SIZE_AUDIT_TRAIL = 35;
    public final static int LIST_SIZE_JOB_SEARCH_LISTBOX = 100;
    public final static int LIST_SIZE_SCHED_FORECAST = 50;
    public final static int LIST_SIZE_SCHED_STATS_REPORT = 50;
    public final static int LIST_SIZE_QUEUE = 50;
    public final static int LIST_SIZE_SERVERLOG = 50;
    public final static int LIST_SIZE_JOBSEARCH_DROPDOWN = 100;
    public final static int LIST_SIZE_JOBLOG_SUMMARY = 50;
    public final static int LIST_SIZE_TASKBEANLOG = 50;

    /**
     * Width and height of the help window.
     */
    public final static int HELP_WIN_WIDTH = 570;
    public final static int HELP_WIN_HEIGHT = 580;

}
