/*
 * Maps one row of the PagePref table to a DBEntity that holds a page layout: a name, a column
 * count, three column sizes, and an owning user or group. Static metadata drives the inherited
 * persistence and comparison code; this is the fields array, whose order must match the FIELD_
 * constants, plus _uniqueKeys. The SQL strings, column map and cache are also static, so every
 * instance shares them. Owner ids turn into User and Group entities on demand, either as display
 * names or as restored objects, and getParentPath builds a slash-wrapped path from whichever owner
 * is set. Related PageletPref rows are found by matching their pageId to this entity's id.
 */
package com.obrerio.personal;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;
import java.util.Vector;

/**
 * Fields are public, but only the setters trim and shorten name, so writing the field directly
 * skips that rule.
 */
public class PagePref extends DBEntity {

  /**
   * Static and not final, so a change to _label or _description is seen by every instance through
   * getEntityLabel and getEntityDescription.
   */
  public static String _label = "Page Preference";
  public static String _description = "User Page Preference";

  /**
   * Default Constructor.  Call when you intend to save data later on
   */
  public PagePref() {
    initEntity();
  }

  /**
   * One argument Constructor.  Call when you intend to restore data later on
   */
  public PagePref(long id_) {
    // Only the id is set here. The other fields keep Java defaults: null for name and 0 for the
    // numbers and owner ids.
    id = id_;
    initEntity();
  } 

  /** 
   * Seven-argument constructor.  Call when you have all the necessary data to
   * insert
   */

  public PagePref(  String name_  , long ownerId_  , int numColumns_  , int col1Size_  , int col2Size_  , int col3Size_  , long ownerGroupId_   ) {
  // Values pass through the setters before initEntity runs, so name is already trimmed and cut to
  // 40 characters when the entity is initialised.
  setName( name_ );
  setOwnerId( ownerId_ );
  setNumColumns( numColumns_ );
  setCol1Size( col1Size_ );
  setCol2Size( col2Size_ );
  setCol3Size( col3Size_ );
  setOwnerGroupId( ownerGroupId_ );
    initEntity();
  }

  /** 
   * Two-argument constructor.  Call when you have all the necessary data to
   * insert
   */

  public PagePref(  String name_  , long ownerId_   ) {
  // numColumns, the column sizes and ownerGroupId stay 0 here. getParentPath and the group lookups
  // treat 0 as no group.
  setName( name_ );
  setOwnerId( ownerId_ );
    initEntity();
  }

  /**
   * Initialize the entity
   */
  protected void initEntity() {
    // Every constructor ends with this call, so init runs once per new instance, after any values
    // given to the constructor are stored.
    init();
  }

  /**
   * Return the field metadata for this class
   */
  public EField[] getEFields() {
    // Returns the shared static array itself, not a copy, so every PagePref hands out the same
    // array.
    return fields;
  }

  /**
   * Return the logical Entity name
   */
  public String getEntityName() {
    return "PagePref";
  }

  /**
   * Return the name of the table to which this entity maps to
   */
  public String getTableName() {
    return "PagePref";
  }

  /**
   * Return the name of the id column of this entity
   */
  public String getIdColName() {
    return "id";
  }

  /**
   * Return the keys which help identify this entity
   */
  public int[][] getUniqueKeys() {
    // One key is defined, name plus ownerId, which getUniqueKeyValue(1) renders as text.
    return _uniqueKeys;
  }

  /**
   * Return the global cache for this entity
   */

  public Cache getCache() {
    // One Cache per class, held in a static field, so every PagePref instance returns the same
    // object.
    return _cache;
  }

  /**
   * _colMap starts null and is filled only through setColMap. Because it is static, one call sets
   * it for all PagePref instances.
   */
  public HashMap getColMap() {
    return _colMap;
  }

  public void setColMap(HashMap aColMap) {
    _colMap = aColMap;
  }


  /**
   * Metadata about name
   */
  public String name;
          /**
           * Each FIELD_ constant indexes into fields, so it must equal its entry's position in
           * that array. getNameField and the compareTo switch both rely on this.
           */
          public static final int FIELD_NAME = 0;

  public String getName() {
    return name;
  }

  /**
   * Only a null name yields aDefault. An empty string, which setName produces from all-blank
   * input, is returned as is.
   */
  public String getName(String aDefault) {
    if(name == null) {
      return aDefault;
    }
    return name;
  }

