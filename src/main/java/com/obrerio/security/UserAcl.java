/*
 * Persistent record tying a user to one entity, given by an entity type string and an int entity
 * id, with granted and denied rights held as indexes into the "Permissions" list of values. The
 * static fields array lays out the five columns for the DBEntity base, FIELD_ constants index it,
 * and _uniqueKeys declares the user, type and id triple as the one unique key. Callers look a
 * record up with restore(...) and sort records with compareTo(...). The SQL strings, cache and
 * column map are class-wide, shared by all instances.
 */
package com.obrerio.security;

import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.ListOfValues;

import java.util.HashMap;

/**
 * User Access Control List
 *
 */

public class UserAcl extends com.obrerio.entity.DBEntity {

	/**
	 * Class-wide text returned by getEntityLabel and getEntityDescription.
	 */
	public static String _label = "User Acl";
	public static String _description = "User Access Control List";

	//persistent public attributes.

	/**
	 * User
	 */
	public long userId;
	/**
	 * Entity Type
	 */
	public String entityType;
	/**
	 * Entity Id
	 */
	public int entityId;
	/**
	 * Granted Rights
	 */
	public int grantRights;
	/**
	 * Denied Rights
	 */
	public int denyRights;


	// transient private attributes
	private static String _insertSql = null;
	private static String _insertSubSql = null;
	private static String _selectSql = null;
	/**
	 * One cache and one column map for the whole class; _colMap stays null until setColMap stores
	 * one.
	 */
	private static Cache _cache = new Cache();
	private static HashMap _colMap = null;

	//fields

	public static EField[] fields = {
		new EField("userId"
			,"userId"
			,EField.TYPE_FOREIGNKEY
			,"User"
			,"User"
			,0
			,0
			,"User"
			,false
			,true
			,false
			,true
			,true
			,true
			,true
			,false
			,false
			,false
			,false
			,false)
		, new EField("entityType"
			,"entityType"
			,EField.TYPE_STRING
			,""
			,"Entity Type"
			,40
			,0
			,"Entity type"
			,false
			,true
			,false
			,true
			,true
			,true
			,true
			,false
			,false
			,false
			,false
			,false)
		, new EField("entityId"
			,"entityId"
			,EField.TYPE_INT
			,""
			,"Entity Id"
			,0
			,0
			,"Entity id"
			,false
			,true
			,false
			,true
			,true
			,true
			,true
			,false
			,false
			,false
			,false
			,false)
		, new EField("grantRights"
			,"grantRights"
			,EField.TYPE_LISTINDEX
			,"Permissions"
			,"Granted Rights"
			,0
			,0
			,"Granted Rights"
			,false
			,true
			,false
			,true
			,false
			,false
			,false
			,false
			,false
			,false
			,false
			,false)
		, new EField("denyRights"
			,"denyRights"
			,EField.TYPE_LISTINDEX
			,"Permissions"
			,"Denied Rights"
			,0
			,0
			,"Denied Rights"
			,false
			,true
			,false
			,true
			,false
			,false
			,false
			,false
			,false
			,false
			,false
			,false)
	};
	/**
	 * Each constant must match its entry's position in fields, since compareTo and _uniqueKeys
	 * rely on them.
	 */
	public static final int FIELD_USERID = 0;
	public static final int FIELD_ENTITYTYPE = 1;
	public static final int FIELD_ENTITYID = 2;
	public static final int FIELD_GRANTRIGHTS = 3;
	public static final int FIELD_DENYRIGHTS = 4;

	//end of fields

	public static final int[][] _uniqueKeys = {{FIELD_USERID, FIELD_ENTITYTYPE, FIELD_ENTITYID}};

	//default constructor
	public UserAcl() {
		initEntity();
	}

	//constructor with id
	public UserAcl(long id_) {
		// The id is stored before initEntity, so init() runs with it already set.
		id = id_;
		initEntity();
	}

	//initial attributes
	public UserAcl(long userId_, String entityType_, int entityId_,
		int grantRights_, int denyRights_) {

		// Rights setters validate against the Permissions list and may throw a RuntimeException
		// here, before initEntity runs.
		setUserId(userId_);
		setEntityType(entityType_);
		setEntityId(entityId_);

		setGrantRights(grantRights_);
		setDenyRights(denyRights_);

		initEntity();
	}

	//initial key attributes
	public UserAcl(long userId_, String entityType_, int entityId_) {

		setUserId(userId_);
		setEntityType(entityType_);
		setEntityId(entityId_);

		initEntity();
	}

	protected void initEntity() {
		init();
	}

	public EField[] getEFields() {
		return fields;
	}

	public String getEntityName() {
	/**
	 * Entity name.
	 */
		return "UserAcl";
	}
	public String getTableName() {
	/**
	 * Table name.
	 */
		return "UserAcl";
	}
	public String getIdColName() {
	/**
	 * Id column name.
	 */
		return "id";
	}
	public int[][] getUniqueKeys() {
		return _uniqueKeys;
	}

