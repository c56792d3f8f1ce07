<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, com.obrerio.service.*, java.util.*" %>
<%-- Full-text search over the index of a searchable entity --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String recType = jsp.getParam("recType");
  String query = jsp.getParam("query");
  DBEntity[] entities = null;
  Vector found = new Vector();
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    entities = new EntityDir().getList();
    if (recType != null && query != null && query.trim().length() > 0) {
      List ids = new ArrayList(); // stays empty while nothing of the entity is indexed
      if (new java.io.File(com.obrerio.util.ServerProps.getDefaultInstance().getString("SYS.SearchIndexRoot") + recType).isDirectory())
        ids = SearchService.search(DataService.newEntity(recType), query);
      for (int i = 0; i < ids.size(); i++) {
        DBEntity rec = DataService.newEntity(recType);
        try {
          found.addElement(rec.restore(Long.parseLong((String) ids.get(i))));
        } catch (NotFoundException x) {
          // indexed, then deleted
        } catch (PermissionException x) {
          // left out, as find leaves it out
        }
      }
    }
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Full-text search</title></head><body>
<form method="get" action="fulltext.jsp"><select name="recType">
<% for (int i = 0; i < entities.length; i++) {
     String n = entities[i].getName();
     if (!"true".equals(GenericEntity.getEntityProperty(n, "searchable"))) continue; %>
<option<%= n.equals(recType) ? " selected" : "" %>><%= HTMLUtils.encodeText(n) %></option><% } %>
</select>
<input name="query" value="<%= query == null ? "" : HTMLUtils.encodeText(query) %>"> <input type="submit" value="Search"></form>
<% if (query != null) { %>
<p><span id="count"><%= found.size() %></span> found</p>
<ul>
<% for (int i = 0; i < found.size(); i++) { DBEntity rec = (DBEntity) found.elementAt(i); %>
<li><a href="recordview.jsp?recType=<%= rec.getEntityName() %>&id=<%= rec.getId() %>"><%= HTMLUtils.encodeText(rec.getName()) %></a></li>
<% } %>
</ul>
<% } %>
<p><a href="../home.jsp">Home</a></p>
</body></html>
