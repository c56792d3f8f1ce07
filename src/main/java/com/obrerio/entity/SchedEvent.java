/*
 * Describes one scheduled-event row for the persistence layer in DBEntity. Each column appears
 * three times: as a public field, as an EField entry in fields, and as a FIELD_ index. The generic
 * base code reaches the columns through getEFields, getTableName and the static SQL and column-map
 * hooks. Setters normalise values before storage: they trim strings, cut them to column width and
 * check the event type against the Sched Types list. compareTo turns a sort-field name into an
 * index into fields and dispatches on it, and getList returns the cached list or loads one and
 * sorts it by next scheduled time.
 */
package com.obrerio.entity;

import java.util.HashMap;

public class SchedEvent extends DBEntity
{
	public static String _label = "Scheduler Event";
	public static String _description = "Timed events that are scheduled by the Scheduler";
    //You may override enum types get and set methods to provide validation
	public String name;
	public String username;
	/**
	 * Holds a Sched Types list index. 0 means unset and is the only value stored without a list
	 * lookup; TYPE_ONCE through TYPE_YEARLY give indices 1 to 6.
	 */
	public int eventType;
	public int skipPeriod;
	public int offsetDays;
	public java.util.Date startDateTime;
	public String className;
	public String methodName;
	public String parameter;
	public boolean runAtStart;
	public java.util.Date createdDate;
	public java.util.Date modifiedDate;
	/**
	 * getList sorts freshly loaded lists on this column, so it sets the order in which callers of
	 * getList first see events.
	 */
	public java.util.Date nextSchedTime;

	//SQL queries
	private static String _insertSql = null; 
	/**
	 * These SQL strings start null and are static, so one value serves every SchedEvent; after
	 * their initialisers they are assigned only in setInsertSql, setInsertSubSql and setSelectSql
	 * below.
	 */
	private static String _insertSubSql = null; 
	private static String _selectSql = null; 
	/**
	 * One cache for the whole class; getList reads it before falling back to super.getList.
	 */
	private static Cache _cache = new Cache();
	/**
	 * Static and null until setColMap is called, so one map is shared by every instance.
	 */
	private static HashMap _colMap = null;

	/**
	 * Order must match the FIELD_ constants and the cases in compareTo, since both index
	 * this array by position.
	 */
	public static EField[] fields = 
	{ new EField("name", "name", EField.TYPE_STRING, "", "Name", 40, 4, "Name", true, true, false, true, true, true, true, false, false, false, false, false)
	,new EField("username", "username", EField.TYPE_STRING, "", "UserName", 40, 0, "User Name to schedule event", false, true, false, false, false, true, true, false, false, false, false, false)
	,new EField("eventType", "eventType", EField.TYPE_LISTINDEX, "Sched Types", "Event Type", 0, 0, "once, by minute, daily, weekly, monthly, yearly", false, true, false, true, false, true, true, false, false, false, false, false)
	,new EField("skipPeriod", "skipPeriod", EField.TYPE_INT, "", "Skip Periods", 0, 0, "Number of periods to skip between events", false, true, false, true, false, false, false, false, false, false, false, false)
	,new EField("offsetDays", "offsetDays", EField.TYPE_INT, "", "Offset in Days", 0, 0, "Offset: day of week,day of month", false, true, false, true, false, false, false, false, false, false, false, false)
	,new EField("startDateTime", "startDateTime", EField.TYPE_DATE, "", "Start Date/Time", 0, 0, "Start Date and Time", false, true, false, true, false, true, true, false, false, false, false, false)
	,new EField("className", "className", EField.TYPE_STRING, "", "Class Name", 128, 0, "Full class name", false, true, false, false, false, true, true, false, false, false, false, false)
	,new EField("methodName", "methodName", EField.TYPE_STRING, "", "Method Name", 64, 0, "Method name", false, true, false, false, false, true, false, false, false, false, false, false)
	,new EField("parameter", "parameter", EField.TYPE_STRING, "", "Parameter", 255, 0, "Parameter to pass", false, true, false, false, false, false, false, false, false, false, false, false)
	,new EField("runAtStart", "runAtStart", EField.TYPE_BOOLEAN, "", "Run At StartUp", 0, 0, "Run at start up", false, true, false, false, false, false, false, false, false, false, false, false)
	,new EField("createdDate", "createdDate", EField.TYPE_DATE, "", "Created Date", 0, 0, "Date/time of creation", false, true, false, false, false, true, true, false, false, false, false, false)
	,new EField("modifiedDate", "modifiedDate", EField.TYPE_DATE, "", "Modified Date", 0, 0, "Date/time of modification", false, true, false, false, false, true, true, false, false, false, false, false)
	,new EField("nextSchedTime", "nextSchedTime", EField.TYPE_DATE, "", "Next Scheduled Date/Time ", 0, 0, "Next Date/time of schedule", false, true, false, true, false, true, true, false, false, false, false, false)
	};
	
