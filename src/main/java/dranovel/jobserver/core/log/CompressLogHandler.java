package dranovel.jobserver.core.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * A Handler that appends XML formatted log records to a file.
 */
public class  CompressLogHandler extends StreamHandler
{
     /**
      * Counts only records that pass isLoggable. The first record gets 1, and any sequence number
      * the record already had is overwritten.
      */
     private int _oCount = 0;

    /**
    * Simple Constructor.
    */
    private CompressLogHandler()
    {
    }
  

    /**
    * Init constructor.
    * @param name of log FileName. If null, no output stream is set.
    * @exception - Thrown on IO exceptions.
    */
    public CompressLogHandler(String name) throws IOException
    {
       // With a null name no output stream is set, so the base StreamHandler writes nothing.
       // Subclasses that only forward records rely on this.
       if (name == null)
          return;
       java.io.File file = new java.io.File(name);
       if (!file.exists())
          file.createNewFile();
       // The file is opened in append mode, so existing content is kept and new records follow it.
       FileOutputStream oStream = new FileOutputStream(file, true);
       this.setOutputStream(oStream);
       setLevel(Level.ALL);
       setFormatter( new EJXMLFormatter() );
    }

    /**
    * Override of the publish message. Numbers each record and flushes after writing it.
    * @param record to log.
    */
    public void publish(LogRecord record)
    {

       if (!isLoggable(record))
          return;

       record.setSequenceNumber(++_oCount);

       super.publish(record);
       flush();
    }

    
}
