/*
 * Describes one log-entry row for the persistence layer in DBEntity. It follows the same layout as
 * SchedEvent: public fields, a matching EField array and FIELD_ indices, static SQL and column-map
 * hooks, and setters that trim and cut strings to column width. There is no name column, so
 * getNameField returns null. save is overridden so that a failed write prints the entry to
 * standard output and returns null instead of throwing, which keeps a logging failure from
 * reaching the caller.
 */
package com.obrerio.entity;

import java.util.HashMap;

public class SysLog extends DBEntity
{
	public static String _label = "SysLog";
	public static String _description = "Class for storing logs";
    //You may override enum types get and set methods to provide validation
	public java.util.Date logtime;
	/**
	 * Meant for the TYPE_ prefixes below, but setType accepts any string and keeps up to 20
	 * characters.
	 */
	public String type;
	public String username;
	public String message;

	//SQL queries
	private static String _insertSql = null; 
	/**
	 * Static and null at start, so one value serves every SysLog; they are assigned only through
	 * the three SQL setters below.
	 */
	private static String _insertSubSql = null; 
	private static String _selectSql = null; 
	private static Cache _cache = new Cache();
	/**
	 * Static map shared by all instances, null until setColMap is called.
	 */
	private static HashMap _colMap = null;

	/**
	 * Order must match the FIELD_ constants and the cases in compareTo.
	 */
	public static EField[] fields = 
	{ new EField("logtime", "logtime", EField.TYPE_DATE, "", "Log time", 0, 0, "Time stamp of log", false, true, false, true, true, true, true, false, false, false, false, false)
	,new EField("type", "type", EField.TYPE_STRING, "", "Log type", 20, 0, "Message type", false, true, false, true, false, true, true, false, false, false, false, false)
	,new EField("username", "username", EField.TYPE_STRING, "", "User name", 30, 0, "User name", false, true, false, true, false, true, true, false, false, false, false, false)
	,new EField("message", "message", EField.TYPE_STRING, "", "Log message", 255, 0, "Message text", false, true, false, true, false, true, false, false, false, false, false, false)
	};
	
	//Field array entry numbers
	public static final int FIELD_LOGTIME = 0;
	/**
	 * Each FIELD_ constant is the position of its column in fields and a case label in compareTo,
	 * so the three must change together.
	 */
	public static final int FIELD_TYPE = 1;
	public static final int FIELD_USERNAME = 2;
	public static final int FIELD_MESSAGE = 3;
	/**
	 * Being null, this makes getUniqueKeyValue reject every key number.
	 */
	public static final int[][] _uniqueKeys = null;
	
	//Constructors 
	public SysLog()
	{
		initEntity();
	}

	public SysLog(long id)
	{
		// The inherited id is set before initEntity, which every constructor calls last.
		this.id = id;
		initEntity();
	}

