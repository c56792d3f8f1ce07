<%@ page import="com.obrerio.ui.*, com.obrerio.document.*, com.obrerio.entity.NotFoundException, java.util.Vector" %>
<%-- A folder's subfolders and files, and a form for a new subfolder --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  Folder folder = null;
  Vector folders = null, files = null;
  String msg = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    long folderId = HTMLUtils.getLong(jsp.getParam("folderId"));
    if ("POST".equals(request.getMethod())) {
      Folder created = DocumentMgmtPage.populateFolder(request, null);
      msg = DocumentMgmtPage.saveFolder(created);
      if (msg.length() == 0)
        msg = "Created folder " + created.getParentPath() + created.getName();
      folderId = created.getParentId();
    }
    folder = folderId == 0 ? Folder.getRootFolder() : (Folder) new Folder(folderId).restore();
    folders = folder.getFoldersByParentId();
    files = folder.getFileObjsByParentId();
  } catch (NotFoundException x) {
    msg = "No such folder";
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Folder</title></head><body>
<p><a href="../home.jsp">Home</a></p>
<% if (msg != null) { %><p id="msg"><%= HTMLUtils.encodeText(msg) %></p><% } %>
<% if (folder != null) { %>
<h1 id="path"><%= HTMLUtils.encodeText(folder.getParentPath("") + folder.getName("")) %>/</h1>
<% if (folder.getParentId() > 0) { %><p><a href="folder.jsp?folderId=<%= folder.getParentId() %>">Up</a></p><% } %>
<ul>
<% for (int i = 0; i < folders.size(); i++) { Folder sub = (Folder) folders.elementAt(i); %>
<li><a href="folder.jsp?folderId=<%= sub.getId() %>"><%= HTMLUtils.encodeText(sub.getName("")) %>/</a></li>
<% } %>
<% for (int i = 0; i < files.size(); i++) { FileObj file = (FileObj) files.elementAt(i); %>
<li><a href="DownLoadFile.jsp?fileId=<%= file.getId() %>"><%= HTMLUtils.encodeText(file.getName("")) %></a>
  <%= HTMLUtils.encodeText(file.getMimeType("")) %>, <%= file.getFileSize() %> bytes, version <%= file.getLatestVersion() %>
  <a href="upload.jsp?fileObjId=<%= file.getId() %>">new version or details</a></li>
<% } %>
</ul>
<p><a href="upload.jsp?folderId=<%= folder.getId() %>">Upload a file here</a></p>
<form method="post" action="folder.jsp">
  <input type="hidden" name="parentId" value="<%= folder.getId() %>">
  New subfolder: <input name="name"> Description: <input name="description">
  <input type="submit" value="Create">
</form>
<% } %>
</body></html>
