package com.obrerio.personal;

import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;

/**
 * Persisted preference for one pagelet placed on a page. Each (type, pageId) pair may occur once,
 * as declared in _uniqueKeys.
 */
public class PageletPref extends DBEntity {

  public static String _label = "Pagelet Pref";
  public static String _description = "Pagelet User Preference";

  public long type;
  public long pageId;
  public int colNum;
  public int orderInCol;
  public int maxRecords;
  public String parameter;
  public String name;
  public String dataPath;
  public int minRecords;


  /**
   * These statics are shared by every PageletPref instance. Once one instance sets the SQL or
   * column map, all instances see it.
   */
  private static String _insertSql = null;
  private static String _insertSubSql = null;
  private static String _selectSql = null;
  private static Cache _cache = new Cache();
  private static HashMap _colMap = null;

  /**************************  Begin generated code ****************************/
  // Entity field descriptor
  public static EField[] fields = {

        new EField("type", "type",
          EField.TYPE_FOREIGNKEY,
          "Pagelet", "Type", 0, 0, "Type of Pagelet", false,
          true, false, true, true, true, true,
          false, false, false, false, false),
        new EField("pageId", "pageId",
          EField.TYPE_FOREIGNKEY,
          "PagePref", "Page Id", 0, 0, "Id of page which contains the page", false,
          true, false, true, false, true, true,
          false, false, false, false, false),
        new EField("colNum", "colNum",
          EField.TYPE_INT,
          // No reference
          "", "Col Number", 4, 1, "Column number", false,
          true, false, false, false, true, true,
          false, false, false, false, false),
        new EField("orderInCol", "orderInCol",
          EField.TYPE_INT,
          // No reference
          "", "Order in Column", 0, 0, "Order of Pagelet in column", false,
          true, false, false, false, true, true,
          false, false, false, false, false),
        new EField("maxRecords", "maxRecords",
          EField.TYPE_INT,
          // No reference
          "", "Maximum Records", 0, 0, "Maximum records to show", false,
          true, false, false, false, true, false,
          false, false, false, false, false),
        new EField("parameter", "parameter",
          EField.TYPE_STRING,
          // No reference
          "", "Parameter", 80, 0, "Parameter (to find data)", false,
          true, false, false, false, true, false,
          false, false, false, false, false),
        new EField("name", "name",
          EField.TYPE_STRING,
          // No reference
          "", "Name", 40, 0, "User pagelet name", false,
          true, false, true, false, true, true,
          false, false, false, false, false),
        new EField("dataPath", "dataPath",
          EField.TYPE_STRING,
          // No reference
          "", "Data Path", 80, 0, "Path to retrieve data", false,
          true, false, false, false, true, false,
          false, false, false, false, false),
        new EField("minRecords", "minRecords",
          EField.TYPE_INT,
          // No reference
          "", "Minimum Records", 0, 0, "Minimum records to show", false,
          true, false, false, false, true, false,
          false, false, false, false, false)
  };

  /**
   * These indexes must match the order of entries in fields. compareTo switches on the same
   * numbers, so reordering fields means changing all three places.
   */
  public static final int FIELD_TYPE = 0;
  public static final int FIELD_PAGEID = 1;
  public static final int FIELD_COLNUM = 2;
  public static final int FIELD_ORDERINCOL = 3;
  public static final int FIELD_MAXRECORDS = 4;
  public static final int FIELD_PARAMETER = 5;
  public static final int FIELD_NAME = 6;
  public static final int FIELD_DATAPATH = 7;
  public static final int FIELD_MINRECORDS = 8;

  /********************  Begin Unique Key Declarations *******************/
  // Each unique key lists indexes of columns in the fields array

  public static final int[][] _uniqueKeys = {

    {FIELD_TYPE, FIELD_PAGEID}, //
  };

  /*********************  End Unique Key Declarations ********************/

  /**************************  End generated code ******************************/


