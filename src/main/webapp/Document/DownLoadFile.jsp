<%@ page trimDirectiveWhitespaces="true" import="com.obrerio.ui.*, com.obrerio.document.*, com.obrerio.entity.*" %>
<%-- The latest version of a file, sent with the file's type --%>
<%
  JSPContext jsp = new JSPContext(pageContext);
  String msg = null;
  try {
    if (!AbstractPage.checkUserType(jsp, null))
      return;
    FileObj file = new FileObj(HTMLUtils.getLong(jsp.getParam("fileId")));
    file.restore();
    byte[] data = file.loadData();
    if (data == null) {
      msg = "The file " + file.getName("") + " has no data";
    } else {
      response.setContentType(file.getMimeType("application/octet-stream"));
      response.setContentLength(data.length);
      response.getOutputStream().write(data);
      return;
    }
  } catch (NotFoundException x) {
    msg = "No such file";
  } catch (PermissionException x) {
    msg = x.getMessage();
  } catch (Exception x) {
    JSPUtility.handleException(x, jsp);
    return;
  }
%>
<html><head><title>Download</title></head><body>
<p><a href="../home.jsp">Home</a></p>
<p id="msg"><%= HTMLUtils.encodeText(msg) %></p>
</body></html>
