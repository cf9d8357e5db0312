/*
 * Answers every GET and POST with a small HTML page that sends the browser on to the relative
 * "app" page with the same query parameters, using a zero-second meta refresh. doGet and doPost
 * both hand off to process, which builds the query string with escapeParam and writes the page. A
 * script on that page reveals a busy image and message after one second if the next page has not
 * loaded by then.
 */
package dranovel.jobserver.webapp.sys;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Redirects to the app page with the request parameters, showing a busy
 * page while the GWT client compiles.
 */
public class MuleFacesRedirectServlet extends HttpServlet {

  public final void doGet(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    process(request,response);
  }
  
  public final void doPost(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    process(request,response);
  }
  
  @SuppressWarnings("unchecked")
public final void process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
	  // redirect to the app page, showing a "loading.." animation meanwhile
	  Enumeration paramaterNames = request.getParameterNames();
	  String link = "app?";
	  Map params = null;
	  String paramName = null;
	  String paramValue = null;
	  // Each name is paired with the first value of that parameter, so a repeated parameter keeps
	  // only one value, and "&" goes only between pairs; for example a=1 and b="x y" give
	  // app?a=1&b=x%20y.
	  while(paramaterNames.hasMoreElements()) {
		paramName = (String) paramaterNames.nextElement();
		paramValue = escapeParam(request.getParameter(paramName));
		link+=escapeParam(paramName)+"="+paramValue;
		if(paramaterNames.hasMoreElements())
			link += "&";
	  }
	  // The link sits inside the single-quoted content attribute, which is why escapeParam also
	  // encodes the apostrophe.
	  String redirectHTML = new StringBuilder("<html><head>")
	  	.append("<meta http-equiv='refresh' content='0;url=").append(link).append("'>")
	  	.append("<meta name='robot' content='noindex,follow'>")
	  	.append("<script language='javascript'>")
	  	.append("function loadFunc() { window.setTimeout('displayBusy()', 1000); } ")
	  	.append("function displayBusy() { document.getElementById('pleasewait').style.visibility='visible'; }</script>")
	  	.append("</head><body onload='loadFunc()'>")
	  	.append("<table width='100%' height='30%'><tbody><tr><td valign='middle' align='center'>")
	  	.append("<div id='pleasewait' style='visibility:hidden'>")
	  	.append("<div align='center' valign='middle' width='100%'>")
	  	.append("<img src='images/busy_bigrotation2.gif' alt='Loading......' />")
	  	.append("</div>")
	  	.append("<div style='padding-top:10' align='center' valign='middle' width='100%'>Please wait, compiling GWT client.....</div>")
	  	.append("</div></td></tr></tbody></table></body></html>")
	  	.toString();
	  
	  response.getWriter().print(redirectHTML);
	  
	  response.getWriter().flush();
  }
  
  /**
   * Escape url request parameters 
   */
  private String escapeParam(String param) {
	 String p;
	  // Percent signs are encoded first so that the "%" in codes added by the later steps is not
	  // encoded again; for example "50% off" becomes "50%25 off" and then "50%25%20off". The
	  // argument must not be null, and process only passes values read for names the request
	  // reports.
	  p = param.replaceAll("%","%25");
	  p = p.replaceAll("&","%26");
	  p = p.replaceAll("\\+","%2B");
	  p = p.replaceAll("#","%23");
	  p = p.replaceAll(" ","%20");
	  p = p.replaceAll("=","%3D");
	  p = p.replaceAll("'","%27");
     return p;
  }
}
