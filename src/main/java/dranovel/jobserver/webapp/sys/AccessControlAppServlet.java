package dranovel.jobserver.webapp.sys;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import dranovel.jobserver.access.AuditAccess;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.acl.LogonBean;
import dranovel.wgf.acl.User;

/**
 * <p>
 * Servlet for performing authentication and authorization of end users. This servlet provides
 * three functions:
 * <UL>
 * <li>Authentating users (acoording to passed in logon ID and password,
 * <li>Caluclated which ACL managed entities the user is grant access to
 * <li>Forwards user to an appropriate starting point in a web application
 * </UL>
 * </p>
 * <p>
 * All the web applications that are to have ACLS controlled access can redirect unauthenticated
 * users to this servlet. This servlet will the redirect them to the appropriate login JSP. Users
 * that are already logged in would be redirected to their home directory.
 * </p>
 * 
 */
public final class AccessControlAppServlet extends HttpServlet {
	
	/**
	 * Logon JavaServerPage path 
	 */
	private static String LOGON_JSP = null;
	
	/**
	 * Home JavaServerPage path 
	 */
	private static String HOME_JSP = null;
	
	/**
	 * Logged out JavaServerPage path 
	 */
	private static String LOGGED_OUT_JSP = null;

	private static int _iSessionInterval = 300;

	/**
	 * Array of the managed apps that this ACL application can process. These would be the context
	 * names of the applications as they are defined inside the tomcat container.
	 */
	private static String[] _arManagedAppNames = null;

	/**
	 * Init method. Pull in the servlet config parms and get configuration info
	 * 
	 * @throws ServletException
	 *             If a init problem occurs
	 */
	public void init() throws ServletException {
		// Get the manServlet configuration
		String sManagedApps = getServletConfig().getInitParameter("managedApps");
		String sSessionInterval = getServletConfig().getInitParameter("sessionInterval");
		LOGON_JSP = getServletConfig().getInitParameter("logonJSP");
		HOME_JSP = getServletConfig().getInitParameter("homeJSP");
		LOGGED_OUT_JSP = getServletConfig().getInitParameter("loggedOutJSP");

		// Evaluate the parm values
		if (sSessionInterval != null) {
			_iSessionInterval = Integer.parseInt(sSessionInterval);
		}

		// Pull Session timeout from resources if available
		int iWebGUITimeout = ResourceFactory.getInstance().getWebGUISessionTimeout();
		if (iWebGUITimeout != -1) {
			_iSessionInterval = iWebGUITimeout;
		}

		// Split the comma delimited managed app names
		if (sManagedApps != null) {
			StringTokenizer oTempTokenizer = new StringTokenizer(sManagedApps, ",");
			_arManagedAppNames = new String[oTempTokenizer.countTokens()];
			int iTempCount = 0;
			while (oTempTokenizer.hasMoreTokens()) {
				_arManagedAppNames[iTempCount] = oTempTokenizer.nextToken();
				iTempCount++;
			}
		}
	}

