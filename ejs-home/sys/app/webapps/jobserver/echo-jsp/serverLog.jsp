<%-- Included by the JspComponent of ServerLogPanelCore and AgentServerLogPanel: one page of log records (request attribute serverLogList). --%>
<%@ page pageEncoding="UTF-8" session="false" import="java.util.List, dranovel.jobserver.core.view.MsgRecordModel, nextapp.echoservlet.html.Html" %>
<% List list = (List) request.getAttribute("serverLogList"); %>
<table border="0" cellspacing="0" cellpadding="2" width="100%">
<tr><th align="left">Time</th><th align="left">Level</th><th align="left">Message</th></tr>
<% if (list != null) for (Object o : list) { MsgRecordModel r = (MsgRecordModel) o; %>
<tr valign="top"><td nowrap><%= new java.util.Date(Long.parseLong(r.getTstamp())) %></td><td><%= java.util.logging.Level.parse(r.getLevel()).getName() %></td><td><%= Html.encode(r.getMsg()) %><% if (r.getExcep() != null) { %><pre><%= Html.encode(r.getExcep()) %></pre><% } %></td></tr>
<% } %>
</table>