  public void setName(String str_) {
    // Trimming comes before the length check, so "  Home  " becomes "Home" and surrounding spaces
    // never count toward the limit.
    if(str_ != null) {
      str_ = str_.trim();
    }
    // Longer names keep their first 40 characters, the same 40 given in slot 5 of the name EField.
    // A null input passes through unchanged.
    if(str_ != null && str_.length() > 40) {
      str_ = str_.substring(0,40);
    }
    name = str_;
  }


  /**
   * Metadata about ownerId
   */
  public long ownerId;
          public static final int FIELD_OWNERID = 1;

  public long getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(long ownerId_ ) {
    ownerId = ownerId_;
  }

  /**
   * Ids of zero or below give an empty string without touching User. Other ids are resolved
   * through a throwaway User instance's getNameForId.
   */
  public String getOwnerIdStr() {
    if(ownerId <= 0) {
      return "";
    }

   return new User().getNameForId(ownerId);
  }

  /**
   * Returns null for ids of zero or below. Otherwise it builds a new User with that id and calls
   * restore on it every time, keeping nothing between calls. A missing user surfaces as
   * NotFoundException.
   */
  public User getOwnerIdObject() throws EntityException, NotFoundException {
    if(ownerId <= 0) {
      return null;
    }

   User __ownerId = new User(ownerId);
   __ownerId.restore();
   return __ownerId;
  }



  /**
   * Metadata about numColumns
   */
  public int numColumns;
          public static final int FIELD_NUMCOLUMNS = 2;

  public int getNumColumns() {
    return numColumns;
  }

  public void setNumColumns(int numColumns_ ) {
    numColumns = numColumns_;
  }



  /**
   * Metadata about col1Size
   */
  public int col1Size;
          public static final int FIELD_COL1SIZE = 3;

  public int getCol1Size() {
    return col1Size;
  }

  public void setCol1Size(int col1Size_ ) {
    col1Size = col1Size_;
  }



  /**
   * Metadata about col2Size
   */
  public int col2Size;
          public static final int FIELD_COL2SIZE = 4;

  public int getCol2Size() {
    return col2Size;
  }

  public void setCol2Size(int col2Size_ ) {
    col2Size = col2Size_;
  }



  /**
   * Metadata about col3Size
   */
  public int col3Size;
          public static final int FIELD_COL3SIZE = 5;

  public int getCol3Size() {
    return col3Size;
  }

  public void setCol3Size(int col3Size_ ) {
    col3Size = col3Size_;
  }



  /**
   * Metadata about ownerGroupId
   */
  public long ownerGroupId;
          public static final int FIELD_OWNERGROUPID = 6;

  public long getOwnerGroupId() {
    return ownerGroupId;
  }

  public void setOwnerGroupId(long ownerGroupId_ ) {
    ownerGroupId = ownerGroupId_;
  }

  /**
   * Same pattern as getOwnerIdStr, but through Group: ids of zero or below give an empty string.
   */
  public String getOwnerGroupIdStr() {
    if(ownerGroupId <= 0) {
      return "";
    }

   return new Group().getNameForId(ownerGroupId);
  }

  /**
   * Mirrors getOwnerIdObject for the group: null for ids of zero or below, otherwise a new Group
   * restored on each call.
   */
  public Group getOwnerGroupIdObject() throws EntityException, NotFoundException {
    if(ownerGroupId <= 0) {
      return null;
    }

   Group __ownerGroupId = new Group(ownerGroupId);
   __ownerGroupId.restore();
   return __ownerGroupId;
  }



  /**
   * Metadata about name
   */
   public  EField getNameField() {
     // FIELD_NAME is 0, so the name EField must stay first in fields for this to return it.
     return fields[FIELD_NAME];
   }

  public String getEntityLabel() {
    return _label;
  }
  public String getEntityDescription() {
    return _description;
  }

  /**
   * Sql queries for this class
   */

  protected String getInsertSql() {
    // These six accessors read and write static fields. SQL set through one instance is therefore
    // used by all PagePref instances, and each value starts null.
    return _insertSql;
  }
  protected String getSelectSql() {
    return _selectSql;
  }
  protected String getInsertSubSql() {
    return _insertSubSql;
  }
  protected void setInsertSql(String sql_) {
    _insertSql = sql_;
  }
  protected void setSelectSql(String sql_) {
    _selectSql = sql_;
  }
  protected void setInsertSubSql(String sql_) {
    _insertSubSql = sql_;
  }