	/**
	 * Main service method implementation.
	 * 
	 * @param request
	 *            Associated http servlet service request object.
	 * @param response
	 *            Associated http servlet response repsonse object.
	 */
	public final void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		this.process(request, response);
	}

	public final void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		this.process(request, response);
	}

	/**
	 * Main process method implementation.
	 * 
	 * @param request
	 *            Associated http servlet service request object.
	 * @param response
	 *            Associated http servlet response repsonse object.
	 */
	public final void process(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		// Get the action that is been requested
		String sAction = request.getParameter("action");

		request.setAttribute("AUTH_JSP_AUTHORIZATION", "AUTH_JSP_AUTHORIZATION");

		// Forwards off to the appropriate location
		if (sAction != null && sAction.equals("gohome")) {
			this.actionGohome(request, response);
		} else if (sAction != null && sAction.equals("logon")) {
			this.actionLogon(request, response);
		} else if (sAction != null && sAction.equals("logoff")) {
			this.actionLogoff(request, response);
		} else {
			// If invalid action point at servlet itself before letting users a chance to muck with
			// the application
			response.sendRedirect(this.getServletName() + "?" + "action" + "=" + "gohome");
		}
	}

	/**
	 * Checks the user's credentials, audits the attempt and loads the user's rights.
	 * 
	 * @return the user, or null if the credentials are invalid or the check failed
	 */
	private User authenticateUser(String username, String password, String remoteAddr) {
		User oUser = new UserImpl(username, password); 
		try {
			if (!oUser.isValidUser() ) {
				AuditAccess.logAction("failed-login", 39, username, "ip=" + remoteAddr);
				return null;
			}
			
			AuditAccess.logAction(username, 39, username, "ip=" + remoteAddr);
			oUser.loadRightsInfo();
			return oUser;
		} catch (Exception oRuntimeE) {
			Logger.getLogger("js_container_log").log(Level.SEVERE, "Failure in checking user/password resources",
					oRuntimeE);
			return null;
		}

	}

	/**
	 * Performs the 'gohome' action. Logged on users are forwarded to the home JSP, all others are
	 * redirected to the logon action.
	 * 
	 * @throws ServletException
	 * @throws IOException
	 * @param request
	 *            Associated http servlet service request object.
	 * @param response
	 *            Associated http servlet response repsonse object.
	 */
	private void actionGohome(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		// Check if a session doesn't exists, prompt for login
		// or an access token does not exist
		if (request.getSession(false) == null
				|| (AuthKey) request.getSession(false).getAttribute("AUTHKEY_SESSION_ATTRIB") == null) {
			// No user here. Force them to be login
			String sStartLoc = request.getParameter("startloc");
			String sStartLocParam = "";
			if (sStartLoc != null) {
				sStartLocParam = "&startloc=" + sStartLoc;
			}

			// Forward to this servlet so user can logon
			response.sendRedirect(this.getServletName() + "?" + "action" + "=" + "logon" + sStartLocParam);
			return;
		}

		// Forward the clients to HOME JSP
		request.getRequestDispatcher(HOME_JSP).forward(request, response);
	}

	/**
	 * Invalidates the current session. Results in forward to full logout page.
	 * 
	 * @throws IOException
	 * @throws ServletException
	 * @param request
	 *            Associated http servlet service request object.
	 * @param response
	 *            Associated http servlet response repsonse object.
	 */
	private void actionLogoff(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		// Remove session and foward to full logoff screen if active session available
		HttpSession oSession = request.getSession(false);
		if (oSession != null) {
			oSession.invalidate();
		}
		// Forward the logged off screen
		request.getRequestDispatcher(LOGGED_OUT_JSP).forward(request, response);
	}

	/**
	 * Performs the logon page processing. Users already logged on are sent home, otherwise the
	 * passed in credentials are checked and the user is logged on or sent back to the login JSP.
	 * 
	 * @throws IOException
	 * @throws ServletException
	 * @param request
	 *            Associated http servlet service request object.
	 * @param response
	 *            Associated http servlet response repsonse object.
	 */
	private void actionLogon(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
		AuthKey oAuthKey = null;

		// Decide if we continue or decline logon request
		HttpSession oSession = request.getSession(false);
		if (oSession != null) {
			// Time to forward to HOME
			oAuthKey = (AuthKey) request.getSession(false).getAttribute("AUTHKEY_SESSION_ATTRIB");
			if (oAuthKey != null) {
				response.sendRedirect(this.getServletName() + "?" + "action" + "=" + "gohome");
				return;
			}
			oSession.invalidate();
		}

		String sUsername = "";
		String sPassword = "";

		sUsername = request.getParameter("username");
		sPassword = request.getParameter("password");

		if (sUsername == null || sUsername.length() == 0) {
			this.forwardToLoginJsp(request, response, null, null, "");
			return;
		} else if (sPassword == null || sPassword.length() == 0) {
			this.forwardToLoginJsp(request, response, sUsername, null, "Password required");
			return;
		}

		User oUser = this.authenticateUser(sUsername, sPassword, request.getRemoteAddr());
		if (oUser == null) {
			this.forwardToLoginJsp(request, response, null, null, "Invalid username/password");
			return;
		}
		
		// New user should have rights to these apps
		List lsAppsWithRights = oUser.getAppsWithRights();

		// Logon the user
		oSession = request.getSession(true);
		oSession.setMaxInactiveInterval(_iSessionInterval);
		oAuthKey = new AuthKey(oUser, lsAppsWithRights);
		oSession.setAttribute("AUTHKEY_SESSION_ATTRIB", oAuthKey);

		// Forward to the proper location
		String sStartLoc = request.getParameter("startloc");
		if (sStartLoc != null && isLocalLocation(sStartLoc, request)) {
			response.sendRedirect(sStartLoc);
		} else {
			response.sendRedirect(this.getServletName() + "?" + "action" + "=" + "gohome");
		}
	}

	/**
	 * Determines if the passed in location points into this server
	 * 
	 * @param sLocation
	 *            Location to verify
	 * @param request
	 *            Associated http servlet service request object.
	 * @return true if the location is relative or names this server's host
	 */
	private boolean isLocalLocation(String sLocation, HttpServletRequest request) {
		try {
			URI oUri = new URI(sLocation);
			if (oUri.getScheme() == null && oUri.getRawAuthority() == null) {
				return !sLocation.startsWith("//");
			}
			String sScheme = oUri.getScheme();
			return sScheme != null
					&& (sScheme.equalsIgnoreCase("http") || sScheme.equalsIgnoreCase("https"))
					&& oUri.getHost() != null && oUri.getHost().equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException oUe) {
			return false;
		}
	}

	/**
	 * Determines if passed in application name is listed as a valid managed application
	 * 
	 * @param sAppname
	 *            Application name to verify
	 * @return true if app name is valid
	 */
	private boolean isValidApp(String sAppname) {
		for (int iLoop = 0; iLoop < this._arManagedAppNames.length; iLoop++) {
			if (this._arManagedAppNames[iLoop].equals(sAppname)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Forwards control to a login jsp.
	 * 
	 * @param request
	 *            Associated http servlet service request object.
	 * @param response
	 *            Associated http servlet response repsonse object.
	 */
	private void forwardToLoginJsp(HttpServletRequest request, HttpServletResponse response,
			String sLogonId, String sPassword, String sErrorMsg) throws IOException,
			ServletException {
		
		LogonBean oLogonBean = new LogonBean();
		oLogonBean.setUsername(sLogonId);
		oLogonBean.setPassword(sPassword);
		oLogonBean.setErrorMsg(sErrorMsg);
		request.setAttribute("AUTH_LOGON_BEAN", oLogonBean);

		// Forward to login screen
		request.getRequestDispatcher(LOGON_JSP).forward(request, response);
	}
}