	//Field array entry numbers
	public static final int FIELD_NAME = 0;
	/**
	 * Each FIELD_ constant is both the position of its column in fields and a case label in
	 * compareTo. Inserting a column means renumbering every constant after it.
	 */
	public static final int FIELD_USERNAME = 1;
	public static final int FIELD_EVENTTYPE = 2;
	public static final int FIELD_SKIPPERIOD = 3;
	public static final int FIELD_OFFSETDAYS = 4;
	public static final int FIELD_STARTDATETIME = 5;
	public static final int FIELD_CLASSNAME = 6;
	public static final int FIELD_METHODNAME = 7;
	public static final int FIELD_PARAMETER = 8;
	public static final int FIELD_RUNATSTART = 9;
	public static final int FIELD_CREATEDDATE = 10;
	public static final int FIELD_MODIFIEDDATE = 11;
	public static final int FIELD_NEXTSCHEDTIME = 12;
	/**
	 * Because this is null, getUniqueKeys returns null and getUniqueKeyValue rejects every key
	 * number.
	 */
	public static final int[][] _uniqueKeys = null;
	
	//Constructors 
	public SchedEvent()
	{
		initEntity();
	}

	public SchedEvent(long id)
	{
		// The inherited id is assigned first; in all three constructors initEntity is the last
		// call.
		this.id = id;
		initEntity();
	}

