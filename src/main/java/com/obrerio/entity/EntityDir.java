/*
 * Holds one row of the entity directory: a named persistent entity with its label, description,
 * package, an optional base entity given as the id of another EntityDir row, creation and
 * modification dates, a mapping flag, a view page and a browser window name. The `fields` table
 * describes each column for the inherited DBEntity machinery. The SQL strings and the Cache are
 * static, so every EntityDir instance shares one copy, reached through the protected get/set pairs
 * and getCache. Unique key 1 is the name alone, and comparison looks only at the package.
 */
package com.obrerio.entity;

import java.util.Date;

public class EntityDir extends DBEntity
{
  public String      name;
  public String      label;
  public String      description;
  public String      entityPackage;
  public String      viewPage;
  public String      targetWindow;
  /**
   * Id of another EntityDir row; zero or below means no base, and getBaseIdStr then returns "".
   */
  public long        baseId;
  public Date        dateCreated;
  public Date        dateModified;
  public boolean     mapping;
  /**
   * Static, so setting one of these SQL strings through any instance changes it for every
   * EntityDir.
   */
  private static String _insertSql    = null;
  private static String _insertSubSql = null;
  private static String _selectSql    = null;
  /**
   * One cache shared by all instances, handed out by getCache.
   */
  private static Cache  _cache        = new Cache();
  /**
   * Order matters: getNameField returns position 0 and _uniqueKeys refers to positions, so name
   * must stay first.
   */
  public static EField[] fields =
  {
    new EField("name", null, EField.TYPE_STRING, null, "Name", 40, 4, null,
          true, false, false, true, true, true, false, false, false, false, false, false),
    new EField("label", null, EField.TYPE_STRING, null, "Label", 64, 0, null,
          false, false, false, true, true, true, false, false, false, false, false, false),
    new EField("description", null, EField.TYPE_STRING, null, "Description", 256, 0, null,
          false, false, false, true, true, true, false, false, false, false, false, false),
    new EField("entityPackage", null, EField.TYPE_STRING, null, "Package", 30, 0, null,
          false, false, false, true, true, true, false, false, false, false, false, false),
    new EField("baseId", null, EField.TYPE_FOREIGNKEY, "EntityDir", "Base Class Id", 0, 0, null,
          false, false, false, true, true, true, false, false, false, false, false, false),
    new EField("dateCreated", null, EField.TYPE_DATE, null, "Date Created", 0, 0, null,
          false, false, false, true, true, false, false, false, false, false, false, false),
    new EField("dateModified", null, EField.TYPE_DATE, null, "Date Modified", 0, 0, null,
          false, false, false, true, true, false, false, false, false, false, false, false),
    new EField("mapping", null, EField.TYPE_BOOLEAN, null, "Is a mapping class", 0, 0, null,
          false, false, false, true, true, false, false, false, false, false, false, false),
    new EField("viewPage", null, EField.TYPE_STRING, null, "Jsp View Page", 64, 0, null,
          false, false, false, true, true, true, false, false, false, false, false, false),
    new EField("targetWindow", null, EField.TYPE_STRING, null, "Browser Window", 32, 0, null,
          false, false, false, true, true, true, false, false, false, false, false, false),
  };
  /**
   * Key 1 is field position 0, name, which matches what getUniqueKeyValue(1) returns.
   */
  public static final int[][] _uniqueKeys =
  {
    { 0 }
  };
  public EntityDir()
  {
    initEntity();
  }
  /**
   * Sets only the id; every other field keeps its Java default until set.
   */
  public EntityDir(long id_)
  {
    id = id_;
    initEntity();
  }
  /**
   * viewPage, targetWindow and mapping are not taken here and stay null or false.
   */
  public EntityDir(long aId, String aName, String aLabel, String aDescription, String aPackage, long aBaseId, Date aDateCreated, Date aDateModified)
  {
    id = aId;
    name = aName;
    label = aLabel;
    description = aDescription;
    entityPackage = aPackage;
    baseId = aBaseId;
    dateCreated = aDateCreated;
    dateModified = aDateModified;
    initEntity();
  }
  /**
   * Uses id -1 and stamps both dates with the current time; the two Date objects are made
   * separately and can differ by a millisecond.
   */
  public EntityDir(String aName, String aLabel, String aDescription, long aBaseId)
  {
    super();
    id = -1L;
    name = aName;
    label = aLabel;
    description = aDescription;
    baseId = aBaseId;
    dateCreated = new Date();
    dateModified = new Date();
    initEntity();
  }
  protected void initEntity()
  {
    // Every constructor calls this last, after its field assignments.
    init();
  }
  public EField[] getEFields()
  {
    return fields;
  }
  public EField[] getSubEFields()
  {
    // Returns null rather than an empty array, so callers must check before looping.
    return null;
  }