  /**
   * Key numbers start at 1 and match rows of _uniqueKeys; only key 1 has a value built here.
   */
  public String getUniqueKeyValue(int keyNum_) {
    // With one key row, a keyNum_ of 2 or more throws. A keyNum_ of 0 or a negative number passes
    // this check and falls through to return null.
    if( _uniqueKeys == null || keyNum_ > _uniqueKeys.length) {
      throw new IllegalArgumentException("No such unique key: " + keyNum_);
    }
    String retVal = null;
    if(keyNum_ == 1) {
    // Key 1 joins name and ownerId with a "/", matching _uniqueKeys row {0, 1}; name "Home" and
    // owner 42 give "Home/42", and a null name gives "null/42".
    retVal = "" + name + "/" + ownerId; 
    }
    else if(keyNum_ == 2) {
    
    }
    else 
    {
    
    }
    return retVal;
  }

  /**
   * Passes null ordering and a null iterator to the two-argument form, which hands them on to
   * PageletPref.find.
   */
  public Vector getPageletPrefsByPageId() throws EntityException{
    return getPageletPrefsByPageId(null, null);
  }

  public Vector getPageletPrefsByPageId(String[] orderBy, DBIterator itr) throws EntityException{
    // Matches PageletPref rows whose pageId equals this entity's id, boxed as a Long. For an
    // entity with id 7 the criteria is pageId = 7.
    Criteria crit = new Criteria("pageId", new Long(id));
    // orderBy may be null, as the no-argument overload passes it.
    crit.sortFields = orderBy;
    return new PageletPref().find(crit, itr);
  }


  /**
   * Remembers the index of the field matched by the last compareTo call. It is static, so all
   * PagePref comparisons share it, and a sort on one field skips the name search after its first
   * comparison.
   */
  static int _lastSort = 0;


