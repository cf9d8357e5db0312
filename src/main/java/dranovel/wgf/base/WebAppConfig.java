package dranovel.wgf.base;

import javax.servlet.http.HttpServlet;

/**
 * Holds config parameters for the WebApp
 * The parameters are read from the init parameters of the servlet.
 */
public class WebAppConfig {

    private static WebAppConfig _oSelf = null;

    /**
     * URI to navigate to, when the user requests to close a web-app instance
     */
    private String _stCloseUri = null;

    /**
     * URI to navigate to , when the user has terminated some auth-key.
     * Normally it sends user back to the logon page
     */
    private String _stExitUri = null;

    /**
     * URI to navigate to when the user has exited fast-auth.
     * Normally it will navigate to the logon page.
     */
    private String _stExitFastUri = null;

    /**
     * URI to navigate to when the user gets logged out
     * Normally it will navigate to the logon page.
     */
    private String _stSessionExpiredUri = null;

    /**
     * URI to navigate to when user gets a fatal error
     * Normally it goes to logon
     */
    private String _stErrorUri = null;

    /**
     * URI to navigate to when user has logged on the sever
     */
    private String _stLogonUri = null;

    /**
     * URI to navigate to when user requested a URL that he has no access
     */
    private String _stNoRightsUri = null;
    
    /**
     * Send error email
     */
    private boolean _bErrorEmail = false;
    
    /**
     * When errors occur, display in GUI the Exception information 
     */
    private boolean _bDisplayExcepInErrorPage = false;
    
    /**
     * When errors occur, display in GUI the Error Message only i.e.
     * exception's getMessage()
     */
    private boolean _bDisplayErrorMsgInErrorPage = false;
    
    /**
     * The WebApp is running under development environment
     */
    private boolean _bDevMode = false;
    
    private WebAppConfig(HttpServlet servlet) {
        super();
        
        _stCloseUri = servlet.getServletConfig().getInitParameter("closeUri");
        _stExitUri = servlet.getServletConfig().getInitParameter("exitUri");
        _stExitFastUri = servlet.getServletConfig().getInitParameter("exitFastUri");
        _stSessionExpiredUri = servlet.getServletConfig().getInitParameter("sessionExpiredUri");
        _stErrorUri = servlet.getServletConfig().getInitParameter("errorUri");
        _stLogonUri = servlet.getServletConfig().getInitParameter("logonUri");
        _stNoRightsUri = servlet.getServletConfig().getInitParameter("noRightsUri");
        
        String strErrorEmail = servlet.getServletConfig().getInitParameter("errorEmail");
        if(strErrorEmail!=null && strErrorEmail.equals("true"))
            _bErrorEmail = true;
        
        String strDeveloperMode = servlet.getServletConfig().getInitParameter("developmentMode");
        if(strDeveloperMode!=null && strDeveloperMode.equals("true"))
            _bDevMode = true;
        
        String strDisplayExcepInErrorPage = servlet.getServletConfig().getInitParameter("displayExcepInErrorPage");
        if(strDisplayExcepInErrorPage!=null && strDisplayExcepInErrorPage.equals("true"))
            _bDisplayExcepInErrorPage = true;
        
       String strDisplayErrorMsgInErrorPage = servlet.getServletConfig().getInitParameter("displayErrorMsgInErrorPage");
       if(strDisplayErrorMsgInErrorPage!=null && strDisplayErrorMsgInErrorPage.equals("true"))
           _bDisplayErrorMsgInErrorPage = true;
        
    }   
    
    private WebAppConfig() {
        super();
    }

    public static void initInstance(HttpServlet servlet) {
        _oSelf = new WebAppConfig(servlet);
    }

    /**
     * Closes the current app instance; currently does nothing
     */
    public static void closeInstance() {
    }   
        
    public static WebAppConfig getInstance() {
        return _oSelf;
    }

    /**
     * Closes this instance; currently does nothing
     */
    private synchronized void close() {
        
    }

    /**
     * Ensures that even if the user did not call close, the finalizer will close.
     */
    @Override
    protected void finalize() throws Throwable {
        close();
    }

    public String getCloseUri() {
        return _stCloseUri;
    }

    public String getExitUri() {
        return _stExitUri;
    }

    public String getExitFastUri() {
        return _stExitFastUri;
    }

    public String getSessionExpiredUri() {
        return _stSessionExpiredUri;
    }

    public String getErrorUri() {
        return _stErrorUri;
    }

    public String getLogonUri() {
        return _stLogonUri;
    }

    public String getNoRightsUri() {
        return _stNoRightsUri;
    }
    
    public boolean isErrorEmail() {
        return _bErrorEmail;
    }
    
    public boolean isDisplayExcepInErrorPage() {
        return _bDisplayExcepInErrorPage;
    }
    
    public boolean isDisplayErrorMsgInErrorPage() {
        return _bDisplayErrorMsgInErrorPage;
    }
    
    public boolean isDevMode() {
        return _bDevMode;
    }
}