  public PageletPref()
  {
    initEntity();
  }
  public PageletPref(
    long id_)
  {
    id = id_;
    initEntity();
  }

  /**
   * All setters run before initEntity, so the string fields are already trimmed and truncated when
   * init runs.
   */
  public PageletPref(
    long type_,
    long pageId_,
    int colNum_,
    int orderInCol_,
    int maxRecords_,
    String parameter_,
    String name_,
    String dataPath_,
    int minRecords_
  )
  {
    setType(type_);
    setPageId(pageId_);
    setColNum(colNum_);
    setOrderInCol(orderInCol_);
    setMaxRecords(maxRecords_);
    setParameter(parameter_);
    setName(name_);
    setDataPath(dataPath_);
    setMinRecords(minRecords_);

    initEntity();
  }
  public PageletPref(
    long type_,
    long pageId_
  )
  {
    setType(type_);
    setPageId(pageId_);

    initEntity();
  }
  protected void initEntity()
  {
    init();
  }
  public EField[] getEFields()
  {
    return fields;
  }
  public String getEntityName()
  {
    return "PageletPref";
  }
  public String getTableName()
  {
    return "PageletPref";
  }
  public String getIdColName()
  {
    return "id";
  }
  public int[][] getUniqueKeys()
  {
    return _uniqueKeys;
  }
  public Cache getCache()
  {
    return _cache;
  }
  public HashMap getColMap()
  {
    return _colMap;
  }
  public void setColMap(HashMap aColMap)
  {
    _colMap = aColMap;
  }
  public long getType()
  {
    return type;
  }
  public void setType(
    long type_)
  {

    type = type_;
  }

  /**
   * Get the foreign object/record value as a String
   * @return the foreign record name
   */
  public String
  getTypeStr()
  {
    // An id of zero or below means no reference, so no lookup is made.
    if ( type <= 0)
      return "";
    return (new Pagelet().getNameForId(type));
  }
  public Pagelet getTypeObject()
  throws EntityException, NotFoundException
  {
    if ( type <= 0)
      return null;
    Pagelet typeObject =
      new Pagelet(type);
    // restore can throw NotFoundException when no Pagelet row has this id. compareTo turns that
    // into an EntityException.
    typeObject.restore();
    return typeObject;
  }
  public long getPageId()
  {
    return pageId;
  }
  public void setPageId(
    long pageId_)
  {

    pageId = pageId_;
  }

  /**
   * Get the foreign object/record value as a String
   * @return the foreign record name
   */
  public String
  getPageIdStr()
  {
    // An id of zero or below means no page is referenced.
    if ( pageId <= 0)
      return "";
    return (new PagePref().getNameForId(pageId));
  }
  public PagePref getPageIdObject()
  throws EntityException, NotFoundException
  {
    if ( pageId <= 0)
      return null;
    PagePref pageIdObject =
      new PagePref(pageId);
    pageIdObject.restore();
    return pageIdObject;
  }
  public int getColNum()
  {
    return colNum;
  }
  public void setColNum(
    int colNum_)
  {

    colNum = colNum_;
  }
  public int getOrderInCol()
  {
    return orderInCol;
  }
  public void setOrderInCol(
    int orderInCol_)
  {

    orderInCol = orderInCol_;
  }
  public int getMaxRecords()
  {
    return maxRecords;
  }
  public void setMaxRecords(
    int maxRecords_)
  {

    maxRecords = maxRecords_;
  }
  public String getParameter()
  {
    return parameter;
  }
  public String getParameter(String aDefault)
  {
    if ( parameter == null)
      return aDefault;
    return parameter;
  }
  public void setParameter(
    String str_)
  {

    // Trim whitespace from beginning and end
    if ( str_ != null)
      str_ = str_.trim();

    // The length is capped after trimming, matching the 80 length in the parameter field
    // descriptor. A 100-character value keeps its first 80 characters.
    if ( str_ != null && str_.length() > 80)
      str_ = str_.substring(0, 80);

    parameter = str_;
  }
  public String getName()
  {
    return name;
  }
  public String getName(String aDefault)
  {
    if ( name == null)
      return aDefault;
    return name;
  }
  public void setName(
    String str_)
  {

    // Trim whitespace from beginning and end
    if ( str_ != null)
      str_ = str_.trim();

    // The limit of 40 matches the name field descriptor. A 45-character name keeps its first 40
    // characters.
    if ( str_ != null && str_.length() > 40)
      str_ = str_.substring(0, 40);

    name = str_;
  }
  public String getDataPath()
  {
    return dataPath;
  }
  public String getDataPath(String aDefault)
  {
    if ( dataPath == null)
      return aDefault;
    return dataPath;
  }
  public void setDataPath(
    String str_)
  {

    // Trim whitespace from beginning and end
    if ( str_ != null)
      str_ = str_.trim();

    // The limit of 80 matches the dataPath field descriptor.
    if ( str_ != null && str_.length() > 80)
      str_ = str_.substring(0, 80);

    dataPath = str_;
  }
  public int getMinRecords()
  {
    return minRecords;
  }
  public void setMinRecords(
    int minRecords_)
  {

    minRecords = minRecords_;
  }
  public EField getNameField()
  {
    // EField holding the name, used by foreign objects
    return fields[FIELD_NAME];
  }
  /**
   * Get the label for this entity. This returns a
   * user friendly label (e.g., "Town" for Town)
   * @return      Label (as a String) of this entity
   */
  public String
  getEntityLabel()
  {
    return _label;
  }

