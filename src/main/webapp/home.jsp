<%@ page import="com.obrerio.ui.*, com.obrerio.community.User, com.obrerio.personal.*, com.obrerio.entity.Criteria, java.util.Vector" %>
<%! static String text(String s) { return s == null ? "" : HTMLUtils.encodeText(s); } %>
<%
  JSPContext jsp = new JSPContext(pageContext);
  User user = null;
  PagePref pref = null;
  Vector[] columns = null; // per column: {PageletPref, is a view, its records}
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    user = AbstractPage.getUserProfile(jsp);
    Vector pages = new PagePref().find(new Criteria(new String[] {"ownerId", "name"}, new Object[] {new Long(user.getId()), "home"}), null);
    if (pages.size() > 0) {
      pref = (PagePref) pages.elementAt(0);
      columns = new Vector[Math.min(3, Math.max(1, pref.getNumColumns()))];
      for (int c = 0; c < columns.length; c++)
        columns[c] = new Vector();
      Vector pagelets = pref.getPageletPrefsByPageId(new String[] {"colNum", "orderInCol"}, null);
      for (int p = 0; p < pagelets.size(); p++) {
        PageletPref pp = (PageletPref) pagelets.elementAt(p);
        PageletData data = new PageletData(user, pp);
        Vector records = new Vector();
        for (int r = 1; r <= data.getNumRecords(); r++) {
          String[] rec = data.getRecord(r);
          if (rec != null)
            records.addElement(rec);
        }
        columns[Math.min(columns.length, Math.max(1, pp.getColNum())) - 1].addElement(new Object[] {pp,
            Boolean.valueOf("View".equalsIgnoreCase(pp.getTypeObject().getType())), records});
      }
    }
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
  String errMsg = jsp.getParam("errMsg");
%>
<html><head><title>Home</title></head><body>
<p>Logged in as <span id="user"><%= HTMLUtils.encodeText(user.getName()) %></span>
(<%= HTMLUtils.encodeText(AbstractPage.getUserTypeStr(jsp)) %>)
<a href="index.jsp?pageAction=logout">Log out</a></p>
<% if (errMsg != null) { %><p class="error"><%= HTMLUtils.encodeText(errMsg) %></p><% } %>
<p><a href="Admin/home.jsp">Administration</a></p>
<p><a href="Common/search.jsp">Search</a> <a href="Common/fulltext.jsp">Full-text search</a></p>
<p><a href="Document/folder.jsp">Documents</a> <a href="Community/project.jsp">New project or club</a></p>
<p><a href="personalize.jsp">Personalise this page</a></p>
<% if (pref != null) {
     int[] sizes = {pref.getCol1Size(), pref.getCol2Size(), pref.getCol3Size()}; %>
<table id="portal" width="100%"><tr>
<% for (int c = 0; c < columns.length; c++) { %>
<td id="col<%= c + 1 %>" valign="top"<%= sizes[c] > 0 ? " width=\"" + sizes[c] + "%\"" : "" %>>
<%   for (int p = 0; p < columns[c].size(); p++) {
       Object[] pagelet = (Object[]) columns[c].elementAt(p);
       PageletPref pp = (PageletPref) pagelet[0];
       boolean view = ((Boolean) pagelet[1]).booleanValue();
       Vector records = (Vector) pagelet[2];
       String title = pp.getName("");
       if (title.length() == 0)
         title = pp.getTypeStr(); %>
<div id="pagelet<%= pp.getId() %>"><h3><%= text(title) %></h3>
<%     if (!view) { %><table><% }
       for (int r = 0; r < records.size(); r++) {
         String[] rec = (String[]) records.elementAt(r);
         if (view) { %>
<div><a href="<%= text(rec[0]) %>">Open</a><br><%= rec[2] == null ? "" : rec[2] %></div>
<%       } else { %>
<tr><td><%= rec[1] == null ? "" : rec[1] %><%= rec[0].length() > 0 ? "<a href=\"" + text(rec[0]) + "\">" + text(rec[2]) + "</a>" : text(rec[2]) %></td>
<%         for (int k = 3; k < rec.length; k++) { %><td><%= text(rec[k]) %></td><% } %></tr>
<%       }
       }
       if (!view) { %></table><% } %>
</div>
<%   } %>
</td>
<% } %>
</tr></table>
<% } %>
</body></html>
