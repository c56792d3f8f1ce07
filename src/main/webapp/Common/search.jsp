<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, com.obrerio.service.DataService" %>
<%-- Search any entity by its search fields; a range field has a "to" value named field2 --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String recType = jsp.getParam("recType");
  DBEntity[] entities = null;
  EField[] fields = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    entities = new EntityDir().getList();
    if (recType != null)
      fields = DataService.newEntity(recType).getEFields();
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Search</title></head><body>
<form method="get" action="search.jsp"><select name="recType">
<% for (int i = 0; i < entities.length; i++) { String n = HTMLUtils.encodeText(entities[i].getName()); %>
<option<%= n.equals(recType) ? " selected" : "" %>><%= n %></option><% } %>
</select> <input type="submit" value="Choose"></form>
<% if (fields != null) { %>
<form method="post" action="searchresults.jsp">
<input type="hidden" name="recType" value="<%= HTMLUtils.encodeText(recType) %>">
<table>
<% for (int i = 0; i < fields.length; i++) {
     if (!fields[i].getSrchField()) continue;
     int type = fields[i].getType();
     String name = fields[i].getName(); %>
<tr><td><%= HTMLUtils.encodeText(fields[i].getLabel()) %></td>
<td><input name="<%= name %>"<%= type == 7 ? " type=\"checkbox\"" : "" %>>
<% if (type == 2 || type == 3 || type == 4 || type == 6) { %> to <input name="<%= name %>2"><% } %></td></tr>
<% } %>
</table>
<input type="submit" value="Search">
</form>
<% } %>
<p><a href="../home.jsp">Home</a></p>
</body></html>
