/*
 * Runs around every request so that the user thread local matches the current session, and turns
 * failures from the rest of the chain into a response. doFilter first runs doBeforeProcessing,
 * which clears the thread local and then fills it from the session's AuthKey, and then calls the
 * chain while catching any Throwable. After the empty doAfterProcessing step, servlet and I/O
 * exceptions are rethrown unchanged, while anything else produces a 500 status and an HTML error
 * page from sendProcessingError. The FilterConfig given to init is kept in one field and used by
 * toString and log.
 */
package dranovel.jobserver.webapp.sys;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.acl.UserThreadLocal;

/**
 * Sets up the user thread local for every request and reports unhandled
 * errors as an error page.
 */
public class PleaseWaitFilter implements Filter {


    // The filter configuration object we are associated with.  If
    // this value is null, this filter instance is not currently
    // configured. 
    private FilterConfig filterConfig = null;


    public PleaseWaitFilter() {
    }    
    

    /**
     * Needs an HTTP request: doFilter casts the request before its try block, so a non-HTTP
     * request fails here with a ClassCastException.
     */
    private void doBeforeProcessing(HttpServletRequest request, ServletResponse response)
        throws IOException, ServletException {

        //every request, make sure threadlocal is correct
    	UserThreadLocal.clear();
    	// getSession(false) never creates a session, so a request without one leaves the thread
    	// local empty after the clear above.
    	HttpSession s = request.getSession(false);
    	if (s!=null) {
			AuthKey authKey = (AuthKey)s.getAttribute("AUTHKEY_SESSION_ATTRIB");
            // The username and request are set only when the session holds an AuthKey under this
            // attribute name; otherwise the thread local stays cleared.
            if (authKey!=null){
            	UserThreadLocal.setUsername(authKey.getUser().getName());
            	UserThreadLocal.setRequest(request);
            }
        }
    }    
    
