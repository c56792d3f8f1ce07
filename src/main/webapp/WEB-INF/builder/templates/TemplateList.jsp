<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, <DWS getEntityPackage>.<DWS getEntityName>, java.util.Vector" %>
<%-- <DWS getEntityLabel>: every record (made by EntityBuilder <DWS getVersion>) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  Vector found = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    found = new <DWS getEntityName>().find(null, null);
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title><DWS getEntityLabel></title></head><body>
<h3><DWS getEntityLabel>: <span id="count"><%= found.size() %></span></h3>
<table border="1">
<tr>
<th><DWS getListLabels></th>
<th></th></tr>
<% for (int i = 0; i < found.size(); i++) {
     <DWS getEntityName> entity = (<DWS getEntityName>) found.elementAt(i); %>
<tr>
<td><%= HTMLUtils.encodeText("" + entity.<DWS getListValues>) %></td>
<td><a href="<DWS getEntityName>Detail.jsp?id=<%= entity.getId() %>">View</a> <a href="<DWS getEntityName>Edit.jsp?id=<%= entity.getId() %>">Edit</a></td></tr>
<% } %>
</table>
<p><a href="<DWS getEntityName>Form.jsp">New</a> <a href="<DWS getEntityName>Search.jsp">Search</a> <a href="../home.jsp">Home</a></p>
</body></html>
