/*
 * Shared string keys for session, servlet-context and instance attributes, request and init
 * parameter names, and URIs used by the authentication layer.
 */
package dranovel.wgf.base;

public class AuthConstants {

    /**
     * Servlet-context attribute names that AuthInstance reads and writes, so each value is shared
     * by all sessions of the web application.
     */
    public static final String JS_ENV_INSTANCE_DISPLAY_NAME =
        "JS_ENV_INSTANCE_DISPLAY_NAME";
    public static final String JS_ENV_INSTANCE_TYPE = "JS_ENV_INSTANCE_TYPE";

    public static final String DATABASE_KEY = "ejob_database_key";

    public static final String AUTH_APPNAME_REQUESTER =
        "AUTH_APPNAME_REQUESTER";

    public static final String AUTH_LOGON_BEAN = "AUTH_LOGON_BEAN";

    public static final String LOGON_STATUS_BEAN = "LOGON_STATUS_BEAN";

    public static final String AUTH_JSP_AUTHORIZATION =
        "AUTH_JSP_AUTHORIZATION";

    /**
     * Despite the name this is the whole session attribute key: AuthEchoServer, AuthInstance and
     * the exit path all use it unchanged to find the AuthKey.
     */
    public static final String AUTH_APP_AUTHKEY_SUFFIX =
        "AUTHKEY_SESSION_ATTRIB";

    public static final String AUTH_SERVLET_NAME = "/access";

    public static final String APPLICATION_APPLET_SERVLET_NAME = "app";

    public static final String APPLICATION_APPLET_REDIRECT_SERVLET_NAME =
        "appRedirect";

    /**
     * Relative path: AuthInstance prefixes it with "/jobserver/" for the abnormal-exit URI, and
     * AuthEchoServer passes it unchanged to the error page script.
     */
    public static final String APP_ERROR_URI = "html/error.jsp";

    public static final String ERROR_JSP_EXCEP = "ERROR_JSP_EXCEP";

    /**
     * Keys under which AuthInstance stores the exit and close URIs it copies from the server.
     */
    public static final String EXIT_URI = "AUTH_EXIT_URI";

    public static final String EXIT_FAST_URI = "AUTH_EXIT_FAST_URI";

    public static final String CLOSE_URI = "AUTH_CLOSE_URI";

    public static final String PARAM_ACTION_NAME = "action";

    public static final String ACTION_LOGON = "logon";

    public static final String ACTION_GOHOME = "gohome";

    public static final String ACTION_LOGOFF = "logoff";

    public static final String LOGON_ARG_APPNAME = "appname";

    public static final String REQ_SIMPLE_JSP_ERROR_BEAN = "simple_jsp_error_bean";

    public static final String SES_JOB_SECURITY_PREFIX = "job_security_prefix_";

    public static final String SES_JOB_SECURITY_TOKEN = "job_security_token";

    public static final String SES_MULECLIENT_ENDPOINT_ACL = "muleclient_endpoint_acl";

}
