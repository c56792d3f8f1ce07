/*
 * GroupLog is a persisted entity that records a timestamped message tied to one user and one
 * group, built on DBEntity. The fields array holds metadata for the four columns, and the FIELD_
 * constants are indices into it. Static SQL strings, a cache and a column map are shared by every
 * instance and reached through the get/set pairs below. compareTo turns a field name into a
 * metadata index and compares two logs on that field, restoring the referenced User or Group
 * records when a foreign key is chosen.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;

public class GroupLog extends DBEntity
{

  public static String _label = "Group Log";
  public static String _description = "Logs related to a group";
  public Date createdDate;
  public long ownerId;
  public long ownerGroupId;
  public String message;
  private static String _insertSql = null;
  private static String _insertSubSql = null;
  private static String _selectSql = null;
  /**
   * One cache shared by all GroupLog instances, returned by getCache.
   */
  private static Cache _cache = new Cache();
  /**
   * Starts as null and stays null until setColMap stores a map, which is then shared by every
   * instance.
   */
  private static HashMap _colMap = null;
  /**
   * The entry order must match the FIELD_ constants below, since compareTo switches on the index
   * found here. The 255 length given for message is the same limit that setMessage enforces.
   */
  public static EField fields[] = 
{
    new EField("createdDate", "createdDate", EField.TYPE_DATE, 
        "", "Created Date", 
        0, 0, "Created date", 
        false, false, false, true,
        true, true, true, false,
        false, false, false, false),
    new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, 
        "User", "User Id", 
        0, 0, "User id", 
        false, true, false, false,
        false, true, true, false,
        false, false, false, false),
    new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, 
        "Group", "Group Id", 
        0, 0, "Group id", 
        false, true, false, false,
        false, true, true, false,
        false, false, false, false),
    new EField("message", "message", EField.TYPE_STRING, 
        "", "Log Message", 
        255, 0, "Log message", 
        false, true, false, false,
        false, true, true, false,
        false, false, false, false)
  };
  public static final int FIELD_CREATEDDATE = 0;
  public static final int FIELD_OWNERID = 1;
  public static final int FIELD_OWNERGROUPID = 2;
  public static final int FIELD_MESSAGE = 3;
  /**
   * Because this is null, getUniqueKeyValue throws IllegalArgumentException for any key number.
   */
  public static final int _uniqueKeys[][] = null;


  public GroupLog()
  {
    initEntity();
  }

  public GroupLog(long id_)
  {
    id = id_;
    initEntity();
  }

  /**
   * Sets createdDate to the current time. The message passes through setMessage, so it is trimmed
   * and capped.
   */
  public GroupLog(long ownerId_, long ownerGroupId_, String message_)
  {
    createdDate = new Date();
    setOwnerId(ownerId_);
    setOwnerGroupId(ownerGroupId_);
    setMessage(message_);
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
    return "GroupLog";
  }

  public String getTableName()
  {
    return "GroupLog";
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

  public Date getCreatedDate()
  {
    return createdDate;
  }

  public void setCreatedDate(Date createdDate_)
  {
    createdDate = createdDate_;
  }

  /**
   * A null date gives an empty string rather than a formatted one.
   */
  public String getCreatedDateStr()
  {
    if(createdDate == null)
      return "";
    else
      return dateTimeStr(createdDate);
  }

  public long getOwnerId()
  {
    return ownerId;
  }

  public void setOwnerId(long ownerId_)
  {
    ownerId = ownerId_;
  }

  /**
   * Any id of zero or less counts as unset and yields an empty string. Otherwise the display name
   * is looked up through User.
   */
  public String getOwnerIdStr()
  {
    if(ownerId <= 0L)
    {
      return "";
    } else
    {
      return new User().getNameForId(ownerId);
    }
  }

  /**
   * Builds a User with this id and restores it. A NotFoundException from restore reaches the
   * caller.
   */
  public User getOwnerIdObject() throws EntityException, NotFoundException
  {
    if(ownerId <= 0L)
    {
      return null;
    } else
    {
      User t = new User(ownerId);
      t.restore();
      return t;
    }
  }

  public long getOwnerGroupId()
  {
    return ownerGroupId;
  }

  public void setOwnerGroupId(long ownerGroupId_)
  {
    ownerGroupId = ownerGroupId_;
  }

  public String getOwnerGroupIdStr()
  {
    if(ownerGroupId <= 0L)
    {
      return "";
    } else
    {
      return new Group().getNameForId(ownerGroupId);
    }
  }

  /**
   * Same pattern as getOwnerIdObject, but for the owning Group.
   */
  public Group getOwnerGroupIdObject() throws EntityException, NotFoundException
  {
    if(ownerGroupId <= 0L)
    {
      return null;
    } else
    {
      Group t = new Group(ownerGroupId);
      t.restore();
      return t;
    }
  }

  public String getMessage()
  {
    return message;
  }

  public String getMessage(String aDefault)
  {
    if(message == null)
      return aDefault;
    else
      return message;
  }

  /**
   * The value is trimmed before the length check. For example, a 300-character message that is
   * still 300 characters after trimming keeps only its first 255. A null value is stored as null.
   */
  public void setMessage(String message_)
  {
    if(message_ != null)
      message_ = message_.trim();
    if(message_ != null && message_.length() > 255)
      message_ = message_.substring(0, 255);
    message = message_;
  }

  /**
   * Returns null because no field is marked as the entity's name.
   */
  public EField getNameField()
  {
    return null;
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
  }

  protected void setSelectSql(String sql_)
  {
    _selectSql = sql_;
  }

  protected void setInsertSubSql(String sql_)
  {
    _insertSubSql = sql_;
  }

  public String getUniqueKeyValue(int keyNum_)
  {
    if(_uniqueKeys == null || keyNum_ > _uniqueKeys.length)
      throw new IllegalArgumentException("No such unique key: " + keyNum_);
    switch(keyNum_)
    {
    case 1:
      return null;

    case 2:
      return null;
    }
    return null;
  }

  static int _lastSort = 0;

  /**
   * Two entities with the same id compare as 0 before any field is checked. A null field falls
   * back to comparing getName results.
   */
  public int compareTo(DBEntity other_, String field_)
    throws IllegalArgumentException, EntityException
  {
    if(!(other_ instanceof GroupLog))
      throw new IllegalArgumentException();
    if(other_.getId() == getId())
      return 0;
    if(field_ == null)
      return getName().compareTo(other_.getName());
    int dotIndex = field_.indexOf(".");
    String subField_ = null;
    // A dotted name such as "ownerId.name" is split into field "ownerId" and subField "name". The
    // subField is passed on to the typed compareTo overload.
    if(dotIndex != -1)
    {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }
    // The matched field index is kept in a static shared by all GroupLog instances, so repeated
    // sorts on one field skip the scan; an unknown field name compares as equal (0).
    int sortField = _lastSort;
    if(!field_.equals(fields[_lastSort].getName()))
    {
      sortField = -1;
      // Each match overwrites sortField and _lastSort, so the last matching index wins.
      for(int i = 0; i < fields.length; i++)
      {
        if(field_.equals(fields[i].getName()))
        {
          sortField = _lastSort = i;
        }
      }

    }
    try
    {
      switch(sortField)
      {
      case FIELD_CREATEDDATE:
        java.util.Date createdDate = getCreatedDate();
        java.util.Date createdDateX = ((GroupLog)other_).getCreatedDate();
        return compareTo(createdDate, createdDateX, subField_);

      // Each comparison on this field restores both referenced User records. Comparing on
      // ownerGroupId does the same with two Group records.
      case FIELD_OWNERID:
        User ownerId = getOwnerIdObject();
        User ownerIdX = ((GroupLog)other_).getOwnerIdObject();
        return compareTo(ownerId, ownerIdX, subField_);

      case FIELD_OWNERGROUPID:
        Group ownerGroupId = getOwnerGroupIdObject();
        Group ownerGroupIdX = ((GroupLog)other_).getOwnerGroupIdObject();
        return compareTo(ownerGroupId, ownerGroupIdX, subField_);

      case FIELD_MESSAGE:
        String message = getMessage();
        String messageX = ((GroupLog)other_).getMessage();
        return compareTo(message, messageX, subField_);
      }
      return 0;
    }
    catch(NotFoundException x)
    {
      throw new EntityException("Object not found " + x.getMessage());
    }
  }
}
