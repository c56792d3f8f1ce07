<%@ page import="com.obrerio.servlet.Initialize, com.obrerio.util.ServerProps" %>
<%-- Installs an empty database: only while the start found none --%>
<%
  if (Initialize.DBINIT_FAILED.equals(Initialize.initstatus))
    Initialize.initDB(ServerProps.getDefaultInstance(), true);
%>
<html><head><title>Install</title></head><body>
<p>Status: <span id="status"><%= Initialize.initstatus %></span>
<% if (!Initialize.DBINIT_SUCCESS.equals(Initialize.initstatus)) { %> <%= Initialize.errorcode %><% } %></p>
<p><a href="index.jsp">Log in</a></p>
</body></html>
