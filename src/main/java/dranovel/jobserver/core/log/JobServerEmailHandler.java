/*
 * Turns log records into system email alerts, where sendTheMail alerts SEVERE with flag true and
 * WARNING with flag false, and drops every other level.
 */
package dranovel.jobserver.core.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import dranovel.jobserver.util.EmailHandler;
import dranovel.jobserver.util.MailAlertHelper;

public class JobServerEmailHandler extends EmailHandler
{

  public JobServerEmailHandler()
  {
     super();
     setLevel(Level.INFO);
  }


  public void publish(LogRecord record)
  {
     // No isLoggable check is made here, and getMessage returns the raw text, so record parameters
     // stay unfilled.
     sendTheMail( record.getLevel(), record.getMessage(),
                  record.getThrown() );
  }

  private void sendTheMail(Level level, String msg, Throwable ex)
  {

     //only severe and warning records are mailed
     if ( level.equals( Level.SEVERE ) )
         MailAlertHelper.sendSystemEmailAlert( msg, ex,  true );
     else if ( level.equals( Level.WARNING ) )
         MailAlertHelper.sendSystemEmailAlert( msg, ex,  false );

  }

}
