<%-- Home page: a link to each app the logged-on user has rights to. Reached through access?action=gohome or directly. --%>
<%@ page contentType="text/html; charset=UTF-8" import="dranovel.wgf.acl.AuthKey" %>
<%@ taglib uri="/WEB-INF/wgf.tld" prefix="wgf" %>
<%
	AuthKey key = (AuthKey) session.getAttribute("AUTHKEY_SESSION_ATTRIB");
	String ctx = request.getContextPath();
	if (key == null) {
		response.sendRedirect(ctx + "/access?action=gohome");
		return;
	}
	// servlet, window name, region (aclName), title
	String[][] apps = {
		{"editor", "jobeditor", "Editor", "Job Designer"},
		{"appbuilder", "appbuilder", "AppBuilder", "Application Builder"},
		{"sched", "jobsched", "Sched", "Job Scheduler"},
		{"track", "jobtrack", "Track", "Job Tracker"},
		{"jbmgr", "jbmgr", "Jbmgr", "Tasklet/Weblet Bundles"},
		{"sysadmin", "jobsysadmin", "Sysadmin", "System Administration"},
		{"rights", "rights", "Rights", "User Rights"},
		{"audittrail", "audittrail", "Audittrail", "Audit Trail"},
		{"prodconfig", "prodconfig", "Prodconfig", "Product Configuration"}};
%>
<html>
<head>
<title>JobServer Workbench</title>
<%-- app windows find this window by name and flag (EJobTitlePane, JSTitleAppWindowButton) --%>
<script type="text/javascript">window.name = 'js_toolpanel'; window.jobserverflag = true;</script>
</head>
<body>
<h2>JobServer <wgf:infoWriter name="instance_type"/><wgf:infoWriter name="instance_display_name"/></h2>
<p>[<wgf:infoWriter name="username"/>] <a href="<%= ctx %>/access?action=logoff">Log off</a></p>
<ul>
<% for (String[] app : apps) { if (key.isAppAuthorized(app[2])) { %>
<li><a href="<%= ctx %>/<%= app[0] %>" target="<%= app[1] %>"><%= app[3] %></a></li>
<% } } %>
</ul>
</body>
</html>
