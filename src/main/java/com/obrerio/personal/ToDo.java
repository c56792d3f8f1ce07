/*
 * Represents one to-do item row: a title, owner user and owner group ids, a due date, status and
 * priority list indexes, and notes, each described by the static EField table that the FIELD_
 * constants index. The string setters trim and truncate to the EField lengths. setStatus and
 * setPriority check any non-zero index against its named ListOfValues list before storing it.
 * Owner ids turn into names or restored User and Group objects only when asked. The SQL strings,
 * cache and column map are static and shared across instances, and compareTo sorts by any column,
 * using list labels for status and priority.
 */
package com.obrerio.personal;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.ListOfValues;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;

public class ToDo extends DBEntity {

	public static String _label = "To Do";

	public static String _description = "To Do or Action Item";

	/**
	 * Value of title field
	 */
	public String title;

	/**
	 * Value of ownerId field
	 */
	public long ownerId;

	/**
	 * Value of ownerGroupId field
	 */
	public long ownerGroupId;

	/**
	 * Value of dueDate field
	 */
	public Date dueDate;

	/**
	 * Value of status field
	 */
	public int status;

	/**
	 * Value of priority field
	 */
	public int priority;

	/**
	 * Value of notes field
	 */
	public String notes;

	private static String _insertSql = null;

	private static String _insertSubSql = null;

	private static String _selectSql = null;

	private static Cache _cache = new Cache();

	/**
	 * Shared column map, null until setColMap stores one.
	 */
	private static HashMap _colMap = null;

	/**
	 * The order must match FIELD_TITLE through FIELD_NOTES. Title is limited to 80 characters and
	 * notes to 255, the same lengths setTitle and setNotes cut to; status and priority name the
	 * lists their indexes refer to.
	 */
	public static EField[] fields = {
		new EField("title", "title", EField.TYPE_STRING, "", "Title", 80, 4, "Title", false, true, false, true, true, true, true, false, false, false, false, false),
		new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner Id", 0, 0, "Owner Id", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group Id ", 0, 0, "Owner group id", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("dueDate", "dueDate", EField.TYPE_DATE, "", "Due Date", 0, 0, "Due date", false, true, false, true, true, true, true, false, false, false, false, false),
		new EField("status", "status", EField.TYPE_LISTINDEX, "Task Status", "Status", 0, 0, "Status", false, true, false, true, true, true, true, false, false, false, false, false),
		new EField("priority", "priority", EField.TYPE_LISTINDEX, "Priority", "Priority", 0, 0, "Priority", false, true, false, false, true, true, true, false, false, false, false, false),
		new EField("notes", "notes", EField.TYPE_STRING, "", "Notes", 255, 0, "Notes", false, true, false, false, false, false, false, false, false, false, false, false),
		};

	public static final int FIELD_TITLE = 0;

	public static final int FIELD_OWNERID = 1;

	public static final int FIELD_OWNERGROUPID = 2;

	public static final int FIELD_DUEDATE = 3;

	public static final int FIELD_STATUS = 4;

	public static final int FIELD_PRIORITY = 5;

	public static final int FIELD_NOTES = 6;

	/**
	 * There are no unique keys, so getUniqueKeyValue throws for every key number.
	 */
	public final static int[][] _uniqueKeys = null;

	/**
	 * Constructor
	 */
	public ToDo() {
		initEntity();
	}

	/**
	 * Constructor
	 */
	public ToDo(long id_) {
		// Only the id is set; the other fields keep their Java defaults here.
		id = id_;
		initEntity();
	}

	/**
	 * Constructor
	 */
	public ToDo(String title_, long ownerId_, long ownerGroupId_, Date dueDate_, int status_, int priority_, String notes_) {
		// Setters run before initEntity, so a status or priority index missing from its list
		// throws RuntimeException here and no object is returned.
		setTitle(title_);
		setOwnerId(ownerId_);
		setOwnerGroupId(ownerGroupId_);
		setDueDate(dueDate_);
		setStatus(status_);
		setPriority(priority_);
		setNotes(notes_);
		initEntity();
	}

