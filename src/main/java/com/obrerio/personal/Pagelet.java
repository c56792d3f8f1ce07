/*
 * Maps one row of the Pagelet table to a DBEntity that configures one section of a web page. It
 * holds a name, the object shown, a display type, a parameter, an owned flag, up to three sort
 * field names and a MIME type. Every string setter trims its input and cuts it to a fixed length
 * before storing it. Static metadata feeds the inherited persistence and comparison code; this is
 * the fields array in FIELD_ order plus _uniqueKeys. The SQL strings, column map and cache are
 * static, so all instances share them. compareTo resolves a field name to a position in fields and
 * compares the matching values of two Pagelets.
 */
package com.obrerio.personal;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;

import java.util.HashMap;
import java.util.Vector;

/**
 * This entity has no foreign-key fields, so its comparisons read plain values and need no lookups
 * of other entities.
 */
public class Pagelet extends DBEntity {

  /**
   * Static and not final, so changing either string is seen by every Pagelet through
   * getEntityLabel and getEntityDescription.
   */
  public static String _label = "Pagelet";
  public static String _description = "Config for webpage section";

  /**
   * Default Constructor.  Call when you intend to save data later on
   */
  public Pagelet() {
    initEntity();
  }

  /**
   * One argument Constructor.  Call when you intend to restore data later on
   */
  public Pagelet(long id_) {
    // Only the id is set. The strings stay null and owned stays false until values are supplied.
    id = id_;
    initEntity();
  } 

  /** 
   * Nine-argument constructor.  Call when you have all the necessary data to
   * insert
   */

  public Pagelet(  String name_  , String object_  , String type_  , String param_  , boolean owned_  , String sortField1_  , String sortField2_  , String sortField3_  , String mimeType_   ) {
  // Each value passes through its setter, so all the strings are trimmed and length-limited before
  // initEntity runs.
  setName( name_ );
  setObject( object_ );
  setType( type_ );
  setParam( param_ );
  setOwned( owned_ );
  setSortField1( sortField1_ );
  setSortField2( sortField2_ );
  setSortField3( sortField3_ );
  setMimeType( mimeType_ );
    initEntity();
  }

  /**
   * Initialize the entity
   */
  protected void initEntity() {
    // Called as the last step of every constructor, after any given values are stored.
    init();
  }

  /**
   * Return the field metadata for this class
   */
  public EField[] getEFields() {
    // Returns the shared static array, not a copy, so every Pagelet hands out the same array.
    return fields;
  }

  /**
   * Return the logical Entity name
   */
  public String getEntityName() {
    return "Pagelet";
  }

  /**
   * Return the name of the table to which this entity maps to
   */
  public String getTableName() {
    return "Pagelet";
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
    // One key, made of the name field alone.
    return _uniqueKeys;
  }

  /**
   * Return the global cache for this entity
   */

  public Cache getCache() {
    // The single static Cache that every Pagelet instance returns.
    return _cache;
  }

  /**
   * Static and null until setColMap is called; one call affects all instances.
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
           * Each FIELD_ constant must equal its entry's position in fields, because getNameField
           * and compareTo's switch index by it.
           */
          public static final int FIELD_NAME = 0;

  public String getName() {
    return name;
  }

  /**
   * aDefault comes back only when name is null; an empty name is returned unchanged.
   */
  public String getName(String aDefault) {
    if(name == null) {
      return aDefault;
    }
    return name;
  }

  public void setName(String str_) {
    if(str_ != null) {
      // Trimming happens first, so "  Menu " is stored as "Menu" and spaces never use up the
      // limit.
      str_ = str_.trim();
    }
    // Names longer than 40 characters keep their first 40, matching slot 5 of the name EField.
    if(str_ != null && str_.length() > 40) {
      str_ = str_.substring(0,40);
    }
    name = str_;
  }


  /**
   * Metadata about object
   */
  public String object;
          public static final int FIELD_OBJECT = 1;

  public String getObject() {
    return object;
  }