	//Constructor with mandatory fields
	public SchedEvent
	(
		String name, 
		String username, 
		int eventType, 
		int skipPeriod, 
		int offsetDays, 
		java.util.Date startDateTime, 
		String className, 
		String methodName, 
		String parameter, 
		boolean runAtStart, 
		java.util.Date nextSchedTime 
	)
	{
		// Values go through the setters, so trimming, width cuts and the list-index check apply
		// here too. An event type that is neither 0 nor in Sched Types throws RuntimeException out
		// of the constructor.
		setName(name);
		setUsername(username);
		setEventType(eventType);
		setSkipPeriod(skipPeriod);
		setOffsetDays(offsetDays);
		setStartDateTime(startDateTime);
		setClassName(className);
		setMethodName(methodName);
		setParameter(parameter);
		setRunAtStart(runAtStart);
		// Each timestamp takes the current time from a separate Date object, so the two can differ
		// by a millisecond; the constructor takes no parameter for either.
		this.createdDate = new java.util.Date();
		this.modifiedDate = new java.util.Date();
		setNextSchedTime(nextSchedTime);
		initEntity();
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#initEntity()
	 */
	protected void initEntity()
	{
		// The setup is delegated entirely to the inherited init.
		init();
	} 

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getEFields()
	 */
	public EField[] getEFields()
	{
		// Returns the static array itself, so any change a caller makes to it is seen by every
		// SchedEvent.
		return fields;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getEntityName()
	 */
	public String getEntityName()
	{
		return "SchedEvent";
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getTableName()
	 */
	public String getTableName()
	{
		return "SchedEvent";
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getIdColName()
	 */
	public String getIdColName()
	{
		return "id";
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getUniqueKeys()
	 */
	public int[][] getUniqueKeys()
	{
		return _uniqueKeys;
	}
	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getCache()
	 */
	public Cache getCache()
	{
		return _cache;
	}
	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getColMap()
	 */
	public HashMap getColMap()
	{
		return _colMap;
	}
	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#setColMap(HashMap)
	 */
	public void setColMap(HashMap aColMap)
	{
		// Replaces the map for all SchedEvent instances, since _colMap is static.
		_colMap = aColMap;
	}

    public String getName() { return name;}
	/** default value is returned if field is null */
	public String getName(String aDefault) { if(name == null) return aDefault; else return name;}
	public void setName(String str)
	{
		// Trimming comes before the length test, so surrounding spaces do not count toward the
		// 40-character limit. "  abc  " is stored as "abc", 45 non-blank characters keep only the
		// first 40, and null is stored unchanged.
		if(str != null)
			str = str.trim();
		if(str != null && str.length() > 40)
			str = str.substring(0, 40);
		this.name = str;
	}

    public String getUsername() { return username;}
	/** default value is returned if field is null */
	public String getUsername(String aDefault) { if(username == null) return aDefault; else return username;}
	public void setUsername(String str)
	{
		// Same trim-then-cut rule as setName, at the 40-character width of the username column.
		if(str != null)
			str = str.trim();
		if(str != null && str.length() > 40)
			str = str.substring(0, 40);
		this.username = str;
	}

    public int getEventType() { return eventType;}
    /**
     * Returns an empty string for 0 or any negative index without consulting the list; otherwise
     * it returns the Sched Types label.
     */
    public String getEventTypeStr() 
    { 
    	if (eventType <= 0) return ""; 
		else 
			return ListOfValues.getValue("Sched Types", eventType);
	}
	public void setEventType(int listIndex)
	{
		// Index 0 passes as the unset value. Every other index, negative ones included, must
		// resolve to a label, or a RuntimeException is thrown and the field keeps its previous
		// value.
		if(listIndex != 0)
		{
			String value = ListOfValues.getValue("Sched Types", listIndex);
			if(value == null)
				throw new RuntimeException("Invalid list index "+listIndex+" for "+"Sched Types");
		}
		this.eventType = listIndex;
	}

    public int getSkipPeriod() { return skipPeriod;}
	public void setSkipPeriod(int num)
	{
		this.skipPeriod = num;
	}

    public int getOffsetDays() { return offsetDays;}
	public void setOffsetDays(int num)
	{
		this.offsetDays = num;
	}

    public java.util.Date getStartDateTime() { return startDateTime;}
	public void setStartDateTime(java.util.Date date)
	{
		this.startDateTime = date;
	}

	/**
	 * A null date gives an empty string; formatting otherwise comes from the inherited
	 * dateTimeStr. The other Str getters below follow the same pattern.
	 */
	public String getStartDateTimeStr()
	{
		if (startDateTime == null)
			return "";
		return dateTimeStr(startDateTime);
	}


    public String getClassName() { return className;}
	/** default value is returned if field is null */
	public String getClassName(String aDefault) { if(className == null) return aDefault; else return className;}
	/**
	 * Cut to 128 characters after trimming, matching the width in the className EField. The widths
	 * in fields and in these setters must change together.
	 */
	public void setClassName(String str)
	{
		if(str != null)
			str = str.trim();
		if(str != null && str.length() > 128)
			str = str.substring(0, 128);
		this.className = str;
	}

    public String getMethodName() { return methodName;}
	/** default value is returned if field is null */
	public String getMethodName(String aDefault) { if(methodName == null) return aDefault; else return methodName;}
	/**
	 * Cut to 64 characters after trimming, matching the methodName EField width.
	 */
	public void setMethodName(String str)
	{
		if(str != null)
			str = str.trim();
		if(str != null && str.length() > 64)
			str = str.substring(0, 64);
		this.methodName = str;
	}

    public String getParameter() { return parameter;}
	/** default value is returned if field is null */
	public String getParameter(String aDefault) { if(parameter == null) return aDefault; else return parameter;}
	public void setParameter(String str)
	{
		if(str != null)
			str = str.trim();
		// Cut to 255 characters after trimming, matching the parameter EField width.
		if(str != null && str.length() > 255)
			str = str.substring(0, 255);
		this.parameter = str;
	}

    public boolean getRunAtStart() { return runAtStart;}
	public void setRunAtStart(boolean newVal)
	{
		this.runAtStart = newVal;
	}

    public java.util.Date getCreatedDate() { return createdDate;}
	public void setCreatedDate(java.util.Date date)
	{
		this.createdDate = date;
	}

	public String getCreatedDateStr()
	{
		if (createdDate == null)
			return "";
		return dateTimeStr(createdDate);
	}


    public java.util.Date getModifiedDate() { return modifiedDate;}
	public void setModifiedDate(java.util.Date date)
	{
		this.modifiedDate = date;
	}

	public String getModifiedDateStr()
	{
		if (modifiedDate == null)
			return "";
		return dateTimeStr(modifiedDate);
	}


    public java.util.Date getNextSchedTime() { return nextSchedTime;}
	public void setNextSchedTime(java.util.Date date)
	{
		this.nextSchedTime = date;
	}

	public String getNextSchedTimeStr()
	{
		if (nextSchedTime == null)
			return "";
		return dateTimeStr(nextSchedTime);
	}


	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getNameField()
	 */
	public EField getNameField()
	{
		// Relies on FIELD_NAME matching the position of the name entry in fields.
		return fields[FIELD_NAME];
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getEntityLabel()
	 */
	public String getEntityLabel()
	{
		return _label;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getEntityDescription()
	 */
	public String getEntityDescription()
	{
		return _description;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getInsertSql()
	 */
	protected String getInsertSql()
	{
		return _insertSql;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getSelectSql()
	 */
	protected String getSelectSql()
	{
		return _selectSql;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getInsertSubSql()
	 */
	protected String getInsertSubSql()
	{
		return _insertSubSql;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#setInsertSql(String)
	 */
	protected void setInsertSql(String sql)
	{
		_insertSql = sql;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#setSelectSql(String)
	 */
	protected void setSelectSql(String sql)
	{
		_selectSql = sql;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#setInsertSubSql(String)
	 */
	protected void setInsertSubSql(String sql)
	{
		_insertSubSql = sql;
	}

	/* (non-Javadoc)
	 * @see com.obrerio.entity.DBEntity#getUniqueKeyValue(int)
	 */
	public String getUniqueKeyValue(int keyNum)
	{
		// With _uniqueKeys null the first test always holds, so every call throws
		// IllegalArgumentException before the keyNum checks.
		if(_uniqueKeys == null || keyNum > _uniqueKeys.length)
			throw new IllegalArgumentException("No such unique key: " + keyNum);
		if(keyNum == 1)
		{
			return null;
		}
		if(keyNum == 2)
		{
			return null;
		}
		return null;
	}


	/* non-Javadoc)
		@see com.obrerio.entity.DBEntity#compareTo(DBEntity, String)
	 */
	static int _lastSort = 0;
	/**
	 * Compares this event with another by the column named in sortField, handing the two column
	 * values and any subField to the inherited three-argument compareTo.
	 */
	public int compareTo(DBEntity other, String sortField)
		throws IllegalArgumentException, EntityException
	{
		// A null other also lands here, since instanceof is false for null.
		if(! (other instanceof SchedEvent))
		{
			throw new IllegalArgumentException();
		}
		// Equal ids compare as 0 without looking at any field, so two objects loaded with the same
		// id always tie.
		if(other.getId() == this.getId())
			return 0;
		// A null sortField falls back to comparing the two names.
		if(sortField == null)
			return getName().compareTo(other.getName());
		String subField = null;
		String field = null;
		// The split happens at the first dot: "a.b.c" gives field "a" and subField "b.c". Without
		// a dot, subField stays null.
		int dotIndex = sortField.indexOf(".");
		if(dotIndex != -1)
		{
			subField = sortField.substring(dotIndex+1);
			field = sortField.substring(0, dotIndex);
		}
		else
		{
			field = sortField;
			subField = null;
		}

		// _lastSort is static and shared by all SchedEvent comparisons. It remembers the index of
		// the last field found, so sorting a list by one field searches fields only on the first
		// comparison. The loop does not stop early, so the last entry with a matching name wins.
		int index = _lastSort;
		if(! field.equals(fields[index].getName()))
		{
			for(int i = 0; i < fields.length; i++)
			{
				if( field.equals( fields[i].getName() ))
				{
					_lastSort = i;
					index = i;
				}
			}
		}
		 {
		switch(index)
		{
		case FIELD_NAME:
			String name = getName();
			String name1 = ((SchedEvent)other).getName();
			return this.compareTo( name, name1, subField);
		case FIELD_USERNAME:
			String username = getUsername();
			String username1 = ((SchedEvent)other).getUsername();
			return this.compareTo( username, username1, subField);
		case FIELD_EVENTTYPE:
			// Event types compare by their list labels, not their numeric indices, so the order
			// follows the label text; unset types compare as empty strings.
			String eventType = getEventTypeStr();
			String eventType1 = ((SchedEvent)other).getEventTypeStr();
			return this.compareTo( eventType, eventType1, subField);
		case FIELD_SKIPPERIOD:
			int skipPeriod = getSkipPeriod();
			int skipPeriod1 = ((SchedEvent)other).getSkipPeriod();
			return this.compareTo( skipPeriod, skipPeriod1, subField);
		case FIELD_OFFSETDAYS:
			int offsetDays = getOffsetDays();
			int offsetDays1 = ((SchedEvent)other).getOffsetDays();
			return this.compareTo( offsetDays, offsetDays1, subField);
		case FIELD_STARTDATETIME:
			java.util.Date startDateTime = getStartDateTime();
			java.util.Date startDateTime1 = ((SchedEvent)other).getStartDateTime();
			return this.compareTo( startDateTime, startDateTime1, subField);
		case FIELD_CLASSNAME:
			String className = getClassName();
			String className1 = ((SchedEvent)other).getClassName();
			return this.compareTo( className, className1, subField);
		case FIELD_METHODNAME:
			String methodName = getMethodName();
			String methodName1 = ((SchedEvent)other).getMethodName();
			return this.compareTo( methodName, methodName1, subField);
		case FIELD_PARAMETER:
			String parameter = getParameter();
			String parameter1 = ((SchedEvent)other).getParameter();
			return this.compareTo( parameter, parameter1, subField);
		case FIELD_RUNATSTART:
			boolean runAtStart = getRunAtStart();
			boolean runAtStart1 = ((SchedEvent)other).getRunAtStart();
			return this.compareTo( runAtStart, runAtStart1, subField);
		case FIELD_CREATEDDATE:
			java.util.Date createdDate = getCreatedDate();
			java.util.Date createdDate1 = ((SchedEvent)other).getCreatedDate();
			return this.compareTo( createdDate, createdDate1, subField);
		case FIELD_MODIFIEDDATE:
			java.util.Date modifiedDate = getModifiedDate();
			java.util.Date modifiedDate1 = ((SchedEvent)other).getModifiedDate();
			return this.compareTo( modifiedDate, modifiedDate1, subField);
		case FIELD_NEXTSCHEDTIME:
			java.util.Date nextSchedTime = getNextSchedTime();
			java.util.Date nextSchedTime1 = ((SchedEvent)other).getNextSchedTime();
			return this.compareTo( nextSchedTime, nextSchedTime1, subField);
		}
		}
		return 0;
	}

	 /**
	  * Override default getList method in order to order by next scheduled time
	 */
	public DBEntity[] getList() throws EntityException
	{
		// A cached list is returned as stored and is not sorted again here. Only a list freshly
		// loaded by super.getList is sorted, on nextSchedTime.
		DBEntity[] list = _cache.getList();
		if(list == null)
		{
			list = super.getList();
			sort( list, "nextSchedTime", true);
		}
		return list;
	}

    // Enums
	public static final int TYPE_ONCE = 1;
	/**
	 * The values 1 to 6 are the Sched Types indices stored in eventType, in the order the
	 * eventType field description lists them.
	 */
	public static final int TYPE_BYMINUTE = 2;
	public static final int TYPE_DAILY = 3;
	public static final int TYPE_WEEKLY = 4;
	public static final int TYPE_MONTHLY = 5;
	public static final int TYPE_YEARLY = 6;

	// member methods
    public void updateEvent()
    	throws EntityException
    {
    	// Saves this event through the inherited update, passing null as its single argument.
    	update(null);
    }
}
