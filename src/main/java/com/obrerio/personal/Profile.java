/*
 * Maps one Profile row to a Java object: eight public column fields, a static EField table
 * describing each column, and FIELD_ constants that index that table and must stay in its order.
 * The string setters trim each value and cut it to the length its EField entry declares, and the
 * value constructors run the setters before initEntity. The SQL strings, the cache and the column
 * map are static, so every Profile instance shares them through the accessors. Related rows are
 * reached by id: the owner through User, and the messages and users that point back at this
 * profile through Criteria queries.
 */
package com.obrerio.personal;

import com.obrerio.community.Message;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;
import java.util.Vector;

public class Profile extends DBEntity {

	public static String _label = "Profile";

	public static String _description = "User Profile";

	/**
	 * Value of name field
	 */
	public String name;

	/**
	 * Value of ownerId field
	 */
	public long ownerId;

	/**
	 * Value of realName field
	 */
	public String realName;

	/**
	 * Value of email field
	 */
	public String email;

	/**
	 * Value of city field
	 */
	public String city;

	/**
	 * Value of state field
	 */
	public String state;

	/**
	 * Value of country field
	 */
	public String country;

	/**
	 * Value of postalCode field
	 */
	public String postalCode;

	/**
	 * Static, so the SQL stored through setInsertSql is kept once for the class, not per instance;
	 * it stays null until a setter stores a value.
	 */
	private static String _insertSql = null;

	private static String _insertSubSql = null;

	private static String _selectSql = null;

	/**
	 * One Cache object for the whole class, returned by getCache to every instance.
	 */
	private static Cache _cache = new Cache();

	/**
	 * Column map shared by all instances; it stays null until setColMap is called.
	 */
	private static HashMap _colMap = null;

