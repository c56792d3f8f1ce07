/*
 * Holds one company record as a DBEntity and describes its columns to the base class through a
 * static EField table indexed by the FIELD_ constants. It also supplies the table name, id column,
 * unique key, cache and cached SQL strings through small getters. Setters trim string values and
 * cut them to the widths given in the field table, and setType checks the index against the
 * "Company types" list. Owner ids become names or restored User and Group objects on demand, and
 * related projects and users are fetched with Criteria. The SQL strings, cache, column map and
 * last sort index are static, so every Company instance shares them.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.ListOfValues;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;
import java.util.Vector;

/**
 * The public fields mirror the table's columns one to one and can also be read or written
 * directly, bypassing the trimming and checks in the setters.
 */
public class Company extends DBEntity
{
  public String name;
  public long ownerId;
  public long ownerGroupId;
  public String address1;
  public String address2;
  public String city;
  public String state;
  public String country;
  public String postalCode;
  public String telephone1;
  public String telephone2;
  public String fax;
  public int type;
  public String domain;
  public String website;
  /**
   * Each FIELD_ constant is a position in the fields array, so its value must match the order of
   * the EField entries. getNameField and the switch in compareTo both index fields through these
   * constants.
   */
  public static final int FIELD_NAME = 0;
  public static final int FIELD_OWNERID = 1;
  public static final int FIELD_OWNERGROUPID = 2;
  public static final int FIELD_ADDRESS1 = 3;
  public static final int FIELD_ADDRESS2 = 4;
  public static final int FIELD_CITY = 5;
  public static final int FIELD_STATE = 6;
  public static final int FIELD_COUNTRY = 7;
  public static final int FIELD_POSTALCODE = 8;
  public static final int FIELD_TELEPHONE1 = 9;
  public static final int FIELD_TELEPHONE2 = 10;
  public static final int FIELD_FAX = 11;
  public static final int FIELD_TYPE = 12;
  public static final int FIELD_DOMAIN = 13;
  public static final int FIELD_WEBSITE = 14;
  public static String _label = "Company";
  public static String _description = "Company profile";
  /**
   * The SQL strings start out null and change only through the protected setters below; being
   * static, a value stored by one instance is seen by all.
   */
  private static String _insertSql = null;
  private static String _insertSubSql = null;
  private static String _selectSql = null;
  /**
   * One cache per class, returned by getCache for every instance.
   */
  private static Cache _cache = new Cache();
  /**
   * Null until setColMap stores a map, after which all instances return that same map.
   */
  private static HashMap _colMap = null;
  /**
   * Each entry gives the field name, column name, type, the referenced entity or list name
   * ("User", "Group", "Company types"), label, width and help text, followed by flags. The widths
   * 40, 64, 12 and 16 are the same limits the string setters cut to.
   */
  public static EField[] fields = {
    new EField("name", "name", EField.TYPE_STRING, null, "Name", 40, 4, "Name", true, true, false, true, true, true, true, false, false, false, false, false),   new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner", 0, 0, "Owner", false, true, false, true, false, true, true, false, false, false, false, false),   new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group", 0, 0, "Owner group (usually adminGroup)", false, true, false, true, false, true, true, false, false, false, false, false),   new EField("address1", "address1", EField.TYPE_STRING, null, "Address 1", 64, 0, "Address Line 1", false, true, false, false, false, true, false, false, false, false, false, false),   new EField("address2", "address2", EField.TYPE_STRING, null, "Address 2", 64, 0, "Address line 2", false, true, false, false, false, true, false, false, false, false, false, false),   new EField("city", "city", EField.TYPE_STRING, null, "City", 64, 0, "City", false, true, false, true, false, true, true, false, false, false, false, false),   new EField("state", "state", EField.TYPE_STRING, null, "State", 64, 0, "State", false, true, false, true, false, true, true, false, false, false, false, false),   new EField("country", "country", EField.TYPE_STRING, null, "Country", 64, 0, "Country", false, true, false, false, false, true, true, false, false, false, false, false),   new EField("postalCode", "postalCode", EField.TYPE_STRING, null, "Postal Code", 12, 0, "Postal Code", false, true, false, false, false, true, true, false, false, false, false, false),   new EField("telephone1", "telephone1", EField.TYPE_STRING, null, "Telephone 1", 16, 0, "Telephone number 1", false, true, false, false, false, false, false, false, false, false, false, false),   new EField("telephone2", "telephone2", EField.TYPE_STRING, null, "Telephone 2", 16, 0, "Telephone number 2", false, true, false, false, false, false, false, false, false, false, false, false),   new EField("fax", "fax", EField.TYPE_STRING, null, "Fax number", 16, 0, "Fax number", false, true, false, false, false, false, false, false, false, false, false, false),   new EField("type", "type", EField.TYPE_LISTINDEX, "Company types", "Company Type", 0, 0, "Company type(Customer, Partner ..)", false, true, false, false, false, true, true, false, false, false, false, false),   new EField("domain", "domain", EField.TYPE_STRING, null, "Domain", 40, 0, "Domain (network, email)", false, true, false, false, false, true, true, false, false, false, false, false),   new EField("website", "website", EField.TYPE_STRING, null, "Website", 64, 0, "Website URL", false, true, false, false, false, true, true, false, false, false, false, false)
  };
  /**
   * A single unique key made of the name column alone; getUniqueKeyValue refers to it as key 1.
   */
  public static final int[][] _uniqueKeys = { { FIELD_NAME } };
	
  /** Default constructor */
  public Company()
  {
    // The base-class setup runs through initEntity in every constructor.
    this.initEntity();
  }

  /** Create an object of type Company with the given id */
  public Company(long id_){
    // The id is assigned before initEntity, so the object only names a row; field values stay
    // empty until something like restore loads them.
    this.id = id_;
    this.initEntity();
  }

  /** Create an object of type Company from all field values */
  public Company(String name_, long ownerId_, long ownerGroupId_, String address1_, String address2_, String city_, String state_, String country_, String postalCode_, String telephone1_, String telephone2_, String fax_, int type_, String domain_, String website_)
  {
    // Values go through the setters, so strings are trimmed and cut to width, and setType can
    // throw a RuntimeException here for an index missing from "Company types".
    this.setName(name_);
    this.setOwnerId(ownerId_);
    this.setOwnerGroupId(ownerGroupId_);
    this.setAddress1(address1_);
    this.setAddress2(address2_);
    this.setCity(city_);
    this.setState(state_);
    this.setCountry(country_);
    this.setPostalCode(postalCode_);
    this.setTelephone1(telephone1_);
    this.setTelephone2(telephone2_);
    this.setFax(fax_);
    this.setType(type_);
    this.setDomain(domain_);
    this.setWebsite(website_);
    this.initEntity();
  }
