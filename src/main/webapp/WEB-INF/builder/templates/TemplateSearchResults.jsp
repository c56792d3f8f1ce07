<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, <DWS getEntityPackage>.<DWS getEntityName>, java.util.Vector" %>
<%-- <DWS getEntityLabel>: the records that match the search form (made by EntityBuilder <DWS getVersion>) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  Vector found = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    found = new <DWS getEntityName>().find(SearchResults.getCriteria(request, "<DWS getEntityName>"), null);
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title><DWS getEntityLabel></title></head><body>
<h3><DWS getEntityLabel>: <span id="count"><%= found.size() %></span> found</h3>
<table border="1">
<tr>
<th><DWS getListLabels></th>
<th></th></tr>
<% for (int i = 0; i < found.size(); i++) {
     <DWS getEntityName> entity = (<DWS getEntityName>) found.elementAt(i); %>
<tr>
<td><%= HTMLUtils.encodeText("" + entity.<DWS getListValues>) %></td>
<td><a href="<DWS getEntityName>Detail.jsp?id=<%= entity.getId() %>">View</a></td></tr>
<% } %>
</table>
<p><a href="<DWS getEntityName>Search.jsp">New search</a> <a href="<DWS getEntityName>List.jsp">List</a></p>
</body></html>
