/*
 * Echo application instance that links one session to its authenticated user. The constructor
 * copies the server's exit and close URIs into instance attributes and reads the isclonejsapp
 * flag. getAuthKey reads the AuthKey from the session through the ServerContext attribute and
 * caches it until removeAuthKey clears both. Display name and instance type live in the servlet
 * context, so every instance of the web application shares them.
 */
package dranovel.wgf.base;

import javax.servlet.http.HttpSession;

import nextapp.echo.EchoInstance;
import nextapp.echo.Window;
import nextapp.echoservlet.ServerContext;

import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.acl.User;

public class AuthInstance extends EchoInstance {

    private AuthEchoServer _oServer = null;

    private AuthKey _oAuthKey = null;

    private boolean _bIsClonedAppWindow = false;

    private String _stRotatingTag = "";

    private AuthInstance() {
        super();
    }

    public AuthInstance(AuthEchoServer oServer) {

        super();

        _oServer = oServer;

        setAttribute(AuthConstants.EXIT_FAST_URI, oServer.getExitFastUri());

        setAttribute(AuthConstants.EXIT_URI, oServer.getExitUri());

        setAttribute(AuthConstants.CLOSE_URI, oServer.getCloseUri());

        String stJSApp = oServer.getServletConfig()
            .getInitParameter("isclonejsapp");

        // Only the exact lowercase string "true" enables the flag; "TRUE" or a missing parameter
        // leaves it false.
        if (stJSApp != null && stJSApp.equals("true"))
            _bIsClonedAppWindow = true;
    }

    public boolean isClonedAppWindow() {
        return _bIsClonedAppWindow;
    }

    public AuthKey getAuthKey() {

        // A cached key is returned as is; a null result is not cached, so later calls look in the
        // session again.
        if (_oAuthKey != null)
            return _oAuthKey;

        ServerContext serverContext = (ServerContext) this
            .getAttribute("nextapp.echoservlet.ServerContext");

        _oAuthKey = (AuthKey) serverContext
            .getSession()
            .getAttribute(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX);

        // abnormal exits go to the error page
        serverContext
            .setAbnormalExitUri(
                "/jobserver" + "/" + AuthConstants.APP_ERROR_URI);

        return _oAuthKey;
    }

    public String getInstanceDisplayName() {

        String stValue = (String) ((ServerContext) this
            .getAttribute("nextapp.echoservlet.ServerContext"))
            .getServletConfig()
            .getServletContext()
            .getAttribute(AuthConstants.JS_ENV_INSTANCE_DISPLAY_NAME);

        if (stValue == null)
            stValue = "";

        return stValue;
    }

    /**
     * Null is stored as the empty string and other values are trimmed, so getInstanceDisplayName
     * returns either a trimmed name or "".
     */
    public void setInstanceDisplayName(String displayName) {

        ((ServerContext) this
            .getAttribute("nextapp.echoservlet.ServerContext"))
            .getServletConfig()
            .getServletContext()
            .setAttribute(
                AuthConstants.JS_ENV_INSTANCE_DISPLAY_NAME, displayName == null
                    ? "" : displayName.trim());
    }

    public String getInstanceType() {

        String stValue = (String) ((ServerContext) this
            .getAttribute("nextapp.echoservlet.ServerContext"))
            .getServletConfig()
            .getServletContext()
            .getAttribute(AuthConstants.JS_ENV_INSTANCE_TYPE);

        if (stValue == null)
            stValue = "";

        return stValue;
    }

    public static final AuthInstance getAuthInstance() {
        return (AuthInstance) EchoInstance.getEchoInstance();
    }

    public User getUser() {
        // Requires an AuthKey in the session, since getAuthKey returns null when none is stored.
        return getAuthKey().getUser();
    }

    public void destoryApp() {

        ServerContext serverContext = (ServerContext) this
            .getAttribute("nextapp.echoservlet.ServerContext");

        // Exits to the EXIT_URI attribute set in the constructor; without a ServerContext it does
        // nothing.
        if (serverContext != null)
            serverContext.exit((String) getAttribute(AuthConstants.EXIT_URI));
    }

    public Window init() {
        return null;
    }

    public void removeAuthKey() {

        HttpSession session = ((ServerContext) this
            .getAttribute("nextapp.echoservlet.ServerContext"))
            .getSession();

        session.removeAttribute(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX);

        // Clearing the cache matters: otherwise getAuthKey would keep returning the removed key.
        _oAuthKey = null;
    }

    // defaults: no job selected
    public long getSelectedJob() {
        return -1;
    }

	public long [] getSelectedJobs() {
		return null;
	}

    public String getSelectedJobName() {
        return null;
    }

    // alternates between "a" and ""
    public String getRotatingTag() {

        if (_stRotatingTag.equals(""))
            _stRotatingTag = "a";
        else
            _stRotatingTag = "";

        return _stRotatingTag;
    }

}
