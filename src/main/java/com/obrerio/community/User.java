package com.obrerio.community;

import com.obrerio.document.Article;
import com.obrerio.document.FileObj;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.personal.Alert;
import com.obrerio.personal.Profile;
import com.obrerio.security.Auth;
import com.obrerio.security.UserAcl;
import com.obrerio.util.Utility;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * User entity object for underlying persistence.
 * <P>
 * User represents an individual who is a member of one or more groups.
 * <P>
 * 
 */

public class User extends DBEntity {

	public static String _label = "User";
	public static String _description = "An Individual";
	public String username;
	public long usertypeId;
	public long ownerId;
	public long ownerGroupId;
	public String password;
	public String salutation;
	public String firstName;
	public String middleInitial;
	public String lastName;
	public String suffix;
	public String title;
	public long company;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String country;
	public String postalCode;
	public String telephone1;
	public String telephone2;
	public String cellPhone;
	public String fax;
	public String email;
	public java.util.Vector groups;
	public String timeZone;
	public long authId;
	public long profileId;
	public boolean emailVerified;
	public long orgId;
	public long defaultProfId;
	private static String _insertSql = null;
	private static String _insertSubSql = null;
	private static String _selectSql = null;
	private static Cache _cache = new Cache();
	private static HashMap _colMap = null;
	/**
	 * The order of this array defines the FIELD_ constants below and the cases in compareTo.
	 * Inserting or moving an entry changes every index after it.
	 */
	public static EField[] fields = {new EField("username", "username", EField.TYPE_STRING, "", "Name", 40, 4, "Name", true, true, false, true, true, true, true, false, false, false, false, false),
			new EField("usertypeId", "usertypeId", EField.TYPE_FOREIGNKEY, "UserType", "User Type", 0, 0, "User Type", false, true, false, true, true, true, true, false, false, false, false, false),
			new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner", 0, 0, "Creator/Owner", false, true, false, true, true, true, true, false, false, false, false, false),
			new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group", 0, 0, "Owner Group (usually AdminGroup)", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("password", "password", EField.TYPE_STRING, "", "Password", 12, 4, "Password", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("salutation", "salutation", EField.TYPE_LISTVALUE, "Salutations", "Salutation", 8, 0, "Salutation - Mr., Mrs. etc", false, true, false, true, false, true, true, false, false, false, false, false),
			new EField("firstName", "firstName", EField.TYPE_STRING, "", "First Name", 64, 0, "First Name", false, true, false, true, false, true, true, false, false, false, false, false),
			new EField("middleInitial", "middleInitial", EField.TYPE_STRING, "", "Middle Initial", 1, 0, "Middle Initial", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("lastName", "lastName", EField.TYPE_STRING, "", "Last Name", 64, 0, "Last Name", false, true, false, true, false, true, true, false, false, false, false, false),
			new EField("suffix", "suffix", EField.TYPE_LISTVALUE, "Suffixes", "Suffix", 8, 0, "Suffix - Jr,,Sr, II etc", false, true, false, true, false, false, false, false, false, false, false, false),
			new EField("title", "title", EField.TYPE_STRING, "", "Title", 64, 0, "Title", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("company", "company", EField.TYPE_FOREIGNKEY, "Company", "Company", 64, 0, "Company", false, true, false, true, false, true, true, false, false, false, false, false),
			new EField("address1", "address1", EField.TYPE_STRING, "", "Address 1", 64, 0, "Address Line 1", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("address2", "address2", EField.TYPE_STRING, "", "Address 2", 64, 0, "Address line 2", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("city", "city", EField.TYPE_STRING, "", "City", 64, 0, "City", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("state", "state", EField.TYPE_STRING, "", "State", 64, 0, "State", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("country", "country", EField.TYPE_LISTVALUE, "Countries", "Country", 64, 0, "Country", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("postalCode", "postalCode", EField.TYPE_STRING, "", "Postal Code", 12, 0, "Postal Code", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("telephone1", "telephone1", EField.TYPE_STRING, "", "Telephone 1", 16, 0, "Telephone number 1", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("telephone2", "telephone2", EField.TYPE_STRING, "", "Telephone 2", 16, 0, "Telephone number 2", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("cellPhone", "cellPhone", EField.TYPE_STRING, "", "Cell phone", 16, 0, "Cell phone number", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("fax", "fax", EField.TYPE_STRING, "", "Fax number", 16, 0, "Fax number", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("email", "email", EField.TYPE_STRING, "", "Email Address", 64, 0, "Email Address", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("groups", "groups", EField.TYPE_MANY_TO_MANY, "Group", "Groups", 0, 0, "Groups he belongs to", false, false, false, false, false, false, false, false, false, false, false, false),
			new EField("timeZone", "timeZone", EField.TYPE_LISTVALUE, "TimeZones", "Time Zone", 32, 0, "Preferred timezone", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("authId", "authId", EField.TYPE_LONG, "", "Auth Id", 0, 0, "Auth Id", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("profileId", "profileId", EField.TYPE_LONG, "", "Profile Id", 0, 0, "Profile Id used ", false, true, false, false, false, false, false, false, false, false, false, false),
			new EField("emailVerified", "emailVerified", EField.TYPE_BOOLEAN, "", "Email Verified", 0, 0, "Email has been verified", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("orgId", "orgId", EField.TYPE_FOREIGNKEY, "Project", "Organization Id", 0, 0, "Functional Organization Id", false, true, false, false, false, true, true, false, false, false, false, false),
			new EField("defaultProfId", "defaultProfId", EField.TYPE_FOREIGNKEY, "Profile", "Default Profile Id", 0, 0, "Default Profile Id", false, true, false, false, false, true, true, false, false, false, false, false) };

	/**
	 * Indices into fields. Each must equal the position of its entry in the array above.
	 */
	public static final int FIELD_USERNAME = 0;
	public static final int FIELD_USERTYPEID = 1;
	public static final int FIELD_OWNERID = 2;
	public static final int FIELD_OWNERGROUPID = 3;
	public static final int FIELD_PASSWORD = 4;
	public static final int FIELD_SALUTATION = 5;
	public static final int FIELD_FIRSTNAME = 6;
	public static final int FIELD_MIDDLEINITIAL = 7;
	public static final int FIELD_LASTNAME = 8;
	public static final int FIELD_SUFFIX = 9;
	public static final int FIELD_TITLE = 10;
	public static final int FIELD_COMPANY = 11;
	public static final int FIELD_ADDRESS1 = 12;
	public static final int FIELD_ADDRESS2 = 13;
	public static final int FIELD_CITY = 14;
	public static final int FIELD_STATE = 15;
	public static final int FIELD_COUNTRY = 16;
	public static final int FIELD_POSTALCODE = 17;
	public static final int FIELD_TELEPHONE1 = 18;
	public static final int FIELD_TELEPHONE2 = 19;
	public static final int FIELD_CELLPHONE = 20;
	public static final int FIELD_FAX = 21;
	public static final int FIELD_EMAIL = 22;
	public static final int FIELD_GROUPS = 23;
	public static final int FIELD_TIMEZONE = 24;
	public static final int FIELD_AUTHID = 25;
	public static final int FIELD_PROFILEID = 26;
	public static final int FIELD_EMAILVERIFIED = 27;
	public static final int FIELD_ORGID = 28;
	public static final int FIELD_DEFAULTPROFID = 29;

	/**
	 * Key 1 is username and key 2 is email. getUniqueKeyValue uses the same 1-based numbering.
	 */
	public final static int[][] _uniqueKeys = { { FIELD_USERNAME }, { FIELD_EMAIL, } };

	public User() {
		// standard constructor - just initialize
		initEntity();
	}

	/**
	 * Only the id is set here. The other fields stay at their defaults until the caller restores
	 * the object.
	 */
	public User(long id_) {
		// id constructor - just set the id and initialize. It is up to client
		// to actually do a get to load the properties
		this.id = id_;
		initEntity();
	}

	public User(String username_,

	long usertypeId_,

	long ownerId_,

	long ownerGroupId_,

	String password_,

	String salutation_,

	String firstName_,

	String middleInitial_,

	String lastName_,

	String suffix_,

	String title_,

	long company_,

	String address1_,

	String address2_,

	String city_,

	String state_,

	String country_,

	String postalCode_,

	String telephone1_,

	String telephone2_,

	String cellPhone_,

	String fax_,

	String email_,

	String timeZone_,

	long authId_,

	long profileId_,

	boolean emailVerified_,

	long orgId_,

	long defaultProfId_) {

		// entity constructor - set fields
		setUsername(username_);
		setUsertypeId(usertypeId_);
		setOwnerId(ownerId_);
		setOwnerGroupId(ownerGroupId_);
		setPassword(password_);
		setSalutation(salutation_);
		setFirstName(firstName_);
		setMiddleInitial(middleInitial_);
		setLastName(lastName_);
		setSuffix(suffix_);
		setTitle(title_);
		setCompany(company_);
		setAddress1(address1_);
		setAddress2(address2_);
		setCity(city_);
		setState(state_);
		setCountry(country_);
		setPostalCode(postalCode_);
		setTelephone1(telephone1_);
		setTelephone2(telephone2_);
		setCellPhone(cellPhone_);
		setFax(fax_);
		setEmail(email_);
		setTimeZone(timeZone_);
		setAuthId(authId_);
		setProfileId(profileId_);
		setEmailVerified(emailVerified_);
		setOrgId(orgId_);
		setDefaultProfId(defaultProfId_);
		// initialize
		initEntity();
	}

	public User(String username_) {
		// name constructor - set key fields
		setUsername(username_);
		// initialize
		initEntity();
	}

	//
	// SPECIAL CONSTRUCTOR
	//
	public User(String email_, Object dummy_) {
		// Only email is set. The second argument is ignored and exists only to tell this
		// constructor apart from User(String) for usernames.
		setEmail(email_);
		initEntity();

	}

	/**
	 * Every constructor ends here after its fields are set, so init() always runs on a populated
	 * object.
	 */
	protected void initEntity() {
		init();
	}

	public EField[] getEFields() {
		return User.fields;
	}

	public String getEntityName() {
		return "User";
	}

	public String getTableName() {
		return "UserTbl";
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
		// _colMap is static, so setting it here changes the column map for every User.
		_colMap = aColMap;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * @return the username
	 */
	public String getUsername(String aDefault) {
		if (this.username == null) {
			return aDefault;
		} else {
			return this.username;
		}
	}

	/**
	 * @param str_
	 *            the username to set
	 */
	public void setUsername(String str_) {
		// Every string setter trims first and then cuts to the column length. For example, "
		// alice  " is stored as "alice", and a 50-character username keeps its first 40
		// characters.
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 40)) {
			str_ = str_.substring(0, 40);
		}
		this.username = str_;
	}

	/**
	 * @return the usertypeId
	 */
	public long getUsertypeId() {
		return this.usertypeId;
	}

	/**
	 * @param usertypeId_
	 *            the usertypeId to set
	 */
	public void setUsertypeId(long usertypeId_) {
		this.usertypeId = usertypeId_;
	}

	/**
	 * Each *Str getter returns "" for an id of 0 or below. Otherwise it asks the referenced entity
	 * for the name that matches the id.
	 */
	public String getUsertypeIdStr() {
		if (this.usertypeId <= 0) {
			return "";
		}
		return new UserType().getNameForId(this.usertypeId);
	}

	/**
	 * Each *Object getter returns null for an id of 0 or below. Otherwise it restores the
	 * referenced object, which throws NotFoundException if the row is gone.
	 */
	public UserType getUsertypeIdObject() throws EntityException, NotFoundException {
		if (this.usertypeId <= 0) {
			return null;
		}
		UserType anObject = new UserType(usertypeId);
		anObject.restore();
		return anObject;
	}

	/**
	 * @return the ownerId
	 */
	public long getOwnerId() {
		return this.ownerId;
	}

	/**
	 * @param ownerId_
	 *            the ownerId to set
	 */
	public void setOwnerId(long ownerId_) {
		this.ownerId = ownerId_;
	}

	public String getOwnerIdStr() {
		if (this.ownerId <= 0) {
			return "";
		}
		// The owner is another User, so owner names come from the same table.
		return new User().getNameForId(this.ownerId);
	}

	public User getOwnerIdObject() throws EntityException, NotFoundException {
		if (this.ownerId <= 0) {
			return null;
		}
		User anObject = new User(ownerId);
		anObject.restore();
		return anObject;
	}

	// -----------------------------------------------------------------------
	/**
	 * Returns the full path to this object's owner.
	 * 
	 * @return the path to the root of the tree that this object owner is from.
	 **/

	public String loadOwnerPath() throws NotFoundException, EntityException {

		// The path is built from the root down. If this user's owner is bob and bob's owner is
		// admin (whose ownerId is 0), the result is "/admin/bob/". Each level restores its owner
		// from the database.
		long parentID = this.ownerId;
		String path = "/";

		// An ownerId of 0 or below ends the recursion, so a root user's path is just "/".
		if (parentID > 0) {
			User parent = new User(parentID);
			parent.restore();
			path = parent.loadOwnerPath() + parent.getName() + "/";
		}

		return path;
	}

	public static int ownerFieldNum = -1;

	/**
	 * Sets the owner path on this object and propagates the updated path down
	 * to all of its children, so that the downward path is correctly set
	 * every time the upward path is set.
	 **/
	public void updateOwnerIdChildPath() throws NotFoundException, EntityException {
		updateOwnerIdChildPath(null);
	}

	/**
	 * A null path_ means the parent path is not known yet, so it is rebuilt from the database by
	 * walking the owners.
	 */
	protected void updateOwnerIdChildPath(String path_) throws NotFoundException, EntityException {

		String path = path_;

		// if we really do not know the parent path then get it from the
		// database.
		if (path == null) {
			path = this.loadOwnerPath();
		}

		// The search runs only while ownerFieldNum is still -1. The field is static, so the result
		// is shared by every User instance and by both path methods.
		if (ownerFieldNum < 0) {
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].getName().equalsIgnoreCase("OwnerPath")) {
					ownerFieldNum = i;
					break;
				}
			}
		}

		// Index 0 also means "this class has no OwnerPath field". fields[0] is username, so a real
		// OwnerPath column could never sit at index 0.
		if (ownerFieldNum > 0) {
			Field field = null;
			try {
				// getField sees only public fields. Any reflection failure ends the update
				// quietly, without saving and without visiting children.
				field = getClass().getField(fields[ownerFieldNum].getName());
				field.set(this, path);
			} catch (Exception x) {
				return;
			}

			// only save if already persisted
			if (this.id > 0) {
				// An object that has never been saved (id 0 or below) gets the path in memory
				// only.
				this.save();
			}
			// obtain my immediate children and update their path
			path = path + this.getName() + "/";
			Vector children = this.getUsersByOwnerId();
			for (int i = 0; i < children.size(); i++) {
				User child = (User) children.elementAt(i);
				// Each child saves itself and then recurses, so the whole owner subtree below this
				// user is rewritten depth first.
				child.updateOwnerIdChildPath(path);
			}

		} else {

			// -1 represents not found - set to zero cuz hava to do it the hard
			// way.
			ownerFieldNum = 0;
		}
	}

	// -------------------------------------------------------------------
	public Vector getAllChildrenByOwnerId(DBIterator itr) throws EntityException {

		Vector children = new Vector();

		if (ownerFieldNum < 0) {
			for (int i = 0; i < this.fields.length; i++) {
				if (this.fields[i].getName().equalsIgnoreCase("OwnerPath")) {
					ownerFieldNum = i;
					break;
				}
			}
		}

		// if am sure the field is in this object.
		if (ownerFieldNum > 0) {

			Field field = null;
			try {
				field = this.getClass().getField(fields[ownerFieldNum].getName());
				String path = (String) field.get(this);
				// The value is this user's stored path plus its name plus "%", used to find
				// descendants by path prefix.
				path = path + this.getName() + "%";
				Criteria crit = new Criteria(this.fields[ownerFieldNum].getName(), path);
				children = this.find(crit, itr);

			} catch (IllegalAccessException x) {
				throw new EntityException("Exception accessing field " + x);
			} catch (NoSuchFieldException x) {
				throw new EntityException("Exception accessing field " + x);
			}
		}

		else {

			// then hava to do it the hard way
			ownerFieldNum = 0;

			// In this branch the list is depth first: each immediate child is followed by all of
			// its own descendants.
			Vector immChildren = this.getUsersByOwnerId();
			for (int i = 0; i < immChildren.size(); i++) {
				User child = (User) immChildren.elementAt(i);
				children.add(child); // add to the list of all children

				// find all children of my immediate children
				Vector nextChildren = child.getAllChildrenByOwnerId(itr);
				for (int j = 0; j < nextChildren.size(); j++) {
					User nextChild = (User) nextChildren.elementAt(j);
					children.add(nextChild);
				}
			}
		}

		return children;
	}

	// find all IDs of owners upto and including the root of the chain.
	public long[] getOwnerIds() throws NotFoundException, EntityException {
		// The result runs from the root owner first to the immediate owner last. For the
		// admin-over-bob chain it is {adminId, bobId}.
		long parentID = this.ownerId;
		// A user with no owner gets null, not an empty array. Callers must check for null.
		long[] parents = null;

		// if we need to figure out some more
		if (parentID > 0) {
			User parent = new User(parentID);
			parent.restore();
			long[] prevParents = parent.getOwnerIds();
			if (prevParents != null) {
				parents = new long[prevParents.length + 1];
				for (int i = 0; i < prevParents.length; i++) {
					parents[i] = prevParents[i];
				}
				parents[prevParents.length] = parentID;
			} else {
				parents = new long[] { parentID };
			}
		}
		return parents;
	}

	/**
	 * @return the ownerGroupId
	 */
	public long getOwnerGroupId() {
		return this.ownerGroupId;
	}

	/**
	 * @param ownerGroupId_
	 *            the ownerGroupId to set
	 */
	public void setOwnerGroupId(long ownerGroupId_) {
		this.ownerGroupId = ownerGroupId_;
	}

	public String getOwnerGroupIdStr() {
		if (this.ownerGroupId <= 0) {
			return "";
		}
		return new Group().getNameForId(this.ownerGroupId);
	}

	public Group getOwnerGroupIdObject() throws EntityException, NotFoundException {
		if (this.ownerGroupId <= 0) {
			return null;
		}
		Group anObject = new Group(ownerGroupId);
		anObject.restore();
		return anObject;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * @return the password
	 */
	public String getPassword(String aDefault) {
		if (this.password == null) {
			return aDefault;
		} else {
			return this.password;
		}
	}

	/**
	 * @param str_
	 *            the password to set
	 */
	public void setPassword(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		// The password is kept to 32 characters. This applies to plain values and to the encrypted
		// value set in save.
		if ((str_ != null) && (str_.length() > 32)) {
			str_ = str_.substring(0, 32);
		}
		this.password = str_;
	}

	/**
	 * @return the salutation
	 */
	public String getSalutation() {
		return this.salutation;
	}

	/**
	 * @return the salutation
	 */
	public String getSalutation(String aDefault) {
		if (this.salutation == null) {
			return aDefault;
		} else {
			return this.salutation;
		}
	}

	/**
	 * @param str_
	 *            the salutation to set
	 */
	public void setSalutation(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 8)) {
			str_ = str_.substring(0, 8);
		}
		this.salutation = str_;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName() {
		return this.firstName;
	}

	/**
	 * @return the firstName
	 */
	public String getFirstName(String aDefault) {
		if (this.firstName == null) {
			return aDefault;
		} else {
			return this.firstName;
		}
	}

	/**
	 * @param str_
	 *            the firstName to set
	 */
	public void setFirstName(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.firstName = str_;
	}

	/**
	 * @return the middleInitial
	 */
	public String getMiddleInitial() {
		return this.middleInitial;
	}

	/**
	 * @return the middleInitial
	 */
	public String getMiddleInitial(String aDefault) {
		if (this.middleInitial == null) {
			return aDefault;
		} else {
			return this.middleInitial;
		}
	}

	/**
	 * @param str_
	 *            the middleInitial to set
	 */
	public void setMiddleInitial(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		// Only the first character of a middle initial is kept after trimming.
		if ((str_ != null) && (str_.length() > 1)) {
			str_ = str_.substring(0, 1);
		}
		this.middleInitial = str_;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName() {
		return this.lastName;
	}

	/**
	 * @return the lastName
	 */
	public String getLastName(String aDefault) {
		if (this.lastName == null) {
			return aDefault;
		} else {
			return this.lastName;
		}
	}

	/**
	 * @param str_
	 *            the lastName to set
	 */
	public void setLastName(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.lastName = str_;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix() {
		return this.suffix;
	}

	/**
	 * @return the suffix
	 */
	public String getSuffix(String aDefault) {
		if (this.suffix == null) {
			return aDefault;
		} else {
			return this.suffix;
		}
	}

	/**
	 * @param str_
	 *            the suffix to set
	 */
	public void setSuffix(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 8)) {
			str_ = str_.substring(0, 8);
		}
		this.suffix = str_;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return the title
	 */
	public String getTitle(String aDefault) {
		if (this.title == null) {
			return aDefault;
		} else {
			return this.title;
		}
	}

	/**
	 * @param str_
	 *            the title to set
	 */
	public void setTitle(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.title = str_;
	}

	/**
	 * @return the company
	 */
	public long getCompany() {
		return this.company;
	}

	/**
	 * @param company_
	 *            the company to set
	 */
	public void setCompany(long company_) {
		this.company = company_;
	}

	public String getCompanyStr() {
		if (this.company <= 0) {
			return "";
		}
		return new Company().getNameForId(this.company);
	}

	public Company getCompanyObject() throws EntityException, NotFoundException {
		if (this.company <= 0) {
			return null;
		}
		Company anObject = new Company(company);
		anObject.restore();
		return anObject;
	}

	/**
	 * @return the address1
	 */
	public String getAddress1() {
		return this.address1;
	}

	/**
	 * @return the address1
	 */
	public String getAddress1(String aDefault) {
		if (this.address1 == null) {
			return aDefault;
		} else {
			return this.address1;
		}
	}

	/**
	 * @param str_
	 *            the address1 to set
	 */
	public void setAddress1(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.address1 = str_;
	}

	/**
	 * @return the address2
	 */
	public String getAddress2() {
		return this.address2;
	}

	/**
	 * @return the address2
	 */
	public String getAddress2(String aDefault) {
		if (this.address2 == null) {
			return aDefault;
		} else {
			return this.address2;
		}
	}

	/**
	 * @param str_
	 *            the address2 to set
	 */
	public void setAddress2(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.address2 = str_;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return this.city;
	}

	/**
	 * @return the city
	 */
	public String getCity(String aDefault) {
		if (this.city == null) {
			return aDefault;
		} else {
			return this.city;
		}
	}

	/**
	 * @param str_
	 *            the city to set
	 */
	public void setCity(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.city = str_;
	}

	/**
	 * @return the state
	 */
	public String getState() {
		return this.state;
	}

	/**
	 * @return the state
	 */
	public String getState(String aDefault) {
		if (this.state == null) {
			return aDefault;
		} else {
			return this.state;
		}
	}

	/**
	 * @param str_
	 *            the state to set
	 */
	public void setState(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.state = str_;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return this.country;
	}

	/**
	 * @return the country
	 */
	public String getCountry(String aDefault) {
		if (this.country == null) {
			return aDefault;
		} else {
			return this.country;
		}
	}

	/**
	 * @param str_
	 *            the country to set
	 */
	public void setCountry(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.country = str_;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return this.postalCode;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode(String aDefault) {
		if (this.postalCode == null) {
			return aDefault;
		} else {
			return this.postalCode;
		}
	}

	/**
	 * @param str_
	 *            the postalCode to set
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

	/**
	 * @return the telephone1
	 */
	public String getTelephone1() {
		return this.telephone1;
	}

	/**
	 * @return the telephone1
	 */
	public String getTelephone1(String aDefault) {
		if (this.telephone1 == null) {
			return aDefault;
		} else {
			return this.telephone1;
		}
	}

	/**
	 * @param str_
	 *            the telephone1 to set
	 */
	public void setTelephone1(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 16)) {
			str_ = str_.substring(0, 16);
		}
		this.telephone1 = str_;
	}

	/**
	 * @return the telephone2
	 */
	public String getTelephone2() {
		return this.telephone2;
	}

	/**
	 * @return the telephone2
	 */
	public String getTelephone2(String aDefault) {
		if (this.telephone2 == null) {
			return aDefault;
		} else {
			return this.telephone2;
		}
	}

	/**
	 * @param str_
	 *            the telephone2 to set
	 */
	public void setTelephone2(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 16)) {
			str_ = str_.substring(0, 16);
		}
		this.telephone2 = str_;
	}

	/**
	 * @return the cellPhone
	 */
	public String getCellPhone() {
		return this.cellPhone;
	}

	/**
	 * @return the cellPhone
	 */
	public String getCellPhone(String aDefault) {
		if (this.cellPhone == null) {
			return aDefault;
		} else {
			return this.cellPhone;
		}
	}

	/**
	 * @param str_
	 *            the cellPhone to set
	 */
	public void setCellPhone(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 16)) {
			str_ = str_.substring(0, 16);
		}
		this.cellPhone = str_;
	}

	/**
	 * @return the fax
	 */
	public String getFax() {
		return this.fax;
	}

	/**
	 * @return the fax
	 */
	public String getFax(String aDefault) {
		if (this.fax == null) {
			return aDefault;
		} else {
			return this.fax;
		}
	}

	/**
	 * @param str_
	 *            the fax to set
	 */
	public void setFax(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 16)) {
			str_ = str_.substring(0, 16);
		}
		this.fax = str_;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return this.email;
	}

	/**
	 * @return the email
	 */
	public String getEmail(String aDefault) {
		if (this.email == null) {
			return aDefault;
		} else {
			return this.email;
		}
	}

	/**
	 * @param str_
	 *            the email to set
	 */
	public void setEmail(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 64)) {
			str_ = str_.substring(0, 64);
		}
		this.email = str_;
	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone() {
		return this.timeZone;
	}

	/**
	 * @return the timeZone
	 */
	public String getTimeZone(String aDefault) {
		if (this.timeZone == null) {
			return aDefault;
		} else {
			return this.timeZone;
		}
	}

	/**
	 * @param str_
	 *            the timeZone to set
	 */
	public void setTimeZone(String str_) {
		if (str_ != null) {
			str_ = str_.trim();
		}

		if ((str_ != null) && (str_.length() > 32)) {
			str_ = str_.substring(0, 32);
		}
		this.timeZone = str_;
	}

	/**
	 * @return the authId
	 */
	public long getAuthId() {
		return this.authId;
	}

	/**
	 * @param authId_
	 *            the authId to set
	 */
	public void setAuthId(long authId_) {
		this.authId = authId_;
	}

	/**
	 * @return the profileId
	 */
	public long getProfileId() {
		return this.profileId;
	}

	/**
	 * @param profileId_
	 *            the profileId to set
	 */
	public void setProfileId(long profileId_) {
		this.profileId = profileId_;
	}

	/**
	 * @return the emailVerified
	 */
	public boolean getEmailVerified() {
		return this.emailVerified;
	}

	/**
	 * @param emailVerified_
	 *            the emailVerified to set
	 */
	public void setEmailVerified(boolean emailVerified_) {
		this.emailVerified = emailVerified_;
	}

	/**
	 * @return the orgId
	 */
	public long getOrgId() {
		return this.orgId;
	}

	/**
	 * @param orgId_
	 *            the orgId to set
	 */
	public void setOrgId(long orgId_) {
		this.orgId = orgId_;
	}

	public String getOrgIdStr() {
		if (this.orgId <= 0) {
			return "";
		}
		return new Project().getNameForId(this.orgId);
	}

	public Project getOrgIdObject() throws EntityException, NotFoundException {
		if (this.orgId <= 0) {
			return null;
		}
		Project anObject = new Project(orgId);
		anObject.restore();
		return anObject;
	}

	/**
	 * @return the defaultProfId
	 */
	public long getDefaultProfId() {
		return this.defaultProfId;
	}

	/**
	 * @param defaultProfId_
	 *            the defaultProfId to set
	 */
	public void setDefaultProfId(long defaultProfId_) {
		this.defaultProfId = defaultProfId_;
	}

	public String getDefaultProfIdStr() {
		if (this.defaultProfId <= 0) {
			return "";
		}
		return new Profile().getNameForId(this.defaultProfId);
	}

	public Profile getDefaultProfIdObject() throws EntityException, NotFoundException {
		if (this.defaultProfId <= 0) {
			return null;
		}
		Profile anObject = new Profile(defaultProfId);
		anObject.restore();
		return anObject;
	}

	public String getName() {
		// Returns the text "null" when username is unset. Path building and default ordering use
		// this value.
		return "" + this.username;

	}

	public EField getNameField() {
		// The name field is username, matching getName().
		return this.fields[User.FIELD_USERNAME];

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

	/**
	 * The SQL strings are static, so one value is shared by all User instances.
	 */
	protected void setInsertSql(String sql_) {
		_insertSql = sql_;
	}

	protected void setSelectSql(String sql_) {
		_selectSql = sql_;
	}

	protected void setInsertSubSql(String sql_) {
		_insertSubSql = sql_;
	}

	/**
	 * Key numbers are 1-based. 1 returns username and 2 returns email, following the order of
	 * _uniqueKeys.
	 */
	public String getUniqueKeyValue(int keyNum_) {

		// key numbers are 1-based

		if ((this._uniqueKeys == null) || (keyNum_ > this._uniqueKeys.length)) {
			// Only numbers above the key count throw. A key number of 0 or below falls through and
			// returns null.
			throw new IllegalArgumentException("No such unique key: " + keyNum_);
		}

		if (keyNum_ == 1) {
			// A null username becomes the text "null" through the string concatenation, not an
			// empty string.
			return "" + username;
		}

		if (keyNum_ == 2) {
			return "" + email;
		}

		return null;
	}

	/**
	 * Returns all @link Alert member classes for this object.
	 * 
	 * @return A vector of class @link Alert member classes
	 **/

	public Vector getAlertsByFromId() throws EntityException {
		// Passing null order and null iterator gives unsorted results loaded in full.
		return getAlertsByFromId(null, null);
	}

	/**
	 * Returns all @link Alert member classes for this object, sorted by one or
	 * more fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>Alert</CODE>) or columns (as defined in the database)
	 *            to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of Alert objects
	 **/

	public Vector getAlertsByFromId(String[] orderBy, DBIterator itr) throws EntityException {
		// Related rows are matched on this.id. An unsaved user (id 0) matches rows whose fromId is
		// 0.
		Criteria crit = new Criteria("fromId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new Alert()).find(crit, itr);
	}

	/**
	 * Returns all @link Article member classes for this object.
	 * 
	 * @return A vector of class @link Article member classes
	 **/

	public Vector getArticlesByLockerId() throws EntityException {
		return getArticlesByLockerId(null, null);
	}

	/**
	 * Returns all @link Article member classes for this object, sorted by one or
	 * more fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>Article</CODE>) or columns (as defined in the database)
	 *            to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of Article objects
	 **/

	public Vector getArticlesByLockerId(String[] orderBy, DBIterator itr) throws EntityException {
		Criteria crit = new Criteria("lockerId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new Article()).find(crit, itr);
	}

	/**
	 * Returns all @link Auth member classes for this object.
	 * 
	 * @return A vector of class @link Auth member classes
	 **/

	public Vector getAuthsByUserId() throws EntityException {
		return getAuthsByUserId(null, null);
	}

	/**
	 * Returns all @link Auth member classes for this object, sorted by one or
	 * more fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>Auth</CODE>) or columns (as defined in the database)
	 *            to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of Auth objects
	 **/

	public Vector getAuthsByUserId(String[] orderBy, DBIterator itr) throws EntityException {
		Criteria crit = new Criteria("userId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new Auth()).find(crit, itr);
	}

	/**
	 * Returns all @link FileObj member classes for this object.
	 * 
	 * @return A vector of class @link FileObj member classes
	 **/

	public Vector getFileObjsByLockerId() throws EntityException {
		return getFileObjsByLockerId(null, null);
	}

	/**
	 * Returns all @link FileObj member classes for this object, sorted by one or
	 * more fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>FileObj</CODE>) or columns (as defined in the database)
	 *            to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of FileObj objects
	 **/

	public Vector getFileObjsByLockerId(String[] orderBy, DBIterator itr) throws EntityException {
		Criteria crit = new Criteria("lockerId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new FileObj()).find(crit, itr);
	}

	/**
	 * Returns all @link UserAcl member classes for this object.
	 * 
	 * @return A vector of class @link UserAcl member classes
	 **/

	public Vector getUserAclsByUserId() throws EntityException {
		return getUserAclsByUserId(null, null);
	}

	/**
	 * Returns all @link UserAcl member classes for this object, sorted by one or
	 * more fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>UserAcl</CODE>) or columns (as defined in the database)
	 *            to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of UserAcl objects
	 **/

	public Vector getUserAclsByUserId(String[] orderBy, DBIterator itr) throws EntityException {
		Criteria crit = new Criteria("userId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new UserAcl()).find(crit, itr);
	}

	/**
	 * Returns all @link UserGroupMap member classes for this object.
	 * 
	 * @return A vector of class @link UserGroupMap member classes
	 **/

	public Vector getUserGroupMapsByUserId() throws EntityException {
		return getUserGroupMapsByUserId(null, null);
	}

	/**
	 * Returns all @link UserGroupMap member classes for this object, sorted by one
	 * or more fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>UserGroupMap</CODE>) or columns (as defined in the
	 *            database) to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of UserGroupMap objects
	 **/

	public Vector getUserGroupMapsByUserId(String[] orderBy, DBIterator itr) throws EntityException {
		Criteria crit = new Criteria("UserId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new UserGroupMap()).find(crit, itr);
	}

	/**
	 * Returns all @link User member classes for this object.
	 * 
	 * @return A vector of class @link User member classes
	 **/

	public Vector getUsersByOwnerId() throws EntityException {
		return getUsersByOwnerId(null, null);
	}

	/**
	 * Returns all @link User member classes for this object, sorted by one or more
	 * fields as specified by the orderBy parameter.
	 * 
	 * @param orderBy
	 *            the names (as defined in the public fields
	 *            of <CODE>User</CODE>) or columns (as defined in the database)
	 *            to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return A vector of User objects
	 **/

	public Vector getUsersByOwnerId(String[] orderBy, DBIterator itr) throws EntityException {
		// These are the users whose owner is this user. The owner path methods use this list to
		// walk one level down.
		Criteria crit = new Criteria("ownerId", new Long(this.id));
		crit.sortFields = orderBy;
		return (new User()).find(crit, itr);
	}

	/**
	 * Get the Vector of <CODE>Group</CODE> entity objects associated with this
	 * object.
	 * 
	 * @return the Vector of <CODE>Group</CODE> for this
	 *         <CODE>User</CODE>
	 */

	public Vector getGroups() throws EntityException {
		// Once cached, the list is returned as is, whatever sort order it was loaded with.
		if (this.groups != null) {
			return this.groups;
		}
		return getGroups(null, null);
	}

	/**
	 * Return a sorted Vector of <CODE>Group</CODE> to which this object is
	 * mapped.
	 * 
	 * @param orderBy
	 *            the names (as defined by the public fields in
	 *            <CODE>Group</CODE>) to sort by.
	 * @param itr
	 *            iterator if working with resultSet
	 * @return a sorted Vector of <CODE>Group</CODE> entity objects
	 */

	public Vector getGroups(String[] orderBy, DBIterator itr) throws EntityException {
		// The cached list is cleared before the query. If the lookup fails or finds no mappings, a
		// later getGroups() queries again instead of returning stale data.
		this.groups = null;

		Vector objs = new UserGroupMap().find(new Criteria("Userid", new Long(this.id)), null);

		int size = objs.size();
		// With no mappings, an empty Vector is returned and nothing is cached.
		if (size == 0) {
			return new Vector();
		}
		Vector ids = new Vector();
		for (int i = 0; i < size; i++) {
			UserGroupMap map = (UserGroupMap) objs.elementAt(i);
			ids.addElement(new Long(map.getGroupId()));
		}

		Criteria crit = new Criteria();
		crit.whereFields = new String[] { "id" };
		// A single value that is a Vector of ids, used to select every mapped group in one find.
		crit.values = new Object[] { ids };
		crit.sortFields = orderBy;
		objs = new Group().find(crit, itr);

		// Only a plain, fully loaded result is cached. A list read through an iterator is not kept
		// in groups.
		if (itr == null) {
			this.groups = objs;
		}
		return objs;
	}

	/**
	 * Returns true if this object maps to the supplied object.
	 * 
	 * @param other_
	 *            an object of class <CODE>Group</CODE> that the user may map to.
	 * @return boolean
	 */

	public boolean isMappedTo(Group other_) throws EntityException {
		// An id of 0 means the object is not saved, so it cannot be mapped, and no query is made.
		if (this.id == 0 || other_.getId() == 0) {
			return false;
		}
		String[] fields = { "Userid", "Groupid" };
		Object[] values = { new Long(this.id), new Long(other_.getId()) };
		Criteria crit = new Criteria(fields, values);
		java.util.Vector objs = new UserGroupMap().find(crit, null);
		if (objs != null && objs.size() > 0) {
			return true;
		}
		return false;
	}

	// field index of most recently accessed attribute
	static int _lastSort = 0;

	public int compareTo(DBEntity other_, String field_)

	throws IllegalArgumentException, EntityException {

		// Both objects must be Users. Any other entity type raises IllegalArgumentException.
		if (!(other_ instanceof User)) {

			throw new IllegalArgumentException();
		}

		// Equal ids compare as 0 before any field is read, so comparing an object with itself
		// never touches the database.
		if (other_.getId() == this.getId()) {

			return 0;
		}

		// With no field given, users are ordered by getName(), that is, by username.
		if (field_ == null) {

			return this.getName().compareTo(other_.getName());
		}

		String subField_ = null;
		// A dotted name selects a field and a sub field. For example, "ownerId.username" compares
		// owners by the owner's username.
		int dotIndex = field_.indexOf(".");
		if (dotIndex != -1) {
			subField_ = field_.substring(dotIndex + 1);
			field_ = field_.substring(0, dotIndex);
		}

		// _lastSort is static and remembers the index of the last field used. Repeated sorts on
		// the same field skip the name search.
		int sortField = this._lastSort;

		if (!field_.equals(User.fields[sortField].getName())) {
			for (int i = 0; i < User.fields.length; i++) {
				if (field_.equals(User.fields[i].getName())) {
					this._lastSort = i;
					sortField = i;
				}
			}
		}

		try {
			// The case labels are the FIELD_ indices, so they must keep matching the order of the
			// fields array.
			switch (sortField) {
				case FIELD_USERNAME:
					String username = getUsername();
					String usernameX = ((User) other_).getUsername();
					return compareTo(username, usernameX, subField_);

				case FIELD_USERTYPEID:
					// Foreign key fields are compared through their restored objects. Each call
					// loads both sides from the database.
					UserType usertypeId = getUsertypeIdObject();
					UserType usertypeIdX = ((User) other_).getUsertypeIdObject();
					return compareTo(usertypeId, usertypeIdX, subField_);

				case FIELD_OWNERID:
					User ownerId = getOwnerIdObject();
					User ownerIdX = ((User) other_).getOwnerIdObject();
					return compareTo(ownerId, ownerIdX, subField_);

				case FIELD_OWNERGROUPID:
					Group ownerGroupId = getOwnerGroupIdObject();
					Group ownerGroupIdX = ((User) other_).getOwnerGroupIdObject();
					return compareTo(ownerGroupId, ownerGroupIdX, subField_);

				case FIELD_PASSWORD:
					String password = getPassword();
					String passwordX = ((User) other_).getPassword();
					return compareTo(password, passwordX, subField_);

				case FIELD_SALUTATION:
					String salutation = getSalutation();
					String salutationX = ((User) other_).getSalutation();
					return compareTo(salutation, salutationX, subField_);

				case FIELD_FIRSTNAME:
					String firstName = getFirstName();
					String firstNameX = ((User) other_).getFirstName();
					return compareTo(firstName, firstNameX, subField_);

				case FIELD_MIDDLEINITIAL:
					String middleInitial = getMiddleInitial();
					String middleInitialX = ((User) other_).getMiddleInitial();
					return compareTo(middleInitial, middleInitialX, subField_);

				case FIELD_LASTNAME:
					String lastName = getLastName();
					String lastNameX = ((User) other_).getLastName();
					return compareTo(lastName, lastNameX, subField_);

				case FIELD_SUFFIX:
					String suffix = getSuffix();
					String suffixX = ((User) other_).getSuffix();
					return compareTo(suffix, suffixX, subField_);

				case FIELD_TITLE:
					String title = getTitle();
					String titleX = ((User) other_).getTitle();
					return compareTo(title, titleX, subField_);

				case FIELD_COMPANY:
					Company company = getCompanyObject();
					Company companyX = ((User) other_).getCompanyObject();
					return compareTo(company, companyX, subField_);

				case FIELD_ADDRESS1:
					String address1 = getAddress1();
					String address1X = ((User) other_).getAddress1();
					return compareTo(address1, address1X, subField_);

				case FIELD_ADDRESS2:
					String address2 = getAddress2();
					String address2X = ((User) other_).getAddress2();
					return compareTo(address2, address2X, subField_);

				case FIELD_CITY:
					String city = getCity();
					String cityX = ((User) other_).getCity();
					return compareTo(city, cityX, subField_);

				case FIELD_STATE:
					String state = getState();
					String stateX = ((User) other_).getState();
					return compareTo(state, stateX, subField_);

				case FIELD_COUNTRY:
					String country = getCountry();
					String countryX = ((User) other_).getCountry();
					return compareTo(country, countryX, subField_);

				case FIELD_POSTALCODE:
					String postalCode = getPostalCode();
					String postalCodeX = ((User) other_).getPostalCode();
					return compareTo(postalCode, postalCodeX, subField_);

				case FIELD_TELEPHONE1:
					String telephone1 = getTelephone1();
					String telephone1X = ((User) other_).getTelephone1();
					return compareTo(telephone1, telephone1X, subField_);

				case FIELD_TELEPHONE2:
					String telephone2 = getTelephone2();
					String telephone2X = ((User) other_).getTelephone2();
					return compareTo(telephone2, telephone2X, subField_);

				case FIELD_CELLPHONE:
					String cellPhone = getCellPhone();
					String cellPhoneX = ((User) other_).getCellPhone();
					return compareTo(cellPhone, cellPhoneX, subField_);

				case FIELD_FAX:
					String fax = getFax();
					String faxX = ((User) other_).getFax();
					return compareTo(fax, faxX, subField_);

				case FIELD_EMAIL:
					String email = getEmail();
					String emailX = ((User) other_).getEmail();
					return compareTo(email, emailX, subField_);

				// groups are not compared
				case FIELD_GROUPS:
					// Groups take no part in ordering, so any two users are equal on this field.
					return 0;
				case FIELD_TIMEZONE:
					String timeZone = getTimeZone();
					String timeZoneX = ((User) other_).getTimeZone();
					return compareTo(timeZone, timeZoneX, subField_);

				case FIELD_AUTHID:
					long authId = getAuthId();
					long authIdX = ((User) other_).getAuthId();
					return compareTo(authId, authIdX, subField_);

				case FIELD_PROFILEID:
					long profileId = getProfileId();
					long profileIdX = ((User) other_).getProfileId();
					return compareTo(profileId, profileIdX, subField_);

				case FIELD_EMAILVERIFIED:
					boolean emailVerified = getEmailVerified();
					boolean emailVerifiedX = ((User) other_).getEmailVerified();
					return compareTo(emailVerified, emailVerifiedX, subField_);

				case FIELD_ORGID:
					Project orgId = getOrgIdObject();
					Project orgIdX = ((User) other_).getOrgIdObject();
					return compareTo(orgId, orgIdX, subField_);

				case FIELD_DEFAULTPROFID:
					Profile defaultProfId = getDefaultProfIdObject();
					Profile defaultProfIdX = ((User) other_).getDefaultProfIdObject();
					return compareTo(defaultProfId, defaultProfIdX, subField_);

			}

		} catch (NotFoundException x) {
			// A missing referenced object is reported as an EntityException, not as
			// NotFoundException.
			throw new EntityException("Object not found " + x.getMessage());
		}

		// Reached only if the selected index has no case above.
		return 0;
	}

	/**
	 * Returns true if user is a member of this group, or is a member of of any one
	 * of the child groups.
	 * 
	 * @param group_
	 *            Group
	 * @return boolean
	 */

	public boolean isMemberOf(Group group_) throws EntityException {
		/*
		 * just directly map to parent group
		 */
		if (group_.isMappedTo(this)) {
			// A direct mapping to the group counts first. Only if there is none are the group's
			// children checked.
			return true;
		}

		/*
		 * if not directly map to parent, then try any of the children of this group.
		 */
		Vector childGroups = group_.getAllChildren();

		// Membership in any child group counts as membership in the parent group.
		for (int i = 0; i < childGroups.size(); i++) {
			Group child = (Group) childGroups.elementAt(i);
			if (child.isMappedTo(this)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Returns the member profile id of a user in a group. If the member is not
	 * directly attached to this group then it checks the childgroups of
	 * this group. Do not call this method to determine if a user is a member. It is
	 * only intended to be used to return the member profile for a user that is
	 * already known to be a member. If a 0 is returned from this method we
	 * determine to be a common profile exception.
	 * 
	 * @param group_
	 * @return long member profile id
	 */

	public long getMemberProfileFor(Group group_) throws EntityException {
		// One map object is reused for the whole search. Only its group id changes while walking
		// the child groups.
		UserGroupMap map = new UserGroupMap(group_.getId(), this.getId(), 0);

		try {
			map.restoreByKey(1); // the key with user id, and group id. This
			// is key 1.
			return map.getParameter();
		} catch (NotFoundException x) {
			// members may be lower - down tree - so keep trying
		}

		// If there is no direct mapping, child groups are tried in the order getAllChildren
		// returns them. The first mapping found wins. If none is found, 0 is returned.
		Vector childGroups = group_.getAllChildren();

		for (int i = 0; i < childGroups.size(); i++) {
			Group child = (Group) childGroups.elementAt(i);
			map.setGroupId(child.getId());
			try {
				map.restoreByKey(1);
				return map.getParameter();
			} catch (NotFoundException x) {
				// try again with next child
			}

		}

		// not found in this group or any child group
		return 0;
	}

	public final static String USER_FOLDER_NAME = "Users";

	public DBEntity save() throws EntityException {
		// A null connection is passed to save(Connection), so the password check also runs on this
		// path.
		return save(null);
	}

	public DBEntity save(Connection conn) throws EntityException {

		String encryptedPWD = this.getPassword();

		// unless it is the one already stored for this user, encrypt before persisting
		Vector stored = find(new Criteria("id", new Long(getId())), null);
		// A null password is never encrypted. A user with no stored row always has its password
		// encrypted. A value equal to the stored one is treated as already encrypted, so saving a
		// restored user again does not encrypt the stored value a second time.
		if ((encryptedPWD != null) && (stored.size() == 0 || !encryptedPWD.equals(((User) stored.elementAt(0)).getPassword()))) {
			try {
				// The encrypted value goes back through setPassword, so it is trimmed and kept to
				// at most 32 characters before it is persisted.
				setPassword(Utility.encryptOneWay(encryptedPWD));
			} catch (Exception x) {
				throw new EntityException("Unable to encrypt password " + x);
			}
		}

		// The base save runs only after the password check, so the value written is whatever
		// setPassword holds at this point.
		return super.save(conn);

	}

}
