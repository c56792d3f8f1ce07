<%@ page import="com.obrerio.ui.*, com.obrerio.community.User, com.obrerio.personal.*, com.obrerio.entity.*, java.util.Vector" %>
<%-- The user's home page: its columns and pagelets; a last row adds a pagelet --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  PagePref pref = null;
  Vector pagelets = null;
  DBEntity[] catalogue = null;
  String msg = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    User user = AbstractPage.getUserProfile(jsp);
    if ("POST".equals(request.getMethod())) {
      pref = Personalize.getPagePref(request);
      pref.setName("home");
      pref.setOwnerId(user.getId());
      pref.save();
      new PageletPref().delete(new Criteria("pageId", new Long(pref.getId())));
      Vector prefs = Personalize.getPageletPref(request);
      for (int i = 0; i < prefs.size(); i++) {
        PageletPref pp = (PageletPref) prefs.elementAt(i);
        if (pp.getType() == 0)
          continue; // the row for a new pagelet, left empty
        pp.setPageId(pref.getId());
        pp.save();
      }
      msg = "Saved";
    }
    Vector pages = new PagePref().find(new Criteria(new String[] {"ownerId", "name"}, new Object[] {new Long(user.getId()), "home"}), null);
    pref = pages.size() > 0 ? (PagePref) pages.elementAt(0) : new PagePref("home", user.getId());
    pagelets = pref.getId() > 0 ? pref.getPageletPrefsByPageId(new String[] {"colNum", "orderInCol"}, null) : new Vector();
    catalogue = new Pagelet().getList();
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Personalise</title></head><body>
<p><a href="home.jsp">Home</a></p>
<% if (msg != null) { %><p id="msg"><%= HTMLUtils.encodeText(msg) %></p><% } %>
<form method="post" action="personalize.jsp">
<input type="hidden" name="pageprefid" value="<%= pref.getId() %>">
<input type="hidden" name="numPagelets" value="<%= pagelets.size() + 1 %>">
<p>Columns (1 to 3): <input name="numColumns" value="<%= pref.getNumColumns() %>" size="2">
Sizes (%): <input name="col1Size" value="<%= pref.getCol1Size() %>" size="3">
<input name="col2Size" value="<%= pref.getCol2Size() %>" size="3">
<input name="col3Size" value="<%= pref.getCol3Size() %>" size="3"></p>
<table>
<tr><th>Delete</th><th>Pagelet</th><th>Name</th><th>Column</th><th>Order</th><th>Max records</th><th>Min records</th>
<th>Data path (URL, file, folder)</th><th>Parameter (text in a table#n)</th></tr>
<% for (int i = 0; i <= pagelets.size(); i++) {
     PageletPref pp = i < pagelets.size() ? (PageletPref) pagelets.elementAt(i) : new PageletPref(); %>
<tr><td><% if (i < pagelets.size()) { %><input type="checkbox" name="select" value="<%= i %>"><% } %></td>
<td><select name="type<%= i %>"><% if (i == pagelets.size()) { %><option value="0">(add a pagelet)</option><% } %>
<% for (int k = 0; k < catalogue.length; k++) { %><option value="<%= catalogue[k].getId() %>"<%= catalogue[k].getId() == pp.getType() ? " selected" : "" %>><%= HTMLUtils.encodeText(catalogue[k].getName()) %></option><% } %>
</select></td>
<td><input name="name<%= i %>" value="<%= HTMLUtils.encodeText(pp.getName("")) %>"></td>
<td><input name="colNum<%= i %>" value="<%= pp.getColNum() %>" size="2"></td>
<td><input name="orderInCol<%= i %>" value="<%= pp.getOrderInCol() %>" size="2"></td>
<td><input name="maxRecords<%= i %>" value="<%= pp.getMaxRecords() %>" size="3"></td>
<td><input name="minRecords<%= i %>" value="<%= pp.getMinRecords() %>" size="3"></td>
<td><input name="dataPath<%= i %>" value="<%= HTMLUtils.encodeText(pp.getDataPath("")) %>" size="40"></td>
<td><input name="parameter<%= i %>" value="<%= HTMLUtils.encodeText(pp.getParameter("")) %>"></td></tr>
<% } %>
</table>
<button type="submit" name="formFunction" value="save">Save</button>
<button type="submit" name="formFunction" value="delete">Delete the ticked pagelets</button>
</form>
</body></html>
