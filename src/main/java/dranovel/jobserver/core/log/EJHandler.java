package dranovel.jobserver.core.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import dranovel.jobserver.core.flow.OperationContextImp;

/**
 * Sends each record either to the current thread's operation log or to the system handler given at
 * construction.
 */
public class  EJHandler extends Handler
{
     private Handler _oSysLogHandler;

    /**
    * Simple Constructor.
    */
    public EJHandler( Handler sysHandler )
    {
        _oSysLogHandler = null;
        _oSysLogHandler = sysHandler;
        setLevel(Level.ALL);
    }

    /**
    * Override of the publish message.
    * @param record to log.
    */
    public void publish(LogRecord record)
    {
        // A thread with an operation context logs to that operation's file handler. Any other
        // thread logs to the system handler.
        OperationContextImp opContext =  WbLogThreadLocal.getOpContext();

        if (opContext != null)
        {
            //save the context of log so we guess the ejs died
            opContext.deathCheckpoint();

            // The lock on the shared file handler keeps sequence numbers in the same order as the
            // writes when several threads log at once.
            synchronized( opContext.getFileHandler() )
            {
                record.setSequenceNumber(opContext.getNextLogMsgSeq() );
                opContext.getFileHandler().publish(record);
            }

            //if it was a severe or warning record then send it to the database.
            if (record.getLevel().equals( Level.SEVERE ) ||
                record.getLevel().equals( Level.WARNING ) )
            {
                // Only SEVERE and WARNING records also go to the database, after the file write.
                opContext.logMsgToDb(record);
            }
        }
        else
        {
           //send to the default appserver handlers buffer.
           synchronized( _oSysLogHandler )
           {
              _oSysLogHandler.publish(record);
           }
        }

    }

    /**
    * Override of the flush() call. Does nothing.
    */
    public void flush()
    {
    }

    /**
    * Override of the close call. Does nothing.
    */
    public void close()
    {
    }

    
}
