package dranovel.jobserver.core.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

import dranovel.jobserver.util.ResourceFactory;

public class JobServerLog4JAppender extends AppenderSkeleton
{
  private EJHandler _oEJHandler = null;

  /** Forwards a log4j event to the job server handler. */
  protected void append(LoggingEvent loggingEvent)
  {
     // The handler is looked up on first use. While the factory returns null, events are dropped
     // and the lookup is tried again on the next event.
     if (_oEJHandler == null)
     {
        _oEJHandler = ResourceFactory.getInstance().getEJHandler();
        if (_oEJHandler == null) return;
     }

     Level level = null;
     LogRecord record = null;

     // DEBUG maps to FINE, and both ERROR and FATAL map to SEVERE. Any log4j level not listed here
     // drops the event.
     switch ( loggingEvent.getLevel().toInt() )
     {
      
       case Priority.ALL_INT  :
       {
          level = Level.ALL;
          break;
       }
       case Priority.DEBUG_INT  :
       {
          level = Level.FINE;
          break;
       }
       case Priority.INFO_INT :
       {
          level = Level.INFO;
          break;
       }
       case Priority.WARN_INT  :
       {
          level = Level.WARNING;
          break;
       }
       case Priority.ERROR_INT  :
       case Priority.FATAL_INT  : //error and fatal both map to severe
       {
          level = Level.SEVERE;
          break;
       }
       default:
       {
          return;

       }
     }

     //create the log record
     record = new LogRecord( level, loggingEvent.getMessage().toString() );
     record.setLoggerName( loggingEvent.getLoggerName() );
     // The time is taken when the event is appended, not from the log4j event.
     record.setMillis( System.currentTimeMillis() );

     //add the exception if its there.
     if ( loggingEvent.getThrowableInformation() != null)
         record.setThrown( loggingEvent.getThrowableInformation().getThrowable() );
     
     //notify the jobserver.
     _oEJHandler.publish( record );

  }
  /** Release any resources held by this appender. */
  public void close()
  {
    //don't do anything
     
  }

  /**
   * Formatting is done by the job server handlers, so no log4j layout is used.
   */
  public boolean requiresLayout()
  {
    return false;
  }
}
