<%@ page import="com.obrerio.ui.*, com.obrerio.community.*, com.obrerio.entity.*, com.obrerio.service.SecurityService" %>
<%-- Rights of a group or a user on an object: set (grant and deny), add, remove, and show --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String message = null;
  String entityType = jsp.getParam("entityType"), name = jsp.getParam("name");
  long entityId = 0;
  try {
    if (!AbstractPage.checkUserType(jsp, new String[] { "Employee" }))
      return;
    String action = jsp.getParam("pageAction");
    if (action != null) {
      entityId = HTMLUtils.getLong(jsp.getParam("entityId"));
      int grant = (int) HTMLUtils.getLong(jsp.getParam("grant"));
      int deny = (int) HTMLUtils.getLong(jsp.getParam("deny"));
      int rights;
      try {
        if ("group".equals(jsp.getParam("kind"))) {
          Group group = new Group();
          group.restore(name);
          if ("set".equals(action))
            SecurityService.setPermissions(group, entityType, entityId, grant, deny);
          else if ("add".equals(action))
            SecurityService.addPermissions(group, entityType, entityId, grant);
          else if ("remove".equals(action))
            SecurityService.deletePermissions(group, entityType, entityId);
          rights = SecurityService.getPermissions(group, entityType, entityId, 15);
        } else {
          User user = new User();
          user.restore(name);
          if ("set".equals(action))
            SecurityService.setPermissions(user, entityType, entityId, grant, deny);
          else if ("add".equals(action))
            SecurityService.addPermissions(user, entityType, entityId, grant);
          else if ("remove".equals(action))
            SecurityService.deletePermissions(user, entityType, entityId);
          rights = SecurityService.getPermissions(user, entityType, entityId, 15);
        }
        message = name + " has the rights " + rights + " (" + ListOfValues.getValue("Permissions", rights)
          + ") on " + entityType + " " + entityId + ".";
      } catch (NotFoundException x) {
        message = "No " + jsp.getParam("kind") + " " + name + ".";
      }
    }
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Rights</title></head><body>
<p><a href="home.jsp">Administration</a></p>
<% if (message != null) { %><p id="message"><%= HTMLUtils.encodeText(message) %></p><% } %>
<form method="post" action="rights.jsp">
Object type: <input name="entityType" value="<%= HTMLUtils.encodeText(entityType == null ? "" : entityType) %>">
id: <input name="entityId" value="<%= entityId %>"><br>
<select name="kind"><option value="group">Group</option><option value="user">User</option></select>
name: <input name="name"><br>
Grant: <input name="grant" value="0"> Deny: <input name="deny" value="0"> (1 read, 2 write, 4 delete, 8 create)<br>
<select name="pageAction"><option value="show">Show</option><option value="set">Set</option>
<option value="add">Add</option><option value="remove">Remove</option></select>
<input type="submit" value="Go">
</form>
</body></html>
