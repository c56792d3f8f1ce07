<%@ page import="com.obrerio.ui.*, com.obrerio.community.*, com.obrerio.entity.*, java.util.Vector" %>
<%-- Users: the list, and the form that creates one or edits one (userId) --%>
<%!
  static final String[] TEXT_FIELDS = { "username", "password", "salutation", "firstName", "middleInitial",
    "lastName", "suffix", "title", "address1", "address2", "city", "state", "country", "postalCode",
    "telephone1", "telephone2", "cellPhone", "fax", "email" };
%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String message = null;
  User user = new User();
  Vector users = null;
  try {
    if (!AbstractPage.checkUserType(jsp, new String[] { "Employee" }))
      return;
    if (jsp.getParam("userId") != null && jsp.getParam("username") == null)
      user.restore(HTMLUtils.getLong(jsp.getParam("userId")));
    if ("save".equals(jsp.getParam("pageAction"))) {
      user = UserMgmtPage.populateUser(request);
      User same = new User();
      try {
        same.restore(user.getUsername() == null ? "" : user.getUsername());
      } catch (NotFoundException x) {
        same = null;
      }
      if (user.getUsername() == null || user.getUsername().length() == 0)
        message = "Enter a user name.";
      else if (same != null && same.getId() != user.getId())
        message = "The user name " + user.getUsername() + " is taken.";
      else {
        UserMgmtPage.saveUser(AbstractPage.getUserProfile(jsp), user);
        message = "User " + user.getUsername() + " saved.";
      }
    }
    users = new User().find(null, null);
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Users</title></head><body>
<p><a href="home.jsp">Administration</a></p>
<% if (message != null) { %><p id="message"><%= HTMLUtils.encodeText(message) %></p><% } %>
<table>
<% for (int i = 0; i < users.size(); i++) { User u = (User) users.elementAt(i); %>
<tr><td><a href="users.jsp?userId=<%= u.getId() %>"><%= HTMLUtils.encodeText(u.getUsername()) %></a></td>
<td><%= HTMLUtils.encodeText(u.getEmail("")) %></td><td><%= HTMLUtils.encodeText(u.getUsertypeIdStr()) %></td></tr>
<% } %>
</table>
<form method="post" action="users.jsp">
<input type="hidden" name="pageAction" value="save">
<input type="hidden" name="userId" value="<%= user.getId() %>">
<input type="hidden" name="usertypeId" value="<%= user.getUsertypeId() %>">
<input type="hidden" name="company" value="<%= user.getCompany() %>">
<input type="hidden" name="ownerId" value="<%= user.getOwnerId() %>">
<input type="hidden" name="ownerGroupId" value="<%= user.getOwnerGroupId() %>">
<% for (int i = 0; i < TEXT_FIELDS.length; i++) { %>
<%= TEXT_FIELDS[i] %>: <input name="<%= TEXT_FIELDS[i] %>" value="<%= HTMLUtils.encodeText(user.getFieldValueStr(TEXT_FIELDS[i], "")) %>"><br>
<% } %>
<input type="submit" value="Save">
</form>
</body></html>
