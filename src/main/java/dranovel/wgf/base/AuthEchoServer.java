/*
 * Echo servlet base that puts an access check in front of every request before the framework
 * handles it. init resolves the redirect targets, each preferring a servlet init parameter and
 * falling back to WebAppConfig. process calls checkAccess, which needs a session holding an
 * AuthKey authorised for this servlet's aclName; on success it stores the username and request in
 * UserThreadLocal before processCore runs. Failures other than WebAppGuiRuntimeException are
 * logged and answered with the error page script, and the session is then invalidated.
 */
package dranovel.wgf.base;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nextapp.echoservlet.EchoServer;

import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.acl.UserThreadLocal;

public abstract class AuthEchoServer extends EchoServer {

    private String stLogonUri = null;

    private String stSessionExpiredUri = null;

    private String stCloseUri = null;

    private String stExitUri = null;

    private String stExitFastUri = null;

    private String stErrorUri = null;

    private String stNoRightsUri = null;

    private String stAuthKeyName = null;

    private String stAppName = null;

    public String getLogonUri() {
        return stLogonUri;
    }

    /**
     * Returns the same configured URI whatever URI was requested.
     */
    public String getSessionExpirationUri(String stRequestedURI) {
        return stSessionExpiredUri;
    }

    public void init() throws ServletException {

        // The servlet's name is appended to the configured base, e.g. base "/logon/" and servlet
        // "jobs" give "/logon/jobs".
        stLogonUri = WebAppConfig.getInstance().getLogonUri()
            + getServletName();

        stSessionExpiredUri = getServletConfig()
            .getInitParameter("sessionExpiredUri");

        if (stSessionExpiredUri == null)
            stSessionExpiredUri = WebAppConfig.getInstance()
                .getSessionExpiredUri();

        stCloseUri = getServletConfig().getInitParameter("closeUri");

        if (stCloseUri == null)
            stCloseUri = WebAppConfig.getInstance().getCloseUri();

        stExitUri = getServletConfig().getInitParameter("exitUri");

        if (stExitUri == null)
            stExitUri = WebAppConfig.getInstance().getExitUri();

        stExitFastUri = getServletConfig().getInitParameter("exitFastUri");

        if (stExitFastUri == null)
            stExitFastUri = WebAppConfig.getInstance().getExitFastUri();

        stErrorUri = getServletConfig().getInitParameter("errorUri");

        if (stErrorUri == null)
            stErrorUri = WebAppConfig.getInstance().getErrorUri();

        // Unlike the other targets, no init parameter can override this one.
        stNoRightsUri = WebAppConfig.getInstance().getNoRightsUri();

        // Name checked against the AuthKey's application list; null when the parameter is absent.
        stAppName = getServletConfig().getInitParameter("aclName");
    }

    public void process(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        try {

            // A false result means checkAccess has already sent a redirect, so the framework must
            // not write a response.
            if (checkAccess(request, response))
                super.processCore(request, response);

        }
        catch (WebAppGuiRuntimeException we) {
            //expected
            WebLog.getInstance().logError("Control flow execption", we);
        }
        catch (Exception e) {

            // trying restore environment
            try {

                // Logging comes first so the cause is recorded even if writing the error page
                // fails.
                WebLog.getInstance().logError(
                    "Problem processing request", e);

                BaseErrorHandler.process(
                    request, response, AuthConstants.APP_ERROR_URI, null, null);
            }
            catch (Exception exp) {

                // error page could not be written either
                log("JOBSERVER APP FAILURE: ", e);

            }
            finally {

                // Runs whether or not the error page was written, so the next request finds no
                // session and is redirected unless it carries E_id.
                HttpSession httpSession = request.getSession(false);

                if (httpSession != null)
                    httpSession.invalidate();
            }

        }

    }

    public String getCloseUri() {
        return stCloseUri;
    }

    public String getExitUri() {
        return stExitUri;
    }

    public String getExitFastUri() {
        return stExitFastUri;
    }

    private boolean checkAccess(
        HttpServletRequest request, HttpServletResponse response)
        throws IOException {

        //there has to be a session, else no way into aplications in JobServer
        if (request.getSession(false) == null) {

            // Without a session, a request carrying the E_id parameter is still let through; every
            // other request is redirected.
            if (request.getParameter("E_id") == null) {

                response.sendRedirect(stSessionExpiredUri);
                return false;
            }

            return true;
        }

        //ensure proper auth key is present
        AuthKey oAuthKey = (AuthKey) request
            .getSession(false)
            .getAttribute(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX);

        // A session without an AuthKey is discarded before the same E_id rule applies, so a
        // request let through here proceeds with no session and no thread-local user.
        if (oAuthKey == null) {
            //for security reasons invalid the session
            //if no valid user then nothing we should be supporting
            request.getSession(false).invalidate();

            if (request.getParameter("E_id") == null) {

                response.sendRedirect(stSessionExpiredUri);
                return false;
            }

            return true;
        }

        // check ACL permissions
        if (!oAuthKey.isAppAuthorized(stAppName)) {
            response.sendRedirect(stNoRightsUri);
            return false;
        }

        //set the userid from the auth bean in the thread local
        UserThreadLocal.setUsername(oAuthKey.getUser().getName());
        UserThreadLocal.setRequest(request);

        return true;
    }

}
