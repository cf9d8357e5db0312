package dranovel.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static debug trace. A print_N line is written to the debug file when debug is on, N is not above
 * the level (1 = least detail, 3 = most) and the caller's class is in the class list: "ALL" (or
 * none set) or comma separated simple names, full names or packages.
 */
public class Debug
{
    private static final boolean DEBUG_COMPILED = true;

    private static boolean _bDebug = false;
    private static int _iLevel = 1;
    private static String _stDebugClasses = null;
    private static String _stDebugPath = null;
    private static PrintWriter _oOut = null;
    private static final PrintWriter ERR = new PrintWriter(System.err, true);
    private static final SimpleDateFormat _oFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private Debug()
    {
    }

    public static void print_1(String stMsg, Object oCaller)
    {
        print(1, stMsg, null, oCaller);
    }

    public static void print_1(String stMsg, Throwable oEx, Object oCaller)
    {
        print(1, stMsg, oEx, oCaller);
    }

    public static void print_2(String stMsg, Object oCaller)
    {
        print(2, stMsg, null, oCaller);
    }

    public static void print_3(String stMsg, Object oCaller)
    {
        print(3, stMsg, null, oCaller);
    }

    public static void print_3(String stMsg, Throwable oEx, Object oCaller)
    {
        print(3, stMsg, oEx, oCaller);
    }

    private static synchronized void print(int iLevel, String stMsg, Throwable oEx, Object oCaller)
    {
        if (!_bDebug || iLevel > _iLevel || !isClassOn(oCaller)) {
            return;
        }
        if (_oOut == null) {
            // without a usable debug file the trace goes to stderr
            _oOut = ERR;
            if (_stDebugPath != null) {
                try {
                    File oFile = new File(_stDebugPath);
                    if (oFile.getParentFile() != null) {
                        oFile.getParentFile().mkdirs();
                    }
                    _oOut = new PrintWriter(new FileWriter(oFile, true), true);
                }
                catch (IOException e) {
                }
            }
        }
        String stCaller = oCaller == null ? "-" : oCaller.getClass().getName();
        _oOut.println(_oFormat.format(new Date()) + " [" + iLevel + "] " + stCaller + ": " + stMsg);
        if (oEx != null) {
            oEx.printStackTrace(_oOut);
        }
    }

    private static boolean isClassOn(Object oCaller)
    {
        String stList = _stDebugClasses;
        if (stList == null || stList.trim().length() == 0 || stList.trim().equals("ALL")) {
            return true;
        }
        if (oCaller == null) {
            return false;
        }
        Class oClass = oCaller.getClass();
        String stName = oClass.getName();
        for (String stEntry : stList.split(",")) {
            stEntry = stEntry.trim();
            if (stEntry.length() > 0 && (stEntry.equals(oClass.getSimpleName()) || stName.equals(stEntry)
                    || stName.startsWith(stEntry + ".") || stName.startsWith(stEntry + "$"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Later lines go to this file (appended; folders made as needed).
     */
    public static synchronized void setDebugPath(String stPath)
    {
        cleanup();
        _stDebugPath = stPath;
    }

    public static boolean getDebug()
    {
        return _bDebug;
    }

    public static void setDebug(boolean bDebug)
    {
        _bDebug = bDebug;
    }

    public static int getLevel()
    {
        return _iLevel;
    }

    public static void setLevel(int iLevel)
    {
        _iLevel = iLevel;
    }

    public static String getDebugClasses()
    {
        return _stDebugClasses;
    }

    public static void setDebugClasses(String stClasses)
    {
        _stDebugClasses = stClasses;
    }

    /**
     * true: the print_N calls are built in (they write when debug is on).
     */
    public static boolean getDebugCompiled()
    {
        return DEBUG_COMPILED;
    }

    /**
     * true when debug is on; SysLog then also logs its debug messages.
     */
    public static boolean isDebugLog()
    {
        return _bDebug;
    }

    /**
     * Closes the debug file; the next line opens it again.
     */
    public static synchronized void cleanup()
    {
        if (_oOut != null) {
            if (_oOut != ERR) {
                _oOut.close();
            }
            _oOut = null;
        }
    }
}
