<%-- Log-on page: posts username/password to access?action=logon; shows LogonBean's error. --%>
<%@ page contentType="text/html; charset=UTF-8" import="dranovel.wgf.acl.LogonBean, nextapp.echoservlet.html.Html" %>
<%
	LogonBean bean = (LogonBean) request.getAttribute("AUTH_LOGON_BEAN");
	String startloc = request.getParameter("startloc");
%>
<html>
<head><title>JobServer Log On</title></head>
<body>
<h2>JobServer Log On</h2>
<% if (bean != null && bean.getErrorMsg() != null && bean.getErrorMsg().length() > 0) { %>
<p style="color:red"><%= Html.encode(bean.getErrorMsg()) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/access">
<input type="hidden" name="action" value="logon"/>
<% if (startloc != null) { %><input type="hidden" name="startloc" value="<%= Html.encode(startloc, 1) %>"/><% } %>
<table>
<tr><td>Username</td><td><input type="text" name="username" value="<%= bean == null ? "" : Html.encode(bean.getUsername()) %>"/></td></tr>
<tr><td>Password</td><td><input type="password" name="password"/></td></tr>
<tr><td></td><td><input type="submit" value="Log On"/></td></tr>
</table>
</form>
</body>
</html>
