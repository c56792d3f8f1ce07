<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, com.obrerio.service.DataService, java.util.Vector" %>
<%-- A page of the records that match the search form; the criteria go on to the other pages --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  final int PAGE_SIZE = 10;
  String recType = jsp.getParam("recType");
  DBEntity entity = null;
  Vector found = null;
  long total = 0;
  int start = 0;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    entity = DataService.newEntity(recType);
    Criteria crit = SearchResults.getCriteria(request, recType);
    if (jsp.getParam("start") != null)
      start = Integer.parseInt(jsp.getParam("start"));
    total = entity.count(crit);
    found = entity.find(crit, new DBIterator(start, PAGE_SIZE));
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
  String hidden = "<input type=hidden name=recType value=\"" + HTMLUtils.encodeText(recType) + "\">\n"
                  + SearchResults.getHiddenSearchFields(request, recType);
%>
<html><head><title>Search results</title></head><body>
<p><%= HTMLUtils.encodeText(entity.getEntityLabel()) %>: records <span id="from"><%= start + 1 %></span> to <span id="to"><%= start + found.size() %></span> of <span id="total"><%= total %></span></p>
<table border="1">
<tr><% Vector titles = entity.getListFieldTitles();
       for (int i = 0; i < titles.size(); i++) { %><th><%= HTMLUtils.encodeText("" + titles.elementAt(i)) %></th><% } %></tr>
<% for (int r = 0; r < found.size(); r++) {
     DBEntity rec = (DBEntity) found.elementAt(r);
     Vector values = rec.getListFieldValues(); %>
<tr><% for (int i = 0; i < values.size(); i++) { String v = HTMLUtils.encodeText("" + values.elementAt(i)); %>
<td><% if (i == 0) { %><a href="recordview.jsp?recType=<%= rec.getEntityName() %>&id=<%= rec.getId() %>"><%= v %></a><% } else { %><%= v %><% } %></td><% } %></tr>
<% } %>
</table>
<% if (start > 0) { %>
<form method="post" action="searchresults.jsp"><%= hidden %>
<input type=hidden name=start value="<%= Math.max(0, start - PAGE_SIZE) %>"><input type="submit" value="Previous"></form>
<% } if (start + PAGE_SIZE < total) { %>
<form method="post" action="searchresults.jsp"><%= hidden %>
<input type=hidden name=start value="<%= start + PAGE_SIZE %>"><input type="submit" value="Next"></form>
<% } %>
<p><a href="search.jsp?recType=<%= java.net.URLEncoder.encode(recType, "UTF-8") %>">New search</a> <a href="../home.jsp">Home</a></p>
</body></html>
