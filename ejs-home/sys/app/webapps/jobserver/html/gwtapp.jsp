<%-- Host page of the template GWT apps (mvn -Pgwt): gwtapp.jsp?app=demoapp|appletrun&jobid=N&mode=N --%>
<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%
	String app = "appletrun".equals(request.getParameter("app")) ? "appletrun" : "demoapp";
	String ctx = request.getContextPath();
	long jobid = 0;
	int mode = 0;
	try {
		jobid = Long.parseLong(request.getParameter("jobid"));
		mode = Integer.parseInt(request.getParameter("mode"));
	} catch (Exception e) {}
%>
<html>
<head>
<title><%= app %></title>
<script type="text/javascript">
var GWTAppParams = {jobid: "<%= jobid %>", mode: "<%= mode %>", context: "<%= ctx.substring(1) %>", logoffURI: "<%= ctx %>/access?action=logoff"};
</script>
<script type="text/javascript" src="<%= ctx %>/gwtapp/<%= app %>/<%= app %>.nocache.js"></script>
</head>
<body>
<div id="go-loadingdiv">Loading...</div>
</body>
</html>
