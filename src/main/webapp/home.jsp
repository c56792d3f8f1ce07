<%@ page import="com.obrerio.ui.*, com.obrerio.community.User" %>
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
<html><head><title>Home</title></head><body>
<p>Logged in as <span id="user"><%= HTMLUtils.encodeText(user.getName()) %></span>
(<%= HTMLUtils.encodeText(AbstractPage.getUserTypeStr(jsp)) %>)
<a href="index.jsp?pageAction=logout">Log out</a></p>
<% if (errMsg != null) { %><p class="error"><%= HTMLUtils.encodeText(errMsg) %></p><% } %>
<p><a href="Admin/home.jsp">Administration</a></p>
<p><a href="Common/search.jsp">Search</a> <a href="Common/fulltext.jsp">Full-text search</a></p>
<p><a href="Document/folder.jsp">Documents</a></p>
</body></html>