	public Cache getCache() {
		/**
		 * Cache implementation.
		 */
		return _cache;
	}
	public HashMap getColMap() {
		return _colMap;
	}
	public void setColMap(HashMap aColMap) {
		_colMap = aColMap;
	}

	/**
	* User
	*/
	public long getUserId() {
		return userId;
	}

		/**
	* User
	*/
	public void setUserId(long userId_) {
		userId = userId_;
	}

	/**
	* User
	*/
	public String getUserIdStr() {
		// Zero or a negative id means no user, giving an empty string without any lookup.
		if (userId <= 0) {
			return "";
		}
		return new com.obrerio.community.User().getNameForId(userId);
	}

	/**
	* User
	*/
	public com.obrerio.community.User getUserIdObject() throws com.obrerio.entity.EntityException, com.obrerio.entity.NotFoundException {
		// Returns null when no user is set; otherwise restore() loads the User and throws
		// NotFoundException if no row has that id.
		if (userId <= 0) {
			return null;
		}

		com.obrerio.community.User userIdObject = new com.obrerio.community.User(this.userId);
		userIdObject.restore();
		return userIdObject;
	}


	/**
	* Entity Type
	* @return the entity type or null if its not set
	*/
	public String getEntityType() {
		return entityType;
	}

	/**
	* Entity Type
	* @param aDefault value to return if not set
	* @return the entity type or the default
	*/
	public String getEntityType(String aDefault) {
		if (entityType == null) return aDefault;
		return entityType;
	}

		/**
		* Entity Type, trimmed and cut to 40 characters
		* @param str_ a string
		*/
	public void setEntityType(String str_) {
		// Trim first, then cut, so "  Task  " is stored as Task and a trimmed value longer than 40
		// characters keeps its first 40, fitting the 40-length column.
		if (str_ != null) str_ = str_.trim();
		if (str_ != null && str_.length() > 40) str_ = str_.substring(0,40);
		entityType = str_;
	}

	/**
	* Entity Id
	*/
	public int getEntityId() {
		return entityId;
	}

		/**
	* Entity Id
	*/
	public void setEntityId(int entityId_) {
		entityId = entityId_;
	}

	/**
	* Granted Rights
	* Get the selected index on my permission list.
	* @return the selected index - not the string
	*/
	public int getGrantRights() {
		return grantRights;
	}

	/**
	* Granted Rights
	* Get the list string
	* @return the list string for permission
	*/
	public String getGrantRightsStr() {
		if (grantRights <= 0) {
			return "";
		}
		return ListOfValues.getValue("Permissions", grantRights);
	}

	/**
	* Granted Rights
	* Set the selected index on permission list
	* @param listIndex_ the selected index - not the string
	*/
	public void setGrantRights(int listIndex_) {
		// An index of 0 skips validation and means nothing selected; any other index needs a
		// non-null Permissions entry or a RuntimeException leaves grantRights unchanged.
		if (listIndex_ != 0) {
			String listStr = ListOfValues.getValue("Permissions", listIndex_);
			if (listStr == null) {
				throw new RuntimeException("Invalid list index " + listIndex_ + " for " + "Permissions");
			}
		}
		grantRights = listIndex_;
	}

	/**
	* Denied Rights
	* Get the selected index on my permission list.
	* @return the selected index - not the string
	*/
	public int getDenyRights() {
		return denyRights;
	}

	/**
	* Denied Rights
	* Get the list string
	* @return the list string for permission
	*/
	public String getDenyRightsStr() {
		if (denyRights <= 0) {
			return "";
		}
		return ListOfValues.getValue("Permissions", denyRights);
	}

	/**
	* Denied Rights
	* Set the selected index on permission list
	* @param listIndex_ the selected index - not the string
	*/
	public void setDenyRights(int listIndex_) {
		// Same rule as setGrantRights, applied to the denied rights.
		if (listIndex_ != 0) {
			String listStr = ListOfValues.getValue("Permissions", listIndex_);
			if (listStr == null) {
				throw new RuntimeException("Invalid list index " + listIndex_ + " for " + "Permissions");
			}
		}
		denyRights = listIndex_;
	}