	/**
	 * Each entry describes one column, and its position must match the FIELD_ constants below,
	 * because getNameField and compareTo index this array with them. The lengths 40, 64 and 12 are
	 * the same limits the setters truncate to. ownerId refers to User, and country draws its
	 * values from the Countries list.
	 */
	public static EField[] fields = {
		new EField("name", "name", EField.TYPE_STRING, "", "Name", 40, 4, "Name", true, true, false, true, true, true, true, false, false, false, false, false),
		new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner Id", 0, 0, "Owner Id", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("realName", "realName", EField.TYPE_STRING, "", "Real Name", 64, 0, "Real name", false, true, false, true, false, true, true, false, false, false, false, false),
		new EField("email", "email", EField.TYPE_STRING, "", "Email Address", 64, 0, "Email address", false, true, false, true, false, true, true, false, false, false, false, false),
		new EField("city", "city", EField.TYPE_STRING, "", "City", 64, 0, "City", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("state", "state", EField.TYPE_STRING, "", "State", 64, 0, "State", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("country", "country", EField.TYPE_LISTVALUE, "Countries", "Country", 64, 0, "Country", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("postalCode", "postalCode", EField.TYPE_STRING, "", "Postal Code", 12, 0, "Postal code", false, true, false, false, false, true, true, false, false, false, false, false),
		};

	public static final int FIELD_NAME = 0;

	public static final int FIELD_OWNERID = 1;

	public static final int FIELD_REALNAME = 2;

	public static final int FIELD_EMAIL = 3;

	public static final int FIELD_CITY = 4;

	public static final int FIELD_STATE = 5;

	public static final int FIELD_COUNTRY = 6;

	public static final int FIELD_POSTALCODE = 7;

	/**
	 * A single unique key made of the name column alone; getUniqueKeyValue numbers keys from 1, so
	 * this entry is key 1.
	 */
	public final static int[][] _uniqueKeys = {
		{FIELD_NAME}, // unique name
		};

	/**
	 * Constructor
	 */
	public Profile() {
		initEntity();
	}

	/**
	 * Constructor
	 */
	public Profile(long id_) {
		// Only the id is set; the column fields keep their Java defaults (null or 0) here.
		id = id_;
		initEntity();
	}

	/**
	 * Constructor
	 */
	public Profile(String name_, long ownerId_, String realName_, String email_, String city_, String state_, String country_, String postalCode_) {
		// Going through the setters trims and truncates the strings exactly as later updates
		// would; initEntity runs last, after the values are in place.
		setName(name_);
		setOwnerId(ownerId_);
		setRealName(realName_);
		setEmail(email_);
		setCity(city_);
		setState(state_);
		setCountry(country_);
		setPostalCode(postalCode_);
		initEntity();
	}

	/**
	 * Constructor
	 */
	public Profile(String name_) {
		setName(name_);
		initEntity();
	}

	protected void initEntity() {
		init();
	}

	public EField[] getEFields() {
		return Profile.fields;
	}

	public String getEntityName() {
		return "Profile";
	}

	public String getTableName() {
		return "Profile";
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

	public String getName() {
		return name;
	}

	/**
	 * Returns aDefault only when name is null; an empty string is returned as is.
	 */
	public String getName(String aDefault) {
		if (name == null) {
			return aDefault;
		}
		return name;
	}

	public void setName(String str_) {
		// Trims before measuring, so surrounding spaces don't count toward the 40-character limit.
		// For example, a 45-character value with 3 leading spaces becomes 42 characters and is
		// then cut to its first 40. A null value is stored as null.
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 40)) {
			str_ = str_.substring(0, 40);
		}
		this.name = str_;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId_) {
		this.ownerId = ownerId_;
	}

	/**
	 * An ownerId of 0 or less means no owner and yields an empty string; otherwise the name comes
	 * from a User lookup by id.
	 */
	public String getOwnerIdStr() {
		if (this.ownerId <= 0) {
			return "";
		}
			return (new User()).getNameForId(this.ownerId);
	}

	/**
	 * Builds a User with the stored id and restores it, so each call reads the owner again.
	 * Returns null when ownerId is 0 or less; a user that can't be found ends in
	 * NotFoundException.
	 */
	public User getOwnerIdObject() throws EntityException, NotFoundException {
		if (ownerId <= 0) {
			return null;
		}
		User tmpObj = new User(ownerId);
		tmpObj.restore();
		return tmpObj;
	}

	public String getRealName() {
		return realName;
	}

	public String getRealName(String aDefault) {
		if (realName == null) {
			return aDefault;
		}
		return realName;
	}

	/**
	 * Uses the same trim-then-truncate rule as setName, with the 64-character limit of the
	 * realName EField.
	 */
	public void setRealName(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.realName = str_;
	}

	public String getEmail() {
		return email;
	}

	public String getEmail(String aDefault) {
		if (email == null) {
			return aDefault;
		}
		return email;
	}

	public void setEmail(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.email = str_;
	}

	public String getCity() {
		return city;
	}

	public String getCity(String aDefault) {
		if (city == null) {
			return aDefault;
		}
		return city;
	}

	public void setCity(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.city = str_;
	}

	public String getState() {
		return state;
	}

	public String getState(String aDefault) {
		if (state == null) {
			return aDefault;
		}
		return state;
	}

	public void setState(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.state = str_;
	}

	public String getCountry() {
		return country;
	}

	public String getCountry(String aDefault) {
		if (country == null) {
			return aDefault;
		}
		return country;
	}

	public void setCountry(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.country = str_;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getPostalCode(String aDefault) {
		if (postalCode == null) {
			return aDefault;
		}
		return postalCode;
	}

	/**
	 * Postal codes are cut to 12 characters, the length given in the postalCode EField.
	 */
	public void setPostalCode(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}
		if ((str_ != null) && (str_.length() > 12)) {
			str_ = str_.substring(0, 12);
		}
		this.postalCode = str_;
	}

	public EField getNameField() {
		// The name field is the first EField, the same column that forms the unique key.
		return fields[FIELD_NAME];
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
		// This writes the static field, so a value set through any Profile instance is seen by all
		// of them.
		_insertSql = sql_;
	}

	protected void setSelectSql(String sql_) {
		_selectSql = sql_;
	}

	protected void setInsertSubSql(String sql_) {
		_insertSubSql = sql_;
	}

	public String getUniqueKeyValue(int keyNum_) {
		// Keys are numbered from 1, and any number above the key count (1 here) throws. Key 1
		// returns the name joined to an empty string, so a null name comes back as the text null.
		// A key number of 0 or less falls through to null.
		if ((_uniqueKeys == null) || (keyNum_ > _uniqueKeys.length)) {
			throw new IllegalArgumentException("No such unique key: " + keyNum_);
		}
		if (keyNum_ == 1) {  // name
			return name + "";
		} else if (keyNum_ == 2) {
			return null;
		} else {
				return null;
			}
	}

	public Vector getMessagesByAuthor() throws EntityException {
		// Passes null for both the sort order and the iterator.
		return getMessagesByAuthor(null, null);
	}

	public Vector getMessagesByAuthor(String[] orderBy, DBIterator itr) throws EntityException {
		// Selects Message rows whose author column equals this profile's id. orderBy becomes the
		// sort fields and itr goes to find; the no-argument overload passes null for both.
		Criteria crit = new Criteria("author", new Long(id));
		crit.sortFields = orderBy;
		return new Message().find(crit, itr);
	}

	public Vector getUsersByDefaultProfId() throws EntityException {
		return getUsersByDefaultProfId(null, null);
	}

	public Vector getUsersByDefaultProfId(String[] orderBy, DBIterator itr) throws EntityException {
		// Finds User rows whose defaultProfId column holds this profile's id, with the same
		// handling of orderBy and itr.
		Criteria crit = new Criteria("defaultProfId", new Long(id));
		crit.sortFields = orderBy;
		return new User().find(crit, itr);
	}

	/**
	 * Starts at 0, the name field, so the first comparison by name skips the lookup loop.
	 */
	static int _lastSort = 0;

	/**
	 * Orders two profiles by one field name, which may be dotted as field.subfield; the part after
	 * the first dot goes to the inherited three-argument compareTo. Anything other than a Profile
	 * throws IllegalArgumentException. Profiles with the same id compare equal before any field is
	 * read, and a null field name falls back to comparing getName values.
	 */
	public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException {
		if (!(other_ instanceof Profile)) {
			throw new IllegalArgumentException();
		}
		if (other_.getId() == this.getId()) {
			return 0;
		}
		if (field_ == null) {
			return this.getName().compareTo(other_.getName());
		}
		// Example: ownerId.name splits into field_ ownerId and subField_ name; with no dot,
		// subField_ stays null.
		int i = field_.indexOf(".");
		String subField_ = null;
		if (i != -1) {
			subField_ = field_.substring(i + 1);
			field_ = field_.substring(0, i);
		}
		// The search starts from the field index used by the previous call on any Profile, because
		// _lastSort is static. If the name equals that field it skips the scan. A name that
		// matches no field compares as equal (0).
		int field = _lastSort;
		if (!field_.equals(fields[field].getName())) {
			field = -1;
			// The loop has no break, so it runs to the end and updates _lastSort on each match;
			// field stays -1 when nothing matches.
			for (i = 0; i < fields.length; i++) {
				if (field_.equals(fields[i].getName())) {
					_lastSort = i;
					field = i;
				}
			}
		}
		try {
			switch (field) {
				case FIELD_NAME:
					String name = this.getName();
					String nameX = ((Profile) other_).getName();
					return compareTo(name, nameX, subField_);
				case FIELD_OWNERID:
					// Both owners are loaded from the database before comparing the User objects;
					// a missing user raises NotFoundException.
					User ownerId = this.getOwnerIdObject();
					User ownerIdX = ((Profile) other_).getOwnerIdObject();
					return compareTo(ownerId, ownerIdX, subField_);
				case FIELD_REALNAME:
					String realName = this.getRealName();
					String realNameX = ((Profile) other_).getRealName();
					return compareTo(realName, realNameX, subField_);
				case FIELD_EMAIL:
					String email = this.getEmail();
					String emailX = ((Profile) other_).getEmail();
					return compareTo(email, emailX, subField_);
				case FIELD_CITY:
					String city = this.getCity();
					String cityX = ((Profile) other_).getCity();
					return compareTo(city, cityX, subField_);
				case FIELD_STATE:
					String state = this.getState();
					String stateX = ((Profile) other_).getState();
					return compareTo(state, stateX, subField_);
				case FIELD_COUNTRY:
					String country = this.getCountry();
					String countryX = ((Profile) other_).getCountry();
					return compareTo(country, countryX, subField_);
				case FIELD_POSTALCODE:
					String postalCode = this.getPostalCode();
					String postalCodeX = ((Profile) other_).getPostalCode();
					return compareTo(postalCode, postalCodeX, subField_);
			}
		} catch (NotFoundException x) {
			// A missing related row is rethrown as EntityException, so callers see only the
			// declared exception types.
			throw new EntityException("Object not found " + x.getMessage());
	}
		// Reached when the field name matched none of the cases, that is, field is -1.
		return 0;
	}

}