/**
 * Builds a company from a name alone; the name is trimmed and cut to 40 characters like any other
 * call to setName.
 */
public Company(String name_){
 this.setName(name_);
 this.initEntity();
}
  protected void initEntity()
  {
    // Delegates all setup to the inherited init.
    init();
  }

  public EField[] getEFields()
  {
    return fields;
  }

  public String getEntityName()
  {
    return "Company";
  }

  public String getTableName()
  {
    return "Company";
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

  public String getName()
  {
    return this.name;
  }

  /**
   * Only null yields aDefault; an empty string is returned as it is.
   */
  public String getName(String aDefault)
  {
    if (this.name == null) {
      return aDefault;
    }
    return this.name;
  }

  /**
   * Trims first and then truncates, so "  Acme  " is stored as "Acme", and a 45-character name
   * keeps its first 40 characters. Null stays null.
   */
  public void setName(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 40)) {
      str_ = str_.substring(0, 40);
    }
    this.name = str_;
  }

  public long getOwnerId()
  {
    return this.ownerId;
  }

  public void setOwnerId(long ownerId_)
  {
    this.ownerId = ownerId_;
  }

  public String getOwnerIdStr()
  {
    // An id of zero or below means no owner and gives an empty string without any lookup.
    if (this.ownerId <= 0L)
      return "";
    // The name comes from a throwaway User that resolves the id.
    return new User().getNameForId(this.ownerId);
  }

  /**
   * Returns null when no owner is set. Otherwise it builds a User with that id and restore loads
   * it, so a missing row surfaces to the caller as NotFoundException.
   */
  public User getOwnerIdObject()
    throws EntityException, NotFoundException
  {
    if (this.ownerId <= 0L)
      return null;
    User obj = new User(this.ownerId);
    obj.restore();
    return obj;
  }

  public long getOwnerGroupId()
  {
    return this.ownerGroupId;
  }

  public void setOwnerGroupId(long ownerGroupId_)
  {
    this.ownerGroupId = ownerGroupId_;
  }

  public String getOwnerGroupIdStr()
  {
    // Zero or a negative id means no owner group and gives an empty string.
    if (this.ownerGroupId <= 0L)
      return "";
    return new Group().getNameForId(this.ownerGroupId);
  }

  /**
   * Same pattern as getOwnerIdObject, but it restores a Group and returns null when ownerGroupId
   * is zero or below.
   */
  public Group getOwnerGroupIdObject()
    throws EntityException, NotFoundException
  {
    if (this.ownerGroupId <= 0L)
      return null;
    Group obj = new Group(this.ownerGroupId);
    obj.restore();
    return obj;
  }

  public String getAddress1()
  {
    return this.address1;
  }

  public String getAddress1(String aDefault)
  {
    if (this.address1 == null) {
      return aDefault;
    }
    return this.address1;
  }

  /**
   * Address lines, city, state, country and website are all cut to 64 characters after trimming.
   */
  public void setAddress1(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 64)) {
      str_ = str_.substring(0, 64);
    }
    this.address1 = str_;
  }

  public String getAddress2()
  {
    return this.address2;
  }

  public String getAddress2(String aDefault)
  {
    if (this.address2 == null) {
      return aDefault;
    }
    return this.address2;
  }

  public void setAddress2(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 64)) {
      str_ = str_.substring(0, 64);
    }
    this.address2 = str_;
  }

  public String getCity()
  {
    return this.city;
  }

  public String getCity(String aDefault)
  {
    if (this.city == null) {
      return aDefault;
    }
    return this.city;
  }

  public void setCity(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 64)) {
      str_ = str_.substring(0, 64);
    }
    this.city = str_;
  }

  public String getState()
  {
    return this.state;
  }

  public String getState(String aDefault)
  {
    if (this.state == null) {
      return aDefault;
    }
    return this.state;
  }

  public void setState(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 64)) {
      str_ = str_.substring(0, 64);
    }
    this.state = str_;
  }

  public String getCountry()
  {
    return this.country;
  }

  public String getCountry(String aDefault)
  {
    if (this.country == null) {
      return aDefault;
    }
    return this.country;
  }

  public void setCountry(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 64)) {
      str_ = str_.substring(0, 64);
    }
    this.country = str_;
  }

  public String getPostalCode()
  {
    return this.postalCode;
  }

  public String getPostalCode(String aDefault)
  {
    if (this.postalCode == null) {
      return aDefault;
    }
    return this.postalCode;
  }

  /**
   * Postal codes are limited to 12 characters, so a 15-character value keeps only its first 12.
   */
  public void setPostalCode(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 12)) {
      str_ = str_.substring(0, 12);
    }
    this.postalCode = str_;
  }

  public String getTelephone1()
  {
    return this.telephone1;
  }

  public String getTelephone1(String aDefault)
  {
    if (this.telephone1 == null) {
      return aDefault;
    }
    return this.telephone1;
  }

  /**
   * The telephone and fax setters cut to 16 characters after trimming.
   */
  public void setTelephone1(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 16)) {
      str_ = str_.substring(0, 16);
    }
    this.telephone1 = str_;
  }

  public String getTelephone2()
  {
    return this.telephone2;
  }

  public String getTelephone2(String aDefault)
  {
    if (this.telephone2 == null) {
      return aDefault;
    }
    return this.telephone2;
  }

  public void setTelephone2(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 16)) {
      str_ = str_.substring(0, 16);
    }
    this.telephone2 = str_;
  }

  public String getFax()
  {
    return this.fax;
  }

  public String getFax(String aDefault)
  {
    if (this.fax == null) {
      return aDefault;
    }
    return this.fax;
  }

  public void setFax(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 16)) {
      str_ = str_.substring(0, 16);
    }
    this.fax = str_;
  }

  public int getType()
  {
    return this.type;
  }

  /**
   * An index of zero or below gives an empty string; any other index is looked up as a label in
   * the "Company types" list.
   */
  public String getTypeStr()
  {
    if (this.type <= 0)
      return "";
    return ListOfValues.getValue("Company types", this.type);
  }

  /**
   * Zero is accepted without a lookup and means no type. Any other index, negative ones included,
   * must resolve in "Company types", otherwise a RuntimeException is thrown and the current type
   * is left unchanged.
   */
  public void setType(int listIndex_)
  {
    String value_ = null;
    if (listIndex_ != 0) {
      value_ = ListOfValues.getValue("Company types", listIndex_);
      if (value_ == null)
        throw new RuntimeException("Invalid list index " + listIndex_ + " for " + "Company types");
    }
    this.type = listIndex_;
  }

  public String getDomain()
  {
    return this.domain;
  }

  public String getDomain(String aDefault)
  {
    if (this.domain == null) {
      return aDefault;
    }
    return this.domain;
  }

  /**
   * Domains are cut to 40 characters, the same width as the name.
   */
  public void setDomain(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 40)) {
      str_ = str_.substring(0, 40);
    }
    this.domain = str_;
  }

  public String getWebsite()
  {
    return this.website;
  }

  public String getWebsite(String aDefault)
  {
    if (this.website == null) {
      return aDefault;
    }
    return this.website;
  }

  public void setWebsite(String str_)
  {
    if (str_ != null) {
      str_ = str_.trim();
    }
    if ((str_ != null) && (str_.length() > 64)) {
      str_ = str_.substring(0, 64);
    }
    this.website = str_;
  }

  public EField getNameField()
  {
    // Points to the name entry through FIELD_NAME, so this stays in step with the fields order.
    return fields[FIELD_NAME];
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
   * The SQL getters return the shared static strings, which are null until the matching setter has
   * run.
   */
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
   * Keys are numbered from 1. With one key defined, the check rejects numbers above 1, while 0 or
   * a negative number passes it and falls through to null.
   */
  public String getUniqueKeyValue(int keyNum_)
  {
    if ((_uniqueKeys == null) || (keyNum_ > _uniqueKeys.length)) {
      throw new IllegalArgumentException("No such unique key: " + keyNum_);
    }
    if (keyNum_ == 1) {
      // Joining to an empty string turns a null name into the text "null" instead of returning
      // null.
      return "" + this.name;
    }
    if (keyNum_ == 2)
    {
      return null;
    }
    return null;
  }

  /**
   * Passes null for both the ordering and the iterator.
   */
  public Vector getProjectsByClientId()
    throws EntityException
  {
    return getProjectsByClientId(null, null);
  }

  /**
   * Finds Project rows whose clientId equals this company's id, sorted by the given field names
   * and read through the given iterator.
   */
  public Vector getProjectsByClientId(String[] orderBy, DBIterator itr) throws EntityException {
    Criteria crit = new Criteria("clientId", new Long(this.id));
    crit.sortFields = orderBy;
    return new Project().find(crit, itr);
  }

  public Vector getUsersByCompany() throws EntityException {
    return getUsersByCompany(null, null);
  }

  /**
   * Finds User rows whose company column equals this company's id, with the same ordering and
   * iterator handling as the project lookup.
   */
  public Vector getUsersByCompany(String[] orderBy, DBIterator itr) throws EntityException {
    Criteria crit = new Criteria("company", new Long(this.id));
    crit.sortFields = orderBy;
    return new User().find(crit, itr);
  }

  /**
   * Starts at 0, the index of name, and is updated by compareTo whenever a field name is found by
   * a search.
   */
  static int _lastSort = 0;
  public static final int TYPE_HOST = 1;
  public static final int TYPE_CUSTOMER = 2;
  public static final int TYPE_SUPPLIER = 3;
  public static final int TYPE_PARTNER = 4;
  public static final int TYPE_OTHER = 5;


  /**
   * A non-Company argument throws IllegalArgumentException. Two objects with the same id compare
   * as equal before any field is read, and a null field_ compares by name alone.
   */
  public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException
  {
    int rc = 0;
    if (!(other_ instanceof Company)) {
      throw new IllegalArgumentException();
    }
    if (other_.getId() == this.getId()) {
      return rc;
    }

    if (field_ == null) {
      return this.getName().compareTo(other_.getName());
    }

    // A dotted field such as "ownerId.name" splits into the field "ownerId" and the sub-field
    // "name". The sub-field is passed on to the three-argument compareTo for the values being
    // compared.
    int dotIndex = field_.indexOf(".");
    String subField_ = null;
    if (dotIndex != -1) {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }
    // The last matched field index is kept in a static shared by all Company instances, so a sort
    // over one field skips the linear search on every later comparison. If field_ matches no field
    // name, the objects compare as equal (0).
    int sortField = _lastSort;
    // For example, the first comparison by "city" misses the cached index 0, and the loop finds 5
    // and stores it. Later comparisons by "city" match at once and skip the loop.
    if (!field_.equals(fields[sortField].getName())) {
      sortField = -1;
      for (int i = 0; i < fields.length; ++i) {
        if (field_.equals(fields[i].getName())) {
          _lastSort = sortField = i;
        }

      }

    }

    try
    {
      // Each case reads the same field from both objects and leaves the ordering to the inherited
      // three-argument compareTo.
      switch (sortField)
      {
      case FIELD_NAME:
        String name = getName();
        String nameX = ((Company)other_).getName();
        rc = compareTo(name, nameX, subField_); break;
      case FIELD_OWNERID:
        // Both owners are restored from the database on every comparison, so sorting by owner
        // reads two User rows per comparison; the group case does the same with Group rows.
        User ownerId = getOwnerIdObject();
        User ownerIdX = ((Company)other_).getOwnerIdObject();
        rc = compareTo(ownerId, ownerIdX, subField_); break;
      case FIELD_OWNERGROUPID:
        Group ownerGroupId = getOwnerGroupIdObject();
        Group ownerGroupIdX = ((Company)other_).getOwnerGroupIdObject();
        rc = compareTo(ownerGroupId, ownerGroupIdX, subField_); break;
      case FIELD_ADDRESS1:
        String address1 = getAddress1();
        String address1X = ((Company)other_).getAddress1();
        rc = compareTo(address1, address1X, subField_); break;
      case FIELD_ADDRESS2:
        String address2 = getAddress2();
        String address2X = ((Company)other_).getAddress2();
        rc = compareTo(address2, address2X, subField_); break;
      case FIELD_CITY:
        String city = getCity();
        String cityX = ((Company)other_).getCity();
        rc = compareTo(city, cityX, subField_); break;
      case FIELD_STATE:
        String state = getState();
        String stateX = ((Company)other_).getState();
        rc = compareTo(state, stateX, subField_); break;
      case FIELD_COUNTRY:
        String country = getCountry();
        String countryX = ((Company)other_).getCountry();
        rc = compareTo(country, countryX, subField_); break;
      case FIELD_POSTALCODE:
        String postalCode = getPostalCode();
        String postalCodeX = ((Company)other_).getPostalCode();
        rc = compareTo(postalCode, postalCodeX, subField_); break;
      case FIELD_TELEPHONE1:
        String telephone1 = getTelephone1();
        String telephone1X = ((Company)other_).getTelephone1();
        rc = compareTo(telephone1, telephone1X, subField_); break;
      case FIELD_TELEPHONE2:
        String telephone2 = getTelephone2();
        String telephone2X = ((Company)other_).getTelephone2();
        rc = compareTo(telephone2, telephone2X, subField_); break;
      case FIELD_FAX:
        String fax = getFax();
        String faxX = ((Company)other_).getFax();
        rc = compareTo(fax, faxX, subField_); break;
      case FIELD_TYPE:
        // The type is compared by its list label rather than its number, so the order follows the
        // label text.
        String type = getTypeStr();
        String typeX = ((Company)other_).getTypeStr();
        rc = compareTo(type, typeX, subField_); break;
      case FIELD_DOMAIN:
        String domain = getDomain();
        String domainX = ((Company)other_).getDomain();
        rc = compareTo(domain, domainX, subField_); break;
      case FIELD_WEBSITE:
        String website = getWebsite();
        String websiteX = ((Company)other_).getWebsite();
        rc = compareTo(website, websiteX, subField_); break;

      }

    }
    catch (NotFoundException x)
    {
      // A row missing during restore is reported as an EntityException carrying the original
      // message.
      throw new EntityException("Object not found " + x.getMessage());
    }

    return rc;
  }

}
