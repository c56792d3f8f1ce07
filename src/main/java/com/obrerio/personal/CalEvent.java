/*
 * Holds one calendar event as a database entity: a title, an owning user and group, a type, a
 * start date, a duration, an all-day flag and a location address. The static fields array
 * describes each column, and the FIELD_* constants index into it. String setters trim their input
 * and cut it to the length given for that column. The owner ids load their User or Group on
 * request. compareTo sorts two events by a field name: it finds that name's position in fields,
 * caching the last one found, and compares the matching values.
 */
package com.obrerio.personal;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;

public class CalEvent
    extends
      DBEntity
{
  public static String _label = "Calendar Event";

  public static String _description = "Calendar Event";

  public String title;

  public long ownerId;

  public long ownerGroupId;

  public String type;

  public Date startDate;

  public int durationhours;

  public int durationMins;

  public boolean allDay;

  public String locationName;

  public String address1;

  public String address2;

  public String city;

  public String state;

  public String postalCode;

  public String telephone;

  /**
   * Entries must stay in the order of the FIELD_* constants, since getNameField and compareTo read
   * this array by those indexes. The sixth argument of each string entry is the same limit its
   * setter cuts to: 80, 32, 40, 64, 12 and 16.
   */
  public static EField[]
      fields =
        { new EField("title", "title", EField.TYPE_STRING, "", "Name", 80,
                     4, "Name", false, true, false, true,
                     true, true, true, false, false, false, false, false),
          new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User",
                     "Owner Id", 0, 0, "Owner Id", false,
                     true, false, true, false, true, true, false, false, false,
                     false, false),
          new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY,
                     "Group", "Owner Group Id", 0, 0,
                     "Owner group id", false, true, false, false, false, true,
                     true, false, false, false, false, false),
          new EField("type", "type", EField.TYPE_LISTVALUE, "Calendar Event",
                     "Event Type", 32, 0,
                     "Calendar event type", false, true, false, true, false,
                     true, true, false, false, false, false, false),
          new EField("startDate", "startDate", EField.TYPE_DATE, "",
                     "Start Date/Time", 0, 0,
                     "Starting date and time", false, true, false, true, false,
                     true, true, false, false, false, false, false),
          new EField("durationhours", "durationhours", EField.TYPE_INT, "",
                     "Duration Hours", 12, 0,
                     "Duration hours", false, true, false, false, false, false,
                     false, false, false, false, false, false),
          new EField("durationMins", "durationMins", EField.TYPE_INT, "",
                     "Duration Minutes", 59, 0,
                     "Duration minutes", false, true, false, false, false,
                     false, false, false, false, false, false, false),
          new EField("allDay", "allDay", EField.TYPE_BOOLEAN, "",
                     "All Day Event", 0, 0,
                     "All day event", false, true, false, false, false, false,
                     false, false, false, false, false, false),
          new EField("locationName", "locationName",
                     EField.TYPE_STRING, "", "Location Name", 40,
                     0, "Location name", false, true,
                     false, true, false, true, true, false, false, false,
                     false, false),
          new EField("address1", "address1", EField.TYPE_STRING, "",
                     "Address1", 64, 0, "Address1", false,
                     true, false, false, false, false, false, false, false,
                     false, false, false),
          new EField("address2", "address2", EField.TYPE_STRING, "",
                     "Address2", 64, 0, "Address2", false,
                     true, false, false, false, false, false, false, false,
                     false, false, false),
          new EField("city", "city", EField.TYPE_STRING, "", "City", 64,
                     0, "City", false, true, false, false,
                     false, true, false, false, false, false, false, false),
          new EField("state", "state", EField.TYPE_STRING, "", "State", 64,
                     0, "State", false, true, false, false,
                     false, false, false, false, false, false, false, false),
          new EField("postalCode", "postalCode", EField.TYPE_STRING, "",
                     "Postal Code", 12, 0, "Postal code",
                     false, true, false, false, false, false, false, false,
                     false, false, false, false),
          new EField("telephone", "telephone", EField.TYPE_STRING, "",
                     "Telephone", 16, 0, "Telephone",
                     false, true, false, false, false, true, true, false,
                     false, false, false, false) };

  /**
   * Each FIELD_* value is the position of its entry in fields; compareTo switches on these values
   * once it has found a field name's index.
   */
  public static final int FIELD_TITLE = 0;

  public static final int FIELD_OWNERID = 1;

  public static final int FIELD_OWNERGROUPID = 2;

  public static final int FIELD_TYPE = 3;

  public static final int FIELD_STARTDATE = 4;

  public static final int FIELD_DURATIONHOURS = 5;

  public static final int FIELD_DURATIONMINS = 6;

  public static final int FIELD_ALLDAY = 7;

  public static final int FIELD_LOCATIONNAME = 8;

  public static final int FIELD_ADDRESS1 = 9;

  public static final int FIELD_ADDRESS2 = 10;

  public static final int FIELD_CITY = 11;

  public static final int FIELD_STATE = 12;

  public static final int FIELD_POSTALCODE = 13;

  public static final int FIELD_TELEPHONE = 14;

  /**
   * Null means the event has no unique keys, so getUniqueKeyValue rejects every key number.
   */
  public static final int[][] _uniqueKeys = null;

  public CalEvent()
  {
    // Fields keep their Java defaults (null, 0, false) when init runs.
    initEntity();
  }

  public CalEvent(long id_)
  {
    // The id is assigned before initEntity so that init already sees it.
    this.id = id_;
    initEntity();
  }

  public CalEvent(String title_, long ownerId_, long ownerGroupId_,
                  String type_, Date startDate_, int durationhours_,
                  int durationMins_, boolean allDay_, String locationName_,
                  String address1_, String address2_, String city_,
                  String state_, String postalCode_, String telephone_)
  {
    // Values go through the setters, so strings passed here are trimmed and length-limited just
    // like later updates; initEntity runs only after every field is set.
    setTitle(title_);
    setOwnerId(ownerId_);
    setOwnerGroupId(ownerGroupId_);
    setType(type_);
    setStartDate(startDate_);
    setDurationhours(durationhours_);
    setDurationMins(durationMins_);
    setAllDay(allDay_);
    setLocationName(locationName_);
    setAddress1(address1_);
    setAddress2(address2_);
    setCity(city_);
    setState(state_);
    setPostalCode(postalCode_);
    setTelephone(telephone_);
    initEntity();
  }

  /**
   * Delegates to the inherited init; each constructor calls it as its last step.
   */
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
    return "CalEvent";
  }

  public String getTableName()
  {
    return "CalEvent";
  }

  public String getIdColName()
  {
    return "id";
  }

  public int[][] getUniqueKeys()
  {
    return _uniqueKeys;
  }

  /**
   * Static, so one cache is shared by every CalEvent instance rather than held per object.
   */
  private static Cache _cache = new Cache();

  public Cache getCache()
  {
    return _cache;
  }

  /**
   * Static and null until setColMap stores a map; every CalEvent instance then reads the same one.
   */
  private static HashMap _colMap = null;

  public HashMap getColMap()
  {
    return _colMap;
  }

  public void setColMap(HashMap aColMap)
  {
    _colMap = aColMap;
  }

  public String getTitle()
  {
    return title;
  }

  public String getTitle(String aDefault)
  {
    if (title == null)
      return aDefault;
    return title;
  }

  /**
   * Trimming comes before the length check, so the 80-character limit counts only the kept text: "
   * Team lunch  " is stored as "Team lunch", and a 90-character title keeps its first 80
   * characters. Null is stored as null.
   */
  public void setTitle(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 80)
      str_ = str_.substring(0, 80);
    this.title = str_;
    return;
  }

  public long getOwnerId()
  {
    return ownerId;
  }

  public void setOwnerId(long ownerId_)
  {
    this.ownerId = ownerId_;
    return;
  }

  public String getOwnerIdStr()
  {
    // An id of zero or less counts as no owner and gives "" without any lookup.
    if (ownerId <= 0)
      return "";
    else
      return new User().getNameForId(ownerId);
  }

  /**
   * Builds a new User for the id and restores it on each call; nothing is cached here. Returns
   * null for ids of zero or less, and a NotFoundException from restore reaches the caller.
   */
  public User getOwnerIdObject()
      throws
        EntityException,
        NotFoundException
  {
    if (ownerId <= 0)
      return null;
    User ownerIdObject = new User(ownerId);
    ownerIdObject.restore();
    return ownerIdObject;
  }

  public long getOwnerGroupId()
  {
    return ownerGroupId;
  }

  public void setOwnerGroupId(long ownerGroupId_)
  {
    this.ownerGroupId = ownerGroupId_;
    return;
  }

  public String getOwnerGroupIdStr()
  {
    // Same rule as the owner: ids of zero or less give "" and skip the Group lookup.
    if (ownerGroupId <= 0)
      return "";
    else
      return new Group().getNameForId(ownerGroupId);
  }

  /**
   * Returns null for ids of zero or less; otherwise a fresh Group is restored on every call, and
   * its NotFoundException is passed on.
   */
  public Group getOwnerGroupIdObject()
      throws
        EntityException,
        NotFoundException
  {
    if (ownerGroupId <= 0)
      return null;
    Group ownerGroupIdObject = new Group(ownerGroupId);
    ownerGroupIdObject.restore();
    return ownerGroupIdObject;
  }

  public String getType()
  {
    return type;
  }

  public String getType(String aDefault)
  {
    if (type == null)
      return aDefault;
    return type;
  }

  /**
   * Trimmed, then limited to 32 characters to match the type column's entry in fields.
   */
  public void setType(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 32)
      str_ = str_.substring(0, 32);
    this.type = str_;
    return;
  }

  public Date getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Date startDate_)
  {
    this.startDate = startDate_;
    return;
  }

  /**
   * Formats through the inherited dateTimeStr; a missing date gives "" rather than null.
   */
  public String getStartDateStr()
  {
    if (startDate == null)
      return "";
    else
      return dateTimeStr(startDate);
  }

  public int getDurationhours()
  {
    return durationhours;
  }

  /**
   * Stored as given; the setter applies no range check.
   */
  public void setDurationhours(int durationhours_)
  {
    this.durationhours = durationhours_;
    return;
  }

  public int getDurationMins()
  {
    return durationMins;
  }

  /**
   * Stored as given, like the hours, with no range check in this setter.
   */
  public void setDurationMins(int durationMins_)
  {
    this.durationMins = durationMins_;
    return;
  }

  public boolean getAllDay()
  {
    return allDay;
  }

  public void setAllDay(boolean allDay_)
  {
    this.allDay = allDay_;
    return;
  }

  public String getLocationName()
  {
    return locationName;
  }

  public String getLocationName(String aDefault)
  {
    if (locationName == null)
      return aDefault;
    return locationName;
  }

  /**
   * Trimmed, then cut to 40 characters, the location name's limit in fields.
   */
  public void setLocationName(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 40)
      str_ = str_.substring(0, 40);
    this.locationName = str_;
    return;
  }

  public String getAddress1()
  {
    return address1;
  }

  public String getAddress1(String aDefault)
  {
    if (address1 == null)
      return aDefault;
    return address1;
  }

  /**
   * The address, city and state setters all trim and then cut to 64 characters.
   */
  public void setAddress1(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 64)
      str_ = str_.substring(0, 64);
    this.address1 = str_;
    return;
  }

  public String getAddress2()
  {
    return address2;
  }

  public String getAddress2(String aDefault)
  {
    if (address2 == null)
      return aDefault;
    return address2;
  }

  public void setAddress2(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 64)
      str_ = str_.substring(0, 64);
    this.address2 = str_;
    return;
  }

  public String getCity()
  {
    return city;
  }

  public String getCity(String aDefault)
  {
    if (city == null)
      return aDefault;
    return city;
  }

  public void setCity(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 64)
      str_ = str_.substring(0, 64);
    this.city = str_;
    return;
  }

  public String getState()
  {
    return state;
  }

  public String getState(String aDefault)
  {
    if (state == null)
      return aDefault;
    return state;
  }

  public void setState(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 64)
      str_ = str_.substring(0, 64);
    this.state = str_;
    return;
  }

  public String getPostalCode()
  {
    return postalCode;
  }

  public String getPostalCode(String aDefault)
  {
    if (postalCode == null)
      return aDefault;
    return postalCode;
  }

  /**
   * Postal codes are trimmed and limited to 12 characters.
   */
  public void setPostalCode(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 12)
      str_ = str_.substring(0, 12);
    this.postalCode = str_;
    return;
  }

  public String getTelephone()
  {
    return telephone;
  }

  public String getTelephone(String aDefault)
  {
    if (telephone == null)
      return aDefault;
    return telephone;
  }

  /**
   * Telephone numbers are trimmed and limited to 16 characters.
   */
  public void setTelephone(String str_)
  {
    if (str_ != null)
      str_ = str_.trim();
    if (str_ != null && str_.length() > 16)
      str_ = str_.substring(0, 16);
    this.telephone = str_;
    return;
  }

  /**
   * Returns the field in this object that represents the name.
   *
   * @return The EField that is the name.
   */
  public EField getNameField()
  {
    return fields[FIELD_TITLE];
  }

  /**
   * Returns the object equivalent of the name.
   * 
   * @return The name of the object.
   */
  public String getName()
  {
    // The concatenation turns a null title into the text "null" rather than returning null.
    return "" + title;
  }

  public String getEntityLabel()
  {
    return _label;
  }

  public String getEntityDescription()
  {
    return _description;
  }

  /**
   * The three SQL strings are static and start as null, so they are shared by all instances and
   * stay null until the matching setter is called.
   */
  private static String _insertSql = null;

  private static String _insertSubSql = null;

  private static String _selectSql = null;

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

  /**
   * Given the unique key number, get the stored value for it.
   * 
   * @param keyNum_
   *          The index into _uniqueKeys[].
   * @return The key value; this entity has no unique keys, so null.
   */
  public String getUniqueKeyValue(int keyNum_)
  {
    // Because _uniqueKeys is null, this test is true for every keyNum_, so each call throws and
    // the switch below is never reached.
    if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length)
      throw new IllegalArgumentException("No such unique key: " + keyNum_);
    switch (keyNum_) {
      case 1 : {
        return null;
      }
      case 2 : {
        return null;
      }
    }
    return null;
  }

  // Index of the field used by the last sort, reused to skip the name lookup.
  static int _lastSort = 0;

  /**
   * Compares two objects.
   * 
   * @param other_
   *          The other object to compare to this.
   * @param field_
   *          The field name to compare.
   * @exception IllegalArgumentException
   *              If other_ is not a CalEvent.
   */
  public int compareTo(DBEntity other_, String field_)
      throws
        IllegalArgumentException,
        EntityException
  {
    // Only another CalEvent can be compared; any other entity type throws.
    if (!(other_ instanceof CalEvent))
      throw new IllegalArgumentException();
    // Two objects with the same id count as equal before any field is read.
    if (other_.getId() == getId())
      return 0;
    // A null field name sorts by getName, which is the title text.
    if (field_ == null)
      return getName().compareTo(other_.getName());
    String subField_ = null;
    // A dotted name splits at the first dot: "ownerId.name" gives field "ownerId" and subField_
    // "name", which is handed to the three-argument compareTo.
    int dotIndex = field_.indexOf(".");
    if (dotIndex == -1) {
      // No sub field
    } else {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }
    // Tries the cached index first, so repeated comparisons on one field skip the scan. _lastSort
    // is static and shared by every CalEvent.
    int sortField = _lastSort;
    if (!field_.equals(fields[sortField].getName())) {
      // An unknown name leaves sortField at -1; no case matches it, and the method returns 0.
      sortField = -1;
      for (int i = 0; i < fields.length; i++) {
        if (field_.equals(fields[i].getName())) {
          // The loop does not stop at a match, so if two entries shared a name the last one would
          // win.
          sortField = _lastSort = i;
        }
      }
    }
    try {
      switch (sortField) {
        case FIELD_TITLE : {
          String title = getTitle();
          String titleX = ((CalEvent) other_).getTitle();
          return compareTo(title, titleX, subField_);
        }
        case FIELD_OWNERID : {
          // Both owners are restored from their ids for every comparison. Either side can be null
          // when its id is zero or less.
          User ownerId = getOwnerIdObject();
          User ownerIdX = ((CalEvent) other_).getOwnerIdObject();
          return compareTo(ownerId, ownerIdX, subField_);
        }
        case FIELD_OWNERGROUPID : {
          // Group lookups happen on each comparison, as with the owner; ids of zero or less give
          // null.
          Group ownerGroupId = getOwnerGroupIdObject();
          Group ownerGroupIdX = ((CalEvent) other_).getOwnerGroupIdObject();
          return compareTo(ownerGroupId, ownerGroupIdX, subField_);
        }
        case FIELD_TYPE : {
          String type = getType();
          String typeX = ((CalEvent) other_).getType();
          return compareTo(type, typeX, subField_);
        }
        case FIELD_STARTDATE : {
          Date startDate = getStartDate();
          Date startDateX = ((CalEvent) other_).getStartDate();
          return compareTo(startDate, startDateX, subField_);
        }
        case FIELD_DURATIONHOURS : {
          int durationhours = getDurationhours();
          int durationhoursX = ((CalEvent) other_).getDurationhours();
          return compareTo(durationhours, durationhoursX, subField_);
        }
        case FIELD_DURATIONMINS : {
          int durationMins = getDurationMins();
          int durationMinsX = ((CalEvent) other_).getDurationMins();
          return compareTo(durationMins, durationMinsX, subField_);
        }
        case FIELD_ALLDAY : {
          boolean allDay = getAllDay();
          boolean allDayX = ((CalEvent) other_).getAllDay();
          return compareTo(allDay, allDayX, subField_);
        }
        case FIELD_LOCATIONNAME : {
          String locationName = getLocationName();
          String locationNameX = ((CalEvent) other_).getLocationName();
          return compareTo(locationName, locationNameX, subField_);
        }
        case FIELD_ADDRESS1 : {
          String address1 = getAddress1();
          String address1X = ((CalEvent) other_).getAddress1();
          return compareTo(address1, address1X, subField_);
        }
        case FIELD_ADDRESS2 : {
          String address2 = getAddress2();
          String address2X = ((CalEvent) other_).getAddress2();
          return compareTo(address2, address2X, subField_);
        }
        case FIELD_CITY : {
          String city = getCity();
          String cityX = ((CalEvent) other_).getCity();
          return compareTo(city, cityX, subField_);
        }
        case FIELD_STATE : {
          String state = getState();
          String stateX = ((CalEvent) other_).getState();
          return compareTo(state, stateX, subField_);
        }
        case FIELD_POSTALCODE : {
          String postalCode = getPostalCode();
          String postalCodeX = ((CalEvent) other_).getPostalCode();
          return compareTo(postalCode, postalCodeX, subField_);
        }
        case FIELD_TELEPHONE : {
          String telephone = getTelephone();
          String telephoneX = ((CalEvent) other_).getTelephone();
          return compareTo(telephone, telephoneX, subField_);
        }
      }
    } catch (NotFoundException x) {
      // A related object that cannot be restored ends the sort with an EntityException carrying
      // the original message.
      throw new EntityException("Object not found " + x.getMessage());
    }
    // Reached only when sortField matched no case, that is for a field name not found in fields.
    return 0;
  }

}
