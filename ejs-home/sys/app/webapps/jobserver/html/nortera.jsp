<%-- Host page of a bundle weblet or viewer: forwarded to by the app servlet (app, appRedirect) with
     the js_* parameters; grants the session the job and task, then loads the module js_webletdir. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, nextapp.echoservlet.html.Html" %>
<%@ taglib uri="/WEB-INF/wgf.tld" prefix="wgf" %>
<%!
	// a JavaScript string literal, safe inside a script element
	static String js(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c < ' ') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
%>
<%
	if (request.getAttribute("AUTH_JSP_AUTHORIZATION") == null) {
		response.sendError(HttpServletResponse.SC_FORBIDDEN);
		return;
	}
	String ctx = request.getContextPath();
%>
<wgf:secureJobToken/>
<wgf:injectStatic sectionName="docType"/>
<html>
<head>
<title><wgf:injectDynamic sectionName="title"/></title>
<script type="text/javascript">
var NorteRaAppParams = {uitype: <%= js(request.getParameter("js_uitype")) %>, appjobtype: <%= js(request.getParameter("js_appjobtype")) %>,
	jobid: <%= js(request.getParameter("js_jobid")) %>, runid: <%= js(request.getParameter("js_runid")) %>, taskid: <%= js(request.getParameter("js_taskid")) %>,
	mode: <%= js(request.getParameter("js_mode")) %>, effdate: <%= js(request.getParameter("js_effdate")) %>, tasktype: <%= js(request.getParameter("js_tasktype")) %>,
	context: <%= js(ctx.substring(1)) %>};
var NorteRaURLParams = {<% for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) { String n = e.nextElement(); %><%= js(n) %>: <%= js(request.getParameter(n)) %><%= e.hasMoreElements() ? ", " : "" %><% } %>};
var $kntxt = {};
// passes a no-argument event (e.g. "saveandreturn") on to the page holding this frame
var sUtl = {propagateVoid: function (name) {
	if (window.parent != window && window.parent.sUtl) window.parent.sUtl.propagateVoid(name);
}};
</script>
<wgf:injectStatic sectionName="head"/>
<script type="text/javascript" src="<%= ctx %>/<%= Html.encode(request.getParameter("js_webletdir"), 1) %>"></script>
</head>
<body>
<wgf:injectDynamic sectionName="body"/>
<wgf:injectStatic sectionName="body"/>
</body>
</html>
