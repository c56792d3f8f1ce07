<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, <DWS getEntityPackage>.<DWS getEntityName>" %>
<%-- <DWS getEntityLabel>: a new record (made by EntityBuilder <DWS getVersion>) --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  <DWS getEntityName> entity = new <DWS getEntityName>();
  String <DWS getForeignNames>Mask = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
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
<html><head><title>New <DWS getEntityLabel></title></head><body>
<h3>New <DWS getEntityLabel></h3>
<form method="post" action="<DWS getEntityName>Form.jsp">
<input type="hidden" name="pageAction" value="save">
<table>
<tr><td><DWS getEditLabels></td><td><DWS getHTMLInput></td></tr>
</table>
<input type="submit" value="Save">
</form>
<p><a href="<DWS getEntityName>List.jsp">List</a></p>
</body></html>
