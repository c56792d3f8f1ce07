package com.obrerio.personal;

import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.ListOfValues;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;

/**
 * A Profile subtype whose extra columns live in their own sub-table. Its sort indexes continue
 * after the base fields.
 */
public class PersonalProf extends Profile {

  public static String _label = "Personal Profile";
  public static String _description = "Personal Profile";

  public int age;
  public int gender;
  public int maritalStatus;


  private static String _insertSql = null;
  private static String _insertSubSql = null;
  private static String _selectSql = null;
  private static Cache _cache = new Cache();
  private static HashMap _colMap = null;

  /**************************  Begin generated code ****************************/
  // Entity field descriptor
  public static EField[] subFields = {

        new EField("age", "age",
          EField.TYPE_INT,
          // No reference
          "", "Age", 7, 125, "Age", false,
          true, false, true, false, false, true,
          false, false, false, false, false),
        new EField("gender", "gender",
          EField.TYPE_LISTINDEX,
          "Gender", "Gender", 0, 0, "Gender", false,
          true, false, true, false, true, true,
          false, false, false, false, false),
        new EField("maritalStatus", "maritalStatus",
          EField.TYPE_LISTINDEX,
          "Marital Status", "Marital Status", 0, 0, "Marital status", false,
          true, false, true, false, true, true,
          false, false, false, false, false)
  };

  /**
   * These values follow the base class's fields, which are assumed to number 8 (index 0 to 7).
   * compareTo computes subField positions as an index minus fields.length, so these constants must
   * stay equal to that offset.
   */
  public static final int FIELD_AGE = 8;
  public static final int FIELD_GENDER = 9;
  public static final int FIELD_MARITALSTATUS = 10;

  /********************  Begin Unique Key Declarations *******************/
  // This entity has no unique keys

  public static final int[][] _uniqueKeys = null ;

  /*********************  End Unique Key Declarations ********************/

  /**************************  End generated code ******************************/


  public PersonalProf()
  {
    initEntity();
  }
  public PersonalProf(
    long id_)
  {
    id = id_;
    initEntity();
  }