  /**
   * Get the description for this entity. This returns a
   * detailed information about this entity
   * @return      Description (as a String) of this entity
   */
  public String
  getEntityDescription()
  {
    return _description;
  }

  /**
   *  Get the SQL INSERT statement to use for inserting
   * @return      String contains the INSERT statement
   */
  protected String
  getInsertSql()
  {
    return _insertSql;
  }

  /**
   * Get the SQL SELECT statement to use for retrieving this
   * entity. This statement is usually a table scan to retrieve
   * all columns
   * @return      String contains the SELECT statement
   */
  protected String
  getSelectSql()
  {
    return _selectSql;
  }

  /**
   *  Get the SQL INSERT sub-statement to use for inserting for sub-entities
   * @return      String contains the INSERT statement
   */
  protected String
  getInsertSubSql()
  {
    return _insertSubSql;
  }

  /**
   * Set the SQL INSERT statement to use for inserting
   */
  protected void
  setInsertSql(String sql_)
  {
    _insertSql = sql_;
  }

  /**
   * Set the SQL SELECT statement to use for retrieving this
   * entity. This statement is usually a table scan to retrieve
   * all columns
   */
  protected void
  setSelectSql(String sql_)
  {
    _selectSql = sql_;
  }

  /**
   * Set the SQL INSERT sub-statement to use for inserting sub-entities
   */
  protected void
  setInsertSubSql(String sql_)
  {
    _insertSubSql = sql_;
  }

  public String getUniqueKeyValue(int keyNum_)
  {
    // Key numbers start at 1. For a key number of 0 or below the check passes and the method
    // returns null. Only key 1 produces a value.
    if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length)
      throw new IllegalArgumentException("No such unique key: " + keyNum_);

