<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, <DWS getEntityPackage>.<DWS getEntityName>" %>
<%-- <DWS getEntityLabel>: one record, by id (made by EntityBuilder <DWS getVersion>) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  <DWS getEntityName> entity = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    entity = new <DWS getEntityName>(HTMLUtils.getLong(jsp.getParam("id")));
    entity.restore();
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title><DWS getEntityLabel></title></head><body>
<h3><DWS getEntityLabel> <span id="id"><%= entity.getId() %></span></h3>
<table border="1">
<tr><th><DWS getDetailLabels></th><td><%= HTMLUtils.encodeText("" + entity.<DWS getValue>) %></td></tr>
</table>
<p><a href="<DWS getEntityName>Edit.jsp?id=<%= entity.getId() %>">Edit</a> <a href="<DWS getEntityName>List.jsp">List</a></p>
</body></html>
