/*
 * Routes java.util.logging records into the servlet container's log: each loggable record gets a
 * prefix by level and an optional username tag from the current thread, and is written through the
 * servlet's log method, along with the thrown exception when there is one.
 */
package dranovel.wgf.base;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.servlet.http.HttpServlet;

import dranovel.wgf.acl.UserThreadLocal;

public class WebHandler extends Handler {

	private HttpServlet _oServlet = null;

	/**
	 * Instances come from the servlet constructor; publish calls _oServlet without checking it.
	 */
	private WebHandler(){};

	public WebHandler(HttpServlet oServlet){
		_oServlet = oServlet;
	}


	@Override
	public void publish(LogRecord record) {

		if (!isLoggable(record)){

		}else {

			Throwable throwable = null;
			String logText = null;

			if (record.getLevel().equals(Level.SEVERE)){
				logText="JOBSERVER APP ERROR: ";

			}else if (record.getLevel().equals(Level.WARNING)){
				logText="JOBSERVER APP WARNING: ";

			}else {
				logText="JOBSERVER APP MSG: ";
			}

			String userInfo = "";
			String username = UserThreadLocal.getUsername();
			if(username != null) userInfo = " [username=" + username + "] ";
			
			String recordMsg = logText + userInfo + record.getMessage();

			if(record.getThrown() == null)
			  _oServlet.log(recordMsg);
			else
			  _oServlet.log(recordMsg,record.getThrown());
		}

	}


	public void flush(){}

	public void close(){}

}
