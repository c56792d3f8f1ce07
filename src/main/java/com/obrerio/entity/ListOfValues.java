/*
 * Stores entries of named value lists: each row is one entry, identified by list name and index,
 * with a display value, a code, a description and a sub list. Setters trim and cut strings to the
 * column widths, and compareTo sorts entries by a field named through the `fields` table and the
 * FIELD_ constants. The static side loads a whole list by name through find, sorted by value, and
 * keeps it in listCache; getValue, getListIndex, getLOV and getCode then map between index, value
 * and code over that cached array, turning any failure into "", 0 or null. getLists separately
 * caches the rows whose index is 0, and clearCache drops both caches.
 */
package com.obrerio.entity;

import java.util.HashMap;
import java.util.Vector;

/**
 * This entity acts as a list of values for other entities
 */
public class ListOfValues extends DBEntity
{
	
  /**
   * Public and not final, so assigning either one changes the label or description for every
   * instance.
   */
  public static String _label = "List Of Values";
  public static String _description = "List of Values";

  public String      name;
  public int         listIndex;
  public String      value;
  public String      code;
  public String      description;
  public String      subList;
  
  
  private static String _insertSql       = null;
  private static String _insertSubSql    = null;
  private static String _selectSql       = null;
  private static Cache  _cache           = new Cache();
  /**
   * Static column map shared by all instances; replaced as a whole through setColMap.
   */
  private static HashMap _colMap         = null;

  /**
   * Field order must match the FIELD_ constants below and the cases in compareTo.
   */
  public static EField[] fields =
  {
    /* 0 */ new EField("name", "name", EField.TYPE_STRING, null, "Name", 40, 4, "Name of list", false, true, false, true, true, true, true, false, false, false, false, false),
    /* 1 */ new EField("listIndex", "listIndex", EField.TYPE_INT, null, "List Index", 18, 0, "Index within list", false, true, false, true, true, true, true, false, false, false, false, false),
    /* 2 */ new EField("value", "value", EField.TYPE_STRING, null, "Value", 64, 0, "Value", false, true, false, true, true, true, true, false, false, false, false, false),
    /* 3 */ new EField("code", "code", EField.TYPE_STRING, null, "Code", 16, 0, "Code for this value", false, true, false, true, false, true, true, false, false, false, false, false),
    /* 4 */ new EField("description", "description", EField.TYPE_STRING, null, "Description", 40, 0, "Description", false, true, false, false, false, true, true, false, false, false, false, false),
    /* 5 */ new EField("subList", "subList", EField.TYPE_STRING, null, "Sub List", 128, 0, "Sub List", false, true, false, false, false, true, true, false, false, false, false, false)
  };
  
