package dranovel.jobserver.core.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

/**
 * EJXMLFormatter formats the XML log output.
 */
public class  EJXMLFormatter extends XMLFormatter 
{

    public static final String EQUALS = "=";
    public static final String SPACE  =" ";
    public static final String CLOSE = ">";
    /**
     * COMMA holds a double quote character. It opens and closes every attribute value below.
     */
    public static final String COMMA = "\"";
    public static final String CD_START = "<![CDATA[";
    public static final String CD_END = "]]>";

    /**
     * The handler writes this before the first record and writes TAIL when it closes, so all
     * records sit inside one log element.
     */
    public static final String HEAD = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n<log>";
    public static final String TAIL = "</log>";

    public static final String timeAtt = "tm";
    public static final String seqAtt  = "sq";
    public static final String levelAtt = "lv";
    public static final String loggerAtt = "lg";
    public static final String classAtt  = "lc";
    public static final String recStart  = "<rec";
    public static final String recEnd = "</rec>";

    /**
     * The message and stack trace go inside CDATA sections, so markup characters in them are not
     * escaped.
     */
    public static final String msgStart  = "<msg>" + CD_START;
    public static final String msgEnd    = CD_END + "</msg>";

    public static final String exStart  = "<ex>" + CD_START;
    public static final String exEnd    = CD_END + "</ex>";

    /**
     * One buffer is reused by every call. Calls through StreamHandler.publish are synchronized, so
     * they never share it at the same time.
     */
    private StringBuffer buf = new StringBuffer();

    /**
    * format The formatter should be well behaved when formatting a given LogRecord several times.
    * Initializing members here would fail the second time format() was called on a given LogRecord.
    * @param LogRecord The record to format.
    * @return String The formatted record
    */
    public String format(LogRecord record) 
    {   
        //reset the buffer.
        buf.setLength(0);

        //write the xml out.

        buf.append(recStart);

        // Example output: <rec tm="1000" sq="1" lv="800" lg="a.b" lc="C.m">, where 800 is
        // Level.INFO.intValue().
        buf.append( SPACE + timeAtt + EQUALS + COMMA + record.getMillis() + COMMA);
        buf.append( SPACE + seqAtt + EQUALS  + COMMA +  record.getSequenceNumber() + COMMA);
        buf.append( SPACE + levelAtt + EQUALS +  COMMA + record.getLevel().intValue() + COMMA);
        buf.append( SPACE + loggerAtt + EQUALS +  COMMA + record.getLoggerName() + COMMA);
        // A record with no source class or method gives "null.null", because string concatenation
        // prints null.
        buf.append( SPACE + classAtt + EQUALS + COMMA + record.getSourceClassName() + "." + record.getSourceMethodName() + COMMA); 
        buf.append(CLOSE);

        //write the message.
        buf.append(msgStart + formatMessage(record) + msgEnd);
        
        //write the stacktrace if there is one.
        if (record.getThrown() != null)
        {
           StringWriter wrout = new StringWriter();
           PrintWriter out = new PrintWriter(wrout);
           // The full trace is rendered into a string first, so it can be placed inside the CDATA
           // section.
           record.getThrown().printStackTrace(out);
           out.flush();

           buf.append(exStart);
           buf.append(  record.getThrown().toString() + "\n");
           buf.append(wrout.getBuffer());
           buf.append(exEnd);

           //done
           out.close();
        }


        //end of the record.
        buf.append(recEnd + "\n");

        return(buf.toString() );
    }


    /**
    * getHead returns the head of the log file.
    * @param Handler Hander to get the information from when getting the head.
    * @return String The head of the log file.      
    */
    public String getHead(Handler h)
    {
        return HEAD;
    }

    /**
    * getTail returns the tail of the log file.
    * @param Handler Hander to get the information from when getting the tail.
    * @return String The tail of the log file.
    */
    public String getTail(Handler h) 
    {
        return TAIL;
    }

}
