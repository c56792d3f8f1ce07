/*
 * Adds a single address1 column to Group, stored in a sub table named Corporation with Group as
 * the base class. subFields describes only that extra column; the base columns come from the
 * inherited fields array. Cache, column map and SQL strings are static and separate from Group's.
 * compareTo treats base fields and sub fields as one index range, with sub fields numbered after
 * the base ones.
 */
package com.obrerio.personal;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;

public class Corporation
    extends
      Group
{

  public static String _label = "Corporation";

  public static String _description = "Corporation";

  private static String _insertSql = null;

  private static String _insertSubSql = null;

  private static String _selectSql = null;

  private static Cache _cache = new Cache();

  private static HashMap _colMap = null;

  /**
   * Extra column kept in the Corporation sub table; the base Group columns are inherited.
   */
  public String address1;

  /** Fields stored in the Corporation sub table, after the Group fields. */
  public static EField[]
      subFields =
        { new EField("address1", "address1", EField.TYPE_STRING, "", "Address1",
                     80, 0, "Address1", false, true, false,
                     true, false, false, true, false, false, false, false,
                     false) };

  /**
   * In compareTo a sub field's index is its position plus fields.length, so this case matches
   * address1 only when the inherited fields array has exactly 7 entries.
   */
  public static final int FIELD_ADDRESS1 = 7;

  /**
   * Null means the sub table adds no unique keys.
   */
  public static final int[][] _uniqueKeys = null;

  public Corporation()
  {
    initEntity();
  }

  /**
   * @param id_
   *          The id of the object.
   */
  public Corporation(long id_)
  {
    // The id is set before initEntity so the entity starts with it.
    this.id = id_;
    initEntity();
  }

  public Corporation(String name_, String description_, long parentId_,
                     long ownerId_, long ownerGroupId_, String parentPath_,
                     String address1_)
  {
    // The inherited setters fill the Group part; address1 goes through setAddress1 for trimming
    // and its 80-character limit. initEntity runs last.
    setName(name_);
    setDescription(description_);
    setParentId(parentId_);
    setOwnerId(ownerId_);
    setOwnerGroupId(ownerGroupId_);
    setParentPath(parentPath_);
    setAddress1(address1_);
    initEntity();
  }

  /**
   * Returns only the sub table column; the base columns come through the inherited fields.
   */
  public EField[] getSubEFields()
  {
    return subFields;
  }

  public String getEntityName()
  {
    return "Corporation";
  }

  public String getSubTableName()
  {
    return "Corporation";
  }

  public String getBaseClassName()
  {
    return "Group";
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

  public String getAddress1()
  {
    return address1;
  }

  /**
   * @param aDefault
   *          Default string if null
   * @return The address1 value
   */
  public String getAddress1(String aDefault)
  {
    if (address1 == null)
      return aDefault;
    return address1;
  }

  /**
   * Trimmed, then cut to 80 characters, matching the length given in subFields.
   */
  public void setAddress1(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 80)
      str_ = str_.substring(0, 80);
    this.address1 = str_;
    return;
  }

  public String getEntityLabel()
  {
    return _label;
  }

  public String getEntityDescription()
  {
    return _description;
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
    return;
  }

  protected void setSelectSql(String sql_)
  {
    _selectSql = sql_;
    return;
  }

  protected void setInsertSubSql(String sql_)
  {
    _insertSubSql = sql_;
    return;
  }

  // Index of the field used by the last sort; sub fields follow the base fields.
  static int _lastSort = 0;

  public int compareTo(DBEntity other_, String field_)
      throws
        IllegalArgumentException,
        EntityException
  {
    if (!(other_ instanceof Corporation))
      throw new IllegalArgumentException();
    if (other_.getId() == getId())
      return 0;
    if (field_ == null)
      return getName().compareTo(other_.getName());
    String subField_ = null;
    int dotIndex = field_.indexOf(".");
    if (dotIndex == -1) {
      // No sub field
    } else {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }
    int sortField = _lastSort;
    // The cached index is checked in whichever array it falls in: with 7 base fields, _lastSort of
    // 7 is checked against subFields[0], and 3 against fields[3].
    if ((sortField < fields.length && !field_.equals(fields[sortField].getName()))
        || (sortField >= fields.length && !field_.equals(subFields[sortField
            - fields.length].getName()))) {
      // An unknown name leaves -1 here, and the method then returns 0.
      sortField = -1;
      for (int i = 0; i < fields.length; i++) {
        if (field_.equals(fields[i].getName())) {
          sortField = _lastSort = i;
        }
      }
      // Sub fields are searched after the base fields and stored with the fields.length offset, so
      // their index cannot collide with a base field's index.
      for (int i = 0; i < subFields.length; i++) {
        if (field_.equals(subFields[i].getName())) {
          sortField = _lastSort = i + fields.length;
        }
      }
    }
    try {
      switch (sortField) {
        case FIELD_NAME : {
          String name = getName();
          String nameX = ((Corporation) other_).getName();
          return compareTo(name, nameX, subField_);
        }
        case FIELD_DESCRIPTION : {
          String description = getDescription();
          String descriptionX = ((Corporation) other_).getDescription();
          return compareTo(description, descriptionX, subField_);
        }
        case FIELD_PARENTID : {
          // Parent, owner and owner group objects are loaded on each comparison; a
          // NotFoundException while loading is turned into an EntityException below.
          Group parentId = getParentIdObject();
          Group parentIdX = ((Corporation) other_).getParentIdObject();
          return compareTo(parentId, parentIdX, subField_);
        }
        case FIELD_OWNERID : {
          User ownerId = getOwnerIdObject();
          User ownerIdX = ((Corporation) other_).getOwnerIdObject();
          return compareTo(ownerId, ownerIdX, subField_);
        }
        case FIELD_OWNERGROUPID : {
          Group ownerGroupId = getOwnerGroupIdObject();
          Group ownerGroupIdX = ((Corporation) other_).getOwnerGroupIdObject();
          return compareTo(ownerGroupId, ownerGroupIdX, subField_);
        }
        case FIELD_PARENTPATH : {
          String parentPath = getParentPath();
          String parentPathX = ((Corporation) other_).getParentPath();
          return compareTo(parentPath, parentPathX, subField_);
        }
        case FIELD_ADDRESS1 : {
          String address1 = getAddress1();
          String address1X = ((Corporation) other_).getAddress1();
          return compareTo(address1, address1X, subField_);
        }
      }
    } catch (NotFoundException x) {
      throw new EntityException("Object not found " + x.getMessage());
    }
    // Reached only when the field name was found in neither array.
    return 0;
  }

}
