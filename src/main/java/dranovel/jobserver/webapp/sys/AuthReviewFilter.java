package dranovel.jobserver.webapp.sys;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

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
 * Chain filter that binds the logged on user of the session to the current thread
 * 
 */
public class AuthReviewFilter implements Filter {

	private FilterConfig	filterConfig	= null;

	private static final boolean	debug = true; 


	public AuthReviewFilter() {
	}

	private void doBeforeProcessing(HttpServletRequest request, ServletResponse response)
			throws IOException, ServletException {
		// Retrieve authkey and properly set the user object
		UserThreadLocal.clear();
		HttpSession session = request.getSession(false);
		if (session != null) {
			AuthKey oAuthKey = (AuthKey) session.getAttribute("AUTHKEY_SESSION_ATTRIB");
			if (oAuthKey != null) {
				UserThreadLocal.setUsername(oAuthKey.getUser().getName() );
				UserThreadLocal.setRequest(request);
			}
		}
	}

	private void doAfterProcessing(ServletRequest request, ServletResponse response)
		throws IOException, ServletException {
	}

	/**
	 * 
	 *
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are creating
	 * @param chain The filter chain we are processing
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet error occurs
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain)	throws IOException, ServletException {


		doBeforeProcessing((HttpServletRequest)request, response);
		Throwable problem = null;
		try {
			chain.doFilter(request, response);
		} catch(Throwable t) {
			// If an exception is thrown somewhere down the filter chain,
			// we still want to execute our after processing, and then
			// rethrow the problem after that.
			problem = t;
			t.printStackTrace();
		}

		doAfterProcessing(request, response);

		// If there was a problem, we want to rethrow it if it is
		// a known type, otherwise send it as an error page.
		if (problem != null) {
			if (problem instanceof ServletException) throw (ServletException)problem;
			if (problem instanceof IOException) throw (IOException)problem;
			if (response instanceof HttpServletResponse) {
				((HttpServletResponse)response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			sendProcessingError(problem, response);
		}
	}

	/**
	 * Return the filter configuration object for this filter.
	 */
	public FilterConfig getFilterConfig() {
		return (this.filterConfig);
	}

	/**
	 * Set the filter configuration object for this filter.
	 *
	 * @param filterConfig The filter configuration object
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/**
	 * Destroy method for this filter 
	 *
	 */
	public void destroy() {		
	}

	/**
	 * Init method for this filter 
	 *
	 */
	public void init(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
		if (filterConfig != null) {
				log("AuthReviewFilter:Initializing filter");
		}
	}

	/**
	 * Return a String representation of this object.
	 */
	@Override
	public String toString() {
		if (filterConfig == null) return ("AuthReviewFilter()");
		StringBuffer sb = new StringBuffer("AuthReviewFilter(");
		sb.append(filterConfig);
		sb.append(")");
		return (sb.toString());
	}

	private void sendProcessingError(Throwable t, ServletResponse response) {
		String stackTrace = getStackTrace(t);

		if (stackTrace != null && !stackTrace.equals("")) {
			try {
				response.setContentType("text/html");
				PrintStream ps = new PrintStream(response.getOutputStream());
				PrintWriter pw = new PrintWriter(ps);				
				pw.print("<html>\n<head>\n<title>Error</title>\n</head>\n<body>\n"); //NOI18N
			pw.print("<h1>The resource did not process correctly</h1>\n<pre>\n"); 
				pw.print("An internal error occurred while processing the request.\n"); 
				pw.print("</pre></body>\n</html>"); 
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

	public static String getStackTrace(Throwable t) {
		String stackTrace = null;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.close();
			sw.close();
			stackTrace = sw.getBuffer().toString();
		} 
		catch(Exception ex) {}
		return stackTrace;
	}

	public void log(String msg) {
		filterConfig.getServletContext().log(msg);		
	}
	
}
