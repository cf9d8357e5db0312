<%-- Help page of every screen (web.xml maps help-docs/* here): names the requested document. --%>
<%@ page contentType="text/html; charset=UTF-8" session="false" import="nextapp.echoservlet.html.Html" %>
<html>
<head><title>Help</title></head>
<body>
<p><%= Html.encode(request.getPathInfo()) %></p>
</body>
</html>
