<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, <DWS getEntityPackage>.<DWS getEntityName>" %>
<%-- <DWS getEntityLabel>: the search form; a range field has a "to" value named field2 (made by EntityBuilder <DWS getVersion>) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
<DWSFIELDLOOP>
  String <DWS getFieldName> = "", <DWS getFieldName>2 = "";
</DWSALLFIELDLOOP>
%>
<html><head><title>Search <DWS getEntityLabel></title></head><body>
<h3>Search <DWS getEntityLabel></h3>
<form method="post" action="<DWS getEntityName>SearchResults.jsp">
<table>
<tr><td><DWS getSearchLabels></td><td><DWS getSrchHTMLInput></td></tr>
</table>
<input type="submit" value="Search">
</form>
<p><a href="<DWS getEntityName>List.jsp">List</a></p>
</body></html>
