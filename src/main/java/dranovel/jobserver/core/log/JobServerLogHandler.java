package dranovel.jobserver.core.log;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class JobServerLogHandler extends CompressLogHandler
{
   /**
    * Init constructor.
    * @param name of log FileName.
    * @exception - Thrown on IO exceptions.
    */
   public JobServerLogHandler(String name) throws IOException
   {
      super(name);
      // Replaces the ALL level set by the parent, so records below INFO are not written.
      setLevel(Level.INFO);
   }

   /**
    * Override of the publish message.
    * @param record to log.
    */
   public void publish(LogRecord record)
   {
      super.publish(record);
   }
}
