<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, <DWS getEntityPackage>.<DWS getEntityName>" %>
<%-- <DWS getEntityLabel>: a record, by id, changed (made by EntityBuilder <DWS getVersion>) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  <DWS getEntityName> entity = null;
  String <DWS getForeignNames>Mask = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    entity = new <DWS getEntityName>(HTMLUtils.getLong(jsp.getParam("id")));
    entity.restore();
    if ("save".equals(jsp.getParam("pageAction"))) {
<DWSFIELDLOOP>
      String <DWS getFieldName> = HTMLUtils.getString(request.getParameter("<DWS getFieldName>"));
</DWSALLFIELDLOOP>
      entity.<DWS setValues>;
      entity.save();
      jsp.redirect("<DWS getEntityName>Detail.jsp?id=" + entity.getId());
      return;
    }
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title><DWS getEntityLabel></title></head><body>
<h3><DWS getEntityLabel> <%= entity.getId() %></h3>
<form method="post" action="<DWS getEntityName>Edit.jsp">
<input type="hidden" name="pageAction" value="save">
<input type="hidden" name="id" value="<%= entity.getId() %>">
<table>
<tr><td><DWS getEditLabels></td><td><DWS getHTMLInput></td></tr>
</table>
<input type="submit" value="Save">
</form>
<p><a href="<DWS getEntityName>Detail.jsp?id=<%= entity.getId() %>">View</a> <a href="<DWS getEntityName>List.jsp">List</a></p>
</body></html>