  /**
   * Falls back to aDefault only on null, like every getter here that takes a default.
   */
  public String getObject(String aDefault) {
    if(object == null) {
      return aDefault;
    }
    return object;
  }

  public void setObject(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // object is cut at 64 characters, the value in slot 5 of its EField, so a 70-character value
    // loses its last 6.
    if(str_ != null && str_.length() > 64) {
      str_ = str_.substring(0,64);
    }
    object = str_;
  }


  /**
   * Metadata about type
   */
  public String type;
          public static final int FIELD_TYPE = 2;

  public String getType() {
    return type;
  }

  /**
   * Returns aDefault only when type is null; a trimmed-to-empty type is returned as "".
   */
  public String getType(String aDefault) {
    if(type == null) {
      return aDefault;
    }
    return type;
  }

  public void setType(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // type has the tightest limit, 32 characters, equal to slot 5 of its EField; a 40-character
    // value keeps its first 32.
    if(str_ != null && str_.length() > 32) {
      str_ = str_.substring(0,32);
    }
    type = str_;
  }


  /**
   * Metadata about param
   */
  public String param;
          public static final int FIELD_PARAM = 3;

  public String getParam() {
    return param;
  }

  public String getParam(String aDefault) {
    if(param == null) {
      return aDefault;
    }
    return param;
  }

  public void setParam(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // param is also cut at 64. A null input skips both the trim and the cut and is stored as null.
    if(str_ != null && str_.length() > 64) {
      str_ = str_.substring(0,64);
    }
    param = str_;
  }


  /**
   * Metadata about owned
   */
  public boolean owned;
          public static final int FIELD_OWNED = 4;

  public boolean getOwned() {
    return owned;
  }

  /**
   * A primitive boolean, so it never holds null and is false on a new Pagelet unless set.
   */
  public void setOwned(boolean owned_ ) {
    owned = owned_;
  }



  /**
   * Metadata about sortField1
   */
  public String sortField1;
          public static final int FIELD_SORTFIELD1 = 5;

  public String getSortField1() {
    return sortField1;
  }

  public String getSortField1(String aDefault) {
    if(sortField1 == null) {
      return aDefault;
    }
    return sortField1;
  }

  public void setSortField1(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // Each sort field name is trimmed and limited to 40 characters, so "  name " is stored as
    // "name".
    if(str_ != null && str_.length() > 40) {
      str_ = str_.substring(0,40);
    }
    sortField1 = str_;
  }


  /**
   * Metadata about sortField2
   */
  public String sortField2;
          public static final int FIELD_SORTFIELD2 = 6;

  public String getSortField2() {
    return sortField2;
  }

  public String getSortField2(String aDefault) {
    if(sortField2 == null) {
      return aDefault;
    }
    return sortField2;
  }

  public void setSortField2(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // Same rule as setSortField1: trim first, then keep at most 40 characters.
    if(str_ != null && str_.length() > 40) {
      str_ = str_.substring(0,40);
    }
    sortField2 = str_;
  }


  /**
   * Metadata about sortField3
   */
  public String sortField3;
          public static final int FIELD_SORTFIELD3 = 7;

  public String getSortField3() {
    return sortField3;
  }

  public String getSortField3(String aDefault) {
    if(sortField3 == null) {
      return aDefault;
    }
    return sortField3;
  }

  public void setSortField3(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // Same rule as the other sort fields: trim first, then keep at most 40 characters.
    if(str_ != null && str_.length() > 40) {
      str_ = str_.substring(0,40);
    }
    sortField3 = str_;
  }


  /**
   * Metadata about mimeType
   */
  public String mimeType;
          public static final int FIELD_MIMETYPE = 8;

  public String getMimeType() {
    return mimeType;
  }

  /**
   * Returns aDefault only when mimeType is null.
   */
  public String getMimeType(String aDefault) {
    if(mimeType == null) {
      return aDefault;
    }
    return mimeType;
  }

  public void setMimeType(String str_) {
    if(str_ != null) {
      str_ = str_.trim();
    }
    // MIME types over 40 characters are shortened to their first 40, matching slot 5 of the
    // mimeType EField.
    if(str_ != null && str_.length() > 40) {
      str_ = str_.substring(0,40);
    }
    mimeType = str_;
  }