  /**
   * setGender and setMaritalStatus can throw during construction if an index is not in its list.
   */
  public PersonalProf(
    String name_,
    long ownerId_,
    String realName_,
    String email_,
    String city_,
    String state_,
    String country_,
    String postalCode_,
    int age_,
    int gender_,
    int maritalStatus_
  )
  {
    setName(name_);
    setOwnerId(ownerId_);
    setRealName(realName_);
    setEmail(email_);
    setCity(city_);
    setState(state_);
    setCountry(country_);
    setPostalCode(postalCode_);
    setAge(age_);
    setGender(gender_);
    setMaritalStatus(maritalStatus_);

    initEntity();
  }
  public EField[] getSubEFields()
  {
    return subFields;
  }
  public String getEntityName()
  {
    return "PersonalProf";
  }
  public String getSubTableName()
  {
    return "PersonalProf";
  }
  public String getBaseClassName()
  {
    return "Profile";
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
  public int getAge()
  {
    return age;
  }
  public void setAge(
    int age_)
  {

    age = age_;
  }
  public int getGender()
  {
    return gender;
  }

  /**
   * Get the foreign static list object/record value as a String
   * @return the static list record name
   */
  public String
  getGenderStr()
  {
    if ( gender <= 0)
      return "";

    return ListOfValues.getValue("Gender", gender);
  }
  public void setGender(
    int listIndex_)
  {
    // Index 0 means unset and is stored without checking the list. Any other index must resolve in
    // the "Gender" list, or the call throws before the field changes.
    if ( listIndex_ != 0)
    {
      String value =
        ListOfValues.getValue("Gender", listIndex_);
      if ( value == null)
        throw new RuntimeException("Invalid list index "+listIndex_+" for "+"Gender");
    }
    gender = listIndex_;
  }
  public int getMaritalStatus()
  {
    return maritalStatus;
  }

  /**
   * Get the foreign static list object/record value as a String
   * @return the static list record name
   */
  public String
  getMaritalStatusStr()
  {
    if ( maritalStatus <= 0)
      return "";

    return ListOfValues.getValue("Marital Status", maritalStatus);
  }
  public void setMaritalStatus(
    int listIndex_)
  {
    // As with gender, 0 is allowed without a check. Any other index must exist in the "Marital
    // Status" list.
    if ( listIndex_ != 0)
    {
      String value =
        ListOfValues.getValue("Marital Status", listIndex_);
      if ( value == null)
        throw new RuntimeException("Invalid list index "+listIndex_+" for "+"Marital Status");
    }
    maritalStatus = listIndex_;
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
   * Get the description for this entity. This returns an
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

  // This holds the last field used to sort objects
  // If it is used again - instead of figuring the field
  // again we just make use of it.
  static int _lastSort = 0;
  /**
   * Fields are looked up first in the inherited fields array, then in subFields. A match in
   * subFields is given the index i plus fields.length.
   */
  public int compareTo(DBEntity other_, String field_)
  throws IllegalArgumentException, EntityException
  {
    // Check type
    if ( !(other_ instanceof PersonalProf) )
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

    // _lastSort is static per class and shared across threads. A value that fits neither array
    // would throw in the check below.
    int sortField = _lastSort;

    // If we are sorting by another field then we need to figure it out
    // field again
    // Our order is already set with last sort field
    if ( (sortField < fields.length && !field_.equals(fields[sortField].getName())) ||
       (sortField >= fields.length && !field_.equals(subFields[sortField - fields.length].getName())))
    {
      sortField = -1;
      for (int i = 0; i < fields.length; i++)
      {
        if ( (field_.equals(fields[i].getName())) )
        {
          _lastSort = i;
          sortField = i;
        }
      }
      for (int i = 0; i < subFields.length; i++)
      {
        if ( (field_.equals(subFields[i].getName())) )
        {
          _lastSort = i+fields.length;
          sortField = i+fields.length;
        }
      }
    }


    try
    {
      // Figure who the current object is against whom we are comparing this
      // object
      switch(sortField)
      {

        // Case numbers 0 to 7 are assumed to be the base Profile fields in that order, and 8 to 10
        // are the subfields.
        case FIELD_NAME:
          String name =
            getName(),
          nameX =
            ((PersonalProf)other_).getName();

          return compareTo(name, nameX, subField_);

        case FIELD_OWNERID:
          // The owner User rows are restored for each comparison. A missing row becomes the
          // EntityException below.
          User ownerId =
            getOwnerIdObject(),
          ownerIdX =
            ((PersonalProf)other_).getOwnerIdObject();

          return compareTo(ownerId, ownerIdX, subField_);

        case FIELD_REALNAME:
          String realName =
            getRealName(),
          realNameX =
            ((PersonalProf)other_).getRealName();

          return compareTo(realName, realNameX, subField_);

        case FIELD_EMAIL:
          String email =
            getEmail(),
          emailX =
            ((PersonalProf)other_).getEmail();

          return compareTo(email, emailX, subField_);

        case FIELD_CITY:
          String city =
            getCity(),
          cityX =
            ((PersonalProf)other_).getCity();

          return compareTo(city, cityX, subField_);

        case FIELD_STATE:
          String state =
            getState(),
          stateX =
            ((PersonalProf)other_).getState();

          return compareTo(state, stateX, subField_);

        case FIELD_COUNTRY:
          String country =
            getCountry(),
          countryX =
            ((PersonalProf)other_).getCountry();

          return compareTo(country, countryX, subField_);

        case FIELD_POSTALCODE:
          String postalCode =
            getPostalCode(),
          postalCodeX =
            ((PersonalProf)other_).getPostalCode();

          return compareTo(postalCode, postalCodeX, subField_);

        case FIELD_AGE:
          int age =
            getAge(),
          ageX =
            ((PersonalProf)other_).getAge();

          return compareTo(age, ageX, subField_);

        case FIELD_GENDER:
          // Gender and marital status are compared by their list text rather than by index, so the
          // order follows the display values. An unset value compares as "".
          String gender =
            getGenderStr(),
          genderX =
            ((PersonalProf)other_).getGenderStr();

          return compareTo(gender, genderX, subField_);

        case FIELD_MARITALSTATUS:
          String maritalStatus =
            getMaritalStatusStr(),
          maritalStatusX =
            ((PersonalProf)other_).getMaritalStatusStr();

          return compareTo(maritalStatus, maritalStatusX, subField_);

        default:
          return 0;
      }
    }
    catch (NotFoundException x)
    {
      throw new EntityException("Object not found " + x.getMessage());
    }
  }
}
