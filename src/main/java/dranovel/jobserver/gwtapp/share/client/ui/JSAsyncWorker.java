/*
 * Client-side async worker that turns service failures into browser alerts. On session expiry or a
 * required client upgrade it alerts the user and, when a logoff URI is configured, sends the whole
 * window to it; application errors only show the message.
 */
package dranovel.jobserver.gwtapp.share.client.ui;

import com.google.gwt.user.client.Window;

import jjax.client.rpc.WebServiceException;
import jjax.client.ui.ClientConfig;
import jjax.client.ui.ServiceAsyncWorker;

public abstract class JSAsyncWorker extends ServiceAsyncWorker {
	
	public JSAsyncWorker() {
		super();
	}
	
	public JSAsyncWorker(int timePerCheck) {
		super(timePerCheck);
	}

	protected void onSessionExpired() {
		Window.alert("Your Session has Expired");		
		if (this.getLogoffUrl() != null) {
			Window.open(this.getLogoffUrl(), "_top", "");
		}
	}
	
	protected void onClientUpgrade() {
		Window.alert("Your session will be terminated because the client needs updating. You will be logged out of your current session. Please log back in to restart your session. Thank you for your patience.");
		if (this.getLogoffUrl() != null) {
			Window.open(this.getLogoffUrl(), "_top", "");
		}
	}
	
	protected void onServiceAppException(WebServiceException ex) {
		Window.alert("Application Error: " + ex.getMessage());
	}
	
	/**
	 * Builds a path rooted at the web app name: for example, app "jobs" with logoff URI
	 * "logout.jsp" gives "/jobs/logout.jsp". It returns null when no logoff URI is set, and
	 * callers then skip navigation.
	 */
	private String getLogoffUrl() {
		String sContextAppName = ClientConfig.getInstance().getWebappName();
		String sUrlLogoff = null;
		if (ClientConfig.getInstance().getLogoffURI() != null) {
			sUrlLogoff = "/" + sContextAppName + "/" + ClientConfig.getInstance().getLogoffURI();
		}
		return sUrlLogoff;
	}	

}
