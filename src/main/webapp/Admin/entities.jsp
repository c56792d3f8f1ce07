<%@ page import="com.obrerio.ui.*, com.obrerio.entity.*, com.obrerio.entity.builder.*, com.obrerio.util.ServerProps, java.util.Vector" %>
<%-- Entity designer: the entities; a new one (in the default package when the package is empty,
     its rows led by its base entity's fields), or one (entityName) edited or deleted.
     rows: the number of rows for new fields. --%>
<%!
  static String enc(Object value) {
    return value == null ? "" : HTMLUtils.encodeText("" + value);
  }
%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String message = null;
  String entityName = jsp.getParam("entityName");
  String baseName = HTMLUtils.getString(jsp.getParam("baseName"));
  boolean editing = false;
  int rows = 0;
  DBEntity[] entities = null;
  Vector fields = new Vector(); // the rows shown filled in: the entity's fields, or its base's
  String[] types = (String[]) EField.typeStr.clone(); // the types a new field may take
  types[0] = types[11] = types[12] = types[13] = types[14] = null;
  try {
    if (!AbstractPage.checkUserType(jsp, new String[] { "Employee" }))
      return;
    String action = jsp.getParam("pageAction");
    String shown = "create".equals(action) ? null : entityName; // the entity whose form is shown
    if ("create".equals(action) || "edit".equals(action)) {
      Vector efields = EntityForm.getEFields(request);
      for (int i = 0; message == null && i < efields.size(); i++) {
        message = EntityForm.checkField((EField) efields.elementAt(i), entityName);
        if (message != null)
          message = "Field " + (i + 1) + ": " + message;
      }
      if (message == null && EntityForm.checkDuplicate(efields).length() > 0)
        message = EntityForm.checkDuplicate(efields);
      try {
        if (message == null && "create".equals(action)) {
          EntityBuilder eb = new EntityBuilder(entityName, jsp.getParam("label"), jsp.getParam("desc"));
          String entityPackage = HTMLUtils.getString(jsp.getParam("entityPackage"));
          if (entityPackage.length() > 0)
            eb.setEntityPackage(entityPackage);
          eb.setFields(efields);
          eb.create(baseName, true);
          shown = eb.getName();
          message = "Entity " + shown + " created.";
        } else if (message == null) {
          new EntityBuilder(entityName).edit(efields, true);
          message = "Entity " + entityName + " saved.";
        }
      } catch (BuilderException x) {
        message = x.getMessage();
      }
    } else if ("delete".equals(action)) {
      try {
        new EntityBuilder(entityName).delete();
        message = "Entity " + entityName + " deleted.";
      } catch (BuilderException x) {
        message = x.getMessage();
      }
    }
    if (shown != null && new EntityDir().count(new Criteria("name", shown)) > 0) {
      editing = true;
      entityName = shown;
      fields = new EntityBuilder(entityName).getFields();
    } else if (baseName.length() > 0) {
      fields = new EntityBuilder(baseName).getFields();
    }
    rows = jsp.getParam("rows") != null ? HTMLUtils.getInt(jsp.getParam("rows")) : (editing ? 0 : 3);
    entities = new EntityDir().getList();
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Entity designer</title></head><body>
<p><a href="home.jsp">Administration</a> <a href="entities.jsp">New entity</a></p>
<% if (message != null) { %><p id="message"><%= enc(message) %></p><% } %>
<table border="1">
<tr><th>Entity</th><th>Package</th><th>Label</th><th></th></tr>
<% for (int i = 0; i < entities.length; i++) {
     EntityDir e = (EntityDir) entities[i];
     String n = enc(e.getName()); %>
<tr><td><a href="entities.jsp?entityName=<%= n %>"><%= n %></a></td><td><%= enc(e.getEntityPackage()) %></td>
<td><%= enc(e.getLabel()) %></td>
<td><a href="../Common/search.jsp?recType=<%= n %>">Search</a>
<% if (new java.io.File(ServerProps.getDefaultInstance().getString("entity.jsp.uri") + e.getName() + "List.jsp").exists()) { %>
<a href="../gen/<%= n %>List.jsp">Records</a><% } %>
<form method="post" action="entities.jsp" style="display:inline"><input type="hidden" name="pageAction" value="delete">
<input type="hidden" name="entityName" value="<%= n %>"><input type="submit" value="Delete"></form></td></tr>
<% } %>
</table>
<% if (!editing) { %>
<h3>New entity</h3>
<form method="get" action="entities.jsp">
Base entity: <select name="baseName"><option></option>
<% for (int i = 0; i < entities.length; i++) { String n = enc(entities[i].getName()); %>
<option<%= n.equals(baseName) ? " selected" : "" %>><%= n %></option><% } %></select>
Rows for new fields: <input name="rows" size="2" value="<%= rows %>"> <input type="submit" value="Show">
</form>
<% } else { %>
<h3>Entity <%= enc(entityName) %></h3>
<form method="get" action="entities.jsp"><input type="hidden" name="entityName" value="<%= enc(entityName) %>">
Rows for new fields: <input name="rows" size="2" value="<%= rows %>"> <input type="submit" value="Show">
</form>
<% } %>
<form method="post" action="entities.jsp">
<input type="hidden" name="pageAction" value="<%= editing ? "edit" : "create" %>">
<% if (editing) { %>
<input type="hidden" name="entityName" value="<%= enc(entityName) %>">
<% } else { %>
<input type="hidden" name="baseName" value="<%= enc(baseName) %>">
<p>Name: <input name="entityName"> Label: <input name="label"> Description: <input name="desc">
Package (empty: the default one): <input name="entityPackage"></p>
<% } %>
<table>
<tr><th>Field</th><th>Column</th><th>Type</th><th>Max</th><th>Min</th><th>Label</th><th>Description</th><th>Unique</th><th>Editable</th>
<th>Hidden</th><th>In list</th><th>Required</th><th>Search</th><th>Sort</th></tr>
<% for (int i = 0; i < fields.size() + rows; i++) {
     EField f = i < fields.size() ? (EField) fields.elementAt(i) : null;
     int type = f == null ? 1 : f.getType(); %>
<tr><td><input name="entName" value="<%= f == null ? "" : enc(f.getName()) %>"></td>
<td><input name="entColName<%= i %>" value="<%= f == null ? "" : enc(f.getColName()) %>"></td>
<td><% if (type > 10) { %><input type="hidden" name="entType<%= i %>" value="<%= (type == 11 ? EntityForm.LIST_INDEX_PREFIX
        : type == 12 ? EntityForm.LIST_VALUE_PREFIX : type == 13 ? EntityForm.FOREIGN_KEY_PREFIX
        : EntityForm.MANY_TO_MANY_PREFIX) + f.getRelatedEntity() %>"><%= EField.typeStr[type] %>
<% } else { %><select name="entType<%= i %>"><%= HTMLUtils.selectOptions(types, type) %></select><% } %></td>
<td><input name="entMax<%= i %>" size="4" value="<%= f == null ? "" : "" + f.getMax() %>"></td>
<td><input name="entMin<%= i %>" size="4" value="<%= f == null ? "" : "" + f.getMin() %>"></td>
<td><input name="entLabel<%= i %>" value="<%= f == null ? "" : enc(f.getLabel()) %>"></td>
<td><input name="entDesc<%= i %>" value="<%= f == null ? "" : enc(f.getDesc()) %>"></td>
<td><input type="checkbox" name="entUnique<%= i %>" <%= HTMLUtils.checkboxState(f != null && f.getUnique()) %>></td>
<td><input type="checkbox" name="entEdit<%= i %>" <%= HTMLUtils.checkboxState(f == null || f.getEditable()) %>></td>
<td><input type="checkbox" name="entHidden<%= i %>" <%= HTMLUtils.checkboxState(f != null && f.getHidden()) %>></td>
<td><input type="checkbox" name="entShowInList<%= i %>" <%= HTMLUtils.checkboxState(f == null || f.getShowInList()) %>></td>
<td><input type="checkbox" name="entRequired<%= i %>" <%= HTMLUtils.checkboxState(f != null && f.getRequired()) %>></td>
<td><input type="checkbox" name="entSrchField<%= i %>" <%= HTMLUtils.checkboxState(f == null || f.getSrchField()) %>></td>
<td><input type="checkbox" name="entSortField<%= i %>" <%= HTMLUtils.checkboxState(f != null && f.getSortField()) %>></td></tr>
<% } %>
</table>
<input type="submit" value="<%= editing ? "Save" : "Create" %>">
</form>
</body></html>
