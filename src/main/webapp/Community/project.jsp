<%@ page import="com.obrerio.ui.*, com.obrerio.community.*, com.obrerio.document.Folder, com.obrerio.entity.*, com.obrerio.service.*, java.util.Vector" %>
<%-- Creates a project or a club in a category folder (a folder under /Root/Projects/ or /Root/Clubs/) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String message = null;
  Vector projectCategories = null, clubCategories = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    User user = AbstractPage.getUserProfile(jsp);
    if ("project".equals(jsp.getParam("pageAction"))) {
      Project project = new Project();
      project.setName(jsp.getParam("name"));
      project.setDescription(jsp.getParam("description"));
      project.setCategoryId(HTMLUtils.getLong(jsp.getParam("categoryId")));
      try {
        ProjectService.createProject(user, project);
        message = "Project " + project.getName() + " created with id " + project.getId() + ".";
      } catch (ServiceException x) {
        message = x.getMessage();
      }
    } else if ("club".equals(jsp.getParam("pageAction"))) {
      Club club = new Club();
      club.setName(jsp.getParam("name"));
      club.setDescription(jsp.getParam("description"));
      club.setCategoryId(HTMLUtils.getLong(jsp.getParam("categoryId")));
      if (ProjectService.createClub(user, club) == null)
        message = "Category not specified";
      else
        message = "Club " + club.getName() + " created with id " + club.getId() + ".";
    }
    projectCategories = new Folder().find(new Criteria("parentId", new Long(ProjectService.getProjRootFolder().getId())), null);
    clubCategories = new Folder().find(new Criteria("parentId", new Long(ProjectService.getClubRootFolder().getId())), null);
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Projects and clubs</title></head><body>
<p><a href="../home.jsp">Home</a></p>
<% if (message != null) { %><p id="message"><%= HTMLUtils.encodeText(message) %></p><% } %>
<form method="post" action="project.jsp">
<input type="hidden" name="pageAction" value="project">
New project: <input name="name"> Description: <input name="description">
Category: <select name="categoryId"><option value="0"></option>
<% for (int i = 0; i < projectCategories.size(); i++) { Folder f = (Folder) projectCategories.elementAt(i); %>
<option value="<%= f.getId() %>"><%= HTMLUtils.encodeText(f.getName()) %></option><% } %>
</select> <input type="submit" value="Create project">
</form>
<form method="post" action="project.jsp">
<input type="hidden" name="pageAction" value="club">
New club: <input name="name"> Description: <input name="description">
Category: <select name="categoryId"><option value="0"></option>
<% for (int i = 0; i < clubCategories.size(); i++) { Folder f = (Folder) clubCategories.elementAt(i); %>
<option value="<%= f.getId() %>"><%= HTMLUtils.encodeText(f.getName()) %></option><% } %>
</select> <input type="submit" value="Create club">
</form>
</body></html>
