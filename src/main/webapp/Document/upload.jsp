<%@ page import="com.obrerio.ui.*, com.obrerio.document.*, com.obrerio.entity.NotFoundException" %>
<%-- Upload a new file into a folder, a new version of a file, or new details of a file --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  FileObj file = new FileObj();
  String msg = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    if ("POST".equals(request.getMethod())) {
      DocumentMgmtPage.populateFileObj(request, file);
      if (file.getId() == 0 && file.getParentId() == 0)
        msg = "No folder given";
      else if (file.getId() == 0 && !file.getIsLink() && file.getData() == null)
        msg = "No file given";
      else
        msg = DocumentMgmtPage.saveFileObj(file);
      if (msg.length() == 0)
        msg = "Saved " + file.getName() + ", version " + file.getLatestVersion();
    } else if (jsp.getParam("fileObjId") != null) {
      file.restore(HTMLUtils.getLong(jsp.getParam("fileObjId")));
    } else {
      file.setParentId(HTMLUtils.getLong(jsp.getParam("folderId")));
    }
  } catch (NotFoundException x) {
    msg = "No such file";
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Upload</title></head><body>
<p><a href="../home.jsp">Home</a> <a href="folder.jsp?folderId=<%= file.getParentId() %>">Folder</a></p>
<% if (msg != null) { %><p id="msg"><%= HTMLUtils.encodeText(msg) %></p><% } %>
<% if (file.getId() > 0) { %><p>File <span id="fileId"><%= file.getId() %></span>:
<a href="DownLoadFile.jsp?fileId=<%= file.getId() %>"><%= HTMLUtils.encodeText(file.getName("")) %></a></p><% } %>
<form method="post" action="upload.jsp" enctype="multipart/form-data">
  <input type="hidden" name="fileObjId" value="<%= file.getId() > 0 ? String.valueOf(file.getId()) : "" %>">
  <input type="hidden" name="parentId" value="<%= file.getParentId() %>">
  File: <input type="file" name="file"> (a new version when the file is there)<br>
  Name: <input name="name" value="<%= HTMLUtils.encodeText(file.getName("")) %>"> (blank: the file's name)<br>
  Type: <input name="mimeType"> (blank: <%= HTMLUtils.encodeText(file.getMimeType("from the browser or the name")) %>)<br>
  Summary: <input name="summary" value="<%= HTMLUtils.encodeText(file.getSummary("")) %>"><br>
  Description: <input name="description" value="<%= HTMLUtils.encodeText(file.getDescription("")) %>"><br>
  <input type="checkbox" name="isLink" value="true"<%= file.getIsLink() ? " checked" : "" %>> A link:
  type <input name="linkType" value="<%= HTMLUtils.encodeText(file.getLinkType("")) %>"> (http: or an entity)
  id <input name="linkId" value="<%= file.getLinkId() %>">
  path <input name="linkPath" value="<%= HTMLUtils.encodeText(file.getLinkPath("")) %>"><br>
  <input type="submit" value="Save">
</form>
</body></html>