  /**
   * Positions in `fields`; the switch in compareTo uses these as case labels, so they must follow
   * the array order.
   */
  public static final int FIELD_NAME        = 0;
  public static final int FIELD_LISTINDEX   = 1;
  public static final int FIELD_VALUE       = 2;
  public static final int FIELD_CODE        = 3;
  public static final int FIELD_DESCRIPTION = 4;
  public static final int FIELD_SUBLIST     = 5;
  
  
  /**
   * Key 1 is field positions 1 and 0, listIndex then name, matching the "index/name" text built by
   * getUniqueKeyValue(1).
   */
  public static final int[][] _uniqueKeys =
  {
    { 1, 0 }
  };
  
  
////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTORS
////////////////////////////////////////////////////////////////////////////////
  public ListOfValues()
  {
    initEntity();
  }
  public ListOfValues(long id_)
  {
    id = id_;
    initEntity();
  }
  /**
   * Goes through the setters, so every string is trimmed and cut to its column width before init
   * runs.
   */
  public ListOfValues(String name_, int listIndex_, String value_, String code_, String description_, String subList_)
  {
    setName(name_);
    setListIndex(listIndex_);
    setValue(value_);
    setCode(code_);
    setDescription(description_);
    setSubList(subList_);
    initEntity();
  }
  /**
   * Leaves value, code, description and subList null.
   */
  public ListOfValues(String name_, int listIndex_)
  {
    setName(name_);
    setListIndex(listIndex_);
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
  
////////////////////////////////////////////////////////////////////////////////
//  STANDARD METHODS REQUIRED FOR DBENTITY
////////////////////////////////////////////////////////////////////////////////
  public String getEntityName()
  {
    return "ListOfValues";
  }
  public String getTableName()
  {
    return "ListOfValues";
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
  //end of standard methods
////////////////////////////////////////////////////////////////////////////////
  
////////////////////////////////////////////////////////////////////////////////
//  GETTERS/SETTERS FOR NON-SYSTEM FIELDS
////////////////////////////////////////////////////////////////////////////////
  public String getName()
  {
    return name;
  }
  public String getName(String aDefault)
  {
    if(name == null) return aDefault;
    return name;
  }
  public void setName(String str_)
  {
    // Trims first, then cuts to 40 characters, the width given for name in `fields`; "  Regions  "
    // is stored as "Regions", and null stays null.
    if(str_ != null) str_ = str_.trim();
    if((str_ != null) && (str_.length() > 40)) str_ = str_.substring(0,40);
    name = str_;
  }
  public int getListIndex()
  {
    return listIndex;
  }
  public void setListIndex(int listIndex_)
  {
    // Taken as given, with no range check.
    listIndex = listIndex_;
  }
  public String getValue()
  {
    return value;
  }
  public String getValue(String aDefault)
  {
    if(value == null) return aDefault;
    return value;
  }
  public void setValue(String str_)
  {
    // Trim, then cut to 64 characters, the value column width.
    if(str_ != null) str_ = str_.trim();
    if((str_ != null) && (str_.length() > 64)) str_ = str_.substring(0,64);
    value = str_;
  }
  public String getCode()
  {
    return code;
  }
  public String getCode(String aDefault)
  {
    if(code == null) return aDefault;
    return code;
  }
  public void setCode(String str_)
  {
    // Trim, then cut to 16 characters, the code column width.
    if(str_ != null) str_ = str_.trim();
    if((str_ != null) && (str_.length() > 16)) str_ = str_.substring(0,16);
    code = str_;
  }
  public String getDescription()
  {
    return description;
  }
  public String getDescription(String aDefault)
  {
    if(description == null) return aDefault;
    return description;
  }
  public void setDescription(String str_)
  {
    // Trim, then cut to 40 characters, the description column width.
    if(str_ != null) str_ = str_.trim();
    if((str_ != null) && (str_.length() > 40)) str_ = str_.substring(0,40);
    description = str_;
  }
  public String getSubList()
  {
    return subList;
  }
  public String getSubList(String aDefault)
  {
    if(subList == null) return aDefault;
    return subList;
  }
  public void setSubList(String str_)
  {
    // Trim, then cut to 128 characters, the sub list column width.
    if(str_ != null) str_ = str_.trim();
    if((str_ != null) && (str_.length() > 128)) str_ = str_.substring(0,128);
    subList = str_;
  }
  //end of non-system getters/setters
////////////////////////////////////////////////////////////////////////////////
  
////////////////////////////////////////////////////////////////////////////////
//  STANDARD DBENTITY METHODS
////////////////////////////////////////////////////////////////////////////////
  public EField getNameField()
  {
    return fields[FIELD_NAME];
  }

  public String getEntityLabel()
  {
    // Reads the static field, so every instance returns the same label.
    return this._label;
  }

  public String getEntityDescription()
  {
    return this._description;
  }

  protected String getInsertSql()
  {
    return _insertSql;
  }
  protected String getSelectSql()
  {
    return _selectSql;
  }
  protected String getInsertSubSql()
  {
    return _insertSubSql;
  }
  protected void setInsertSql(String sql_)
  {
    _insertSql = sql_;
  }
  protected void setSelectSql(String sql_)
  {
    _selectSql = sql_;
  }
  protected void setInsertSubSql(String sql_)
  {
    _insertSubSql = sql_;
  }

  /**
   * Key 1 joins index and name with a "/", e.g. index 12 with name "Regions" gives
   * "12/Regions", so index 1 with "2Regions" ("1/2Regions") differs.
   */
  public String getUniqueKeyValue(int keyNum_)
  {
    // keyNum_ above 1 throws; 0 or a negative number falls through to null.
    if((_uniqueKeys == null) || (keyNum_ > _uniqueKeys.length))
    {
      throw new IllegalArgumentException("No such unique key: "+keyNum_);
    }
    if(keyNum_ == 1)
    {
      // A null name still gives text, for example "3/null".
      return ""+listIndex + "/" + name;
    }
    if(keyNum_ == 2)
    {
      return null;
    }
    return null;
  }
  //end of standard DBEntity methods
////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Index of the field used by the last sort, checked first on the next compare
   */
  static int _lastSort = 0;  
  /**
   * Compare this entry to the one passed in using the field specified
   */
  public int compareTo(DBEntity other_, String field_)
    throws IllegalArgumentException, EntityException
  {
    if(!(other_ instanceof ListOfValues))
      {
        throw new IllegalArgumentException();    
      }
      // Entries with equal ids compare as 0 whatever their field values.
      if(other_.getId() == getId())
      {
        return 0;
      }
    //check for null sort field
    if(field_ == null)
    {
      // Plain String comparison; a null name in this entry throws NullPointerException.
      return getName().compareTo(other_.getName());
    }
    //check for sub-comparison
    String subField_ = null;
    // A dotted field such as "code.x" is split into the field "code" and the sub-field "x", which
    // is passed on to the typed compare helpers.
    int dotIndex = field_.indexOf(".");
    if(dotIndex != -1)
    {
      subField_ = field_.substring(dotIndex+1);
      field_ = field_.substring(0,dotIndex);
    }
    //find field within EFields
    int sortField = _lastSort;
    if(!(field_.equals(fields[sortField].getName()))) 
    {
      for(int i=0; i<fields.length; i++)
      {
        if(field_.equals(fields[i].getName()))
        {
          _lastSort = i;
          sortField = i;
        }
      }
    }
    //do comparison
    
    {
      switch(sortField)
      {
        
        case FIELD_NAME:
        {
          String name = getName(); 
          String nameX = ((ListOfValues)other_).getName();
          return compareTo(name, nameX, subField_);
        }
        
        case FIELD_LISTINDEX:
        {
          int listIndex = getListIndex(); 
          int listIndexX = ((ListOfValues)other_).getListIndex();
          // Uses the int overload of the inherited compare helper.
          return compareTo(listIndex, listIndexX, subField_);
        }

        case FIELD_VALUE:
        {
          String value = getValue(); 
          String valueX = ((ListOfValues)other_).getValue();
          return compareTo(value, valueX, subField_);
        }

        case FIELD_CODE:
        {
          String code = getCode(); 
          String codeX = ((ListOfValues)other_).getCode();
          return compareTo(code, codeX, subField_);
        }

        case FIELD_DESCRIPTION:
        {
          String description = getDescription(); 
          String descriptionX = ((ListOfValues)other_).getDescription();
          return compareTo(description, descriptionX, subField_);
        }

        case FIELD_SUBLIST:
        {
          String subList = getSubList(); 
          String subListX = ((ListOfValues)other_).getSubList();
          return compareTo(subList, subListX, subField_);
        }

      }
    }
    return 0;
  }
////////////////////////////////////////////////////////////////////////////////
//  CACHE AND SELECT METHODS
////////////////////////////////////////////////////////////////////////////////
  //caches lists of values
  private static HashMap listCache = new HashMap();  //name of list to ListOfValues[]
  /**
   * Rows with listIndex 0, loaded by getLists and kept until clearCache.
   */
  private static ListOfValues[] _lists = null;
  
  /**
   * List names used as the `type` key for getList and the lookups below.
   */
  public final static String USER_TYPE_LIST = "User Types";
  public final static String PRODUCT_TYPE_LIST = "Product Types";
  public final static String CURRENCY_LIST = "Currencies";
  public final static String CAMPAIGN_STATUS_LIST = "Campaign Status";
  public final static String REGIONS_LIST  = "Regions";
  public final static String INDUSTRY_TYPE_LIST = "Industry Types";
  public final static String LOCATION_TYPE_LIST = "Location Types";
  public final static String AD_CATEGORY_LIST = "Ad Categories";
  public final static String SUFFIX_LIST = "Suffixes";
  public final static String SALUTATION_LIST = "Salutations";
  public final static String MAXIMP_WEEK_LIST = "MaxImpPerWeek";
  public final static String CREDIT_STATUS_LIST = "Credit Status";
  
  // get a particular list (ordered by value)
  public static ListOfValues[] getList(String type)
    throws EntityException
  {
    // A hit returns the cached array itself, so a caller that changes an element changes it for
    // every later caller.
    ListOfValues[] list = (ListOfValues[])listCache.get(type);
    if(list != null) return list;
    Criteria crit = new Criteria();
    crit.whereFields = new String[] {"name"};
    crit.values = new String[] {type};
    crit.sortFields = new String[] {"value"};
    Vector lovs = (new ListOfValues()).find(crit, new DBIterator(0,1000)); // at most the DBIterator limit is returned
    int size = lovs.size();
    list = new ListOfValues[size];
    lovs.copyInto(list);
    // An empty result is cached too, so rows added later stay unseen until clearCache.
    listCache.put(type, list);
    return list;
  }
  // get all lists - for editing
  public static ListOfValues[] getLists()
    throws EntityException
  {
    // Loaded once; later calls return the same array until clearCache.
    if(_lists != null) return _lists;
    Criteria crit = new Criteria();
    crit.whereFields = new String[] {"listIndex"};
    crit.values = new Object[] {new Integer(0)}; // need to use an object
    // Passes null in place of a DBIterator.
    Vector vlists = (new ListOfValues()).find(crit, null);
    int size = vlists.size();
    _lists = new ListOfValues[size];
    vlists.copyInto(_lists);
    return _lists;
  }
  // get value matching list reference
  public static String getValue(String listName, int listIndex)
  {
    try
    {
      ListOfValues[] list = getList(listName);
      // The array is sorted by value, not index, so position listIndex may hold another entry and
      // the stored index is checked before use. With "Asia" (2), "Europe" (0), "Oceania" (1),
      // asking for 1 finds Europe at position 1, fails the check, and the scan returns Oceania. A
      // negative index throws out of bounds and is caught, giving "".
      if((listIndex < list.length) && (listIndex == list[listIndex].getListIndex()))
      {
        return list[listIndex].getValue();
      }
      for(int i=0; i<list.length; i++)
      {
        if(listIndex == list[i].getListIndex())
        {
          return list[i].getValue();
        }
      }
      return "";
    }
    catch(Exception x)
    {
      return "";
    }
  }
  /**
   * Returns the index of the first entry with that value; no match, a null value and a load
   * failure all give 0, so callers cannot tell these from an entry whose index really is 0.
   */
  public static int getListIndex(String listName, String listValue)
  {
    if(listValue == null) return 0;
    try
    {
      ListOfValues[] list = getList(listName);
        for(int i=0; i<list.length; i++)
        {
          if(listValue.equals(list[i].getValue()))
          {
            return list[i].getListIndex();
          }
        }
      return 0;
    }
    catch(Exception x)
    {
      return 0;
    }
  }
  /**
   * Same lookup as getValue(String, int) but returns the entry, or null on a miss or any failure.
   */
  public static ListOfValues getLOV(String listName, int listIndex)
  {
    try
    {
      ListOfValues[] list = getList(listName);
      if((listIndex < list.length) && (listIndex == list[listIndex].getListIndex()))
      {
        return list[listIndex];
      }
      for(int i=0; i<list.length; i++)
      {
        if(listIndex == list[i].getListIndex())
        {
          return list[i];
        }
      }
      return null;
    }
    catch(Exception x)
    {
      return null;
    }
  }
  /**
   * First entry whose value equals listValue, or null on a null value, a miss or any failure.
   */
  public static ListOfValues getLOV(String listName, String listValue)
  {
    if(listValue == null) return null;
    try
    {
      ListOfValues[] list = getList(listName);
        for(int i=0; i<list.length; i++)
        {
          if(listValue.equals(list[i].getValue()))
          {
            return list[i];
          }
        }
      return null;
    }
    catch(Exception x)
    {
      return null;
    }
  }
  /**
   * Code of the first entry whose value matches; a null value, a miss or a failure gives "", while
   * a matched entry with no code returns null.
   */
  public static String getCode(String listName, String value)
  {
    if(value == null) return "";
    try
    {
      ListOfValues[] list = getList(listName);
      for(int i=0; i<list.length; i++)
      {
       if(value.equals(list[i].getValue()))
       {
        return list[i].getCode();
       }
      }
      return "";
    }
    catch(Exception x)
    {
      return "";
    }
  }
  /**
   * An instance method that resets the static caches for all instances; the next getList or
   * getLists reloads from the database.
   */
  public void clearCache()
  {
    _lists = null;
    listCache = new HashMap();
  }
////////////////////////////////////////////////////////////////////////////////

}
