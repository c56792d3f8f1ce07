package com.obrerio.community;

import com.obrerio.document.Folder;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.personal.BusinessProf;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Project extends Group
{
	// Descriptors
	public static String _label = "Project";
	public static String _description = "Project";

	// SQL
	private static String _insertSql = null;
	private static String _insertSubSql = null;
	private static String _selectSql = null;

	// Cache
	private static Cache _cache = new Cache();
	private static HashMap _colMap = null;

	// Member variables

	// Mission
	public String mission;

	// Start Date
	public Date startDate;

	// Planned End Date
	public Date planEndDate;

	// Actual End Date
	public Date actualEndDate;

	// Client ID
	public long clientId;

	// Date Created
	public Date createdDate;

	// Date Modified
	public Date modifiedDate;

	// Category Id
	public long categoryId;

	// Manager's Profile Id
	public long managerId;

	// Functional Org
	public boolean functionalOrg;

	// Acting Manager
	public boolean actingMgr;

	// Super Project Id
	public long superProjId;

	// The Data Model
	public static EField [] subFields =
	{
		new EField("mission",
		"mission",
		EField.TYPE_CLOB,
		"", /* Group */
		"Project Mission Statement",
		1000,
		0, 			/* precision */
		"Project mission statement",
		false, 		/* is Key */
		true, 		/* is Mandatory */
		false, 		/* is multi-select */
		true, 		/* is indexed */
		false, 		/* is encrypted */
		false, 		/* is read only */
		true, 		/* is list visible */
		false, /* is User Password */
		false /* is email capable */,
		false ,/* is graphical */
		false, /* is graphics width */
		false),

		new EField("startDate",
		"startDate",
		EField.TYPE_DATE_NO_TIME,
		"", /* Group */
		"Start Date",
		0,	/* size */
		0, /* precision */
		"Start date",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("planEndDate",
		"planEndDate",
		EField.TYPE_DATE_NO_TIME,
		"", /* Group */
		"Planned End Date",
		0,	/* size */
		0, /* precision */
		"Planned finish date",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("actualEndDate",
		"actualEndDate",
		EField.TYPE_DATE_NO_TIME,
		"", /* Group */
		"Actual End Date",
		0,	/* size */
		0, /* precision */
		"Actual finish date",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("clientId",
		"clientId",
		EField.TYPE_FOREIGNKEY,
		"Company", /* Company */
		"Client",
		0,	/* size */
		0, /* precision */
		"Client",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("createdDate",
		"createdDate",
		EField.TYPE_DATE,
		"", /* Group */
		"Created Date",
		0,	/* size */
		0, /* precision */
		"Date of project creation",
		false, /* is Key */
		false, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("modifiedDate",
		"modifiedDate",
		EField.TYPE_DATE,
		"", /* Group */
		"Modified Date",
		0,	/* size */
		0, /* precision */
		"Date of project modification",
		false, /* is Key */
		false, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is deprecated */),

		new EField("categoryId",
		"categoryId",
		EField.TYPE_FOREIGNKEY,
		"Folder", /* Folder */
		"Category Id",
		0,	/* size */
		0, /* precision */
		"Category Id",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("managerId",
		"managerId",
		EField.TYPE_FOREIGNKEY,
		"BusinessProf", /* BusinessProf */
		"Manager's Profile Id",
		0,	/* size */
		0, /* precision */
		"Manager's Profile Id",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is deprecated */),

		new EField("functionalOrg",
		"functionalOrg",
		EField.TYPE_BOOLEAN,
		"", /* Group */
		"Function Organization",
		0,	/* size */
		0, /* precision */
		"Is a function organization",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("actingMgr",
		"actingMgr",
		EField.TYPE_BOOLEAN,
		"", /* Group */
		"Manager Acting",
		0,	/* size */
		0, /* precision */
		"Is an acting manager",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */),

		new EField("superProjId",
		"superProjId",
		EField.TYPE_FOREIGNKEY,
		"Project", /* Project */
		"Super Project Id",
		0,	/* size */
		0, /* precision */
		"Super Project Id",
		false, /* is Key */
		true, /* is Mandatory */
		false /* multi-select */,
		false /* is indexed */,
		false /* is encrypted */,
		true /* is read only */,
		true /* is list visible */,
		false /* is User Password */,
		false /* is email capable */,
		false /* is graphical */,
		false /* is graphics width */,
		false /* is depcrecated */)
	}; // The Sub Fields

	/**
	 * Sub field numbers start after the seven base fields and follow the order of subFields. The
	 * switch in compareTo relies on these same numbers.
	 */
	public static final int FIELD_MISSION = 7;
	public static final int FIELD_STARTDATE = FIELD_MISSION + 1;
	public static final int FIELD_PLANENDDATE = FIELD_MISSION + 2;
	public static final int FIELD_ACTUALENDDATE = FIELD_MISSION + 3;
	public static final int FIELD_CLIENTID = FIELD_MISSION + 4;
	public static final int FIELD_CREATEDDATE = FIELD_MISSION + 5;
	public static final int FIELD_MODIFIEDDATE = FIELD_MISSION + 6;
	public static final int FIELD_CATEGORYID = FIELD_MISSION + 7;
	public static final int FIELD_MANAGERID = FIELD_MISSION + 8;
	public static final int FIELD_FUNCTIONALORG = FIELD_MISSION + 9;
	public static final int FIELD_ACTINGMGR = FIELD_MISSION + 10;
	public static final int FIELD_SUPERPROJID = FIELD_MISSION + 11;
	/**
	 * A null value means no unique key combinations are declared for this entity.
	 */
	public static final int[][] _uniqueKeys = null;

	/**
	* Default Constructor.
	*/
	public Project()
	{
		initEntity();
	}

	/**
	* Record ID Constructor.
	*
	* @param id_ The SQL record ID.
	*/
	public Project (long id_)
	{
		// Only the id is set here. The other fields stay at their defaults until the record is
		// restored.
		this.id = id_;
		initEntity();
	}

	/**
	* Full Constructor.
	* @param mission_ 		Mission</blockquote>
	* @param startDate_ 		Start Date</blockquote>
	* @param planEndDate_ 		Planned End Date</blockquote>
	* @param actualEndDate_ 		Actual End Date</blockquote>
	* @param clientId_ 		Client ID</blockquote>
	* @param categoryId_ 		Category Id</blockquote>
	* @param managerId_ 		Manager's Profile Id</blockquote>
	* @param functionalOrg_ 		Functional Org</blockquote>
	* @param actingMgr_ 		Acting Manager</blockquote>
	* @param superProjId_ 		Super Project Id</blockquote>
	*/
	public Project (
		String name_,
		String description_,
		long parentId_,
		long ownerId_,
		long ownerGroupId_,
		String parentPath_,
		String mission_,
		Date startDate_,
		Date planEndDate_,
		Date actualEndDate_,
		long clientId_,
		long categoryId_,
		long managerId_,
		boolean functionalOrg_,
		boolean actingMgr_,
		long superProjId_
	)
	{
		this.setName(name_);
		this.setDescription(description_);
		this.setParentId(parentId_);
		this.setOwnerId(ownerId_);
		this.setOwnerGroupId(ownerGroupId_);
		this.setParentPath(parentPath_);
		this.setMission( mission_);
		this.setStartDate( startDate_);
		this.setPlanEndDate( planEndDate_);
		this.setActualEndDate( actualEndDate_);
		this.setClientId( clientId_);
		// Both timestamps are set to the moment of construction. The other constructors leave them
		// null.
		this.createdDate = new Date();
		this.modifiedDate = new Date();
		this.setCategoryId( categoryId_);
		this.setManagerId( managerId_);
		this.setFunctionalOrg( functionalOrg_);
		this.setActingMgr( actingMgr_);
		this.setSuperProjId( superProjId_);
		// initEntity runs last, after every field has been assigned through its setter.
		initEntity();
	} /* End of Full Constructor */

	/*********************************************************************
					Getters
	*********************************************************************/

	/** Get the Sub Entity Fields.  */
	public EField[] getSubEFields()
	{
		return subFields;
	}

	/** Get the entity name.  */
	public String getEntityName()
	{
		return "Project";
	}

	/** Get the sub entity name.  */
	public String getSubTableName()
	{
		return "Project";
	}

	/** Get the base class name.  */
	public String getBaseClassName()
	{
		return "Group";
	}

	/** Get the Column name to use for ID rather than default "id"  */
	public String getIdColName()
	{
		return "id";
	}

	/** Get the unique keys for this entity.  */
	public int[][] getUniqueKeys()
	{
		return _uniqueKeys;
	}

	/** Get the cache value.  */
	public  Cache getCache()
	{
		return _cache;
	}

	/** Get the Column map for this Entity's Fields.  */
	public HashMap getColMap()
	{
		return _colMap;
	}

	/** Set the Column map for this Entity's Fields.  */
	public void setColMap(HashMap map_)
	{
		// The column map is static, so setting it here changes it for every Project instance.
		_colMap = map_;
	}

	/**
	* Get the mission statement.
	* @return mission Mission
	*/
	public String getMission()
	{
		return this.mission;
	}

	/**
	 * Set the mission statement.
	 * @param mission Mission statement.
	 */
	public void setMission(String str_)
	{
    // Trim blanks
    if (str_ != null)
    {
			// Whitespace is trimmed before the length check, so surrounding blanks do not count
			// towards the limit.
			str_ = str_.trim();
    }
    // Truncate if too long
    if (str_ != null)
		{
			// The 1000-character limit matches the size declared for "mission" in subFields.
			// Longer text is cut silently rather than rejected. A null value is stored as null.
			if (str_.length() > 1000)
			{
				str_ = str_.substring(0, 1000);
			}
		}
    this.mission = str_;
	}

	/**
	 * Get the mission statement. If null, return aDefault
	 * @param aDefault 		The default value.
	 * @return String The value for mission
	 */
	public String getMission(String aDefault)
	{
    if (mission == null)
    {
        return aDefault;
    }
    return mission;
	} /* getMission */

	/**
	* Get the start date.
	* @return startDate Start Date
	*/
	public Date getStartDate()
	{
		return this.startDate;
	}

	/**
	 * Set the start date.
	 * @param startDate Start Date
	 */
	public void setStartDate(Date startDate_)
	{
    this.startDate = startDate_;
	}

	/**
	 * Get the start date for display.
	 * @return  The string representation
	 */
	public String getStartDateStr()
	{
    // A missing date shows as an empty string instead of failing inside dateStr.
    if (startDate == null)
    {
			return "";
    }
    return dateStr(startDate);
	} /* getStartDateStr */

	/**
	* Get the planned finish date.
	* @return planEndDate Planned End Date
	*/
	public Date getPlanEndDate()
	{
		return this.planEndDate;
	}

	/**
	 * Set the planned finish date.
	 * @param planEndDate Planned End Date
	 */
	public void setPlanEndDate(Date planEndDate_)
	{
    this.planEndDate = planEndDate_;
	}

	/**
	 * Get the planned finish date for display.
	 * @return  The string representation
	 */
	public String getPlanEndDateStr()
	{
    if (planEndDate == null)
    {
			return "";
    }
    return dateStr(planEndDate);
	} /* getPlanEndDateStr */

	/**
	* Get the actual finish date.
	* @return actualEndDate Actual End Date
	*/
	public Date getActualEndDate()
	{
		return this.actualEndDate;
	}

	/**
	 * Set the actual finish date.
	 * @param actualEndDate Actual End Date
	 */
	public void setActualEndDate(Date actualEndDate_)
	{
    this.actualEndDate = actualEndDate_;
	}

	/**
	 * Get the actual finish date for display.
	 * @return  The string representation
	 */
	public String getActualEndDateStr()
	{
    if (actualEndDate == null)
    {
			return "";
    }
    return dateStr(actualEndDate);
	} /* getActualEndDateStr */

	/**
	* Get the client.
	* @return clientId Client ID
	*/
	public long getClientId()
	{
		return this.clientId;
	}

	/**
	 * Set the client.
	 * @param clientId Client ID
	 */
	public void setClientId(long clientId_)
	{
    this.clientId = clientId_;
	}

  /**
   * Get the clientId for display.
   * @return The string representation.
   */
  public String getClientIdStr()
  {
    // Ids of zero or below mean no client is set, and display as an empty string without any
    // lookup.
    if (clientId <=0)
    {
      return "";
    }
    return (new Company().getNameForId(clientId));
  } /* getClientIdStr */

  /**
   * Get the Company object for the clientId.
   * @return The Company associated with this clientId
   */
  public Company getClientIdObject()
      throws EntityException, NotFoundException
  {
    // Returns null when no client is set. Otherwise it loads the Company, which throws
    // NotFoundException if the id has no record.
    if (clientId <=0)
    {
      return null;
    }
    Company obj = new Company(clientId);
    obj.restore();
    return obj;
  } /* getClientIdObject */

	/**
	* Get the date created.
	* @return createdDate Date Created
	*/
	public Date getCreatedDate()
	{
		return this.createdDate;
	}

	/**
	 * Set the date created.
	 * @param createdDate Date Created
	 */
	public void setCreatedDate(Date createdDate_)
	{
    this.createdDate = createdDate_;
	}

	/**
	 * Get the date created for display.
	 * @return  The string representation
	 */
	public String getCreatedDateStr()
	{
    if (createdDate == null)
    {
			return "";
    }
    // Creation and modification dates are displayed with their time, while the start and end dates
    // show the date only.
    return dateTimeStr(createdDate);
	} /* getCreatedDateStr */

	/**
	* Get the date modified.
	* @return modifiedDate Date Modified
	*/
	public Date getModifiedDate()
	{
		return this.modifiedDate;
	}

	/**
	 * Set the date modified.
	 * @param modifiedDate Date Modified
	 */
	public void setModifiedDate(Date modifiedDate_)
	{
    this.modifiedDate = modifiedDate_;
	}

	/**
	 * Get the date modified for display.
	 * @return  The string representation
	 */
	public String getModifiedDateStr()
	{
    if (modifiedDate == null)
    {
			return "";
    }
    return dateTimeStr(modifiedDate);
	} /* getModifiedDateStr */

	/**
	* Get the categoryId.
	* @return categoryId Category Id
	*/
	public long getCategoryId()
	{
		return this.categoryId;
	}

	/**
	 * Set the categoryId.
	 * @param categoryId Category Id
	 */
	public void setCategoryId(long categoryId_)
	{
    this.categoryId = categoryId_;
	}

  /**
   * Get the categoryId for display.
   * @return The string representation.
   */
  public String getCategoryIdStr()
  {
    if (categoryId <=0)
    {
      return "";
    }
    return (new Folder().getNameForId(categoryId));
  } /* getCategoryIdStr */

  /**
   * Get the Folder object for the categoryId.
   * @return The Folder associated with this categoryId
   */
  public Folder getCategoryIdObject()
      throws EntityException, NotFoundException
  {
    // Returns null when no category is set. Otherwise it restores the Folder from its record.
    if (categoryId <=0)
    {
      return null;
    }
    Folder obj = new Folder(categoryId);
    obj.restore();
    return obj;
  } /* getCategoryIdObject */

	/**
	* Get the manager.
	* @return managerId Manager's Profile Id
	*/
	public long getManagerId()
	{
		return this.managerId;
	}

	/**
	 * Set the manager.
	 * @param managerId Manager's Profile Id
	 */
	public void setManagerId(long managerId_)
	{
    this.managerId = managerId_;
	}

  /**
   * Get the managerId for display.
   * @return The string representation.
   */
  public String getManagerIdStr()
  {
    if (managerId <=0)
    {
      return "";
    }
    return (new BusinessProf().getNameForId(managerId));
  } /* getManagerIdStr */

  /**
   * Get the BusinessProf object for the managerId.
   * @return The BusinessProf associated with this managerId
   */
  public BusinessProf getManagerIdObject()
      throws EntityException, NotFoundException
  {
    // Returns null when no manager is set. Otherwise it restores the BusinessProf from its record.
    if (managerId <=0)
    {
      return null;
    }
    BusinessProf obj = new BusinessProf(managerId);
    obj.restore();
    return obj;
  } /* getManagerIdObject */

	/**
	* Get the functionalOrg.
	* @return functionalOrg Function Organization
	*/
	public boolean getFunctionalOrg()
	{
		return this.functionalOrg;
	}

	/**
	 * Set the functionalOrg.
	 * @param functionalOrg Function Organization
	 */
	public void setFunctionalOrg(boolean functionalOrg_)
	{
    this.functionalOrg = functionalOrg_;
	}

	/**
	* Get the acting manager.
	* @return actingMgr Manager Acting
	*/
	public boolean getActingMgr()
	{
		return this.actingMgr;
	}

	/**
	 * Set the acting manager.
	 * @param actingMgr Manager Acting
	 */
	public void setActingMgr(boolean actingMgr_)
	{
    this.actingMgr = actingMgr_;
	}

	/**
	* Get the superProjId.
	* @return superProjId Super Project Id
	*/
	public long getSuperProjId()
	{
		return this.superProjId;
	}

	/**
	 * Set the superProjId.
	 * @param superProjId Super Project Id
	 */
	public void setSuperProjId(long superProjId_)
	{
    this.superProjId = superProjId_;
	}

  /**
   * Get the superProjId for display.
   * @return The string representation.
   */
  public String getSuperProjIdStr()
  {
    if (superProjId <=0)
    {
      return "";
    }
    return (new Project().getNameForId(superProjId));
  } /* getSuperProjIdStr */

  /**
   * Get the Project object for the superProjId.
   * @return The Project associated with this superProjId
   */
  public Project getSuperProjIdObject()
      throws EntityException, NotFoundException
  {
    // Returns null for a top-level project. Otherwise it loads the direct super project only, not
    // the full chain.
    if (superProjId <=0)
    {
      return null;
    }
    Project obj = new Project(superProjId);
    obj.restore();
    return obj;
  } /* getSuperProjIdObject */

  /** Load the superProjPath value from the parents assuming not set already **/
	public String loadSuperProjPath()
	  throws NotFoundException, EntityException
	{
	  // The path is built by walking up the super projects, restoring one record per level. A
	  // top-level project gives "/". If the parent is "B" and its parent is the top-level "A", the
	  // result is "/A/B/". A missing parent record throws NotFoundException.
	  String path = "/";
	  long parentID = this.superProjId;
    if (parentID > 0)
    {
  	 Project parent = new Project(parentID);
  	 parent.restore();
  	 path = parent.loadSuperProjPath() + parent.getName() + "/";
    }
	    return path;
	}
	/**
   * Update all subprojects and their subprojects with the new path for this
   * project. Also updates this project instance.
   */
  public void updateSuperProjIdChildPath() throws NotFoundException, EntityException
  {
  	updateSuperProjIdChildPath(null);
  }

  // Index of the "SuperProjPath" field; -1 until looked up, 0 if absent
  public static int superProjFieldNum = -1;
  /**
   * Update all subprojects and their subprojects with the new path for this
   * project. Also updates this project instance.
   */
  protected void updateSuperProjIdChildPath(String path)
   throws NotFoundException, EntityException
  {
  	if (path == null)
  	{
  	   path = loadSuperProjPath();
  	}
    if (superProjFieldNum < 0)
    {
       for (int i = 0; i < fields.length; i++)
       {
          if (fields[i].getName().equalsIgnoreCase("SuperProjPath"))
          {
          	 superProjFieldNum = i;
          	 break;
          }
       }
    }
  	int fieldNum = superProjFieldNum;
    if (fieldNum > 0)
    {
  	  // The value is written by reflection to the public field that has the descriptor's name. If
  	  // that fails, the method returns without saving and without visiting any sub-projects.
  	  try
  	  {
  	  	 Field field = this.getClass().getField(fields[fieldNum].getName());
         field.set(this, path);
  	  } catch (Exception x)
  	  {
  	  	return;
      }
  	  // Only a project that already has a record id is saved. A new, unsaved instance just gets
  	  // the field set in memory.
  	  if (this.id > 0)
  	  {
  	     this.save();
  	  }
  	  // calculate path for children
      path += getName() + "/";

      Vector children = getProjectsBySuperProjId();
  	  for (int i = 0; i < children.size(); i++)
  	  {
  	  	 Project child = (Project)children.elementAt(i);

  	  	 child.updateSuperProjIdChildPath(path);
  	  }
    } else
    {
    	superProjFieldNum = 0;
    }
  }

  /**
   * Get a vector of all sub-projects
   * @param itr  The DDB Iterator in which this Entity is loaded.
   * @return  The Array containing objects.
   */
  public Vector getAllChildrenBySuperProjId(DBIterator itr)
      throws EntityException
  {
  	Vector children = new Vector();
    if (superProjFieldNum < 0)
    {
       for (int i = 0; i < fields.length; i++)
       {
          if (fields[i].getName().equalsIgnoreCase("SuperProjPath"))
          {
          	 superProjFieldNum = i;
          	 break;
          }
       }
    }
  	int fieldNum = superProjFieldNum;
  	// When a "SuperProjPath" field exists, a single find on a path pattern replaces the recursive
  	// walk. For example, path "/A/" and name "B" give the pattern "/A/B/%".
  	if (fieldNum > 0)
  	{
  	   try
  	   {
  	  	 Field field = this.getClass().getField(fields[fieldNum].getName());
  	  	 String path = (String)field.get(this);
  	  	 path = path + this.getName() + "/%";
         Criteria crit = new Criteria(fields[fieldNum].getName(), path);
         children =  find(crit, itr);
  	   } catch (IllegalAccessException x)
  	   {
         throw new EntityException("Exception accessing field " + x);
  	   } catch (NoSuchFieldException x)
  	   {
         throw new EntityException("Exception accessing field " + x);
  	   }
  	} else
  	{

  	   // search each child ....
  	   superProjFieldNum = 0;

  	   Vector immChildren = getProjectsBySuperProjId();
  	   for (int i = 0; i < immChildren.size(); i++)
  	   {
  	  	 Project child = (Project)immChildren.elementAt(i);
  	  	 children.add(child);
  	  	 Vector nextChildren = child.getAllChildrenBySuperProjId(itr);
  	  	 for (int j = 0; j < nextChildren.size(); j++)
  	  	 {
  	  		Project nextChild = (Project)nextChildren.elementAt(j);
  	  		children.add(nextChild);
  	  	 }
  	   }
  	}
    return children;
  }


  /**
   * Get an array of all super-project ids recursively.
   * @return  The Array containing ids of all super-projects in order.
   */
  public long[] getSuperProjIds()
  			throws NotFoundException, EntityException
  {
    // The returned ids are ordered from the top-level project down to the direct super project.
    // For the chain 5 above 9 above this project, the result is {5, 9}. The result is null, not an
    // empty array, when there is no super project.
    long parentID = this.superProjId;
    long[] parents = null;
    if (parentID > 0)
    {
      Project parent = new Project(parentID);
      parent.restore();
      long [] prevParents = parent.getSuperProjIds();
      if (prevParents != null)
      {
      	int i;
      	parents = new long[prevParents.length + 1];
        for (i = 0; i < prevParents.length; i++)
      	{
           parents[i] = prevParents[i];
        }
        parents[prevParents.length] = parentID;
      } else
      {
        parents = new long[] { parentID };
      }
    }
    return parents;
  } /* getSuperProjIds */


  /*****************************************************************
                     Entity properties methods
	**************************************************************** */

	/** Get the entity descriptor.  */
	public String getEntityLabel()
	{
		return  _label;
	}

	/** Get the entity description.  */
	public String getEntityDescription()
	{
		return _description;
	}

	/** Get the insert Sql.  */
	protected String getInsertSql()
	{
		return _insertSql;
	}

	/**
	 * The SQL strings are static, so one value is shared by all Project instances.
	 */
	protected String getSelectSql()
	{
		return _selectSql;
	}

	/** Get the insert sub Sql.  */
	protected String getInsertSubSql()
	{
		return _insertSubSql;
	}

	/** Set the insert Sql.  */
	protected void setInsertSql(String sql_)
	{
		_insertSql = sql_;
	}

	/** Set the select Sql.  */
	protected void setSelectSql(String sql_)
	{
		_selectSql = sql_;
	}

	/** Set the insert sub Sql.  */
	protected void setInsertSubSql(String sql_)
	{
		_insertSubSql = sql_;
	}

  /**
   * Get a vector of the Users whose orgId is this Project
   * @return  The Array containing objects. Never null. May be zero length
   */
  public Vector getUsersByOrgId()
      throws EntityException
  {
    return getUsersByOrgId(null, null);
  }

  /**
   * Get a vector of the Users whose orgId is this Project
   * @param orderBy  The sort fields. May be null
   * @param itr  The DDB Iterator in which this Entity is loaded.
   */
  public Vector getUsersByOrgId(String[] orderBy, DBIterator itr)
      throws EntityException
  {
    // The id of this project is matched against the users' orgId column. An unsaved project still
    // runs the query with its current id.
    Criteria crit = new Criteria("orgId", new Long(id));
    crit.sortFields = orderBy;
    return new User().find(crit, itr);
  }

  /**
   * Get a vector of the  sub-Projects of the Project
   * @return  The Array containing objects. Never null. May be zero length
   */
  public Vector getProjectsBySuperProjId()
      throws EntityException
  {
    return getProjectsBySuperProjId(null, null);
  }

  /**
   * Get a vector of the sub-Projects of the Project
   * @param orderBy  The sort fields. May be null
   * @param itr  The DDB Iterator in which this Entity is loaded.
   */
  public Vector getProjectsBySuperProjId(String[] orderBy, DBIterator itr)
      throws EntityException
  {
    // Only direct sub-projects are matched, meaning those whose superProjId equals this id.
    Criteria crit = new Criteria("superProjId", new Long(id));
    crit.sortFields = orderBy;
    return new Project().find(crit, itr);
  }

 /* Index of the last sort field found, reused by compareTo when the same
  * field is requested again */
 static int _lastSort = 0;
	/**
	 * Orders two projects by the named field, so the result depends on which field is asked for.
	 * Equal ids always compare as 0, whatever the field. A null field falls back to comparing
	 * names. A "field.subField" name such as "clientId.name" is split at the first dot, and the
	 * part after the dot is handed to the typed compareTo.
	 */
	public int compareTo(DBEntity other_, String field_)
	  	throws IllegalArgumentException, EntityException
	{
    if (!(other_ instanceof Project))
    {
      throw new IllegalArgumentException();
    }
    if (other_.getId() == getId())
    {
      return 0;
    }
    if (field_ == null)
    {
      return (this.getName().compareTo(other_.getName()));
    }
    String subField_ = null;
    int dotIndex = field_.indexOf(".");
    if (dotIndex != -1)
    {
      subField_ = field_.substring(dotIndex + 1);
      field_ = field_.substring(0, dotIndex);
    }

    // Start with the last field found
    int sortField = _lastSort;

    // Otherwise, find the new one
    if (
        (
         (sortField <fields.length)
         &&
         (!field_.equals(fields[sortField].getName()))
         )
        ||
        (
         (sortField >=fields.length)
         &&
         (!field_.equals(subFields[sortField - fields.length].getName()))
        )
      )
    {
      sortField = -1;
      for (int i =0; i < fields.length; i++)
      {
        if (field_.equals(fields[i].getName()))
        {
          _lastSort = i;
          sortField = i;
        }
      }
      // Sub fields are numbered after the base fields. With seven base fields, "mission" gets 7
      // and "superProjId" gets 18. This is the same numbering that FIELD_MISSION and the case
      // labels below use.
      for (int i =0; i < subFields.length; i++)
      {
        if (field_.equals(subFields[i].getName()))
        {
          _lastSort = i + fields.length;
          sortField = i + fields.length;
        }
      }
    }

    try
    {
	      // The sub field constants are fixed numbers, so they only line up while fields holds
	      // seven entries. The client, category, manager and super project cases each restore the
	      // related entity for both sides on every comparison, which costs a lookup per call. An
	      // index that matches no case gives 0.
	      switch (sortField)
	     {
	       case FIELD_NAME:
	       {
	           // Name
	           String A = this.getName();
	           String B = ((Project)other_).getName();
	           return compareTo(A, B, subField_);
				 }
	       case FIELD_DESCRIPTION:
	       {
	           // Description
	           String A = this.getDescription();
	           String B = ((Project)other_).getDescription();
	           return compareTo(A, B, subField_);
				 }
	       case FIELD_PARENTID:
	       {
	           // Parent Id
	           Group A = this.getParentIdObject();
	           Group B = ((Project)other_).getParentIdObject();
	           return compareTo(A, B, subField_);
				 }
	       case FIELD_OWNERID:
	       {
	           // Owner Id
	           User A = this.getOwnerIdObject();
	           User B = ((Project)other_).getOwnerIdObject();
	           return compareTo(A, B, subField_);
				 }
	       case FIELD_OWNERGROUPID:
	       {
	           // Owner Group Id
	           Group A = this.getOwnerGroupIdObject();
	           Group B = ((Project)other_).getOwnerGroupIdObject();
	           return compareTo(A, B, subField_);
				 }
	       case FIELD_PARENTPATH:
	       {
	           // Parent Path
	           String A = this.getParentPath();
	           String B = ((Project)other_).getParentPath();
	           return compareTo(A, B, subField_);
				 }
				 case FIELD_MISSION:
				 {
				     // Mission
				     String A = this.getMission();
				     String B = ((Project)other_).getMission();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_STARTDATE:
				 {
				     // Start Date
				     Date A = this.getStartDate();
				     Date B = ((Project)other_).getStartDate();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_PLANENDDATE:
				 {
				     // Planned End Date
				     Date A = this.getPlanEndDate();
				     Date B = ((Project)other_).getPlanEndDate();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_ACTUALENDDATE:
				 {
				     // Actual End Date
				     Date A = this.getActualEndDate();
				     Date B = ((Project)other_).getActualEndDate();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_CLIENTID:
				 {
				     // Client ID
				     Company A = this.getClientIdObject();
				     Company B = ((Project)other_).getClientIdObject();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_CREATEDDATE:
				 {
				     // Date Created
				     Date A = this.getCreatedDate();
				     Date B = ((Project)other_).getCreatedDate();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_MODIFIEDDATE:
				 {
				     // Date Modified
				     Date A = this.getModifiedDate();
				     Date B = ((Project)other_).getModifiedDate();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_CATEGORYID:
				 {
				     // Category Id
				     Folder A = this.getCategoryIdObject();
				     Folder B = ((Project)other_).getCategoryIdObject();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_MANAGERID:
				 {
				     // Manager's Profile Id
				     BusinessProf A = this.getManagerIdObject();
				     BusinessProf B = ((Project)other_).getManagerIdObject();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_FUNCTIONALORG:
				 {
				     // Functional Org
				     boolean A = this.getFunctionalOrg();
				     boolean B = ((Project)other_).getFunctionalOrg();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_ACTINGMGR:
				 {
				     // Acting Manager
				     boolean A = this.getActingMgr();
				     boolean B = ((Project)other_).getActingMgr();
				     return compareTo(A, B, subField_);
				 }
				 case FIELD_SUPERPROJID:
				 {
				     // Super Project Id
				     Project A = this.getSuperProjIdObject();
				     Project B = ((Project)other_).getSuperProjIdObject();
				     return compareTo(A, B, subField_);
				 }
				 default:
				 {
				 }
			 }
    } catch (NotFoundException x)
    {
      throw new EntityException("Object not found " + x.getMessage());
    }
		return 0;
	} /* compareTo(other_ field_) */

}