  public String getEntityName()
  {
    return "EntityDir";
  }

  public String getTableName()
  {
    return "EntityDir";
  }

  public Cache getCache()
  {
    return _cache;
  }

  public String getName()
  {
    return name;
  }
  public String getName(String aDefault)
  {
    if(name == null)
    {
      return aDefault;
    }
    return name;
  }
  public String getLabel()
  {
    return label;
  }
  public String getLabel(String aDefault)
  {
    if(label == null)
    {
      return aDefault;
    }
    return label;
  }
  public String getDescription()
  {
    return description;
  }
  public String getDescription(String aDefault)
  {
    if(description == null)
    {
      return aDefault;
    }
    return description;
  }
  public String getEntityPackage()
  {
    return entityPackage;
  }
  public String getEntityPackage(String aDefault)
  {
    if(entityPackage == null)
    {
      return aDefault;
    }
    return entityPackage;
  }
  public long getBaseId()
  {
    return baseId;
  }
  /**
   * Resolves the base id to a display name: with baseId 7 a throwaway EntityDir is built only to
   * call the inherited getNameForId(7), and the name it finds comes back.
   */
  public String getBaseIdStr()
  {
    if(baseId <= 0)
    {
      return "";
    }
    return (new EntityDir()).getNameForId(baseId);
  }
  public Date getDateCreated()
  {
    return dateCreated;
  }
  /**
   * Gives "" for a missing date, otherwise the inherited dateTimeStr format.
   */
  public String getDateCreatedStr()
  {
    if(dateCreated == null)
    {
      return "";
    }
    return dateTimeStr(dateCreated);
  }
  public Date getDateModified()
  {
    return dateModified;
  }
  public String getDateModifiedStr()
  {
    if(dateModified == null)
    {
      return "";
    }
    return dateTimeStr(dateModified);
  }
  public boolean getMapping()
  {
    return mapping;
  }
  /**
   * Same flag as getMapping; both forms exist for callers that expect either getter name.
   */
  public boolean isMapping()
  {
    return mapping;
  }
  public String getViewPage()
  {
    return viewPage;
  }
  public String getViewPage(String aDefault)
  {
    if(viewPage == null)
    {
      return aDefault;
    }
    return viewPage;
  }
  public String getTargetWindow()
  {
    return targetWindow;
  }
  public String getTargetWindow(String aDefault)
  {
    if(targetWindow == null)
    {
      return aDefault;
    }
    return targetWindow;
  }
  public void setId(long aId)
  {
    id = aId;
  }
  public void setName(String aName)
  {
    name = aName;
  }
  public void setLabel(String aLabel)
  {
    label = aLabel;
  }
  public void setDescription(String aDescription)
  {
    description = aDescription;
  }
  public void setEntityPackage(String aEntityPackage)
  {
    entityPackage = aEntityPackage;
  }
  public void setBaseId(long aBaseId)
  {
    baseId = aBaseId;
  }
  public void setDateCreated(Date aDateCreated)
  {
    dateCreated = aDateCreated;
  }
  public void setDateModified(Date aDateModified)
  {
    dateModified = aDateModified;
  }
  public void setMapping(boolean aMapping)
  {
    mapping = aMapping;
  }
  public void setViewPage(String aViewPage)
  {
    viewPage = aViewPage;
  }
  public void setTargetWindow(String aTargetWindow)
  {
    targetWindow = aTargetWindow;
  }
  public String getEntityLabel()
  {
    return "Entity Directory";
  }
  public String getEntityDescription()
  {
    return "List of persistent entities";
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
  public int[][] getUniqueKeys()
  {
    return _uniqueKeys;
  }
  /**
   * keyNum_ above 1 throws; 0 or a negative number falls through to null.
   */
  public String getUniqueKeyValue(int keyNum_)
  {
    if((_uniqueKeys == null) || (keyNum_ > _uniqueKeys.length))
    {
      throw new IllegalArgumentException("No such unique key: " + keyNum_);
    }
    if(keyNum_ == 1)
    {
      // String concatenation turns a null name into the text "null" rather than null.
      return "" + name;
    }
    if(keyNum_ == 2)
    {
      return null;
    }
    return null;
  }
  public EField getNameField()
  {
    return fields[0];
  }
  public int compareTo(DBEntity other_, String field)
    throws IllegalArgumentException
  { // only the package field is compared, all others are equal
    if("entityPackage".equals(field))
    {
      String pack = getEntityPackage();
      // The cast throws ClassCastException if other_ is a different DBEntity type.
      String pack2 = ((EntityDir)other_).getEntityPackage();
      return compareTo(pack, pack2, null);
    }
    return 0;
  }
}