  /**
   * Metadata about name
   */
   public  EField getNameField() {
     // FIELD_NAME is 0, so name must remain the first entry in fields.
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
    // All six SQL accessors work on static fields, so a value set through any Pagelet is used by
    // all; each value starts null.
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

  public String getUniqueKeyValue(int keyNum_) {
    // Key numbers above the count of _uniqueKeys rows, here 1, are rejected with
    // IllegalArgumentException.
    if( _uniqueKeys == null || keyNum_ > _uniqueKeys.length) {
      throw new IllegalArgumentException("No such unique key: " + keyNum_);
    }
    String retVal = null;
    if(keyNum_ == 1) {
    
    }
    else if(keyNum_ == 2) {
    
    }
    else 
    {
    
    }
    return retVal;
  }

  /**
   * Delegates with null ordering and a null iterator.
   */
  public Vector getPageletPrefsByType() throws EntityException{
    return getPageletPrefsByType(null, null);
  }

  /**
   * The criteria carries orderBy as its sort fields and goes, with itr, to find on a fresh
   * PageletPref.
   */
  public Vector getPageletPrefsByType(String[] orderBy, DBIterator itr) throws EntityException{
    Criteria crit = new Criteria("type", new Long(id));
    crit.sortFields = orderBy;
    return new PageletPref().find(crit, itr);
  }


  /**
   * Index of the field matched by the last compareTo call. It is static, so every Pagelet
   * comparison shares it. It starts at 0, the name field, so fields must never be empty.
   */
  static int _lastSort = 0;


  public int compareTo(DBEntity other_, 
                       String field_) 
              throws IllegalArgumentException, EntityException {

    // Null, or any argument that is not a Pagelet, raises IllegalArgumentException.
    if(! (other_ instanceof Pagelet)) {
      throw new IllegalArgumentException();
    }

	// shortcut
	if(other_.getId() == getId()) {
	 return 0;
	}

    // No field means ordering by name with String.compareTo, so this entity's name must not be
    // null.
    if(field_ == null) {
      return getName().compareTo(other_.getName());
    }

    /* get the sub field */
    String subField_ = null;
    // The part after the first dot becomes the sub-field, so "type.x" compares field "type" with
    // sub-field "x".
    int dotIndex = field_.indexOf(".");
    if(dotIndex != -1) {
      subField_ = field_.substring(dotIndex+1);
      field_ = field_.substring(0, dotIndex);
    }

    // The cached index is checked first. A different field name triggers a scan of fields, which
    // also updates _lastSort on a hit.
    int sortField = _lastSort;
    // An unknown field name leaves sortField at -1, so the comparison returns 0.
    if(! field_.equals(fields[sortField].getName())) {
      sortField = -1;
      for(int i = 0; i < fields.length; i++) {
        if(field_.equals(fields[i].getName())) {
          sortField = i;
          _lastSort = i;
        }
      }
    }

      // Each case reads the same getter on both entities and hands the pair, with the sub-field,
      // to the inherited compareTo overload for that value type.
      switch(sortField) {
        case FIELD_NAME:{
          final String myField = getName();
          final String otherField = ((Pagelet) other_).getName();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_OBJECT:{
          final String myField = getObject();
          final String otherField = ((Pagelet) other_).getObject();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_TYPE:{
          final String myField = getType();
          final String otherField = ((Pagelet) other_).getType();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_PARAM:{
          final String myField = getParam();
          final String otherField = ((Pagelet) other_).getParam();
          return compareTo(myField, otherField, subField_);
        }
        // The only non-string field, so it goes through the boolean overload.
        case FIELD_OWNED:{
          final boolean myField = getOwned();
          final boolean otherField = ((Pagelet) other_).getOwned();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_SORTFIELD1:{
          final String myField = getSortField1();
          final String otherField = ((Pagelet) other_).getSortField1();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_SORTFIELD2:{
          final String myField = getSortField2();
          final String otherField = ((Pagelet) other_).getSortField2();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_SORTFIELD3:{
          final String myField = getSortField3();
          final String otherField = ((Pagelet) other_).getSortField3();
          return compareTo(myField, otherField, subField_);
        }
        case FIELD_MIMETYPE:{
          final String myField = getMimeType();
          final String otherField = ((Pagelet) other_).getMimeType();
          return compareTo(myField, otherField, subField_);
        }
      }
    return 0;
  }

  /**
   * Nine entries in FIELD_ order, positions 0 to 8. object and type are TYPE_LISTVALUE, with slot
   * 3 naming a value list. For each string field, slot 5 equals the length its setter cuts to.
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
              true                /** 8 **/,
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

    new EField("object"  /** 0 **/ ,
               "object"  /** 1 **/ ,
             EField.TYPE_LISTVALUE                   /** 2 **/,
              "Pagelet Objects"                            /** 3 **/,
             "Object"  /** 4 **/ ,
             64                            /** 5 **/,
             0                             /** 6 **/, 
              "Object to display"                        /** 7 **/,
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

    new EField("type"  /** 0 **/ ,
               "type"  /** 1 **/ ,
             EField.TYPE_LISTVALUE                   /** 2 **/,
              "Pagelet Types"                            /** 3 **/,
             "Type"  /** 4 **/ ,
             32                            /** 5 **/,
             0                             /** 6 **/, 
              "Type of display (list etc)"                        /** 7 **/,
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

    new EField("param"  /** 0 **/ ,
               "param"  /** 1 **/ ,
             EField.TYPE_STRING                   /** 2 **/,
              ""                            /** 3 **/,
             "Parameter"  /** 4 **/ ,
             64                            /** 5 **/,
             0                             /** 6 **/, 
              "Parameter to get objects"                        /** 7 **/,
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

    new EField("owned"  /** 0 **/ ,
               "owned"  /** 1 **/ ,
             EField.TYPE_BOOLEAN                   /** 2 **/,
              ""                            /** 3 **/,
             "Owned"  /** 4 **/ ,
             0                            /** 5 **/,
             0                             /** 6 **/, 
              "Get only owned objects"                        /** 7 **/,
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

    new EField("sortField1"  /** 0 **/ ,
               "sortField1"  /** 1 **/ ,
             EField.TYPE_STRING                   /** 2 **/,
              ""                            /** 3 **/,
             "Sort Field 1"  /** 4 **/ ,
             40                            /** 5 **/,
             0                             /** 6 **/, 
              "Sort Field 1"                        /** 7 **/,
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

    new EField("sortField2"  /** 0 **/ ,
               "sortField2"  /** 1 **/ ,
             EField.TYPE_STRING                   /** 2 **/,
              ""                            /** 3 **/,
             "Sort Field 2"  /** 4 **/ ,
             40                            /** 5 **/,
             0                             /** 6 **/, 
              "Sort Field 2"                        /** 7 **/,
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

    new EField("sortField3"  /** 0 **/ ,
               "sortField3"  /** 1 **/ ,
             EField.TYPE_STRING                   /** 2 **/,
              ""                            /** 3 **/,
             "Sort Field 3"  /** 4 **/ ,
             40                            /** 5 **/,
             0                             /** 6 **/, 
              "Sort Field 3"                        /** 7 **/,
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

    new EField("mimeType"  /** 0 **/ ,
               "mimeType"  /** 1 **/ ,
             EField.TYPE_STRING                   /** 2 **/,
              ""                            /** 3 **/,
             "MimeType "  /** 4 **/ ,
             40                            /** 5 **/,
             0                             /** 6 **/, 
              "Mimetype of file"                        /** 7 **/,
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
   * Created when the class loads and shared by all Pagelet instances.
   */
  private static Cache _cache = new Cache();
  /**
   * Stays null until setColMap is first called.
   */
  private static HashMap _colMap = null;
  /**
   * A single key row holding only FIELD_NAME, so a Pagelet is identified by its name alone.
   */
  public static final int[][] _uniqueKeys = {
      { FIELD_NAME },
  };
  }