  public int compareTo(DBEntity other_, 
                       String field_) 
              throws IllegalArgumentException, EntityException {

    // Null, or any entity that is not a PagePref, fails this instanceof test and raises
    // IllegalArgumentException.
    if(! (other_ instanceof PagePref)) {
      throw new IllegalArgumentException();
    }

	// shortcut
	if(other_.getId() == getId()) {
	 return 0;
	}

    // With no field given, entities are ordered by name through String.compareTo, which needs this
    // entity's name to be non-null.
    if(field_ == null) {
      return getName().compareTo(other_.getName());
    }

    /* get the sub field */
    String subField_ = null;
    // A dotted field splits at the first dot. For example, "ownerId.name" becomes field "ownerId"
    // with sub-field "name", which the typed compareTo overloads receive.
    int dotIndex = field_.indexOf(".");
    if(dotIndex != -1) {
      subField_ = field_.substring(dotIndex+1);
      field_ = field_.substring(0, dotIndex);
    }

    // Tries the cached index first. Only on a mismatch does the loop scan fields by name and store
    // the hit in _lastSort.
    int sortField = _lastSort;
    // When the field name matches no entry, sortField is -1 and the comparison returns 0.
    if(! field_.equals(fields[sortField].getName())) {
      sortField = -1;
      for(int i = 0; i < fields.length; i++) {
        if(field_.equals(fields[i].getName())) {
          sortField = i;
          _lastSort = i;
        }
      }
    }

    // Only the owner cases can throw NotFoundException, from restoring the User or Group. It is
    // rethrown as EntityException with the original message appended.
    try {
      switch(sortField) {
        case FIELD_NAME:{
          final String myField = getName();
          final String otherField = ((PagePref) other_).getName();
          return compareTo(myField, otherField, subField_);
        }
        // Both owners are loaded as User objects, which are null for ids of zero or below, and
        // compared through the inherited overload along with the sub-field.
        case FIELD_OWNERID:{
          final User myField = getOwnerIdObject();
          final User otherField = ((PagePref) other_).getOwnerIdObject();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_NUMCOLUMNS:{
          final int myField = getNumColumns();
          final int otherField = ((PagePref) other_).getNumColumns();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_COL1SIZE:{
          final int myField = getCol1Size();
          final int otherField = ((PagePref) other_).getCol1Size();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_COL2SIZE:{
          final int myField = getCol2Size();
          final int otherField = ((PagePref) other_).getCol2Size();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_COL3SIZE:{
          final int myField = getCol3Size();
          final int otherField = ((PagePref) other_).getCol3Size();
          return compareTo(myField, otherField, subField_);
        }
        // Same as the user case but with restored Group objects, so sorting by owner group loads
        // both groups on every comparison.
        case FIELD_OWNERGROUPID:{
          final Group myField = getOwnerGroupIdObject();
          final Group otherField = ((PagePref) other_).getOwnerGroupIdObject();
          return compareTo(myField, otherField, subField_);
        }
      }
    }
    catch(NotFoundException x) {
        throw new EntityException("Object not found " + x.getMessage());
    }
    return 0;
  }

  /**
   * Prefers the user owner: ownerId 42 gives "/" + that user's name + "/". The group is used only
   * when ownerId is 0.
   */
  public String getParentPath() {
    try {
      // A negative ownerId passes this test, and getOwnerIdStr returns "" for it, so the path
      // becomes "//".
      if(ownerId != 0) {
        return "/" + getOwnerIdStr() + "/";
      }
      // When neither owner is set, the result is an empty string rather than "/".
      if(ownerGroupId == 0) {
        return "";
      }
      return "/" + getOwnerGroupIdStr() + "/";
    }
    catch(Exception x) {
      return null;
    }
  }

  /**
   * Entries sit in FIELD_ order, positions 0 to 6. Slot 5 of name holds 40, the length setName
   * cuts to. Slot 3 of the two foreign keys names the entity, User or Group, that the owner
   * lookups load.
   */
  public static EField[] fields = {

    new EField("name"  /** 0 **/ ,
               "name"  /** 1 **/ ,
             EField.TYPE_STRING                   /** 2 **/,
              ""                            /** 3 **/,
             "Name"  /** 4 **/ ,
             40                            /** 5 **/,
             4                             /** 6 **/, 
              "Name"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              true                    /** 11 **/,
              true                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

    new EField("ownerId"  /** 0 **/ ,
               "ownerId"  /** 1 **/ ,
             EField.TYPE_FOREIGNKEY                   /** 2 **/,
              "User"                            /** 3 **/,
             "User Id"  /** 4 **/ ,
             0                            /** 5 **/,
             0                             /** 6 **/, 
              "User Id"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              true                    /** 11 **/,
              false                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

    new EField("numColumns"  /** 0 **/ ,
               "numColumns"  /** 1 **/ ,
             EField.TYPE_INT                   /** 2 **/,
              ""                            /** 3 **/,
             "Number of Columns"  /** 4 **/ ,
             0                            /** 5 **/,
             0                             /** 6 **/, 
              "Number of columns"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              false                    /** 11 **/,
              false                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

    new EField("col1Size"  /** 0 **/ ,
               "col1Size"  /** 1 **/ ,
             EField.TYPE_INT                   /** 2 **/,
              ""                            /** 3 **/,
             "Col 1 Size"  /** 4 **/ ,
             100                            /** 5 **/,
             15                             /** 6 **/, 
              "Column 1 size (%)"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              false                    /** 11 **/,
              false                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

    new EField("col2Size"  /** 0 **/ ,
               "col2Size"  /** 1 **/ ,
             EField.TYPE_INT                   /** 2 **/,
              ""                            /** 3 **/,
             "Col 2 Size"  /** 4 **/ ,
             85                            /** 5 **/,
             15                             /** 6 **/, 
              "Column 2 size (%)"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              false                    /** 11 **/,
              false                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

    new EField("col3Size"  /** 0 **/ ,
               "col3Size"  /** 1 **/ ,
             EField.TYPE_INT                   /** 2 **/,
              ""                            /** 3 **/,
             "Col 3 Size"  /** 4 **/ ,
             70                            /** 5 **/,
             15                             /** 6 **/, 
              "Column 3 size (%)"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              false                    /** 11 **/,
              false                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

    new EField("ownerGroupId"  /** 0 **/ ,
               "ownerGroupId"  /** 1 **/ ,
             EField.TYPE_FOREIGNKEY                   /** 2 **/,
              "Group"                            /** 3 **/,
             "Group Id"  /** 4 **/ ,
             0                            /** 5 **/,
             0                             /** 6 **/, 
              "Id of owner group"                        /** 7 **/,
              false                /** 8 **/,
              true                 /** 9 **/,
              false                /** 10 **/,
              false                    /** 11 **/,
              false                 /** 12 **/,
              true                  /** 13 **/,
              true                   /** 14 **/,
              false                 /** 15 **/,
              false                /** 16 **/,
              false              /** 17 **/,
              false             /** 18 **/,
              false             /** 19 **/
            ),

  };

  /**
   * The SQL strings start null and change only through the protected setters.
   */
  private static String _insertSql = null;
  private static String _insertSubSql = null;
  private static String _selectSql = null;
  /**
   * Created once when the class loads and returned by getCache to every instance.
   */
  private static Cache _cache = new Cache();
  /**
   * Stays null until setColMap is first called.
   */
  private static HashMap _colMap = null;
  /**
   * The single row lists field positions, not values; getUniqueKeyValue(1) joins the values of
   * those two fields.
   */
  public static final int[][] _uniqueKeys = {
      { FIELD_NAME , FIELD_OWNERID },
  };
  }
