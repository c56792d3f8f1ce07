<%@ page import="com.obrerio.servlet.Initialize, com.obrerio.ui.*" %>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String errMsg = null;
  if (!Initialize.DBINIT_FAILED.equals(Initialize.initstatus)) {
    try {
      if (new LoginPage().handleRequest(jsp))
        return;
    } catch (JSPError x) {
      if (!"login".equals(jsp.getParam("pageAction"))) {
        JSPUtility.handleException(x, jsp);
        return;
      }
      errMsg = x.getMessage();
    }
  }
%>
<html><head><title>Obrerio</title></head><body>
<% if (Initialize.DBINIT_FAILED.equals(Initialize.initstatus)) { %>
<p>Status: <span id="status"><%= Initialize.initstatus %></span>, the database is not installed.
<a href="install.jsp">Install the database</a></p>
<% } else { %>
<p>Status: <span id="status"><%= Initialize.initstatus %></span></p>
<% if (errMsg != null) { %><p class="error"><%= HTMLUtils.encodeText(errMsg) %></p><% } %>
<form method="post" action="index.jsp">
  <input type="hidden" name="pageAction" value="login">
  User name: <input name="username"> or email: <input name="email"><br>
  Password: <input type="password" name="password"><br>
  <input type="submit" value="Log in">
</form>
<% } %>
</body></html>
