<%-- Where an Echo app goes after a failure (AuthInstance, BaseErrorHandler); the session is gone by then. --%>
<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<html>
<head><title>Error</title></head>
<body>
<p>An application error occurred - Contact administrator for assistance. The error has been logged.</p>
<p><a href="<%= request.getContextPath() %>/access?action=gohome">Go Home</a></p>
</body>
</html>
