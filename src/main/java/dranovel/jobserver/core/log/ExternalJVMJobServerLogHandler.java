package dranovel.jobserver.core.log;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This Handler is the one you need on the external jvm app server. That way everything that goes
 * into the apps server log, goes back to the primary jvm, that way you don't have to dig around in
 * the externaljvm logs and the primary either, everything goes the the primary now.
 */
public class ExternalJVMJobServerLogHandler extends JobServerLogHandler
{

  public ExternalJVMJobServerLogHandler() throws IOException
  {
     // Passes a null file name, so nothing is written locally. Every record is forwarded to the
     // primary jvm.
     super(null);
     this.setLevel( Level.INFO );
  }

  /**
   * Overrides the parent publish, so neither the INFO level check nor the sequence numbering is
   * applied here.
   */
  public void publish(LogRecord record)
  {
     //we send the logging info to the primary jvm, since we are the external jvm..
     SysLog.sendExternalJVMLogging( record );
 }


}
