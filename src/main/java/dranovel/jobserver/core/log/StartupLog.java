/*
 * Keeps one process-wide StartupLog that writes timestamped messages, errors and warnings to a
 * PrintStream. initInstance must run first, and until then and after closeInstance, getInstance
 * returns null. Only the first initInstance sets the stream, and later calls are ignored until
 * closeInstance clears the instance.
 */
package dranovel.jobserver.core.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple logging class that writes out formatted messages to a PrintStream.
 *
 */
public class  StartupLog
{
    private static StartupLog _oSelf = null;
    private PrintStream _oPrintStream = null;

    private static SimpleDateFormat dtFormat = new SimpleDateFormat(
                   "MMM dd, yyyy hh:mm:ss a");
    /**
    * Only want one instance
    */
    private StartupLog()
    {
       super();
    }

    public synchronized static void initInstance(PrintStream oPrintStream)
    {
       if (_oSelf == null)
       {
           _oSelf = new StartupLog();
           _oSelf._oPrintStream = oPrintStream;
       }
    }

    public synchronized static void closeInstance()
    {
       if (_oSelf != null)
       {
           _oSelf.close();
           _oSelf = null;
       }
    }

    public static StartupLog getInstance()
    {
        return _oSelf;
    }

    /**
    * close all the stuff thats being output.
    */
    public void close()
    {
       if (_oPrintStream != null)
       {
          _oPrintStream.flush();
          _oPrintStream.close();
          // Nulling the stream makes a second close do nothing.
          _oPrintStream = null;
       }

    }

    /**
     * Each entry is a separator line holding the current time, then the text; every log method
     * needs an open stream and throws NullPointerException once close has run.
     */
    public void logMsg(String txt)
    {
       _oPrintStream.println("\n------------" +  dtFormat.format(new Date()) );
       _oPrintStream.println(txt);
    }


    public void logError(String txt)
    {
       _oPrintStream.println("\n**ERROR**------------" +  dtFormat.format(new Date()) );
       _oPrintStream.println(txt);
    }

    /**
     * Prints the exception's message and then its full stack trace after the text, and a null ex
     * throws NullPointerException.
     */
    public void logError(String txt, Throwable ex)
    {
       _oPrintStream.println("\n**ERROR**------------" +  dtFormat.format(new Date()) );
       _oPrintStream.println(txt);
       _oPrintStream.println(ex.getMessage());
       ex.printStackTrace(_oPrintStream);
    }


    public void logWarn(String txt)
    {
       _oPrintStream.println("\n**WARNING**------------" +  dtFormat.format(new Date()) );
       _oPrintStream.println(txt);
    }


    public void logWarn(String txt, Exception ex)
    {
       _oPrintStream.println("\n**WARNING**------------" +  dtFormat.format(new Date()) );
       _oPrintStream.println(txt);
       _oPrintStream.println(ex.getMessage());
       ex.printStackTrace(_oPrintStream);
    }


}
