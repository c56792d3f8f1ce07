<%@ page import="com.obrerio.ui.*, com.obrerio.community.User" %>
<%-- The admin area's home, for any user logged in; its other pages admit employees only --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  User user = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    user = AbstractPage.getUserProfile(jsp);
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
  String errMsg = jsp.getParam("errMsg");
%>
<html><head><title>Administration</title></head><body>
<p>Administration, logged in as <span id="user"><%= HTMLUtils.encodeText(user.getName()) %></span>
<a href="../index.jsp?pageAction=logout">Log out</a> <a href="../home.jsp">Home</a></p>
<% if (errMsg != null) { %><p class="error"><%= HTMLUtils.encodeText(errMsg) %></p><% } %>
<p><a href="users.jsp">Users</a></p>
<p><a href="groups.jsp">Groups and user types</a></p>
<p><a href="rights.jsp">Rights</a></p>
<p><a href="entities.jsp">Entity designer</a></p>
</body></html>
