<%-- Error page of the app servlet: shows the ErrorBean in request attribute simple_jsp_error_bean. --%>
<%@ page contentType="text/html; charset=UTF-8" session="false" import="dranovel.jobserver.webapp.sys.ErrorBean, nextapp.echoservlet.html.Html" %>
<% ErrorBean bean = (ErrorBean) request.getAttribute("simple_jsp_error_bean"); %>
<html>
<head><title>Error</title></head>
<body>
<p><%= bean == null ? "" : Html.encode(bean.getErrorMsg()) %></p>
</body>
</html>