    private void doAfterProcessing(ServletRequest request, ServletResponse response)
        throws IOException, ServletException {
    }    
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {

        doBeforeProcessing((HttpServletRequest)request, response);
        
        Throwable problem = null;
        // Throwable is caught, not just Exception, so Errors also reach the handling below instead
        // of leaving the filter directly.
        try {

        	chain.doFilter(request, response);
            
        } catch (Throwable t) {
            
        	problem = t;
            t.printStackTrace();
            
        }
        
        // Runs whether or not the chain failed, because a failure is held in problem instead of
        // propagating.
        doAfterProcessing(request, response);

        // If there was a problem, rethrow it if it is a known type, otherwise send it as an error page.
        if (problem != null) {
            // The two checked types that doFilter may declare are rethrown as the same object.
            // Runtime exceptions and Errors fall through and are answered here, so they never
            // reach the container.
            if (problem instanceof ServletException) {
                throw (ServletException)problem;
            }
            if (problem instanceof IOException) {
                throw (IOException)problem;
            }
            // The status is set before the body is written; if the chain has already committed the
            // response, the servlet API ignores the new status.
            if (response instanceof HttpServletResponse) {
                ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            sendProcessingError(problem, response);
        }
    }


    public FilterConfig getFilterConfig() {
        return (this.filterConfig);
    }


    public void setFilterConfig(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
    }

                         
    public void destroy() {	
    }

    
    /**
     * debug is the constant true, so each initialisation with a non-null config is logged; the
     * null check also keeps log from reading a missing config.
     */
    public void init(FilterConfig filterConfig) {        
        this.filterConfig = filterConfig;
        if (filterConfig != null) {
            if (debug) {                
                log("PleaseWaitFilter:Initializing filter");
            }
        }
    }

        
    /**
     * Shows the config only once one has been set; before init this returns PleaseWaitFilter().
     */
    public String toString() {
        if (filterConfig == null) {
            return ("PleaseWaitFilter()");
        }
        StringBuffer sb = new StringBuffer("PleaseWaitFilter(");
        sb.append(filterConfig);
        sb.append(")");
        return (sb.toString());
    }
    
    private static final boolean debug = true;
    
    
    @SuppressWarnings("unchecked")
    private void processRequestNow(HttpServletRequest request, ServletResponse response)
    {
	  try {	
		  Enumeration paramaterNames = request.getParameterNames();
		  String link = "app?";
		  Map params = null;
		  String paramName = null;
		  String paramValue = null;
		  while(paramaterNames.hasMoreElements()) {
			paramName = (String) paramaterNames.nextElement();
			paramValue = escapeParam(request.getParameter(paramName));
			link+=escapeParam(paramName)+"="+paramValue;
			if(paramaterNames.hasMoreElements())
				link += "&";
		  }
		  String redirectHTML = new StringBuilder("<html><head>")
		  	.append("<meta http-equiv='refresh' content='0;url=").append(link).append("'>")
		  	.append("<meta name='robot' content='noindex,follow'>")
		  	.append("<script language='javascript'>")
		  	.append("function loadFunc() { window.setTimeout('displayBusy()', 1500); } ")
		  	.append("function displayBusy() { document.getElementById('pleasewait').style.visibility='visible'; }</script>")
		  	.append("</head><body onload='loadFunc()'>")
		  	.append("<table width='100%' height='30%'><tbody><tr><td valign='middle' align='center'>")
		  	.append("<div id='pleasewait' style='visibility:hidden'")
		  	.append("<div align='center' valign='middle' width='100%'>")
		  	.append("<img src='images/busy_bigrotation2.gif' alt='Loading......' />")
		  	.append("</div>")
		  	.append("<div style='padding-top:10' align='center' valign='middle' width='100%>Compiling GWT Weblet....Please Wait.....</div>")
		  	.append("</div></td></tr></tbody></table></body></html>")
		  	.toString();

		  response.setContentType("text/html");
		  PrintStream ps = new PrintStream(response.getOutputStream());
	      PrintWriter pw = new PrintWriter(ps);
	      pw.print(redirectHTML);
	      
	      pw.close();
	      ps.close();
	      response.getOutputStream().close();
		} catch (Exception e) {
					
		}
    }
  
    private String escapeParam(String param) {
  	 String p;
  	  p = param.replaceAll("&","%26");
  	  p = p.replaceAll("=","%3D");
  	  p = p.replaceAll("'","%27");
       return p;
    }
    
    /**
     * Branches on whether trace text could be produced. A non-empty trace leads to a fixed HTML
     * page that does not show the trace. A null or empty result instead prints the trace directly
     * to the response stream without setting a content type. Write failures are swallowed in both
     * branches, so the caller gets no sign that the page was not sent.
     */
    private void sendProcessingError(Throwable t, ServletResponse response) {
        String stackTrace = getStackTrace(t);        
        if (stackTrace != null && !stackTrace.equals("")) {
            try {
                response.setContentType("text/html");
                PrintStream ps = new PrintStream(response.getOutputStream());
                PrintWriter pw = new PrintWriter(ps);                
                pw.print("<html>\n"
                		+"<head>\n"
                		+"<title>Error</title>\n"
                		+"</head>\n"
                		+"<body>\n");

                pw.print("<h1>The resource did not process correctly</h1>\n"
                		+"<pre>\n");
                pw.print("An internal error occurred.\n");
                pw.print("</pre></body>\n</html>"); //NOI18N
                pw.close();
                ps.close();
                response.getOutputStream().close();
            } catch (Exception ex) {
            }
        } else {
            try {
                PrintStream ps = new PrintStream(response.getOutputStream());
                t.printStackTrace(ps);
                ps.close();
                response.getOutputStream().close();
            } catch (Exception ex) {
            }
        }
    }
    
    
    /**
     * Get the stack trace of a throwable.
     */
    public static String getStackTrace(Throwable t) {
        // Returns null only if writing the trace threw; closing a StringWriter has no effect, so
        // its buffer can still be read after the close.
        String stackTrace = null;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.close();
            sw.close();
            stackTrace = sw.getBuffer().toString();
        } catch (Exception ex) {
        }
        return stackTrace;
    }
    
    public void log(String msg) {
        // Needs init to have stored a non-null config; otherwise this throws NullPointerException.
        filterConfig.getServletContext().log(msg);        
    }
    
}
