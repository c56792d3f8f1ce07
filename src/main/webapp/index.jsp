<%@ page import="com.obrerio.servlet.Initialize" %>
<html><head><title>Obrerio</title></head><body>
<% if (Initialize.DBINIT_FAILED.equals(Initialize.initstatus)) { %>
<p>Status: <span id="status"><%= Initialize.initstatus %></span>, the database is not installed.
<a href="install.jsp">Install the database</a></p>
<% } else { %>
<p>Status: <span id="status"><%= Initialize.initstatus %></span></p>
<% } %>
</body></html>
