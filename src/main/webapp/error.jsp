<%@ page import="com.obrerio.ui.*, com.obrerio.util.ServerProps" %>
<% JSPContext jsp = new JSPContext(pageContext); %>
<html><head><title>Error</title></head><body>
<div id="error"><%= JSPUtility.getSoftwareErrorInfo(jsp, ServerProps.getDebugLevel() > 0) %></div>
<p><a href="index.jsp">Start page</a></p>
</body></html>
