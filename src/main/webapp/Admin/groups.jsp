<%@ page import="com.obrerio.ui.*, com.obrerio.community.*, com.obrerio.entity.*, java.util.Vector" %>
<%-- Groups and user types: the lists, their forms, and a group's members (groupId) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String message = null;
  Group root = null, group = null;
  Vector groups = null, members = null;
  try {
    if (!AbstractPage.checkUserType(jsp, new String[] { "Employee" }))
      return;
    root = Group.getRootGroup();
    String action = jsp.getParam("pageAction");
    if ("saveGroup".equals(action)) {
      Group saved = UserMgmtPage.populateGroup(request);
      saved.save();
      message = "Group " + saved.getName() + " saved.";
    } else if ("saveUserType".equals(action)) {
      UserType saved = UserMgmtPage.populateUserType(request);
      saved.save();
      message = "User type " + saved.getName() + " saved.";
    }
    if (jsp.getParam("groupId") != null) {
      group = new Group(HTMLUtils.getLong(jsp.getParam("groupId")));
      group.restore();
      if ("addMember".equals(action) || "removeMember".equals(action)) {
        User member = new User();
        try {
          member.restore(jsp.getParam("username"));
          if ("addMember".equals(action))
            group.addMember(member);
          else
            group.removeMember(member, false);
          message = member.getUsername() + (member.isMemberOf(group) ? " is a member of " : " is not a member of ")
            + group.getName() + ".";
        } catch (NotFoundException x) {
          message = "No user " + jsp.getParam("username") + ".";
        }
      }
      members = group.getMembers();
    }
    groups = new Group().find(null, null);
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Groups</title></head><body>
<p><a href="home.jsp">Administration</a></p>
<% if (message != null) { %><p id="message"><%= HTMLUtils.encodeText(message) %></p><% } %>
<% if (group != null) { %>
<h3>Members of <%= HTMLUtils.encodeText(group.getName()) %></h3>
<ul id="members">
<% for (int i = 0; members != null && i < members.size(); i++) { User m = (User) members.elementAt(i); %>
<li><%= HTMLUtils.encodeText(m.getUsername()) %>
<a href="groups.jsp?groupId=<%= group.getId() %>&pageAction=removeMember&username=<%= java.net.URLEncoder.encode(m.getUsername(), "UTF-8") %>">remove</a></li>
<% } %>
</ul>
<form method="post" action="groups.jsp">
<input type="hidden" name="pageAction" value="addMember"><input type="hidden" name="groupId" value="<%= group.getId() %>">
User name: <input name="username"> <input type="submit" value="Add member">
</form>
<% } %>
<h3>Groups</h3>
<ul>
<% for (int i = 0; i < groups.size(); i++) { Group g = (Group) groups.elementAt(i); %>
<li><a href="groups.jsp?groupId=<%= g.getId() %>"><%= HTMLUtils.encodeText(g.getParentPath() + g.getName()) %></a></li>
<% } %>
</ul>
<form method="post" action="groups.jsp">
<input type="hidden" name="pageAction" value="saveGroup">
<input type="hidden" name="parentId" value="<%= root.getId() %>">
<input type="hidden" name="parentPath" value="<%= HTMLUtils.encodeText(root.getParentPath() + root.getName() + "/") %>">
New group: <input name="name"> Description: <input name="description"> <input type="submit" value="Save group">
</form>
<form method="post" action="groups.jsp">
<input type="hidden" name="pageAction" value="saveUserType">
<input type="hidden" name="parentId" value="<%= root.getId() %>">
<input type="hidden" name="parentPath" value="<%= HTMLUtils.encodeText(root.getParentPath() + root.getName() + "/") %>">
New user type: <input name="name"> Description: <input name="description"> Home page: <input name="homePage" value="home.jsp">
<input type="submit" value="Save user type">
</form>
</body></html>
