/*
 * Reports exceptions and messages to users through labels and, for some kinds, to WebLog. The
 * exception overloads choose by type: server transaction and failure exceptions are also written
 * to the error log, while error, warning and message-control exceptions only change the label.
 * Each label path makes the label visible before setting its text. The overloads without a label
 * only log a GUI failure.
 */
package dranovel.jobserver.webapp.common;

import nextapp.echo.Label;

import dranovel.jobserver.access.ServerTxException;
import dranovel.wgf.base.WebLog;

/**
 * GUI related logging facility.
 * 
 * Logs exceptions onto GUI status labels.
 * 
 */
public class AppLog
{

	private static final String INTERNAL_ERROR_MSG = "Internal Error: ";
	private static final String ERROR_MSG = "Error: ";
	private static final String WARNING_MSG = "Warning: ";

	public static void logMsg(Label label, Exception ex)
	{
		logMsg(null, label, ex);
	}

	/**
	 * Any other exception type, including a null ex, leaves both label and log untouched. stErrMsg
	 * is used only for ServerTxException, and label must be non-null for the matched types.
	 * Example: a ServerTxException with message "timeout" and a null stErrMsg shows "Internal
	 * Error: : timeout".
	 */
	public static void logMsg(String stErrMsg, Label label, Exception ex)
	{
		String stMsg = "";

		if(ex instanceof ServerTxException)
		{
			if(stErrMsg != null)
			{
				stMsg = stErrMsg;
			}

			WebLog.getInstance().logError(INTERNAL_ERROR_MSG + stMsg, ex);

			if(label.isVisible() == false) label.setVisible(true);

			label.setText(INTERNAL_ERROR_MSG + stMsg + ": " + ex.getMessage());

		}
		else if(ex instanceof AppErrorException)
		{
			if(label.isVisible() == false) label.setVisible(true);

			label.setText(ERROR_MSG + ex.getMessage());
		}
		else if(ex instanceof AppFailureException)
		{
			WebLog.getInstance().logError(ERROR_MSG + ex.getMessage(), ex);

			if(label.isVisible() == false) label.setVisible(true);

			label.setText(ERROR_MSG + ex.getMessage());
		}
		else if(ex instanceof AppWarningException)
		{
			if(label.isVisible() == false) label.setVisible(true);

			label.setText(WARNING_MSG + ex.getMessage());
		}
		else if(ex instanceof AppMsgControlException)
		{
			if(label.isVisible() == false) label.setVisible(true);

			label.setText(ex.getMessage());
		}

	}

	public static void logMsgError(Label label, String stMsg)
	{
		if(label.isVisible() == false) label.setVisible(true);

		label.setText(ERROR_MSG + stMsg);
	}

	public static void logMsgWarn(Label label, String stMsg)
	{
		if(label.isVisible() == false) label.setVisible(true);

		label.setText(WARNING_MSG + stMsg);
	}

	/**
	 * Log this exception as a GUI failure.
	 */
	public static void logMsg(Exception ex)
	{
		WebLog.getInstance().logGuiFailure(ex);
	}

	/**
	 * Log this exception plus message as a GUI failure.
	 */
	public static void logMsg(String stMsg, Exception ex)
	{
		WebLog.getInstance().logGuiFailure(stMsg, ex);
	}

}