	//Constructor with mandatory fields
	public SysLog
	(
		java.util.Date logtime, 
		String type, 
		String username, 
		String message 
	)
	{
		// logtime is stored exactly as passed, null included; no current time is filled in.
		// Strings pass through the trimming setters.
		setLogtime(logtime);
		setType(type);
		setUsername(username);
		setMessage(message);
		initEntity();
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#initEntity()
	 */
	protected void initEntity()
	{
		init();
	} 

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getEFields()
	 */
	public EField[] getEFields()
	{
		return fields;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getEntityName()
	 */
	public String getEntityName()
	{
		return "SysLog";
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getTableName()
	 */
	public String getTableName()
	{
		return "SysLog";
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
		_colMap = aColMap;
	}

    public java.util.Date getLogtime() { return logtime;}
	public void setLogtime(java.util.Date date)
	{
		this.logtime = date;
	}

	/**
	 * A null logtime yields an empty string instead of a formatted date.
	 */
	public String getLogtimeStr()
	{
		if (logtime == null)
			return "";
		return dateTimeStr(logtime);
	}


    public String getType() { return type;}
	/** default value is returned if field is null */
	public String getType(String aDefault) { if(type == null) return aDefault; else return type;}
	public void setType(String str)
	{
		// "  Info:  " is stored as "Info:"; anything over 20 characters after trimming keeps its
		// first 20.
		if(str != null)
			str = str.trim();
		if(str != null && str.length() > 20)
			str = str.substring(0, 20);
		this.type = str;
	}

    public String getUsername() { return username;}
	/** default value is returned if field is null */
	public String getUsername(String aDefault) { if(username == null) return aDefault; else return username;}
	public void setUsername(String str)
	{
		if(str != null)
			str = str.trim();
		// Usernames here are cut at 30 characters, 10 fewer than SchedEvent allows, so a
		// 35-character SchedEvent username loses its last 5 characters when passed to this setter.
		if(str != null && str.length() > 30)
			str = str.substring(0, 30);
		this.username = str;
	}

    public String getMessage() { return message;}
	/** default value is returned if field is null */
	public String getMessage(String aDefault) { if(message == null) return aDefault; else return message;}
	public void setMessage(String str)
	{
		if(str != null)
			str = str.trim();
		// Messages keep at most 255 characters after trimming, matching the message EField width.
		if(str != null && str.length() > 255)
			str = str.substring(0, 255);
		this.message = str;
	}

	/* (non-Javadoc)
		@see com.obrerio.entity.DBEntity#getNameField()
	 */
	public EField getNameField()
	{
		// No field in this entity plays the name role, so there is no name field to return.
		return null;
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
		// _uniqueKeys is null, so this test always holds and every call throws
		// IllegalArgumentException.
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
	public int compareTo(DBEntity other, String sortField)
		throws IllegalArgumentException, EntityException
	{
		// A null other also throws here, since instanceof is false for null.
		if(! (other instanceof SysLog))
		{
			throw new IllegalArgumentException();
		}
		// Entries with the same id compare as 0 before any field is examined.
		if(other.getId() == this.getId())
			return 0;
		if(sortField == null)
			return getName().compareTo(other.getName());
		String subField = null;
		String field = null;
		// A dotted sortField splits at the first dot, so "a.b.c" gives field "a" and subField
		// "b.c".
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

		// This _lastSort belongs to SysLog alone; it caches the last matched field index across
		// all SysLog comparisons, separately from SchedEvent's.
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
		case FIELD_LOGTIME:
			java.util.Date logtime = getLogtime();
			java.util.Date logtime1 = ((SysLog)other).getLogtime();
			return this.compareTo( logtime, logtime1, subField);
		case FIELD_TYPE:
			String type = getType();
			String type1 = ((SysLog)other).getType();
			return this.compareTo( type, type1, subField);
		case FIELD_USERNAME:
			String username = getUsername();
			String username1 = ((SysLog)other).getUsername();
			return this.compareTo( username, username1, subField);
		case FIELD_MESSAGE:
			String message = getMessage();
			String message1 = ((SysLog)other).getMessage();
			return this.compareTo( message, message1, subField);
		}
		}
		return 0;
	}

    // Enums
	public static final String TYPE_ERROR = "Error:";
	/**
	 * Each prefix ends in a colon and fits within the 20-character type column.
	 */
	public static final String TYPE_WARNING = "Warning:";
	public static final String TYPE_INFO = "Info:";

	// member methods
    
    // Show error when logging fails
    public DBEntity save()
    {
    	// Any exception from the inherited save, checked or unchecked, is caught, so callers get
    	// null instead of an error and must test for it.
    	try {
    		return super.save();
    	} catch(Exception x) {
			System.out.println("Exception saving log: " + x);
			// Type and username print with no separator between them: type "Error:", username
			// "admin" and message "disk full" print as "Syslog: Error:admin:disk full".
			System.out.println("Syslog: "+type+username+":"+message);
			return null;
    	}
    }
}