	protected void initEntity() {
		init();
	}

	public EField[] getEFields() {
		return ToDo.fields;
	}

	public String getEntityName() {
		return "ToDo";
	}

	public String getTableName() {
		return "ToDo";
	}

	public String getIdColName() {
		return "id";
	}

	public int[][] getUniqueKeys() {
		return _uniqueKeys;
	}

	public Cache getCache() {
		return _cache;
	}

	public HashMap getColMap() {
		return _colMap;
	}

	public void setColMap(HashMap aColMap) {
		_colMap = aColMap;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle(String aDefault) {
		if (title == null) {
			return aDefault;
		}
		return title;
	}

	public void setTitle(String str_) {
		// Trims the value, then keeps at most 80 characters; null stays null.
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 80)) {
			str_ = str_.substring(0, 80);
		}
		this.title = str_;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId_) {
		this.ownerId = ownerId_;
	}

	public String getOwnerIdStr() {
		// An ownerId of 0 or less means no owner and gives an empty string; otherwise the name
		// comes from a User lookup.
		if (this.ownerId <= 0) {
			return "";
		}
			return (new User()).getNameForId(this.ownerId);
	}

	/**
	 * Restores a fresh User on each call; returns null when ownerId is 0 or less.
	 */
	public User getOwnerIdObject() throws EntityException, NotFoundException {
		if (ownerId <= 0) {
			return null;
		}
		User tmpObj = new User(ownerId);
		tmpObj.restore();
		return tmpObj;
	}

	public long getOwnerGroupId() {
		return ownerGroupId;
	}

	public void setOwnerGroupId(long ownerGroupId_) {
		this.ownerGroupId = ownerGroupId_;
	}

	public String getOwnerGroupIdStr() {
		// Same rule as the owner: an ownerGroupId of 0 or less gives an empty string, and
		// otherwise the name comes from a Group lookup.
		if (this.ownerGroupId <= 0) {
			return "";
		}
			return (new Group()).getNameForId(this.ownerGroupId);
	}

	/**
	 * Restores a Group on each call; returns null when ownerGroupId is 0 or less, and a missing
	 * group ends in NotFoundException.
	 */
	public Group getOwnerGroupIdObject() throws EntityException, NotFoundException {
		if (ownerGroupId <= 0) {
			return null;
		}
		Group tmpObj = new Group(ownerGroupId);
		tmpObj.restore();
		return tmpObj;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate_) {
		this.dueDate = dueDate_;
	}

	public String getDueDateStr() {
		// Returns an empty string when there is no due date; otherwise it formats the date with
		// the inherited dateTimeStr.
		if (dueDate == null) {
			return "";
		}
		return dateTimeStr(this.dueDate);
	}

	public int getStatus() {
		return status;
	}

	public String getStatusStr() {
		// An index of 0 or less shows as empty; any other index is turned into text by the Task
		// Status list.
		if (this.status <= 0) {
			return "";
		}
			return ListOfValues.getValue("Task Status", this.status);
	}

	public void setStatus(int listIndex_) {
		// 0 is accepted without a lookup and means unset. Any other index must map to a value in
		// Task Status; an index with no entry makes getValue return null, and the call throws
		// before status is changed.
		if (listIndex_ != 0) {
		String tmpStr = ListOfValues.getValue("Task Status", listIndex_);
		if (tmpStr == null) {
			throw new RuntimeException("Invalid list index " + listIndex_ + " for " + "Task Status");
		}
		}
		this.status = listIndex_;
	}

	public int getPriority() {
		return priority;
	}

	public String getPriorityStr() {
		if (this.priority <= 0) {
			return "";
		}
			return ListOfValues.getValue("Priority", this.priority);
	}

	public void setPriority(int listIndex_) {
		// Same check against the Priority list: 0 means unset, and an index with no value there
		// throws and leaves priority unchanged.
		if (listIndex_ != 0) {
		String tmpStr = ListOfValues.getValue("Priority", listIndex_);
		if (tmpStr == null) {
			throw new RuntimeException("Invalid list index " + listIndex_ + " for " + "Priority");
		}
		}
		this.priority = listIndex_;
	}

	public String getNotes() {
		return notes;
	}

	public String getNotes(String aDefault) {
		if (notes == null) {
			return aDefault;
		}
		return notes;
	}

	public void setNotes(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		// Notes are trimmed and then cut to 255 characters, the length the notes EField declares.
		if ((str_ != null) && (str_.length() > 255)) {
			str_ = str_.substring(0, 255);
		}
		this.notes = str_;
	}

	public String getName() {
		// The title serves as the name, for example in compareTo with no field; joining it to an
		// empty string turns a null title into the text null.
		return title + "";
	}

	public EField getNameField() {
		return fields[FIELD_TITLE];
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
		// Because _uniqueKeys is null the first test always holds, so every call throws
		// IllegalArgumentException.
		if ((_uniqueKeys == null) || (keyNum_ > _uniqueKeys.length)) {
			throw new IllegalArgumentException("No such unique key: " + keyNum_);
		}
		if (keyNum_ == 1) {
				return null;
		} else if (keyNum_ == 2) {
			return null;
		} else {
				return null;
			}
	}

	static int _lastSort = 0;

	public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException {
		if (!(other_ instanceof ToDo)) {
			throw new IllegalArgumentException();
		}
		if (other_.getId() == this.getId()) {
			return 0;
		}
		if (field_ == null) {
			return this.getName().compareTo(other_.getName());
		}
		int i = field_.indexOf(".");
		String subField_ = null;
		if (i != -1) {
			subField_ = field_.substring(i + 1);
			field_ = field_.substring(0, i);
		}
		int field = _lastSort;
		// Tries the remembered index first and scans all seven fields only on a miss; an unknown
		// name leaves field at -1.
		if (!field_.equals(fields[field].getName())) {
			field = -1;
			for (i = 0; i < fields.length; i++) {
				if (field_.equals(fields[i].getName())) {
					_lastSort = i;
					field = i;
				}
			}
		}
		try {
			switch (field) {
				case FIELD_TITLE:
					String title = this.getTitle();
					String titleX = ((ToDo) other_).getTitle();
					return compareTo(title, titleX, subField_);
				case FIELD_OWNERID:
					User ownerId = this.getOwnerIdObject();
					User ownerIdX = ((ToDo) other_).getOwnerIdObject();
					return compareTo(ownerId, ownerIdX, subField_);
				case FIELD_OWNERGROUPID:
					Group ownerGroupId = this.getOwnerGroupIdObject();
					Group ownerGroupIdX = ((ToDo) other_).getOwnerGroupIdObject();
					return compareTo(ownerGroupId, ownerGroupIdX, subField_);
				case FIELD_DUEDATE:
					// Due dates are compared as Date objects, not as formatted text.
					Date dueDate = this.getDueDate();
					Date dueDateX = ((ToDo) other_).getDueDate();
					return compareTo(dueDate, dueDateX, subField_);
				case FIELD_STATUS:
					// Status and priority are compared by their list labels rather than the stored
					// indexes; an unset value contributes an empty string.
					String status = this.getStatusStr();
					String statusX = ((ToDo) other_).getStatusStr();
					return compareTo(status, statusX, subField_);
				case FIELD_PRIORITY:
					String priority = this.getPriorityStr();
					String priorityX = ((ToDo) other_).getPriorityStr();
					return compareTo(priority, priorityX, subField_);
				case FIELD_NOTES:
					String notes = this.getNotes();
					String notesX = ((ToDo) other_).getNotes();
					return compareTo(notes, notesX, subField_);
			}
		} catch (NotFoundException x) {
			// A missing owner or group is rethrown as EntityException.
			throw new EntityException("Object not found " + x.getMessage());
	}
		// Reached only when the field name matched no column.
		return 0;
	}

}
