<%-- Shown after access?action=logoff. --%>
<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<html>
<head><title>JobServer</title></head>
<body>
<p>You have logged off.</p>
<p><a href="<%= request.getContextPath() %>/access?action=gohome">Log on again</a></p>
</body>
</html>
