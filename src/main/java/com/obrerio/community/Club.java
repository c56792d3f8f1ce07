package com.obrerio.community;

import com.obrerio.document.Folder;
import com.obrerio.entity.Cache;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.personal.Profile;

import java.util.HashMap;

/**
 * A Club is a Group with a category Folder and a Profile founder.
 */
public class Club extends com.obrerio.community.Group {
	public static String _label = "Club";
	public static String _description = "Club";

	/**
	 * The SQL strings, cache and column map are static, so one value serves every Club instance.
	 * Setting any of them affects all Clubs.
	 */
	private static String _insertSql = null;
	private static String _insertSubSql = null;
	private static String _selectSql = null;
	private static Cache _cache = new Cache();
	private static HashMap _colMap = null;

	/**
	 * The order of these entries fixes the FIELD_ indexes and the compareTo cases, so a new field
	 * belongs at the end.
	 */
	public static EField[] subFields = {
		new EField("mission", "mission", EField.TYPE_CLOB, "", "Club Mission Statement", 1000, 0, "Club mission statement", false, true, false, true, false, false, true, false, false, false, false, false),
		new EField("categoryId", "categoryId", EField.TYPE_FOREIGNKEY, "Folder", "Category Id", 0, 0, "Category", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("founderId", "founderId", EField.TYPE_FOREIGNKEY, "Profile", "Founder's Profile Id", 0, 0, "Founder's Profile Id", false, true, false, false, false, true, true, false, false, false, false, false)
	};

	public String mission;
	public long categoryId;
	public long founderId;
	/**
	 * These indexes are positions in the combined list of base fields followed by subFields. They
	 * have to match the order of subFields and the case numbers in compareTo.
	 */
	public static final int FIELD_MISSION = 7;
	public static final int FIELD_CATEGORYID = 8;
	public static final int FIELD_FOUNDERID = 9;

	public static final int[][] _uniqueKeys = null;


	/**
	 * Instantiates a Club with no defined field values.
	 */
	public Club() {
		initEntity();
	}

	/**
	 * Only the id is set here, and all other fields keep their defaults until they are loaded.
	 */
	public Club (long id_) {
		id = id_;
		initEntity();
	}

	/**
	 * Instantiates a Club with the specified field values.
	 *
	 */
	public Club(String name_, String description_, long parentId_, long ownerId_, long ownerGroupId_, String parentPath_, String mission_, long categoryId_, long founderId_) {
		// The fields are set through the setters so that setMission trims and truncates here as
		// well. initEntity runs after all of them.
		setName(name_);
		setDescription(description_);
		setParentId(parentId_);
		setOwnerId(ownerId_);
		setOwnerGroupId(ownerGroupId_);
		setParentPath(parentPath_);
		setMission(mission_);
		setCategoryId(categoryId_);
		setFounderId(founderId_);
		initEntity();
	}

	/**
	 * Returns array of EFields of the the Subclass representing the fields in the instance Table, excluding the EFields of the
	 * BaseClass.
	 */
	public com.obrerio.entity.EField[] getSubEFields() {
		return subFields;
	}

	

	/**
	 * Returns name of this entity.
	 */
	public String getEntityName() {
		return "Club";
	}

	/**
	 * Returns initial capped name of the instance table for this entity.
	 */
	public String getSubTableName() {
		return "Club";
	}

	/**
	 * Returns name of the base class of this entity.
	 */
	public String getBaseClassName() {
		return "Group";
	}

	/**
	 * Returns name of id column for this entity in the database.
	 */
	public String getIdColName() {
		return "id";
	}

	/**
	 * Returns array of unique keys of the the Subclass representing the fields in the instance Table, excluding the unique keys of the
	 * BaseClass.
	 */
	public int[][] getUniqueKeys() {
		return _uniqueKeys;
	}

	/**
	 * Returns cache for this object
	 */
	public Cache getCache() {
		return _cache;
	}

	/**
	 * Returns colMap for this entity
	 */
	public HashMap getColMap() {
		return _colMap;
	}
	
	/**
	 * Sets colMap for this entity
	 */
	public void setColMap(HashMap aColMap) {
		// Replaces the column map for every Club instance, not only this one.
		_colMap = aColMap;
	}

	/**
	 * Returns mission field.
	 * <br>Datatype: string, max size 1000, label is Club Mission Statement
	 * <br>Mission statement for the club.
	 */
	public String getMission() {
		return mission;
	}

	/**
	 * Returns mission field or value of default_ if null.
	 * <br>Datatype: string, max size 1000, label is Club Mission Statement
	 * <br>Mission statement for the club.
	 */
	public String getMission(String default_) {
		// Only null is replaced by default_, and an empty mission is returned as it is.
		if(mission == null) return default_;
		return mission;
	}

	/**
	 * Sets value of mission field. Will be truncated to a length of 1000 characters.
	 * Trims value to eliminate leading and trailing whitespace.
	 */
	public void setMission(String mission) {
		// The value is trimmed before it is truncated, so the 1000-character limit applies to the
		// trimmed text. For example, "  abc  " is stored as "abc", and a 1200-character value
		// keeps its first 1000 characters. Null is stored unchanged.
		if(mission != null) mission = mission.trim();
		// truncate value to the maximum field size
		if(mission != null && mission.length() > 1000) mission = mission.substring(0, 1000);
		this.mission = mission;
	}

	/**
	 * Returns categoryId field.
	 * <br>To get value with the object populated, use {@link #getCategoryIdObject} method.
	 * <br>Datatype: objectid, max size 0, label is Category Id
	 * <br>Folder Category.
	 */
	public long getCategoryId() {
		return categoryId;
	}

	/**
	 * Sets value of categoryId field.
	 */
	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

/**
 * Returns the name of the referenced category Folder if categoryId is set, if not returns an empty string; may
 * call an expensive load, so call only when needed.
 */
	public String getCategoryIdStr() {
		// Ids of zero or below count as unset, and no load is attempted for them.
		if(categoryId <= 0) return "";
		return new Folder().getNameForId(categoryId);
	}

/**
 * Returns a Folder representing the field categoryId.
 */
	public Folder getCategoryIdObject() throws EntityException, NotFoundException {
		// Returns null when no category is set. Otherwise the Folder is loaded, and restore may
		// throw NotFoundException if the id has no row.
		if(categoryId <= 0) return null;
		Folder object1_ = new Folder(categoryId);
		object1_.restore();
		return object1_;
	}

	/**
	 * Returns founderId field.
	 * <br>To get value with the object populated, use {@link #getFounderIdObject} method.
	 * <br>Datatype: objectid, max size 0, label is Founder's Profile Id
	 * <br>Profile Id of the Founder of this Club.
	 */
	public long getFounderId() {
		return founderId;
	}

	/**
	 * Sets value of founderId field.
	 */
	public void setFounderId(long founderId) {
		this.founderId = founderId;
	}

/**
 * Returns the name of the founder's Profile if founderId is set, if not returns an empty string; may
 * call an expensive load, so call only when needed.
 */
	public String getFounderIdStr() {
		// Ids of zero or below count as unset, and no load is attempted for them.
		if(founderId <= 0) return "";
		return new Profile().getNameForId(founderId);
	}

/**
 * Returns a Profile representing the field founderId.
 */
	public Profile getFounderIdObject() throws EntityException, NotFoundException {
		// Returns null when no founder is set. Otherwise the Profile is loaded, and restore may
		// throw NotFoundException if the id has no row.
		if(founderId <= 0) return null;
		Profile object1_ = new Profile(founderId);
		object1_.restore();
		return object1_;
	}

	/**
	 * Returns label for this entity
	 */
	public String getEntityLabel() {
		return _label;
	}

	/**
	 * Returns description for this entity
	 */
	public String getEntityDescription() {
		return _description;
	}

	/**
	 * Returns insert sql statement for this entity
	 */
	protected String getInsertSql() {
		return _insertSql;
	}

	/**
	 * Returns select sql statement for this entity
	 */
	protected String getSelectSql() {
		return _selectSql;
	}

	/**
	 * Returns insert sql statement for this entity, used for subclasses
	 */
	protected String getInsertSubSql() {
		return _insertSubSql;
	}

	/**
	 * Sets insert sql statement for this entity
	 */
	protected void setInsertSql(String sql_) {
		_insertSql = sql_;
	}

	/**
	 * Sets select sql statement for this entity
	 */
	protected void setSelectSql(String sql_) {
		_selectSql = sql_;
	}

	/**
	 * Sets insert sql statement for this entity
	 */
	protected void setInsertSubSql(String sql_) {
		_insertSubSql = sql_;
	}

	/**
	 * Use to compare two Clubs for sorting purposes.
	 * @param field_ name of field by which to sort, or null to by use natural ordering for this object.
	 * Handles subobjects in Field names for foreign key references, such as <fieldname>.<subobjectfieldname>
	 */
	static int _lastSort = 0;
	public int compareTo(com.obrerio.entity.DBEntity other_, String field_) throws IllegalArgumentException, EntityException {
		// basic checks
		if(!(other_ instanceof Club)) throw new IllegalArgumentException();
		// Equal ids compare as equal before any field is read, even when the other field values
		// differ.
		if(other_.getId() == this.getId()) return 0;
		// natural ordering is by name
		if(field_ == null) return this.getName().compareTo(other_.getName());
		// figure out whether need to sort by a field of the subobject
		int periodPos = field_.indexOf(".");
		String subField_ = null;
		if(periodPos != -1) {
			subField_ = field_.substring(periodPos + 1);
			field_ = field_.substring(0, periodPos);
		}
		// reuse the last sort field index unless it names a different field
		int i_ = _lastSort;
		// _lastSort is static, so it is shared by every Club comparison. An index is reused only
		// while it still names field_, and otherwise it is looked up again. Indexes below
		// fields.length point into the base fields, and higher ones point into subFields offset by
		// fields.length.
		if((i_ < fields.length && !field_.equals(fields[i_].getName())) ||
				(i_ >= fields.length && !field_.equals(subFields[i_ - fields.length].getName()))) {
			i_ = -1;
			for(int j_ = 0; j_ < fields.length; j_++) {
				if(field_.equals(fields[j_].getName())) {
					_lastSort = j_;
					i_ = j_;
				}
			}
			for(int j_ = 0; j_ < subFields.length; j_++) {
				if(field_.equals(subFields[j_].getName())) {
					_lastSort = j_ + fields.length;
					i_ = j_ + fields.length;
				}
			}
		}
		try {
			// The case labels are the combined field indexes, so reordering fields or subFields
			// changes which case is taken.
			switch(i_) {
				case FIELD_NAME: {
					String s1_ = getName();
					String s2_ = ((Club)other_).getName();
					return compareTo(s1_, s2_, subField_);
				}
				case FIELD_DESCRIPTION: {
					String s1_ = getDescription();
					String s2_ = ((Club)other_).getDescription();
					return compareTo(s1_, s2_, subField_);
				}
				case FIELD_PARENTID: {
					com.obrerio.community.Group o1_ = getParentIdObject();
					com.obrerio.community.Group o2_ = ((Club)other_).getParentIdObject();
					return compareTo(o1_, o2_, subField_);
				}
				case FIELD_OWNERID: {
					User o1_ = getOwnerIdObject();
					User o2_ = ((Club)other_).getOwnerIdObject();
					return compareTo(o1_, o2_, subField_);
				}
				case FIELD_OWNERGROUPID: {
					com.obrerio.community.Group o1_ = getOwnerGroupIdObject();
					com.obrerio.community.Group o2_ = ((Club)other_).getOwnerGroupIdObject();
					return compareTo(o1_, o2_, subField_);
				}
				case FIELD_PARENTPATH: {
					String s1_ = getParentPath();
					String s2_ = ((Club)other_).getParentPath();
					return compareTo(s1_, s2_, subField_);
				}
				case FIELD_MISSION: {
					String s1_ = getMission();
					String s2_ = ((Club)other_).getMission();
					return compareTo(s1_, s2_, subField_);
				}
				case FIELD_CATEGORYID: {
					com.obrerio.document.Folder o1_ = getCategoryIdObject();
					com.obrerio.document.Folder o2_ = ((Club)other_).getCategoryIdObject();
					return compareTo(o1_, o2_, subField_);
				}
				case FIELD_FOUNDERID: {
					com.obrerio.personal.Profile o1_ = getFounderIdObject();
					com.obrerio.personal.Profile o2_ = ((Club)other_).getFounderIdObject();
					return compareTo(o1_, o2_, subField_);
				}
			}
			// Any index without a case falls through to here, so both Clubs compare as equal.
			return 0;
		}
		catch(com.obrerio.entity.NotFoundException x) {throw new com.obrerio.entity.EntityException("Object not found " + x.getMessage());}
	}

}
