<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, com.obrerio.service.DataService, java.util.Vector" %>
<%-- One record of any entity: recType and id --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  DBEntity rec = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    rec = DataService.newEntity(jsp.getParam("recType"));
    rec.restore(Long.parseLong(jsp.getParam("id")));
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
  Vector titles = rec.getFieldTitles(false);
  Vector values = rec.getFieldValues(false);
%>
<html><head><title>Record</title></head><body>
<p><%= HTMLUtils.encodeText(rec.getEntityLabel()) %> <span id="id"><%= rec.getId() %></span></p>
<table border="1">
<% for (int i = 0; i < titles.size(); i++) { %>
<tr><th><%= HTMLUtils.encodeText("" + titles.elementAt(i)) %></th><td><%= HTMLUtils.encodeText("" + values.elementAt(i)) %></td></tr>
<% } %>
</table>
<p><a href="../home.jsp">Home</a></p>
</body></html>
