/*
 * Builds the rows that a user's pagelet shows, from the pagelet definition restored by the
 * preference's type. Records are loaded lazily into _entityRecs on the first getNumRecords or
 * getRecord call, then reused, and record numbers are 1-based. A record can come from a URL, a
 * single file, a folder's contents, or a criteria query over an entity class. Each record becomes
 * a string array of link target, spacer and label or field values. View pagelets that link to a
 * remote page fetch it over HTTP, cut out the table around a configured snippet, rewrite relative
 * links, and keep the result in a static, time-limited cache shared by all instances.
 */
package com.obrerio.ui;

import com.obrerio.community.User;
import com.obrerio.document.FileObj;
import com.obrerio.document.Folder;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.DataItem;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.personal.Pagelet;
import com.obrerio.personal.PageletPref;
import com.obrerio.service.DocumentService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class PageletData {
  /**
   * Left null when restoring the definition fails; getRecord and getEntityRecords then return
   * null, so the instance shows no records.
   */
  Pagelet _pagelet = null;
  User _user;
  PageletPref _userPref;
  /**
   * Null means not loaded yet; once it holds an array, even an empty one, the record methods do
   * not query again.
   */
  DBEntity[] _entityRecs = null;
  /**
   * Both maps are static, shared by all instances, keyed by the bare entity type name and filled
   * only by initEntityInfo: one holds the Java package, the other the entity's view page, which
   * may be null.
   */
  static HashMap packages = new HashMap();
  static HashMap viewPages = new HashMap();

  /**
   * A data path starting with this prefix is rewritten to the current user's folder under
   * /Root/Users.
   */
  private static final String USER_FOLDER = "USERFOLDER";
  private static final String SYSTEM_FOLDER = "SYSFOLDER";

  public PageletData(User user, PageletPref pageletPref) {
    _user = user;
    _userPref = pageletPref;
    try {
      _pagelet = new Pagelet();
      _pagelet.restore(_userPref.getType());
    }
    catch (Exception x) {
      System.out.println("Exception retrieving pagelet, id =" + _userPref.getType() + " " + x);
      _pagelet = null;
    }
  }

  /**
   * Triggers the lazy load; yields 0 when nothing could be loaded.
   */
  public int getNumRecords() {
    if (_entityRecs == null)
      _entityRecs = getEntityRecords();
    if (_entityRecs == null)
      return 0;
    return _entityRecs.length;
  }

  /**
   * The type check ignores case: "Full list" gives link, spacer and every list field value; "View"
   * gives inline content; any other type gives link, spacer and name.
   */
  public String[] getRecord(int recNum) {
    if (_pagelet == null)
      return null;
    // displays record as a link in the specified type
    if (_pagelet.getType().equalsIgnoreCase("Full list")) {
      return getListData(recNum, true);
    }
    if (_pagelet.getType().equalsIgnoreCase("View"))
      return getView(recNum);

    return getListData(recNum, false);
  }

  /**
   * Returns null when no records exist or recNum exceeds the count; otherwise slot 0 is the link
   * target and slot 1 the spacer HTML.
   */
  public String[] getListData(int recNum, boolean fullList) {
    String[] data = null, temp;
    if (_entityRecs == null)
      _entityRecs = getEntityRecords();

    if (_entityRecs == null || _entityRecs.length < recNum)
      return data;
    data = new String[3];

    if (_entityRecs[recNum - 1] instanceof FileObj) {
      FileObj file = (FileObj) _entityRecs[recNum - 1];
      if (file.isLink()) {
        if (file.getLinkType().indexOf(":") != -1) {
          String link = file.getLinkPath();
          int ind = link.indexOf("://");
          if (ind != -1) {
            link = link.substring(ind + 3);
          }
          data[0] = file.getLinkType() + "//" + link;
        }
        else {
          // A link type without ':' names an entity type, so its package and view page are loaded
          // first. When loading fails nothing is stored, and the generic record view is used.
          if (packages.get(file.getLinkType()) == null)
            initEntityInfo(file.getLinkType());

          String page = (String) viewPages.get(file.getLinkType());
          if (page == null || page.trim().length() == 0)
            data[0] = "/Common/recordview.jsp?recType=" + file.getLinkType() + "&id=" + String.valueOf(file.getLinkId());
          else
            data[0] = page + "?id=" + String.valueOf(file.getLinkId());
        }
      }
      else { // just an unlinked file
        data[0] = "/Document/DownLoadFile.jsp?fileId=" + String.valueOf(_entityRecs[recNum - 1].getId());
      }
      data[1] = "&nbsp;&nbsp;&nbsp;";
    }
    else if (_entityRecs[recNum - 1] instanceof Folder) {
      data[0] = "";
      data[1] = "";
    } else {
      // Uses only view pages already loaded into the shared map; a type not yet loaded falls back
      // to the generic record view.
      String page = (String) viewPages.get(_entityRecs[recNum - 1].getEntityName());
      if (page == null || page.trim().length() == 0)
        data[0] = "/Common/recordview.jsp?recType=" + _entityRecs[recNum - 1].getEntityName() + "&id=" + String.valueOf(_entityRecs[recNum - 1].getId());
      else
        data[0] = page + "?id=" + String.valueOf(_entityRecs[recNum - 1].getId());
      data[1] = "&nbsp;";
    }

    if (!fullList) {
      data[2] = _entityRecs[recNum - 1].getName();
    }
    else { // full list pagelet
      // The three-slot array is replaced by one holding 2 + n slots for n list field values, each
      // cast to String.
      Vector values = _entityRecs[recNum - 1].getListFieldValues();
      temp = new String[2 + values.size()];
      temp[0] = data[0];
      temp[1] = data[1];
      for (int i = 0; i < values.size(); i++)
        temp[2 + i] = (String) values.elementAt(i);
      data = temp;
    }

    return data;
  }

  /**
   * Only FileObj records produce data: slot 0 is the URL, slot 2 the HTML to embed, and slot 1
   * stays null. Other records and entity links return null.
   */
  public String[] getView(int recNum) {
    String[] data = null;
    if (_entityRecs == null)
      _entityRecs = getEntityRecords();

    if (_entityRecs == null || _entityRecs.length < recNum)
      return data;

    if (_entityRecs[recNum - 1] instanceof FileObj) {
      data = new String[3];

      FileObj file = (FileObj) _entityRecs[recNum - 1];
      if (file.isLink()) {
        if (file.getLinkType().indexOf(":") == -1)
          return null;

        // for a link we insert the html data into the view
        String link = file.getLinkPath();
        int ind = link.indexOf("://");
        if (ind != -1)
          link = link.substring(ind + 3);

        data[0] = file.getLinkType() + "//" + link;
        String snippetStart = _userPref.getParameter(); // numerical index on end for number of snippet occurrence
        if (snippetStart == null)
          snippetStart = "";
        // The key joins the URL and the whole parameter, so one page cut with different snippets
        // is cached separately.
        String key = data[0] + snippetStart;
        data[2] = getFromCache(key);
        // A cache hit skips the network fetch entirely.
        if (data[2] != null)
          return data;

        // An empty string comes back when the fetch fails.
        data[2] = getURLdata(data[0]);
        // With no snippet, the fetched page is returned whole, with no link rewriting and no
        // caching.
        if (snippetStart.trim().length() != 0) {
          int occurrence = 0;
          // Example: "Results#2" gives occurrence 2 and snippet "Results"; using the last '#' lets
          // the snippet itself contain '#'.
          ind = snippetStart.lastIndexOf("#");
          if (ind != -1) {
            occurrence = HTMLUtils.getInt(snippetStart.substring(ind + 1));
            snippetStart = snippetStart.substring(0, ind);
          }
          data[2] = getHTMLTable(data[2], snippetStart, occurrence, _userPref.getMinRecords());
          // change all links that are relative to full url
          String siteURL = link; // just www.yahoo.com for http://www.yahoo.com/sss/ssss.htm
          if (link.indexOf("/") != -1)
            siteURL = link.substring(0, link.indexOf("/"));

          siteURL = file.getLinkType() + "//" + siteURL + "/";

          String pageDir = link; // http://www.yahoo.com/sss/ for http://www.yahoo.com/sss/ssss.htm
          if (link.lastIndexOf("/") != -1)
            pageDir = link.substring(0, link.lastIndexOf("/"));

          pageDir = file.getLinkType() + "//" + pageDir + "/";

          data[2] = fixURLs(data[2], siteURL, pageDir);
          // Cached only after trimming and rewriting, so a later hit returns the final HTML.
          putIntoCache(key, data[2]);
        }
      }
      else { // just an unlinked file
        data[0] = "/Document/DownLoadFile.jsp?fileId=" + String.valueOf(_entityRecs[recNum - 1].getId());
        // Images become an img tag to the download page, text files are embedded as their loaded
        // data, and other types show their name. Any exception, such as a null mime type, leaves
        // the content empty.
        try {
          if (file.getMimeType().startsWith("image"))
            data[2] = "<image src=/Document/DownLoadFile.jsp?fileId=" + String.valueOf(_entityRecs[recNum - 1].getId()) + " width=160 >";
          else if (file.getMimeType().startsWith("text"))
            data[2] = new String(((FileObj) _entityRecs[recNum - 1]).loadData());
          else
            data[2] = _entityRecs[recNum - 1].getName();
        }
        catch (Exception x) {
          data[2] = "";
        }
      }
    }
    return data;
  }

  public DBEntity[] getEntityRecords() {
    return getEntityRecords(_userPref.getMaxRecords());
  }

  /** gets entity records by building a criteria from the pagelet settings
   * (owner, mime type and up to three sort fields)
   */

  public DBEntity[] getEntityRecords(int maxRecords) {
    // The object name is matched by suffix in a fixed order: "URL", then "FileObj", then "Folder",
    // then a general query. The URL and FileObj branches return without storing into _entityRecs.
    if (_pagelet == null)
      return null;
    String entityType = _pagelet.getObject();

    if (entityType.endsWith("URL") ) {
      // Builds an unsaved link FileObj of type "http:" from the preference's data path, or the
      // pagelet parameter when that is blank.
      String url = _userPref.getDataPath();
      if (url == null || url.trim().length() == 0)
        url = _pagelet.getParam();
      DBEntity[] fileObj = new DBEntity[1];
      FileObj file = new FileObj();
      file.setIsLink(true);
      file.setLinkType("http:");
      file.setLinkPath(url);
      fileObj[0] = file;
      return fileObj;
    }

    if (entityType.endsWith("FileObj")) {
      DBEntity[] fileObj = new DBEntity[1];
      String dataPath = _userPref.getDataPath();
      if (dataPath == null || dataPath.trim().length() == 0)
        dataPath = _pagelet.getParam();
      try {
        // A lookup failure is swallowed, leaving slot 0 null so an empty array is returned.
        fileObj[0] = DocumentService.getFileObj(dataPath);
      }
      catch (Exception x) {
      }
      if (fileObj[0] != null)
        return fileObj;
      else
        return new DBEntity[0];
    }

    if (entityType.endsWith("Folder")) {
      DBEntity[] folderRecs = getFolderRecords(maxRecords);
      // When the folder cannot be resolved (no path, no '/', or no match), a FileObj query is run
      // instead, using the pagelet's criteria.
      if (folderRecs != null)
        return folderRecs;
      else
        entityType = "FileObj";
    }

    Criteria crit = new Criteria();

    Vector whereFields = new Vector();
    Vector values = new Vector();
    Vector sort = new Vector();
    // Where fields and values are kept in parallel vectors in the same order, so field i matches
    // value i.
    if (_pagelet.getOwned()) {
      whereFields.addElement("ownerId");
      values.addElement(new Long(_user.getId()));
    }
    if (_pagelet.getMimeType() != null && _pagelet.getMimeType().trim().length() != 0) {
      whereFields.addElement("mimeType");
      values.addElement(_pagelet.getMimeType());
    }

    if (_pagelet.getSortField1() != null && _pagelet.getSortField1().trim().length() != 0)
      sort.addElement(_pagelet.getSortField1());

    if (_pagelet.getSortField2() != null && _pagelet.getSortField2().trim().length() != 0)
      sort.addElement(_pagelet.getSortField2());

    if (_pagelet.getSortField3() != null && _pagelet.getSortField3().trim().length() != 0)
      sort.addElement(_pagelet.getSortField3());

    if (whereFields.size() > 0) {
      String[] whereFieldsArray = new String[whereFields.size()];
      Object[] valuesArray = new Object[whereFields.size()];
      whereFields.copyInto(whereFieldsArray);
      values.copyInto(valuesArray);
      crit.setWhereFields(whereFieldsArray);
      crit.setValues(valuesArray);
    }
    if (sort.size() > 0) {
      String[] sortArray = new String[sort.size()];
      sort.copyInto(sortArray);
      crit.setSortFields(sortArray);
    }
    try {
      DBIterator itr = null;
      // When maxRecords is zero or less, no iterator is passed to find.
      if (maxRecords > 0)
        itr = new DBIterator(maxRecords);

      // A bare type name gets its package from the cache or EntityDir. If loading fails, the
      // package is "" and the name becomes ".Type", so class lookup falls to GenericEntity.
      if (entityType.indexOf(".") == -1) {
        String epackage = (String) packages.get(entityType);
        if (epackage == null)
          epackage = initEntityInfo(entityType);

        entityType = epackage + "." + entityType;
      }

      DBEntity object;
      // Needs a public no-argument constructor. When no class exists, a GenericEntity is named by
      // the part after the last '.'.
      try { object = (DBEntity) Class.forName(entityType).newInstance(); }
      catch (ClassNotFoundException cx) { object = new GenericEntity(entityType.substring(entityType.lastIndexOf(".") + 1)); }
      Vector entities = object.find(crit, itr);

      // Drops entities whose names start with '.'; stepping i back rechecks the element shifted
      // into the freed slot.
      for (int i = 0; i < entities.size(); i++) {
        DBEntity ent = (DBEntity) entities.elementAt(i);
        if (ent.getName() != null && ent.getName().startsWith(".")) {
          entities.remove(i);
          i--;
        }
      }

      if (entities.size() > 0) {
        _entityRecs = new DBEntity[entities.size()];
        entities.copyInto(_entityRecs);
      }
      else
        _entityRecs = new DBEntity[0];
    }
    catch (Exception x) {
      System.out.println("Exception getting list " + x);
      _entityRecs = new DBEntity[0];
    }
    return _entityRecs;
  }

  /**
   * Returns null when the path is missing or has no '/', or when no folder matches; the caller
   * treats null as a fallback signal.
   */
  public DBEntity[] getFolderRecords(int maxRecords) {
    String path = _userPref.getDataPath();
    if (path == null || path.trim().length() == 0)
      path = _pagelet.getParam();

    if (path == null)
      return null;

    String folderName = null;
    String folderPath = null;
    if (path.startsWith(USER_FOLDER)) // subsitute user folder
      path = "/Root/Users/" + _user.getName() + path.substring(USER_FOLDER.length());
    // With user u: "~/docs" becomes "/Root/Users/u/docs", while "~v/docs" becomes
    // "/Root/Users/v/docs". The "~" check then no longer matches, because the path now starts with
    // "/Root".
    if (path.startsWith("~/"))
      path = "/Root/Users/" + _user.getName() + path.substring(1);
    if (path.startsWith("~"))
      path = "/Root/Users/" + path.substring(1);
    // The trailing '/' is removed so the last segment is the folder name: "/Root/Users/u/docs/"
    // gives name "docs" and parent path "/Root/Users/u/".
    if (path.endsWith("/"))
      path = path.substring(0, path.length() - 1);

    if (path.lastIndexOf("/") != -1) {
      folderName = path.substring(path.lastIndexOf("/") + 1);
      folderPath = path.substring(0, path.lastIndexOf("/") + 1);

      Criteria crit = new Criteria(new String[]{"parentPath", "name"}, new String[]{folderPath, folderName});
      Vector entities = new Vector();
      try {
        // The folder is found by parent path plus name, and the first match is used.
        Vector folders = new Folder().find(crit, null);
        if (folders.size() == 0)
          return null;

        Folder folder = (Folder) folders.elementAt(0);
        entities = folder.getFileObjsByParentId();
        System.out.println("Num of files =" + entities.size());
        // replace all linked files with the linked object
        for (int i = 0; i < entities.size(); i++) {
          FileObj file = (FileObj) entities.elementAt(i);
          DBEntity object = null;
          if (file.isLink()) {
            object = file.getLinkedObject();
          }
          if (object != null)
            entities.setElementAt(object, i);
        }

        folders = folder.getFoldersByParentId(); // 2nd level

        // get folder files and add 1 level down
        int recs = entities.size();
        // recs starts at the top-level count and grows by one for each subfolder or file added.
        // Descent stops once it exceeds maxRecords, and only one level of subfolders is read.
        for (int i = 0; i < folders.size() && recs <= maxRecords; i++) {
          Folder subFolder = (Folder) folders.elementAt(i);
          entities.add(subFolder);
          Vector files = subFolder.getFileObjsByParentId();
          recs++;

          for (int j = 0; j < files.size() && recs <= maxRecords; recs++, j++) {
            FileObj file = (FileObj) files.elementAt(j);
            DBEntity object = null;
            if (file.isLink()) {
              object = file.getLinkedObject();
              if (object != null)
                entities.add(object);
              else
                entities.add(file);
            }
            else
              entities.add(file);
          }
        }
      }
      catch (Exception x) {
        // A failure here also stores an empty array, ending further loading.
        System.out.println("Exception getting folder contents: " + x);
        _entityRecs = new DBEntity[0];
        return _entityRecs;
      }
      _entityRecs = new DBEntity[entities.size()];
      entities.copyInto(_entityRecs);
      return _entityRecs;
    }
    return null;
  }

  // URL related methods
  private static String getURLdata(String urlStr) {
    System.out.println("Getting data for url:" + urlStr);
    StringBuffer strBuf = new StringBuffer();

    URL url;
    URLConnection con;
    BufferedReader in = null;
    try {
      url = new URL(urlStr);
      con = url.openConnection();
      in = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String inputLine;

      while ((inputLine = in.readLine()) != null) {
        strBuf.append(inputLine);
        strBuf.append("\n");
      }
      System.out.println("Returning data for url:" + urlStr);
      return strBuf.toString();
    }
    catch (Exception x) {
      System.out.println("Exception getting URL data :" + x);
    }
    finally {
      try {
        if (in != null)
          in.close();
      }
      catch (Exception ex) {
      }
    }
    return "";
  }

  /**
   * Matching runs on a lowercased copy, and indices are used on the original page. Returns "" when
   * the snippet is absent, the whole page when no table is open before it, and the page from the
   * table start when the table never closes.
   */
  public String getHTMLTable(String htmlPage, String snippetStart, int occurrence, int minRows) {
    int ind, ind2;
    String lowText = htmlPage.toLowerCase();
    ind = lowText.indexOf(snippetStart.toLowerCase());
    if (ind == -1)
      return "";

    ind2 = ind;
    // Moves to the requested occurrence. If there are fewer matches, ind2 becomes -1 and the first
    // match is kept; occurrence 0 or 1 also keeps the first.
    for (int i = 1; i < occurrence; i++) {
      ind2 = lowText.indexOf(snippetStart.toLowerCase(), ind2 + 1);
      if (ind2 == -1) // back to orig
        break;
    }

    if (ind2 != -1)
      ind = ind2;

    String skipText = lowText.substring(0, ind);
    int start;
    int end;

    int tstart = skipText.lastIndexOf("<table");
    if (tstart == -1)
      return htmlPage;
    int tend = skipText.lastIndexOf("</table");
    // Each closed table pair before the snippet is neutralised by overwriting "<" with "\n" and
    // "</" with "\n%". Lengths stay the same, so indices still match the page, and lastIndexOf
    // then finds the innermost table still open.
    while (tend != -1 && tend > tstart) {
      skipText = skipText.substring(0, tstart) + "\n" + skipText.substring(tstart + 1);
      skipText = skipText.substring(0, tend) + "\n%" + skipText.substring(tend + 2);
      tend = skipText.lastIndexOf("</table");
      tstart = skipText.lastIndexOf("<table");
    }
    if (tstart == -1) // every table before the snippet is closed
      return htmlPage;
    start = tstart;

    // The leading '%' hides this table's own tag while keeping offsets, so positions here are
    // relative to start.
    String tableText = "%" + lowText.substring(start + 1);
    tend = tableText.indexOf("</table");
    tstart = tableText.indexOf("<table");
    // Skips nested tables so that tend lands on this table's own closing tag.
    while (tstart != -1 && tstart < tend) {
      tableText = tableText.substring(0, tstart) + "\n" + tableText.substring(tstart + 1);
      tableText = tableText.substring(0, tend) + "\n%" + tableText.substring(tend + 2);
      tend = tableText.indexOf("</table");
      tstart = tableText.indexOf("<table");
    }
    if (tend == -1)
      return htmlPage.substring(start);
    end = tend;
    tableText = tableText.substring(0, end) + "\n%" + tableText.substring(end + 2); // remove end

    // Counts every "<tr", including rows of nested tables, since only table tags were neutralised.
    String rowsText = tableText.substring(0, end);
    int rows = 0;
    ind = rowsText.indexOf("<tr");
    while (ind != -1) {
      rows++;
      rowsText = rowsText.substring(ind + 1);
      ind = rowsText.indexOf("<tr");
    }

    // While there are too few rows, the next following table and its contents are absorbed, moving
    // end to that table's close.
    while (rows < minRows) {
      tstart = tableText.indexOf("<table");
      if (tstart == -1)
        return htmlPage.substring(start, start + end) + "</table>";
      tableText = tableText.substring(0, tstart) + "\n" + tableText.substring(tstart + 1);
      tend = tableText.indexOf("</table");
      tstart = tableText.indexOf("<table");

      while (tstart != -1 && tstart < tend) {
        tableText = tableText.substring(0, tstart) + "\n" + tableText.substring(tstart + 1);
        tableText = tableText.substring(0, tend) + "\n%" + tableText.substring(tend + 2);
        tend = tableText.indexOf("</table");
        tstart = tableText.indexOf("<table");
      }
      if (tend == -1)
        return htmlPage.substring(start, start + end) + "</table>";

      tableText = tableText.substring(0, tend) + "\n%" + tableText.substring(tend + 2);
      end = tend;

      rowsText = tableText.substring(0, end);
      rows = 0;
      ind = rowsText.indexOf("<tr");
      while (ind != -1) {
        rows++;
        rowsText = rowsText.substring(ind + 1);
        ind = rowsText.indexOf("<tr");
      }
    }
    return htmlPage.substring(start, start + end) + "</table>";
  }

  /**
   * First rewrites root-relative href and src values in either case to siteURL, emitting lowercase
   * attributes.
   */
  public String fixURLs(String htmlData, String siteURL, String pageDir) {
    // "href="/"
    htmlData = replaceString(htmlData, "href=\"/", "href=\"" + siteURL);
    htmlData = replaceString(htmlData, "HREF=\"/", "href=\"" + siteURL);
    htmlData = replaceString(htmlData, "src=\"/", "src=\"" + siteURL);
    htmlData = replaceString(htmlData, "SRC=\"/", "src=\"" + siteURL);

    int ind = htmlData.indexOf("href=\"");
    while (ind != -1) {

      String nxtStr = htmlData.substring(ind + 6);
      if (!nxtStr.startsWith("http")) { // not a full url
        htmlData = htmlData.substring(0, ind + 6) + pageDir + nxtStr;
      }
      ind = htmlData.indexOf("href=\"", ind + 6);
    }

    ind = htmlData.indexOf("src=\"");
    while (ind != -1) {
      String nxtStr = htmlData.substring(ind + 5);
      if (!nxtStr.startsWith("http")) { // not a full url
        htmlData = htmlData.substring(0, ind + 5) + pageDir + nxtStr;
      }
      ind = htmlData.indexOf("src=\"", ind + 5);
    }

    // Inserts " target=ObjectView " before the first '>' after each href, so links open in that
    // named window.
    ind = htmlData.indexOf("href=\"");
    while (ind != -1) {
      ind = htmlData.indexOf(">", ind);
      if (ind == -1)
        break;
      String nxtStr = htmlData.substring(ind);
      htmlData = htmlData.substring(0, ind) + " target=ObjectView " + nxtStr;
      ind = htmlData.indexOf("href=\"", ind + 6);
    }

    return htmlData;
  }

  /**
   * Replaces every occurrence by recursing after each replacement, scanning again from the start;
   * recursion depth equals the number of replacements.
   */
  public String replaceString(String str, String oldStr, String newStr) {
    int ind = str.indexOf(oldStr);
    if (ind == -1)
      return str;

    str = str.substring(0, ind) + newStr + str.substring(ind + oldStr.length());
    return replaceString(str, oldStr, newStr);
  }

  /**
   * Synchronized, because it writes the shared static maps. A blank package defaults to
   * com.obrerio.entity. On failure nothing is stored and "" is returned, so the next call tries
   * again.
   */
  private static synchronized String initEntityInfo(String entityType) {
    try {
      EntityDir entDir = (EntityDir) new EntityDir().restore(entityType);
      String epackage = entDir.getEntityPackage();
      if (epackage == null || epackage.trim().length() == 0)
        epackage = "com.obrerio.entity";
      packages.put(entityType, epackage);
      viewPages.put(entityType, entDir.getViewPage());
      return epackage;
    }
    catch (Exception x) {
      System.out.println("Error restoring entity type: " + x);
      return "";
    }
  }

  // URL CACHE
  private static HashMap _urlCache = new HashMap();
  private static final int MAX_CACHE_SIZE = 20;
  /**
   * 15 minutes in milliseconds, which is 900,000.
   */
  private static final long EXPIRE_TIME = 1000 * 60 * 15; // 15 min caches

  private static void putIntoCache(String key, String urlData) {
    synchronized(_urlCache) {
      // Eviction runs before insertion, so with 20 entries one is removed and the new one brings
      // the size back to 20.
      if (_urlCache.size() >= MAX_CACHE_SIZE)
        reduceCacheSize();
      DataItem item = new DataItem(urlData);
      _urlCache.put(key, item);
    }
  }

  private static String getFromCache(String key) {
    synchronized(_urlCache) {
      DataItem item = (DataItem) _urlCache.get(key);

      if (item == null)
        return null;
      Date time = item.getTime();
      // Entries older than EXPIRE_TIME are removed on read and reported as misses.
      if (new Date().getTime() - time.getTime() > EXPIRE_TIME) {
        removeFromCache(key);
        return null;
      }
      return (String) item.getData();
    }
  }

  private static void removeFromCache(String key) {
    synchronized(_urlCache) {
      _urlCache.remove(key);
    }
  }

  private static void reduceCacheSize() {
    synchronized(_urlCache) {
      if (_urlCache.size() < MAX_CACHE_SIZE)
        return;
      Set set = _urlCache.keySet();
      Iterator itr = set.iterator();
      // Removes keys in HashMap iteration order, which is neither age nor insertion order, until
      // fewer than MAX_CACHE_SIZE remain.
      while (set.size() >= MAX_CACHE_SIZE) {
        itr.next();
        itr.remove();
      }
    }
  }
}