    // Start at 1
    if (keyNum_ == 1)
    {

      // Type and Page Id = {FIELD_TYPE, FIELD_PAGEID}
      return (""
              + type
              + "/" + pageId);
    }
    else if (keyNum_ == 2)
    {
    }
    else
    {
    }
    return null;
  }
  // This holds the last field used to sort objects
  // If it is used again - instead of figuring the field
  // again we just make use of it.
  static int _lastSort = 0;
  /**
   * Compares by the field named in field_. Text after the first dot, as in "type.name", is passed
   * on as a subfield for comparing the referenced objects. An unknown field name compares as
   * equal (0).
   */
  public int compareTo(DBEntity other_, String field_)
  throws IllegalArgumentException, EntityException
  {
    // Check type
    if ( !(other_ instanceof PageletPref) )
      throw new IllegalArgumentException();
    // For same object
    if ( other_.getId() == getId() )
      return 0;

    // Sort by name if no field to sort by
    if ( field_ == null )
      return getName().compareTo(other_.getName());

    // Find sort field and then sort order
    int dotIndex = field_.indexOf(".");

    // If there is a sub field then we need to
    // make changes in the rest to figure out
    // sort order and actual field
    String subField_ = null;
    if ( dotIndex != -1)
    {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }

    // _lastSort is a static shared by all callers and threads, so the cached index can change
    // between calls. It is only an index for this class's fields.
    int sortField = _lastSort;

    // If we are sorting by another field then we need to figure it out
    // field again
    // Our order is already set with last sort field
    if ( !field_.equals(fields[sortField].getName()) )
    {
      // There is no break, so if two fields had the same name the last match would win.
      sortField = -1;
      for (int i = 0; i < fields.length; i++)
      {
        if ( (field_.equals(fields[i].getName())) )
        {
          _lastSort = i;
          sortField = i;
        }
      }
    }


    try
    {
      // Figure who the current object is against whom we are comparing this
      // object
      switch(sortField)
      {

        // The case numbers equal the FIELD_ constants. Cases 0 and 1 load the referenced rows from
        // storage for every comparison.
        case FIELD_TYPE:
          Pagelet type =
            getTypeObject(),
          typeX =
            ((PageletPref)other_).getTypeObject();

          return compareTo(type, typeX, subField_);

        case FIELD_PAGEID:
          PagePref pageId =
            getPageIdObject(),
          pageIdX =
            ((PageletPref)other_).getPageIdObject();

          return compareTo(pageId, pageIdX, subField_);

        case FIELD_COLNUM:
          int colNum =
            getColNum(),
          colNumX =
            ((PageletPref)other_).getColNum();

          return compareTo(colNum, colNumX, subField_);

        case FIELD_ORDERINCOL:
          int orderInCol =
            getOrderInCol(),
          orderInColX =
            ((PageletPref)other_).getOrderInCol();

          return compareTo(orderInCol, orderInColX, subField_);

        case FIELD_MAXRECORDS:
          int maxRecords =
            getMaxRecords(),
          maxRecordsX =
            ((PageletPref)other_).getMaxRecords();

          return compareTo(maxRecords, maxRecordsX, subField_);

        case FIELD_PARAMETER:
          String parameter =
            getParameter(),
          parameterX =
            ((PageletPref)other_).getParameter();

          return compareTo(parameter, parameterX, subField_);

        case FIELD_NAME:
          String name =
            getName(),
          nameX =
            ((PageletPref)other_).getName();

          return compareTo(name, nameX, subField_);

        case FIELD_DATAPATH:
          String dataPath =
            getDataPath(),
          dataPathX =
            ((PageletPref)other_).getDataPath();

          return compareTo(dataPath, dataPathX, subField_);

        case FIELD_MINRECORDS:
          int minRecords =
            getMinRecords(),
          minRecordsX =
            ((PageletPref)other_).getMinRecords();

          return compareTo(minRecords, minRecordsX, subField_);

        default:
          return 0;
      }
    }
    catch (NotFoundException x)
    {
      // A missing referenced row surfaces as an EntityException. The original exception's type is
      // lost and only its message is kept.
      throw new EntityException("Object not found " + x.getMessage());
    }
  }
  public String getParentPath()
  {
    // A pageId of 0 gives an empty path. Any failure while loading the page gives null, so callers
    // must handle both results.
    if ( pageId == 0)
      return "";
    // Stored under the path of the owning page's owner

    try
    {
      PagePref parent = getPageIdObject();
      // The pagelet is stored under the owner of its page, for example "<owner>/".
      return parent.getOwnerIdStr() + "/";
    }
    catch(Exception x)
    {
      return null;
    }
  }
}
