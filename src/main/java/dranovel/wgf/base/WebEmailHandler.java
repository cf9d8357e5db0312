/*
 * Turns log events into alert emails: both publish forms read the current thread's username, check
 * the config's error-email switch, and send a severe alert for SEVERE, a non-severe one for
 * WARNING, and nothing for other levels.
 */
package dranovel.wgf.base;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import dranovel.jobserver.util.EmailHandler;
import dranovel.jobserver.util.MailAlertHelper;
import dranovel.wgf.acl.UserThreadLocal;

public class WebEmailHandler extends EmailHandler {

	//Sends an alert email for severe and warning messages if error email is on in the config

	public void publish(Level level, String recordMsg, Throwable t) {

		String userInfo = UserThreadLocal.getUsername();

		if(WebAppConfig.getInstance().isErrorEmail()){


			if (level.equals(Level.SEVERE)){

				MailAlertHelper.sendWebAppEmailAlert(userInfo,recordMsg,t,true);

			}else if (level.equals(Level.WARNING)){

				MailAlertHelper.sendWebAppEmailAlert(userInfo,recordMsg,t,false);
			}
		}

	}


	public void publish(LogRecord record) {

		String userInfo = UserThreadLocal.getUsername();

		if(WebAppConfig.getInstance().isErrorEmail()){

			// Levels are matched with equals, so only exactly SEVERE or WARNING send mail; a
			// custom level between them sends nothing.
			if (record.getLevel().equals(Level.SEVERE)){

				MailAlertHelper.sendWebAppEmailAlert(userInfo,record.getMessage(),record.getThrown(),true);

			}else if (record.getLevel().equals(Level.WARNING)){

				MailAlertHelper.sendWebAppEmailAlert(userInfo,record.getMessage(),record.getThrown(),false);
			}
		}

	}

	/**
	 * Each alert is sent at once, so flush and close have no work.
	 */
	public void flush(){}

	public void close(){}

}