	public EField getNameField() {
		return null;
	}
	public String getEntityLabel() {
		return _label;
	}
	public String getEntityDescription() {
		return _description;
	}
	protected String getInsertSql() {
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
		// Only key 1 exists, so keyNum 2 and above throw; key 1 concatenates user, type and id,
		// e.g. 3, Doc and 40 give 3Doc40, and keyNum 0 or below returns null.
		if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length) {
			throw new IllegalArgumentException("No such unique key: " + keyNum_);
		}
		else if (keyNum_ == 1) {
			return "" + userId + entityType + entityId;
		}
		else if (keyNum_ == 2) {
			return null;
		}
		else return null;
	}

	/**
	 * Cached index of the last sort field, shared by every UserAcl, so repeated sorts by one name
	 * skip searching fields.
	 */
	static int _lastSort = 0;
	public int compareTo(DBEntity other_, String sort_) throws IllegalArgumentException, EntityException {
		if (!(other_ instanceof UserAcl))  {
			throw new IllegalArgumentException();
		}
		// Equal ids compare as 0 before any field is read.
		if (other_.getId() == this.getId()) {
			return 0;
		}
		// No sort name means a string comparison of the concatenated keys, so user 10 comes before
		// user 9.
		if (sort_ == null) {
			return this.getName().compareTo(other_.getName());
		}
		else {
			String fieldStr_ = sort_;
			String subFieldName_ = null;
			// A sort name like userId.login splits at the first dot into field and sub-field;
			// without a dot the sub-field is null.
			int dot = sort_.indexOf(".");
			if (dot != -1) {
				subFieldName_ = sort_.substring(dot+1);
				fieldStr_ = sort_.substring(0, dot);
			}
			int field_ = _lastSort;
			// An unknown field name leaves field_ at the cached index.
			if (!fieldStr_.equals(fields[field_].getName())) {
				for (int i=0; i < fields.length; i++) {
					if (fieldStr_.equals(fields[i].getName())) {
						_lastSort = i;
						field_ = i;
					}
				}
			}

			try{
				switch(field_) {

					case FIELD_USERID: {
						// Both users are restored from the database on each comparison, so sorting
						// a list by user hits the database for every pair compared.
						com.obrerio.community.User nsort_ = getUserIdObject();
						com.obrerio.community.User osort_ = ((UserAcl)other_).getUserIdObject();
						return compareTo(nsort_, osort_, subFieldName_);
					}
					case FIELD_ENTITYTYPE: {
						String nsort_ = getEntityType();
						String osort_ = ((UserAcl)other_).getEntityType();
						return compareTo(nsort_, osort_, subFieldName_);
					}
					case FIELD_ENTITYID: {
						int nsort_ = getEntityId();
						int osort_ = ((UserAcl)other_).getEntityId();
						return compareTo(nsort_, osort_, subFieldName_);
					}
					case FIELD_GRANTRIGHTS: {
						// Rights sort by their Permissions list text rather than their index.
						String nsort_ = getGrantRightsStr();
						String osort_ = ((UserAcl)other_).getGrantRightsStr();
						return compareTo(nsort_, osort_, subFieldName_);
					}
					case FIELD_DENYRIGHTS: {
						String nsort_ = getDenyRightsStr();
						String osort_ = ((UserAcl)other_).getDenyRightsStr();
						return compareTo(nsort_, osort_, subFieldName_);
					}
					default:
						return 0;
				}
			}
			catch (com.obrerio.entity.NotFoundException x) {
				// A user missing from the database is reported as EntityException, the declared
				// exception type.
				throw new com.obrerio.entity.EntityException("Object not found " + x.getMessage());
			}
		}
	}

	/**
	 * Each right is a separate bit, so combinations are sums: READ plus DELETE is 5, and
	 * ALL_RIGHTS, 15, holds all four.
	 */
	public static final int ALL_RIGHTS = 15;
	public static final int READ = ALL_RIGHTS & 1;
	public static final int WRITE = ALL_RIGHTS & 2;
	public static final int DELETE = ALL_RIGHTS & 4;
	public static final int CREATE = ALL_RIGHTS & 8;

	public String getName() {
		// Same string as unique key 1; a null entityType appears as the text null.
		return "" + userId + entityType + entityId;
	}

	public UserAcl restore(
		long userId
		,String entityType
		,long entityId
	) throws EntityException, com.obrerio.entity.NonUniqueKeyException {

		this.userId = userId ; 
		this.entityType = entityType ; 
		// The long entityId is cast to int, so out-of-range values wrap; key fields skip the
		// setters, so entityType is not trimmed.
		this.entityId = (int)entityId;

		UserAcl uniqueKey = null;
		try {
			uniqueKey =
				(UserAcl)restoreByKey(1);
		}
		catch (com.obrerio.entity.NotFoundException x) {
			// When there is no row, rights and id are reset to 0 and this object is returned, so
			// id 0 signals absence.
			this.grantRights = 0;
			this.denyRights = 0;
			this.id = 0;
			return this;
		}

		// The found values are copied into this object too, while the object restoreByKey produced
		// is what gets returned.
		this.grantRights = uniqueKey.getGrantRights();
		this.denyRights = uniqueKey.getDenyRights();
		this.id = uniqueKey.getId();
		return uniqueKey;

	}

}
