/*
 * Process-wide logging facade for the web app: initInstance builds the shared instance from a
 * servlet, after which getInstance returns it and closeInstance clears it, so calls before init or
 * after close see null. Info, warning and error go to the "js_container_log" logger, debug goes to
 * the servlet log only when the weblogDebug init parameter is "true", failures are rethrown as
 * runtime exceptions, and GUI failures are logged and shown in a new error window.
 */
package dranovel.wgf.base;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

import nextapp.echo.Color;
import nextapp.echo.ContentPane;
import nextapp.echo.Label;
import nextapp.echo.Window;

import dranovel.common.util.Debug;
import dranovel.wgf.acl.UserThreadLocal;

public class WebLog{

	public static WebLog _oSelf = null;

	public static final String ERROR_PREFIX       = "JOBSERVER APP ERROR: ";
	public static final String WARN_PREFIX        = "JOBSERVER APP WARNING: ";
	public static final String MSG_PREFIX         = "JOBSERVER APP MSG: ";
	public static final String DEBUG_PREFIX       = "JOBSERVER APP DEBUG: ";
	public static final String FAILURE_PREFIX     = "JOBSERVER APP FAILURE: ";
	public static final String FAILURE_GUI_PREFIX = "JOBSERVER APP GUI FAILURE: ";
	
	private static final String INTERNAL_ERROR_MSG
		= "Internal Error: Problem encountered processing request";

	private boolean _bDebugMode = false;
	private HttpServlet _oServlet = null;
	private Logger _oContainerLogger = null;

	private WebLog(){};

	private WebLog(HttpServlet oServlet){
		_oContainerLogger = Logger.getLogger("js_container_log");
		_oServlet = oServlet;

		// Only the exact string "true" enables debug; a missing parameter or any other value
		// leaves it off.
		String oDebugMode = oServlet.getServletConfig().getInitParameter("weblogDebug");
		if(oDebugMode != null && oDebugMode.equals("true")){
			_bDebugMode = true;
		}
	}

	public static void initInstance(HttpServlet oServlet){
		_oSelf = new WebLog(oServlet);
	}


	public boolean isDebugMode() {
		return _bDebugMode;
	}	
	
	public static void closeInstance(){
		if(_oSelf != null){
			_oSelf.close();
			_oSelf = null;
		}
	}

	public static WebLog getInstance(){ return _oSelf; }
	private synchronized void close(){}

	protected void finalize() throws Throwable {
		close();
	}
	
	
	public void logMsg(String msg){
		// The log methods also pass their message to Debug.print_1 with the shared instance,
		// before the logger call.
		Debug.print_1(msg,_oSelf);
		_oContainerLogger.log(Level.INFO, msg);
	}

	public void logDebug(String msg){
		Debug.print_1(msg,_oSelf);

		// The Debug.print_1 call above runs regardless; only the servlet log output depends on
		// debug mode.
		if(_bDebugMode == false) return;

		String userInfo = "";
		String username = UserThreadLocal.getUsername();
		if(username != null) userInfo = " [username=" + username + "] ";
		_oServlet.log(DEBUG_PREFIX + userInfo + msg);
	}

	public void logError(String msg){
		Debug.print_1(msg,_oSelf);
		_oContainerLogger.log(Level.SEVERE, msg);
	}


	public void logError(Throwable t){
		Debug.print_1("", t,_oSelf);
		_oContainerLogger.log(Level.SEVERE, "",t);
	}

	public void logError(String msg, Throwable t){
		Debug.print_1(msg, t,_oSelf);
		_oContainerLogger.log(Level.SEVERE, msg, t);
	}

	public void logWarn(String msg){
		Debug.print_1(msg,_oSelf);
		_oContainerLogger.log(Level.WARNING, msg);
	}


	public void logWarn(Throwable t){
		Debug.print_1("", t,_oSelf);
		_oContainerLogger.log(Level.WARNING, "",t);
	}

	public void logWarn(String msg, Throwable t){
		Debug.print_1(msg, t,_oSelf);
		_oContainerLogger.log(Level.WARNING, msg,t);
	}

  /**
   * Nothing is logged here; the throwable is wrapped and thrown to the caller.
   */
  public void logFailure(Throwable t){
  	throw new WebAppFailureRuntimeException( t );
  }

  /**
   * The message is ignored; only the throwable reaches the exception.
   */
  public void logFailure(String s, Throwable t){
  	throw new WebAppFailureRuntimeException( t );
  }
  
  
	public void logGuiFailure(Throwable t){
    logGuiFailure(null, t);
	}


	public void logGuiFailure(String msg, Throwable t){
		AuthInstance oAi = AuthInstance.getAuthInstance();

		if(msg == null)
			msg = "";

		// Example: user bob with msg "save failed" gives " [username=bob] save failed"; a null msg
		// leaves just the tag.
		String logMsg = " [username=" + oAi.getUser().getName() + "] " + msg;

		_oContainerLogger.log(Level.SEVERE, logMsg, t);

		Window window = new Window("Error Window");
	  window.setDefaultCloseOperation(3);
		window.setVisible(true);
		window.setWidth(450);
		window.setHeight(500);
		ContentPane oCp = new ContentPane();
		oCp.setBackground(Color.LIGHTGRAY);
		oCp.setForeground(Color.RED);
		window.setContent(oCp);

		String errMsg = INTERNAL_ERROR_MSG;

		if(logMsg != null)
			errMsg += " - " + logMsg;

		// The full stack trace takes precedence when both display flags are set; with neither, the
		// page shows only the fixed message and user tag.
		if(WebAppConfig.getInstance().isDisplayExcepInErrorPage()){
		  StringWriter oStringWriter = new StringWriter();
		  PrintWriter oPw = new PrintWriter(oStringWriter);
		  t.printStackTrace(oPw);
	  	errMsg += "\n\n" + oStringWriter.getBuffer().toString();
	  	oPw.close();
		}else if(WebAppConfig.getInstance().isDisplayErrorMsgInErrorPage()){
			errMsg += "\n\n" + t.toString();
		}

	  oCp.add(new Label(errMsg));

		// The window is fully built before it is handed to the AuthInstance.
		oAi.addWindow(window);
	}

}
