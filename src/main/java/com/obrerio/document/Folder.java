package com.obrerio.document;

import com.obrerio.community.Group;
import com.obrerio.community.MsgBoard;
import com.obrerio.community.Project;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Folder
	extends DBEntity {
	public static String _label = "Folder";
	public static String _description = "Folder";
	public String name;
	public long parentId;
	public Date createdDate;
	public Date modifiedDate;
	public long ownerId;
	public long ownerGroupId;
	public String parentPath;
	public String description;
	
	private static String _insertSql = null;
	private static String _insertSubSql = null;
	private static String _selectSql = null;
	private static Cache _cache = new Cache();
	private static HashMap _colMap = null;	
	
	public static EField[] fields={
		new EField("name", "name", EField.TYPE_STRING, "", "Name", 40, 4, "Name", false, true, false, true, true, true, true, false, false, false, false, false),
		new EField("parentId", "parentId", EField.TYPE_FOREIGNKEY, "Folder", "Parent", 0, 0, "Parent folder", false, true, false, true, true, true, true, false, false, false, false, false),
		new EField("createdDate", "createdDate", EField.TYPE_DATE, "", "Date Created", 0, 0, "Date of creation", false, false, false, true, false, true, true, false, false, false, false, false),
		new EField("modifiedDate", "modifiedDate", EField.TYPE_DATE, "", "Date Modified", 0, 0, "Date of modification", false, false, false, true, false, true, true, false, false, false, false, false),
		new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner", 0, 0, "Owner", false, true, false, true, false, true, true, false, false, false, false, false),
		new EField("ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group", 0, 0, "Owner group (usually adminGroup)", false, true, false, true, false, true, true, false, false, false, false, false),
		new EField("parentPath", "parentPath", EField.TYPE_STRING, "", "Parent Path", 255, 0, "Parent Path", false, true, false, true, false, true, true, false, false, false, false, false),
		new EField("description", "description", EField.TYPE_STRING, "", "Description", 255, 0, "Folder description", false, true, false, false, false, true, false, false, false, false, false, false)
	};
	public static final int FIELD_NAME=0;
	public static final int FIELD_PARENTID=1;
	public static final int FIELD_CREATEDDATE=2;
	public static final int FIELD_MODIFIEDDATE=3;
	public static final int FIELD_OWNERID=4;
	public static final int FIELD_OWNERGROUPID=5;
	public static final int FIELD_PARENTPATH=6;
	public static final int FIELD_DESCRIPTION=7;

	/**
	 * Index pair {0,1} is the (name, parentId) key, so sibling names must be unique within one
	 * parent.
	 */
	public static final int [][] _uniqueKeys= new int [][] {
		{FIELD_NAME,FIELD_PARENTID}
	};
		
	public Folder() {
		// call iniEntity to initialize the base db entity info
		initEntity();
	}
	
	public Folder(long id_) {
		this.id=id_;
		initEntity();
	}
	
	public Folder(	String name_,
			long parentId_,
			long ownerId_,
			long ownerGroupId_,
			String parentPath_,
			String description_
	) {
		setName(name_);
		setParentId(parentId_);
		// Both dates are set only by this constructor; the others leave them null.
		this.createdDate=new Date();
		this.modifiedDate=new Date();
		setOwnerId(ownerId_);
		setOwnerGroupId(ownerGroupId_);
		setParentPath(parentPath_);
		setDescription(description_);
		initEntity();
	}	

	// the following is a partial constructor with only required value filled in.
	
    	public Folder(String name_, long parentId_) {
		setName(name_);
		setParentId(parentId_);
        	initEntity();
    	}

	protected void initEntity() {
		init();
	}

	// the following methods return the predefined values for this entity.
	// they get values that are used in the DBEntity method.
	// These may not be changed - they are hard coded.
	
	public EField[] getEFields() {
		return fields;
	}
	
	public String getEntityName() {
		return "Folder";
	}

	public String getTableName() {
		return "Folder";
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
		_colMap=aColMap;
	}
	
	// the following methods provide a get and set method for each field
	
	public String getName() {
		return name;
	}

	public String getName(String aDefault) {
		if ( this.name==null ) return aDefault;
		return name;
	}

	public void setName(String str_) {
		if (str_!=null) str_=str_.trim();
		// Names are trimmed and then cut to the 40 characters the name field allows.
		if ( str_!=null && str_.length() > 40 ) str_=str_.substring(0, 40);
		name=str_;
	}

		public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId_) {
		this.parentId=parentId_;
	}

	public String getParentIdStr() {
		// An id of 0 or less means no parent, so this returns "" without a lookup.
		if ( parentId <= 0 ) return "";
		return (new Folder()).getNameForId(parentId);
	}
	
	public Folder getParentIdObject() throws EntityException, NotFoundException {
		// Returns null for a root folder instead of throwing.
		if ( parentId <= 0 ) return null;
		Folder value=new Folder(parentId);
		// Throws NotFoundException when parentId names a missing folder.
		value.restore();
		return value;
	}	

	/**
	 * loads the parent path of this object.
	 * Excludes this objects name.
	 * Path must be absolute.
	 * @throws EntityException
	 */
	
	public String loadParentPath() throws NotFoundException, EntityException {
		String path="/";
    		if ( parentId > 0 ) {
			Folder parent=new Folder(parentId);
			parent.restore();
			// Recursion ends at the folder whose parentId is 0 or less, which yields "/"; a chain
			// A, B, this gives "/A/B/". A cycle in parentId never ends.
			path=new StringBuffer().append(parent.loadParentPath()).append(parent.getName()).append("/").toString();
		}
		return path;
	}
	
	public static int parentFieldNum=-1;
	
	/**
	 * updates the parentPath field.
	 * using the parentId, this entire folder hierarchy is walked up
	 * to create the path.
	 * Subfolders get this folder's path+name.
	 * This method is recursive, so all subfolders are set.
	 * @throws EntityException
	 */
	public void updateParentIdChildPath() throws NotFoundException, EntityException {
		updateParentIdChildPath(null);
	}
	
	/**
	 * A null path means this is the top of the walk, so the path is loaded from the parent chain;
	 * recursive calls pass the path already built for the child.
	 */
	protected void updateParentIdChildPath(String path) throws NotFoundException, EntityException {
		if ( path==null ) path = loadParentPath();
		
		// need to find parent path field offset.
    	if ( parentFieldNum < 0 ) {
    		for ( int i=0; i<fields.length; i++ ) {
    			if ( fields[i].getName().equalsIgnoreCase("ParentPath") ) {
    				parentFieldNum=i;
    				break;
    			}
    		}
    	}
    	
    	// parentFieldNum is -1 until the scan runs, then the index of "ParentPath" (6 in fields),
    	// or 0 when no such field exists; 0 routes every later call to the else branch, since
    	// FIELD_NAME also uses index 0.
    	if ( parentFieldNum > 0 ) {
    		try {
				Field field=getClass().getField(fields[parentFieldNum].getName());
				field.set(this, path);
			}
			catch (Exception x) {
				// If the field cannot be set, neither this folder nor any subfolder is updated.
				return;
			}
			// Only persisted folders are saved; an unsaved folder (id 0) gets the new path in
			// memory only.
			if ( this.id >0 ) save();
    	}
    	else {
    		parentFieldNum=0;
    		return;
    	}
    	// get all sub folders.
    	path=new StringBuffer().append(path).append(getName()).append("/").toString();
    	Vector children=getFoldersByParentId();
    	for ( int i=0; i<children.size(); i++ ) {
    		Folder child = (Folder)children.elementAt(i);
    		child.updateParentIdChildPath(path);
    	}
	}
	
	
    /**
     * The path of children is assumed to be absolute.
     * @param itr iterator to use, may be null
     * @return all children (and subchildren)
     * @throws EntityException
     */
	public Vector getAllChildrenByParentId(DBIterator itr) throws EntityException {
		Vector children=new Vector();

		// need to find parent path field offset.
    	if ( parentFieldNum < 0 ) {
    		for ( int i=0; i<fields.length; i++ ) {
    			if ( fields[i].getName().equalsIgnoreCase("ParentPath") ) {
    				parentFieldNum=i;
    				break;
    			}
    		}
    	}
    	
    	// Takes the single prefix query path when a parentPath field exists; otherwise it walks
    	// the tree one level at a time.
    	if ( parentFieldNum > 0 ) {
    		try {
				Field field=getClass().getField(fields[parentFieldNum].getName());
				String path=(String)field.get(this);
				// Matches every folder whose parentPath starts with this folder's full path, e.g.
				// "/Root/Docs/%" finds children and all deeper descendants in one query.
				path=new StringBuffer().append(path).append(getName()).append("/%").toString();
				Criteria crit=new Criteria(fields[parentFieldNum].getName(), path);
				children=find(crit, itr);
			}
			catch (IllegalAccessException x) {
				throw new EntityException("Exception accessing field "+x);
			}
			catch (NoSuchFieldException x) {
				throw new EntityException("Exception accessing field "+x);
			}
    	}
    	else {
    		// get immediate children
    		parentFieldNum=0;
    		Vector immChildren=getFoldersByParentId();
    		for ( int i=0; i<immChildren.size(); i++ ) {
    			Folder child=(Folder)immChildren.elementAt(i);
    			children.add(child);
    			// Depth-first: each child is added just before all of its own descendants.
    			Vector nextChildren=child.getAllChildrenByParentId(itr);
    			for ( int j=0; j<nextChildren.size(); j++ ) {
    				Folder nChild=(Folder)nextChildren.elementAt(j);
    				children.add(nChild);
    			}
    		}
    	}
    	return children;
	}
    
	/**
	 * Returns an ordered list of all parent folder ids for this one.
	 * Root is first, closest is last; null for the root folder.
	 * @throws EntityException
	 */
	public long [] getParentIds() throws NotFoundException, EntityException {
    	long [] parents=null;
    	if ( parentId > 0 ) {
    		Folder parent=new Folder(parentId);
    		parent.restore();
    		// Builds root-first order by adding this folder's direct parent after the parent's own
    		// list, e.g. root 1, then 5, gives {1, 5} for a child of 5.
    		long [] prevParents=parent.getParentIds();
    		if ( prevParents!=null ) {
	    		parents=new long[prevParents.length+1];
	    		for ( int i=0; i<prevParents.length; i++ ) parents[i]=prevParents[i];
	    		parents[prevParents.length]=parentId;
    		}
    		else parents=new long[] { parentId };
    	}
    	// Null, not an empty array, when parentId is 0 or less.
    	return parents;
    }

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate_) {
		this.createdDate=createdDate_;
	}

	public String getCreatedDateStr() {
		if ( createdDate==null ) return "";
		return dateTimeStr(createdDate);
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate_) {
		this.modifiedDate=modifiedDate_;
	}

	public String getModifiedDateStr() {
		if ( modifiedDate==null ) return "";
		return dateTimeStr(modifiedDate);
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId_) {
		this.ownerId=ownerId_;
	}

	public String getOwnerIdStr() {
		if ( ownerId <= 0 ) return "";
		return (new User()).getNameForId(ownerId);
	}
	
	public User getOwnerIdObject() throws EntityException, NotFoundException {
		if ( ownerId <= 0 ) return null;
		User value=new User(ownerId);
		value.restore();
		return value;
	}	

	public long getOwnerGroupId() {
		return ownerGroupId;
	}

	public void setOwnerGroupId(long ownerGroupId_) {
		this.ownerGroupId=ownerGroupId_;
	}

	public String getOwnerGroupIdStr() {
		if ( ownerGroupId <= 0 ) return "";
		return (new Group()).getNameForId(ownerGroupId);
	}
	
	public Group getOwnerGroupIdObject() throws EntityException, NotFoundException {
		if ( ownerGroupId <= 0 ) return null;
		Group value=new Group(ownerGroupId);
		value.restore();
		return value;
	}	

	public String getParentPath() {
		return parentPath;
	}

	public String getParentPath(String aDefault) {
		if ( this.parentPath==null ) return aDefault;
		return parentPath;
	}

	public void setParentPath(String str_) {
		if (str_!=null) str_=str_.trim();
		// Cut to the 255 characters the parentPath field allows.
		if ( str_!=null && str_.length() > 255 ) str_=str_.substring(0, 255);
		parentPath=str_;
	}

	public String getDescription() {
		return description;
	}

	public String getDescription(String aDefault) {
		if ( this.description==null ) return aDefault;
		return description;
	}

	public void setDescription(String str_) {
		if (str_!=null) str_=str_.trim();
		// Cut to the 255 characters the description field allows.
		if ( str_!=null && str_.length() > 255 ) str_=str_.substring(0, 255);
		description=str_;
	}

	
	public EField getNameField() {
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
		_insertSql=sql_;
	}
	
	protected void setSelectSql(String sql_) {
		_selectSql=sql_;
	}
	
	protected void setInsertSubSql(String sql_) {
		_insertSubSql=sql_;
	}
	
	public String getUniqueKeyValue(int keyNum_) {
		// Key numbers are 1-based here, so keyNum_ 1 is the (name, parentId) key. Any value up to
		// the array length passes this check.
		if ( _uniqueKeys==null || keyNum_ > _uniqueKeys.length ) {
			throw new IllegalArgumentException("No such unique key: "+keyNum_);
		}
		if ( keyNum_==1 ) {
			// Name and parentId are joined with a "/", e.g. "Docs" and 12 give "Docs/12".
			return ""+name+"/"+parentId;
		}
		else if ( keyNum_==2 ) {
			return null;
		}
		else return null;
	}

	// the following methods look up related entities
	public Vector getArticlesByParentId() throws EntityException {
		return getArticlesByParentId(null, null);
	}
	
	public Vector getArticlesByParentId(String [] orderBy, DBIterator itr) throws EntityException {
		Criteria crit=new Criteria("parentId", new Long(id));
		crit.sortFields=orderBy;
		return (new Article()).find(crit, itr);
	}
	
	public Vector getFileObjsByParentId() throws EntityException {
		return getFileObjsByParentId(null, null);
	}
	
	public Vector getFileObjsByParentId(String [] orderBy, DBIterator itr) throws EntityException {
		Criteria crit=new Criteria("parentId", new Long(id));
		crit.sortFields=orderBy;
		return (new FileObj()).find(crit, itr);
	}
	
	public Vector getMsgBoardsByParentId() throws EntityException {
		return getMsgBoardsByParentId(null, null);
	}
	
	public Vector getMsgBoardsByParentId(String [] orderBy, DBIterator itr) throws EntityException {
		Criteria crit=new Criteria("parentId", new Long(id));
		crit.sortFields=orderBy;
		return (new MsgBoard()).find(crit, itr);
	}
	
	public Vector getProjectsByCategoryId() throws EntityException {
		return getProjectsByCategoryId(null, null);
	}
	
	public Vector getProjectsByCategoryId(String [] orderBy, DBIterator itr) throws EntityException {
		// Projects link to folders through categoryId, not parentId.
		Criteria crit=new Criteria("categoryId", new Long(id));
		crit.sortFields=orderBy;
		return (new Project()).find(crit, itr);
	}
	
	public Vector getFoldersByParentId() throws EntityException {
		return getFoldersByParentId(null, null);
	}
	
	public Vector getFoldersByParentId(String [] orderBy, DBIterator itr) throws EntityException {
		Criteria crit=new Criteria("parentId", new Long(id));
		crit.sortFields=orderBy;
		// The id field is used as the parentId value, so an unsaved folder (id 0) finds the
		// folders whose parentId is 0.
		return (new Folder()).find(crit, itr);
	}
	
	static int _lastSort=0;
	
	/**
	 * compares this entity object to the object given.
	 * @param other_ the other entity object that we compare to
	 * @param field_ the field to sort by
	 * @return -1, 0, +1 based on comparison of objects
	 * @throws IllegalArgumentException if the other object is the not the entity type, or is null
	 * @throws EntityException if a major error occurs
	 */
   	public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException {
		if ( !(other_ instanceof Folder) ) {
			// throw exception if other object is not the same type, or null
			throw new IllegalArgumentException();
		}
		// Equal ids compare equal before any field is read, so the same record never needs a
		// lookup.
		if ( other_.getId() == this.getId() ) return 0;
		if ( field_==null ) {
			// default compare is by label field
			return getName().compareTo(other_.getName());
		}
		
		// parse "relations" from field_ (field1.field2.field3)
		String subField_=null;
		int dotIndex=field_.indexOf(".");
		if ( dotIndex != -1 ) {
			// remove sub field/relations, and keep for future ref
			subField_=field_.substring(dotIndex+1);
			field_=field_.substring(0, dotIndex);
		}
		
		// check for last used field (cached for performance, repeat request)
		int sortField=_lastSort;
		// _lastSort is shared by all threads and callers, so it only saves a scan when the same
		// field is asked for again.
		if ( !field_.equals(fields[sortField].getName()) ) {
			// not in cache, need to lookup key for field
			sortField=-1;
			for ( int i=0; i<fields.length; i++ ) {
				// An unknown field name leaves sortField at -1, so the compare returns 0.
				if ( field_.equals(fields[i].getName()) ) {
					_lastSort=i;
					sortField=i;
				}
			}
		}
		//		compare values for various fields
		String name1, name2;
		try {
			// The case labels rely on the FIELD_ constants matching the order of fields.
			switch ( sortField ) {
			case FIELD_NAME:
				name1=getName();
				name2=((Folder)other_).getName();
				return compareTo(name1, name2, subField_);
			case FIELD_PARENTID:
				// Relation fields load the related records from the database for each comparison.
				Folder parent1=getParentIdObject();
				Folder parent2=((Folder)other_).getParentIdObject();
				return compareTo(parent1, parent2, subField_);
			case FIELD_CREATEDDATE:
				java.util.Date created1=getCreatedDate();
				java.util.Date created2=((Folder)other_).getCreatedDate();
				return compareTo(created1, created2, subField_);
			case FIELD_MODIFIEDDATE:
				java.util.Date modified1=getModifiedDate();
				java.util.Date modified2=((Folder)other_).getModifiedDate();
				return compareTo(modified1, modified2, subField_);
			case FIELD_OWNERID:
				User owner1=getOwnerIdObject();
				User owner2=((Folder)other_).getOwnerIdObject();
				return compareTo(owner1, owner2, subField_);
			case FIELD_OWNERGROUPID:
				Group group1=getOwnerGroupIdObject();
				Group group2=((Folder)other_).getOwnerGroupIdObject();
				return compareTo(group1, group2, subField_);
			case FIELD_PARENTPATH:
				String path1=getParentPath();
				String path2=((Folder)other_).getParentPath();
				return compareTo(path1, path2, subField_);
			case FIELD_DESCRIPTION:
				String description1=getDescription();
				String description2=((Folder)other_).getDescription();
				return compareTo(description1, description2, subField_);
			default:
				return 0;
			}
		}
		catch ( NotFoundException x ) {
			throw new EntityException("Object not found "+x.getMessage());
		}
	}
	private static Folder _rootFolder=null;
	public static final String ROOT_PATH = "/Root/";

	/**
	 * The first result is kept in a static, so later changes to the root record are not seen, and
	 * concurrent first calls may each query.
	 */
	public static Folder getRootFolder() throws EntityException {
		if ( _rootFolder!=null ) {
			return _rootFolder;
		}
		// now do what is necessary to load the root folder
		Folder x=new Folder();
		// The root is found as the one folder with a null parentId.
		Criteria crit=new Criteria("parentId", null, " is ");
		Vector folders=x.find(crit, null);

		// only one root folder allowed!
		if ( folders==null || folders.size()==0 || folders.size()>1 ) throw new EntityException("Error retrieving root folder");
		_rootFolder=(Folder)folders.elementAt(0);

		return _rootFolder;
	}

	/**
	 * Returns the list of Folder records that form
	 * the parent hierarchy of this object, closest first.
	 * If this object is the root folder, the list is empty.
	 * If any other folder, it always contains the root folder too.
	 * @return ordered list of parents
	 * @throws EntityException
	 */
	public Vector getAllParents() throws EntityException
	{
		Vector parents=new Vector();
		try 
		{
			// Closest parent first, which is the reverse of getParentIds.
			Folder parent=this.getParentIdObject();
			// Follows parentId until a folder with no parent; a cycle in the hierarchy never ends.
			while ( parent != null )
			{
				parents.addElement(parent);
				parent=parent.getParentIdObject();
			}
		}
		catch ( NotFoundException ex )
		{
			// invalid parent in hierarchy
			throw new EntityException("Invalid parent Id in hierarchy, Folder "+id);
		}
		return parents;
	}
}
